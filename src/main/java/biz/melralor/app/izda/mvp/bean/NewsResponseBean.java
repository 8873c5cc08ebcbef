/*
 * Serializable news page payload: slide picture list, article list, category list and a link
 * string.
 */
package biz.melralor.app.izda.mvp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsResponseBean implements Serializable {
    public List<NewsBean> slidepicList;
    public List<NewsBean> list;
    public ArrayList<NewsCatBean> catNameList;
    public String linkUrl;
}
