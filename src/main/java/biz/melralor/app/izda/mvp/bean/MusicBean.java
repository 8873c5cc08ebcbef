/*
 * Serializable track record used as the playlist entry in PlayerManager. The copy constructors
 * take the stored fields from a download row or a collect row. equals and hashCode go by tid only,
 * which PlayerManager relies on when comparing lists in setMusicList and when finding an index in
 * checkNowIndexByTidAndPlay.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;

public class MusicBean implements Serializable {
    public String name;
    public String catname;
    public String specialname;
    public String url;
    /**
     * Sole key for equals and hashCode, compared with String.equals.
     */
    public String tid;
    public String mediaHost;
    /**
     * Local file path, filled in by PlayerManager.setMusicList from url.
     */
    public String realPath;
    public String artist;

    public MusicBean() {
    }

    /**
     * Both copy constructors leave catname and specialname null.
     */
    public MusicBean(DownloadMusicBean music) {
        if (music != null) {
            this.name = music.name;
            this.url = music.url;
            this.tid = music.tid;
            this.mediaHost = music.mediaHost;
            this.realPath = music.realPath;
            this.artist = music.artist;
        }
    }

    public MusicBean(CollectMusicBean music) {
        if (music != null) {
            this.name = music.name;
            this.url = music.url;
            this.tid = music.tid;
            this.mediaHost = music.mediaHost;
            this.realPath = music.realPath;
            this.artist = music.artist;
        }
    }

    @Override
    public int hashCode() {
        return tid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MusicBean)) {
            return false;
        }

        if (((MusicBean)obj).tid == null) {
            return false;
        } else {
            return this.tid.equals(((MusicBean)obj).tid);
        }
    }
}
