/*
 * Holds a titled adage in two text fields, title and adage.
 */
package biz.melralor.app.izda.mvp.bean;

public class AdageBean {
    public String title;
    public String adage;
}
