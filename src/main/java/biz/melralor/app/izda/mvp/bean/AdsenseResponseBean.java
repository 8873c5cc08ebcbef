/*
 * Groups a list of AdsenseBean results with two link strings.
 */
package biz.melralor.app.izda.mvp.bean;

import java.util.List;

public class AdsenseResponseBean {
    public List<AdsenseBean> result;
    public String linkUrl;
    public String linkUrlDemo;
}
