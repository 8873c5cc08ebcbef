/*
 * Holds five public string fields for one listing entry, with no behavior.
 */
package biz.melralor.app.izda.mvp.bean;

public class YellowPageResponseBean {

    public String name;
    public String webSite;
    public String address;
    public String logoUrl;
    public String url;

}
