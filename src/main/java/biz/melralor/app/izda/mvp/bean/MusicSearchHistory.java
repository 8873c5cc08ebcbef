/*
 * Row of the xUtils table music_search_history, holding one searched word under an auto id column.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "music_search_history")
public class MusicSearchHistory implements Serializable {
    @Column(name = "id", isId = true)
    public int id;
    /**
     * word is UNIQUE, so the table keeps at most one row per word.
     */
    @Column(name = "word", property="UNIQUE")
    public String word;

    public MusicSearchHistory() {
    }

    public MusicSearchHistory(String word) {
        this.word = word;
    }
}
