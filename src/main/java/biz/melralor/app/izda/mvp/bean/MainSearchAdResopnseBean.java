/*
 * Groups two AdBean lists, centerAd and indexTop, with an adsense response.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class MainSearchAdResopnseBean {
    public List<AdBean> centerAd;
    public List<AdBean> indexTop;
    public AdsenseResponseBean adsense;
}
