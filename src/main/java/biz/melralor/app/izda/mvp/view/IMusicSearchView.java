/*
 * View contract for music search: start and finish hooks for a search and for a prompt load, each
 * finish carrying its response.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.MusicSearchResposeBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;

public interface IMusicSearchView {
    void startSearch();

    void showSearchFinished(MusicSearchResposeBean resbean);

    void startLoadPrompt();

    void finishedLoadPrompt(PromptResponseBean prompt);
}
