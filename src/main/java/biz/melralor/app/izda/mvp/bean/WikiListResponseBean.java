/*
 * Groups a single top wiki entry, a list of entries and two links.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class WikiListResponseBean {
    public String linkUrl;
    public String linkUrlDemo;
    public WikiBean top;
    public List<WikiBean> list;
}
