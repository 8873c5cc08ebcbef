/*
 * Declares word, suggestion and paged search loads for web results; the first two share one
 * listener type.
 */
package biz.melralor.app.izda.mvp.model;

public interface IWebModel {
    void loadWords(String text, WebModelImpl.OnLoadPromptTextLister lister);

    void loadPromptText(String text, String page, WebModelImpl.OnLoadPromptTextLister lister);

    void loadSearch(String query, String page, WebModelImpl.OnLoadSearchLister lister);
}
