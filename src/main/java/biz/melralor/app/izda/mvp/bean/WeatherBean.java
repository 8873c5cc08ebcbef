/*
 * Weather report fields, all strings: city, citycode, date, weather, temperatures, WD, WS and
 * time.
 */
package biz.melralor.app.izda.mvp.bean;

public class WeatherBean {
    public String city;
    public String citycode;
    public String date;
    public String weather;
    public String temp;
    public String l_tmp;
    public String h_tmp;
    public String WD;
    public String WS;
    public String time;
}
