/*
 * Pairs a picture string with a query string.
 */
package biz.melralor.app.izda.mvp.bean;

public class SingserBean {
    public String pic;
    public String query;
}
