/*
 * View contract for the main search screen: supplies the query text, shows prompts and search
 * results, and signals when prompt loading and searching start.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.MainSeachResponseBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;

public interface IMainSearchView {
    String getText();

    void showWords(PromptResponseBean promBean);

    void showSearchFinished(MainSeachResponseBean searchBean);

    void startLoadPrompt();

    void finishedLoadPrompt(PromptResponseBean prompt);

    void startSearch();
}
