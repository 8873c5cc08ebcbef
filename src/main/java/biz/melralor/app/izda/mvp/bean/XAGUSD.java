package biz.melralor.app.izda.mvp.bean;

/**
 * Silver quote in US dollars, kept as strings.
 */
public class XAGUSD {
    public String Date;
    public String Time;
    public String BuyPrice;
    public String SellPrice;
}
