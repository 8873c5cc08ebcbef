/*
 * News search results as a NewsBean list with two link strings.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class NewsSearchResponse {
    public List<NewsBean> list;
    public String linkUrl;
    public String linkUrlDemo;
}
