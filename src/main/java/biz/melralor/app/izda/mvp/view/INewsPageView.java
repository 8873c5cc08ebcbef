/*
 * Supplies category id and page to NewsPagePersenter; showViews receives null on any failure.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.NewsResponseBean;

public interface INewsPageView {

    String getCatId();
    int getNowPage();

    void showViews(NewsResponseBean newsResp);
}
