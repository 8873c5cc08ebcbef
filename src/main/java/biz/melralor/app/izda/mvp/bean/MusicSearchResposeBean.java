/*
 * Groups API settings, an ad and the music listing for search results.
 */
package biz.melralor.app.izda.mvp.bean;

public class MusicSearchResposeBean {
    public ApiBean api;
    public AdBean ad;
    public MusicIndexListResponseBean music;
}
