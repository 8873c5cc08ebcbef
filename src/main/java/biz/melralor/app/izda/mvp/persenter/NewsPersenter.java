/*
 * Loads the news index for an INewsView, like NewsPagePersenter but without category or page.
 * loadNewsIndex ensures MainPersenter.token is set, fetching it through IApiTokenModel when empty.
 * loadNewsDatas then asks INewsModel for the index and passes the response to showIndexViews. A
 * failed index load is logged through Logger, and the view gets no call in that case.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.NewsResponseBean;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.model.IApiTokenModel;
import biz.melralor.app.izda.mvp.model.INewsModel;
import biz.melralor.app.izda.mvp.model.NewModelImpl;
import biz.melralor.app.izda.mvp.view.INewsView;
import biz.melralor.app.izda.utils.StringUtils;

import com.orhanobut.logger.Logger;

public class NewsPersenter {

    private INewsView view;
    private String token;
    private IApiTokenModel apiTokenModel;
    private INewsModel newsModel;


    public NewsPersenter(INewsView view) {
        this.view = view;
        this.apiTokenModel = new ApiTokenModelImpl();
        this.newsModel = new NewModelImpl();

    }


    /**
     * Entry point for the view; loadNewsDatas is private and called only from here, so the token
     * check always comes before an index load.
     */
    public void loadNewsIndex(){
        if (StringUtils.isEmpty(MainPersenter.token)) {
            apiTokenModel.getTokenFromServer(new ApiTokenModelImpl.OnLoadTokenLister() {
                @Override
                public void loadSuccess(String newToken) {
                    // Storing the token in the shared static lets NewsPagePersenter and the others
                    // skip their own fetch.
                    token = MainPersenter.token = newToken;
                    loadNewsDatas();
                }

                @Override
                public void loadFaild(String msg) {

                }
            });
        } else {
            loadNewsDatas();
        }
    }

    public void loadNewsByCatId(int catid) {

    }

    private void initDatas(String catid) {

    }

    private void loadNewsDatas() {
        // MainPersenter.token is read at call time; loadNewsIndex has filled it when it was empty.
        newsModel.loadNewsIndex(MainPersenter.token, new NewModelImpl.OnLoadNewsDataLister() {
            @Override
            public void loadSuccess(NewsResponseBean newsResp) {
                view.showIndexViews(newsResp);
            }

            @Override
            public void loadFaild(String faildMsg) {
                // Logs the failure message at debug level.
                Logger.d(faildMsg);
            }
        });
    }

}
