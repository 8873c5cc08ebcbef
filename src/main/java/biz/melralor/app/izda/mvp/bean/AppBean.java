/*
 * Pairs a picture string with a link string for one entry.
 */
package biz.melralor.app.izda.mvp.bean;

public class AppBean {
    public String pic;
    public String link;
}
