/*
 * View contract for the music index screen: shows the index response and brackets prompt loading
 * with start and finish calls.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.MusicIndexResponseBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;

public interface IMusicIndexView {

    void showViews(MusicIndexResponseBean musicResp);

    void startLoadPrompt();

    void finishedLoadPrompt(PromptResponseBean prompt);
}
