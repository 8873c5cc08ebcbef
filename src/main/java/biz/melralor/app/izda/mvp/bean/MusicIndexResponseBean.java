/*
 * Groups player and ad AdBean entries with the music listing.
 */
package biz.melralor.app.izda.mvp.bean;

public class MusicIndexResponseBean {
    public AdBean player;
    public AdBean ad;
    public MusicIndexListResponseBean music;
}
