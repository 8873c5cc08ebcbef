/*
 * One currency conversion: two double values, currency codes, amounts, date and time strings.
 */
package biz.melralor.app.izda.mvp.bean;

public class ExchangeBean {
    public double currency;
    public String fromCurrency;
    public String toCurrency;
    public double amount;
    public double convertedamount;
    public String date;
    public String time;
}
