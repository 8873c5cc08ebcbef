/*
 * Declares three music loads (index data, suggestions for text and paged search), each reporting
 * through its own listener type from MusicModelImpl.
 */
package biz.melralor.app.izda.mvp.model;

public interface IMusicModel {
    void loadMusicIndexDatas(MusicModelImpl.OnLoadMusicIndexDatasLister lister);

    void loadMusicPromptText(String text, String page, MusicModelImpl.OnLoadMusicPromptTextLister lister);

    void loadMusicSearch(String text, String page, MusicModelImpl.OnLoadMusicSearchLister lister);
}
