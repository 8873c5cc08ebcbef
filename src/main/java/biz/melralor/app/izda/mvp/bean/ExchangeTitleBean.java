/*
 * One entry in a currency list: an id and three name fields, en_name, cn_name and uy_name, all set
 * by the constructor.
 */
package biz.melralor.app.izda.mvp.bean;

public class ExchangeTitleBean {
    public String id;
    public String en_name;
    public String cn_name;
    public String uy_name;

    public ExchangeTitleBean(String id, String en_name, String cn_name, String uy_name) {
        this.en_name = en_name;
        this.cn_name = cn_name;
        this.id = id;
        this.uy_name = uy_name;
    }
}
