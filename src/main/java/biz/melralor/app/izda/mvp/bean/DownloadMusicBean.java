/*
 * Row of the xUtils table download_music, holding a track copied from a MusicBean. equals and
 * hashCode use tid alone, as MusicBean's do, so two rows for the same tid compare equal whatever
 * their paths or names.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "download_music")
public class DownloadMusicBean implements Serializable {


    @Column(name = "id", isId = true)
    public int id;
    /**
     * name is UNIQUE, so the table keeps at most one row per track name.
     */
    @Column(name = "name", property="UNIQUE")
    public String name;
    /**
     * catname and specialname carry no Column annotation and are not persisted.
     */
    public String catname;
    public String specialname;
    @Column(name = "url")
    public String url;
    @Column(name = "tid")
    public String tid;
    @Column(name = "mediaHost")
    public String mediaHost;
    @Column(name = "realPath")
    public String realPath;
    @Column(name = "artist")
    public String artist;

    public DownloadMusicBean() {
    }

    /**
     * Copies the stored track fields; catname and specialname stay null.
     */
    public DownloadMusicBean(MusicBean music) {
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
        if (!(obj instanceof DownloadMusicBean)) {
            return false;
        }

        if (((DownloadMusicBean)obj).tid == null) {
            return false;
        } else {
            return this.tid.equals(((DownloadMusicBean)obj).tid);
        }
    }
}
