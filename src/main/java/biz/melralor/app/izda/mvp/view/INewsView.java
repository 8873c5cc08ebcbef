/*
 * Receives the news index response from NewsPersenter, only after a successful load.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.NewsResponseBean;

public interface INewsView {

    void showIndexViews(NewsResponseBean news);

}
