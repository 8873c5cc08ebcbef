/*
 * Row of the xUtils table collect_music, holding a track's fields copied from a MusicBean. equals
 * and hashCode go by tid alone, as MusicBean's do, so rows with the same tid compare equal even
 * when other columns differ.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "collect_music")
public class CollectMusicBean implements Serializable {


    @Column(name = "id", isId = true)
    public int id;
    /**
     * name is UNIQUE in the table, so two tracks with the same name but different tids cannot both
     * be stored.
     */
    @Column(name = "name", property="UNIQUE")
    public String name;
    /**
     * catname and specialname have no Column annotation, so they are not stored in the table.
     */
    public String catname;
    public String specialname;
    @Column(name = "url")
    public String url;
    @Column(name = "tid")
    public String tid;
    @Column(name = "collect_type")
    public String collectType;
    @Column(name = "mediaHost")
    public String mediaHost;
    @Column(name = "realPath")
    public String realPath;
    @Column(name = "artist")
    public String artist;

    @Override
    public int hashCode() {
        return tid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CollectMusicBean)) {
            return false;
        }

        if (((CollectMusicBean)obj).tid == null) {
            return false;
        } else {
            return this.tid.equals(((CollectMusicBean)obj).tid);
        }
    }

    public CollectMusicBean() {
    }

    /**
     * Copies the stored track fields; collectType, catname and specialname stay unset.
     */
    public CollectMusicBean(MusicBean music) {
        if (music != null) {
            this.name = music.name;
            this.url = music.url;
            this.tid = music.tid;
            this.mediaHost = music.mediaHost;
            this.realPath = music.realPath;
            this.artist = music.artist;
        }
    }
}
