package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.NewsSearchResponse;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;

/**
 * NewsSearchPersenter calls each start method before its request and the matching finish method
 * on success; a failed search gets showSearchFinished(null).
 */
public interface INewsSearchView {

    void startSearch();

    void showSearchFinished(NewsSearchResponse bean);

    void startLoadPrompt();

    void finishedLoadPrompt(PromptResponseBean prompt);
}
