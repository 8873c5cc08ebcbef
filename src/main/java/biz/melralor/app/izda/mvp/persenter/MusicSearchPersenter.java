/*
 * Handles music search: prompts and searches go through MusicModelImpl, and each searched text is
 * saved as a MusicSearchHistory row in a local xUtils database. The database is opened once in the
 * constructor and reused for every search.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.MusicSearchHistory;
import biz.melralor.app.izda.mvp.bean.MusicSearchResposeBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.model.IMusicModel;
import biz.melralor.app.izda.mvp.model.MusicModelImpl;
import biz.melralor.app.izda.mvp.view.IMusicSearchView;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MusicSearchPersenter {

    private IMusicSearchView view;

    private IMusicModel musicModel;

    private DbManager dbManager;

    public MusicSearchPersenter(IMusicSearchView view) {
        this.view = view;
        musicModel = new MusicModelImpl();

        // The database is fixed at version 1 and the upgrade listener does nothing, so a version
        // change would run no migration code.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("izda")
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
        dbManager = x.getDb(daoConfig);

    }

    public void loadPrompt(String text, int page) {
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

    public void loadMusicSearch(String text, int page) {
        view.startSearch();
        musicModel.loadMusicSearch(text, "" + page, new MusicModelImpl.OnLoadMusicSearchLister() {
            @Override
            public void onLoadSuccess(MusicSearchResposeBean result) {
                view.showSearchFinished(result);
            }

            @Override
            public void onLoadFaild(String faildMsg) {
                // A failed search reaches the view as a null result.
                view.showSearchFinished(null);
            }
        });

        // The history row is saved right after the request is sent, whether or not the search
        // later succeeds. A database error is only printed and does not affect the search.
        try {
            dbManager.saveOrUpdate(new MusicSearchHistory(text));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
