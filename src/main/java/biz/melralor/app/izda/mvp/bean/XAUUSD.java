package biz.melralor.app.izda.mvp.bean;

/**
 * Gold quote in US dollars, kept as strings.
 */
public class XAUUSD {
    public String Date;
    public String Time;
    public String BuyPrice;
    public String SellPrice;
}
