package net.obnenix.yixin.patient.parsejson;

import java.util.List;

/**
 * Field names must match the response JSON keys exactly for Gson to fill them.
 */
public class LoginBean extends BaseBean {

    public LoginResult result;

    public static class LoginResult {
        public String status;
        public String token;
        public String userId;
        /**
         * Stays null when the key is absent from the JSON.
         */
        public List<PatientInfo> patientInfoList;
    }

    public static class PatientInfo {
        public String birthday;
        public String headThumb;
        public String id;
        public String name;
        public String sex;
    }
}
