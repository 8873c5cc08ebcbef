/*
 * Holds one web search result as four public string fields, with no behavior.
 */
package biz.melralor.app.izda.mvp.bean;

public class WebSearchBean {

    public String title;
    public String content;
    public String url;
    public String visibleUrl;
}
