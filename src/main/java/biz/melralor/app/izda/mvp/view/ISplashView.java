/*
 * Receives the welcome ads that SplashPersenter parses from the config response, in server order.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.AdBean;

import java.util.List;

public interface ISplashView {
    void showAdView(List<AdBean> adList);
}
