/*
 * Passes music prompt and index requests from the view to MusicModelImpl and returns each result
 * to the view. Failures of either request are ignored, so the view gets no call in that case.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.MusicIndexResponseBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.model.IMusicModel;
import biz.melralor.app.izda.mvp.model.MusicModelImpl;
import biz.melralor.app.izda.mvp.view.IMusicIndexView;

public class MusicIndexPersenter {

    private IMusicIndexView view;

    private IMusicModel musicModel;

    public MusicIndexPersenter(IMusicIndexView view) {
        this.view = view;
        musicModel = new MusicModelImpl();
    }

    public void loadPrompt(String text, int page) {
        // The view is told that loading has begun before the request is sent; finishedLoadPrompt
        // follows only on success.
        view.startLoadPrompt();
        musicModel.loadMusicPromptText(text, "" + page, new MusicModelImpl.OnLoadMusicPromptTextLister() {
            @Override
            public void onLoadSuccess(PromptResponseBean promptTextData) {
                view.finishedLoadPrompt(promptTextData);
            }

            @Override
            public void onLoadFaild(String faildMsg) {

            }
        });
    }

    public void loadMusicIndexDatas() {
        // Takes no input: the index page data arrive as one bean and are handed to showViews.
        musicModel.loadMusicIndexDatas(new MusicModelImpl.OnLoadMusicIndexDatasLister() {
            @Override
            public void onLoadSuccess(MusicIndexResponseBean result) {
                view.showViews(result);
            }

            @Override
            public void onLoadFaild(String faildMsg) {

            }
        });
    }
}
