/*
 * View contract for one news item: supplies its NewsBean and shows the loaded item response.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsItemResponseBean;

public interface INewsItemView {

    NewsBean getNewsBean();

    void showViews(NewsItemResponseBean newsItem);


}
