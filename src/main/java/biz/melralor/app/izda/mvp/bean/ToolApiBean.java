/*
 * Holds an apikey string and a GoldBean.
 */
package biz.melralor.app.izda.mvp.bean;

public class ToolApiBean {
    public String apikey;
    public GoldBean gold;
}
