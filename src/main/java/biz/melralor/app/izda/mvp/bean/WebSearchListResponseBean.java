/*
 * Carries a count plus a list of web search result beans.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class WebSearchListResponseBean {
    public int count;
    public List<WebSearchBean> result;
}
