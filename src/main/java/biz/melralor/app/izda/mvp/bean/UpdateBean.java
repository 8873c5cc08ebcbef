/*
 * Update info: an apkurl string, a verSion string and a status flag.
 */
package biz.melralor.app.izda.mvp.bean;

public class UpdateBean {
    public String apkurl;
    public String verSion;
    public boolean status;
}
