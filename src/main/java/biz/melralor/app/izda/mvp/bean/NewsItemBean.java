/*
 * Pairs one image news item with a list of text news.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class NewsItemBean {
    public NewsBean imageNews;
    public List<NewsBean> textNewsList;
}
