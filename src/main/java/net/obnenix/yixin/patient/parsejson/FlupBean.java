/*
 * Response bean whose result wraps a list of operation log items; Gson fills each field from the
 * JSON key of the same name, so renaming a field breaks its mapping.
 */
package net.obnenix.yixin.patient.parsejson;

import java.io.Serializable;
import java.util.List;

public class FlupBean extends BaseBean {

    public FlupResult result;

    public static class FlupResult {
        public List<FlupOperationItem> operationLogList;
    }

    /**
     * Items implement Serializable, unlike the wrapper, so single items can go through Java
     * serialization on their own.
     */
    public static class FlupOperationItem implements Serializable {
        public String aid;
        public String createDate;
        public String doctorHeadThumb;
        public String doctorId;
        public String doctorName;
        public String feedbackContent;
        public String feedbackDate;
        public String feedbackExplain;
        public String feedbackId;
        public String id;
        public String isRead;
        public String medicalExtendId;
        public String patientHeadThumb;
        public String patientId;
        public String patientName;
        public String promoter;
        public String relationContent;
        public String relationId;
        public String relationTitle;
        public String statusId;
        public String type;
        public String typeId;
    }
}
