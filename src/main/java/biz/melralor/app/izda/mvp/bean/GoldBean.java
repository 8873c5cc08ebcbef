/*
 * Holds a USDCNY string plus nested XAUUSD and XAGUSD objects.
 */
package biz.melralor.app.izda.mvp.bean;

public class GoldBean {
    public String USDCNY;
    public XAUUSD XAUUSD;
    public XAGUSD XAGUSD;
}
