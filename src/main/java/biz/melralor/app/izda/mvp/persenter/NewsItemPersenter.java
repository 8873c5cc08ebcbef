/*
 * Loads one news article's details through NewModelImpl and shows them, or shows null when the
 * request fails.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsItemResponseBean;
import biz.melralor.app.izda.mvp.model.INewsModel;
import biz.melralor.app.izda.mvp.model.NewModelImpl;
import biz.melralor.app.izda.mvp.view.INewsItemView;

public class NewsItemPersenter {
    private INewsItemView view;

    private INewsModel newsModel;

    public NewsItemPersenter(INewsItemView view) {
        this.view = view;
        newsModel = new NewModelImpl();
    }

    /**
     * Reads the article from the view; with no bean set, no request is sent and the view is not
     * called.
     */
    public void loadNewsData() {
        NewsBean bean = view.getNewsBean();
        if (bean != null) {
            loadNewsData(bean.id, bean.catid);
        }
    }

    /**
     * Callers that already know the id and category can skip the view's bean and call this
     * directly.
     */
    public void loadNewsData(String id, String catid) {
        newsModel.loadNewsInfo(id, catid, new NewModelImpl.OnLoadNewsInfoLister() {
            @Override
            public void loadSuccess(NewsItemResponseBean bean) {
                view.showViews(bean);
            }

            @Override
            public void loadFaild(String faildMsg) {
                view.showViews(null);
            }
        });
    }
}
