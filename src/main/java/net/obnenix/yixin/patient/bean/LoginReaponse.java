/*
 * Models the login reply: code and message are inherited from BaseBean, and result carries the
 * session token, the user id, a status string and the account's patient list. FastLoginActivity
 * branches on status. With "11" it stores the token and takes the first App's id as the current
 * patient. With "12" it opens AddPatient.
 */
package net.obnenix.yixin.patient.bean;

import java.util.List;

import net.obnenix.yixin.patient.parsejson.BaseBean;

/**
 * Field names must match the response JSON keys exactly for Gson to fill them.
 */
public class LoginReaponse extends BaseBean {

    public Result result;

    public Result getResult() {
        return result;
    }

    /**
     * status is a string code, not an enum, so compare it with equals; the login handler tests the
     * literals "11" and "12".
     */
    public static class Result {
        public String status;
        public String token;
        public String userId;
        /**
         * Stays null when the key is absent from the JSON.
         */
        public List<App> patientInfoList;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public List<App> getPatientInfoList() {
            return patientInfoList;
        }

        public void setPatientInfoList(List<App> patientInfoList) {
            this.patientInfoList = patientInfoList;
        }
    }

    /**
     * One patient on the account. sex and birthday stay strings as received, and id is the value
     * the login screen stores as AppToolKit.patientId.
     */
    public static class App {
        public String birthday;
        public String headThumb;
        public String id;
        public String name;
        public String sex;

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getHeadThumb() {
            return headThumb;
        }

        public void setHeadThumb(String headThumb) {
            this.headThumb = headThumb;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }
}
