/*
 * Loads one page of news for a category and hands it to an INewsPageView. loadMore first makes
 * sure the shared static MainPersenter.token is set. When it is empty, loadMore fetches a token
 * through IApiTokenModel and stores it there for other presenters. It then calls loadNewsByCatId
 * with the view's current category id and page. A token failure and a news failure both reach the
 * view as showViews(null).
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.NewsResponseBean;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.model.IApiTokenModel;
import biz.melralor.app.izda.mvp.model.INewsModel;
import biz.melralor.app.izda.mvp.model.NewModelImpl;
import biz.melralor.app.izda.mvp.view.INewsPageView;
import biz.melralor.app.izda.utils.StringUtils;

public class NewsPagePersenter {

    private INewsPageView view;
    private String token;
    private IApiTokenModel apiTokenModel;
    private INewsModel newsModel;


    /**
     * Each presenter builds its own token and news models; the token value itself is shared
     * through MainPersenter.
     */
    public NewsPagePersenter(INewsPageView view) {
        this.view = view;
        this.apiTokenModel = new ApiTokenModelImpl();
        this.newsModel = new NewModelImpl();

    }


    public void loadMore(){
        // A token set earlier, for example by SplashPersenter, skips the token round trip and
        // loads at once.
        if (StringUtils.isEmpty(MainPersenter.token)) {
            apiTokenModel.getTokenFromServer(new ApiTokenModelImpl.OnLoadTokenLister() {
                @Override
                public void loadSuccess(String newToken) {
                    token = MainPersenter.token = newToken;
                    // Category and page are read from the view only after the token arrives, so
                    // they reflect the view's state at that moment.
                    loadNewsByCatId(view.getCatId(),view.getNowPage());
                }

                @Override
                public void loadFaild(String msg) {
                    view.showViews(null);
                }
            });
        } else {
            loadNewsByCatId(view.getCatId(),view.getNowPage());
        }
    }

    /**
     * Callable directly with an explicit category and page; it does not check the token itself.
     */
    public void loadNewsByCatId(String catid,int page) {
        // The shared MainPersenter.token is read at the moment this call is made; loadMore has
        // filled it when it was empty.
        newsModel.loadNewsByCatId(MainPersenter.token, catid, page, new NewModelImpl.OnLoadNewsDataLister() {
            @Override
            public void loadSuccess(NewsResponseBean newsResp) {
                view.showViews(newsResp);
            }

            @Override
            public void loadFaild(String faildMsg) {
                view.showViews(null);
            }
        });
    }

    private void initDatas(String catid) {

    }
}
