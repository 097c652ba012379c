package net.obnenix.yixin.patient.parsejson;

import java.util.List;

public class FlupQuestionBean extends BaseBean {
    public FlupQuestionResult result;

    public static class FlupQuestionResult {
        public FlupQuestion question;
        public List<FlupOption> option;
    }

    public static class FlupQuestion {
        public String createDate;
        public String id;
        public String relationId;
        public String title;
        public String type;
        public String yn;
    }

    public static class FlupOption {
        public String createDate;
        public String id;
        public String nextQuestionId;
        public String options;
        public String questionId;
        public String yn;

        /**
         * Options compare and hash by id alone, so lists and sets of options match by id.
         * This option's id must not be null.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof FlupOption ?
                    id.equals(((FlupOption) o).id) : super.equals(o);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }
}
