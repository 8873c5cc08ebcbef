/*
 * Carries base and search strings, an apikey and a mediaHost value.
 */
package biz.melralor.app.izda.mvp.bean;

public class ApiBean {
    public String base;
    public String search;
    public String apikey;
    public String mediaHost;
}
