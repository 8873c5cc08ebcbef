/*
 * Holds one shared list of news categories, null until something assigns it.
 */
package biz.melralor.app.izda.utils;

import biz.melralor.app.izda.mvp.bean.NewsCatBean;

import java.util.List;

public class NewsManager {
    public static List<NewsCatBean> catsList = null;
}
