/*
 * Image upload response whose result carries the original, sd and thumbnail strings.
 */
package net.obnenix.yixin.patient.parsejson;

public class UploadImageBean extends BaseBean {

    public UploadImageResutl result;

    public static class UploadImageResutl {
        public String original;
        public String sd;
        public String thumbnail;
    }
}
