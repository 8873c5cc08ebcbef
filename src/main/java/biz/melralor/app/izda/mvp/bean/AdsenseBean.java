/*
 * Plain holder for one ad entry's text and id fields.
 */
package biz.melralor.app.izda.mvp.bean;

public class AdsenseBean {
    public String content;
    public String title;
    public String id;
    public String userid;
    public String adid;
    public String key;
}
