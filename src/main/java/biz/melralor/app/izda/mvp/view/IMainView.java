/*
 * View contract for the main screen, which shows weather, ads, apps, wiki items, news, the gold
 * panel, an adage, updates and exchange results. It also holds state that callers read and write
 * back: the city, an API key, the exchange from and to ids, and a string-keyed map of lists.
 */
package biz.melralor.app.izda.mvp.view;

import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.AdageBean;
import biz.melralor.app.izda.mvp.bean.AppBean;
import biz.melralor.app.izda.mvp.bean.ExchangeBean;
import biz.melralor.app.izda.mvp.bean.NewsItemBean;
import biz.melralor.app.izda.mvp.bean.ToolApiBean;
import biz.melralor.app.izda.mvp.bean.UpdateBean;
import biz.melralor.app.izda.mvp.bean.WeatherBean;
import biz.melralor.app.izda.mvp.bean.WikiBean;

import java.util.HashMap;
import java.util.List;

public interface IMainView {

    /**
     * The map holds raw List values keyed by string, so this contract does not fix the element
     * types.
     */
    HashMap<String,List> getAllDatas();
    String getCity();

    void setCity(String city);

    void showWeatherView(WeatherBean weather);

    void showText(String text);

    String getApiKey();

    void setApiKey(String apiKey);

    void showAdViews(List<AdBean> adList);

    void showAppsView(List<AppBean> appsList);

    void showWikiViews(List<WikiBean> picArr, List<WikiBean> textArr);

    void showUpdate(UpdateBean updateInfo);

    void showNewsView(List<NewsItemBean> list);

    void showGoldViews(ToolApiBean goldBean);

    void showAdageView(AdageBean adage);

    void setAllDatas(HashMap<String,List> datas);

    String getExFromId();

    String getExToId();

    void loadExchangeFinished(ExchangeBean result);

}
