/*
 * One news item with a related list and two link strings.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class NewsItemResponseBean {
    public NewsBean news;
    public List<NewsBean> list;
    public String linkUrl;
    public String linkUrlDemo;
}
