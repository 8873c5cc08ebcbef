/*
 * Plain holder of one wiki entry's fields, including a categories array.
 */
package biz.melralor.app.izda.mvp.bean;

public class WikiBean {


    public String id;
    public String title;
    public String[] categories;
    public String abstractStr;
    public String thumb;
    public String tags;

}
