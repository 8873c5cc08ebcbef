/*
 * Declares news loads. The index and per-category pages take an explicit token, while article
 * details, search and suggestions take no token parameter. Each load answers through a listener
 * interface nested in NewModelImpl.
 */
package biz.melralor.app.izda.mvp.model;

public interface INewsModel {

    void loadNewsIndex(String token, final NewModelImpl.OnLoadNewsDataLister lister);

    void loadNewsByCatId(String token, String catid, int page, final NewModelImpl.OnLoadNewsDataLister lister);

    void loadNewsInfo(String id, String catid, final NewModelImpl.OnLoadNewsInfoLister lister);

    void loadNewsSearch(String query, String page, NewModelImpl.OnLoadNewsSearchLister lister);

    void loadNewsPromptText(String text, String page, NewModelImpl.OnLoadNewsPromptTextLister lister);
}
