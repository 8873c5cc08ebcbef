/*
 * Bundles the search response sections, one object each: web search, wiki, ad, music and
 * yellowPages.
 */
package biz.melralor.app.izda.mvp.bean;

public class MainSeachResponseBean {
    public WebSearchListResponseBean webSearch;

    public WikiListResponseBean wiki;

    public MainSearchAdResopnseBean ad;

    public MusicIndexListResponseBean music;

    public YellowPageResponseBean yellowPages;
}
