/*
 * Drives the home screen: it fetches an API token, then a configuration reply whose sections are
 * parsed and pushed to the view one after another. The token sits in the static token field,
 * shared with the web search model. Weather needs both a city, set by loadIp, and an API key, set
 * from the configuration. Those requests finish in either order, so each calls loadWeather, and
 * only the one that finds both values filled sends the weather request. Exchange rates and the
 * adage can also be refreshed on their own.
 */
package biz.melralor.app.izda.mvp.persenter;

import android.util.Log;

import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.AdageBean;
import biz.melralor.app.izda.mvp.bean.ApiBean;
import biz.melralor.app.izda.mvp.bean.AppBean;
import biz.melralor.app.izda.mvp.bean.ExchangeBean;
import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsItemBean;
import biz.melralor.app.izda.mvp.bean.ToolApiBean;
import biz.melralor.app.izda.mvp.bean.UpdateBean;
import biz.melralor.app.izda.mvp.bean.WeatherBean;
import biz.melralor.app.izda.mvp.bean.WikiBean;
import biz.melralor.app.izda.mvp.model.AdageModelImpl;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.model.ExchangeModelImpl;
import biz.melralor.app.izda.mvp.model.IAdModel;
import biz.melralor.app.izda.mvp.model.IAdageModel;
import biz.melralor.app.izda.mvp.model.IApiTokenModel;
import biz.melralor.app.izda.mvp.model.IExchangeModel;
import biz.melralor.app.izda.mvp.model.IWeatherModel;
import biz.melralor.app.izda.mvp.model.WeatherModelImpl;
import biz.melralor.app.izda.mvp.view.IMainView;
import biz.melralor.app.izda.utils.DeviceInfoUtils;
import biz.melralor.app.izda.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainPersenter {

    private IMainView view;

    private IApiTokenModel apiTokenModel;

    private IWeatherModel weatherModel;

    private IExchangeModel exchangeModel;

    private IAdageModel adageModel;

    private IAdModel ad;

    /**
     * Static so other models can read it; it stays null until loadMainPageDatas succeeds, and each
     * success overwrites it.
     */
    public static String token;

    public MainPersenter(IMainView view) {
        this.view = view;
        apiTokenModel = new ApiTokenModelImpl();
        weatherModel = new WeatherModelImpl();
        exchangeModel = new ExchangeModelImpl();
        adageModel = new AdageModelImpl();
    }

    /**
     * Entry point for the page. The configuration request runs only after the token arrives,
     * because its URL carries that token. A token failure shows the message and stops there.
     */
    public void loadMainPageDatas() {
        apiTokenModel.getTokenFromServer(new ApiTokenModelImpl.OnLoadTokenLister() {
            @Override
            public void loadFaild(String faildMag) {
                view.showText(faildMag);
            }

            @Override
            public void loadSuccess(String token) {
                MainPersenter.token = token;
                loadMainDatas();
            }
        });
    }

    public void loadIp() {
        String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
        RequestParams requestParams = new RequestParams(address);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject jsonObject = JSON.parseObject(result);
                // A code of "0" means the lookup worked. The city is stored on the view before
                // loadWeather runs, because loadWeather reads it back from there.
                if (jsonObject.getString("code").equals("0")) { //请求成功
                    String city = jsonObject.getJSONObject("data").getString("city");
                    view.setCity(city);
                    loadWeather();
                } else {
                    Log.e("提示", "IP接口异常，无法获取IP地址！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadMainDatas() {
        DeviceInfoUtils.DeviceInfoBean deviceInfoBean = DeviceInfoUtils.getDeviceInfo(x.app());
        // Device details come from DeviceInfoUtils; screen is sent as width x height, for example
        // 1080x1920.
        String url = "http://api.search-portal.example/?a=loadConfig&verSion=1&version=1&os=android&osVersion=" + deviceInfoBean.osVersion
                + "&device=" + deviceInfoBean.device
                + "&screen=" + deviceInfoBean.width + "x" + deviceInfoBean.height
                + "&token=" + token;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                initMainDatas(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                view.showText(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void loadWeather() {
        // Both values are read back from the view, so nothing is sent until the city and the API
        // key have each been set. A failure is ignored.
        if (!StringUtils.isEmpty(view.getCity()) && !StringUtils.isEmpty(view.getApiKey())) {
            weatherModel.loadWeather(view.getApiKey(), view.getCity(), new WeatherModelImpl.OnWeatherLoadLister() {
                @Override
                public void loadSuccess(WeatherBean bean) {
                    view.showWeatherView(bean);
                }

                @Override
                public void loadFaild(String faildMsg) {

                }
            });
        }
    }

    /**
     * An empty string is skipped entirely. fastjson's getJSONObject returns null for an absent
     * key, so a missing section makes the next dereference throw, which stops parsing of every
     * later section.
     */
    private void initMainDatas(String json) {
        if (!StringUtils.isEmpty(json)) {
            JSONObject rootObj = (JSONObject) JSON.parse(json);
            JSONObject responseObj = rootObj.getJSONObject("response");
            //广告数据
            JSONObject adObj = responseObj.getJSONObject("ad");
            JSONArray adArr = adObj.getJSONArray("indexTop");
            JSONObject updateObjc = responseObj.getJSONObject("update");
            // The update notice is parsed now but shown only at the end, after every other section
            // has been displayed.
            UpdateBean updateBean = JSON.toJavaObject(updateObjc, UpdateBean.class);
            List<AdBean> ads = new ArrayList<>();
            for (int i = 0; i < adArr.size(); i++) {
                JSONObject adItemOjb = (JSONObject) adArr.get(i);
                AdBean ad = JSON.toJavaObject(adItemOjb, AdBean.class);
                ads.add(ad);
            }
            JSONArray appJsonArr = adObj.getJSONArray("appList");
            List<AppBean> apps = new ArrayList<>();
            for (int i = 0; i < appJsonArr.size(); i++) {
                apps.add(JSON.toJavaObject(appJsonArr.getJSONObject(i), AppBean.class));
            }
            view.showAppsView(apps);

            // The ad and news lists are also stored in the view's own map under the keys from
            // mainViewAllDatasTitle.
            HashMap<String, List> allDatas = view.getAllDatas();
            allDatas.put(mainViewAllDatasTitle.MAIN_VIEW_ALL_DATAS_TITLE_AD_LIST, ads);
            view.showAdViews(ads);
            //新闻数据：
            JSONObject newsObj = responseObj.getJSONObject("news");
            JSONArray picNewsArr = newsObj.getJSONArray("picNews");
            JSONArray textNews = newsObj.getJSONArray("textNews");

            List<NewsBean> imageNewsList = new ArrayList<>();
            List<NewsBean> textNewsList = new ArrayList<>();
            for (int i = 0; i < picNewsArr.size(); i++) {
                imageNewsList.add(JSON.toJavaObject(picNewsArr.getJSONObject(i), NewsBean.class));
            }
            for (int i = 0; i < textNews.size(); i++) {
                textNewsList.add(JSON.toJavaObject(textNews.getJSONObject(i), NewsBean.class));
            }

            List<NewsItemBean> items = new ArrayList<>();
            NewsItemBean item = null;
            // Groups news into blocks of one picture story and up to three text stories: text
            // index i joins block i / 3, and a new block opens when i % 3 is 0. The loop stops
            // when the text runs out or no picture exists for the next block. Example: 7 text and
            // 2 picture stories give (pic0; t0, t1, t2) and (pic1; t3, t4, t5), leaving t6 out.
            // With 3 pictures, a third block holds pic2 and t6 alone.
            for (int i = 0; i < textNewsList.size() && i / 3 < imageNewsList.size(); i++) {
                if (i % 3 == 0) {
                    item = new NewsItemBean();
                    items.add(item);
                    item.imageNews = imageNewsList.get(i / 3);
                    item.textNewsList = new ArrayList<>();
                    item.textNewsList.add(textNewsList.get(i));
                } else {
                    // Reached only when i % 3 is not 0, so item was already created at the
                    // previous multiple of three.
                    item.textNewsList.add(textNewsList.get(i));
                }
            }
            // The blocks hold their own text lists and direct picture references, so clearing
            // these working lists leaves the blocks intact.
            imageNewsList.clear();
            textNewsList.clear();

            allDatas.put(mainViewAllDatasTitle.MAIN_VIEW_ALL_DATAS_TITLE_NEWS_LIST, items);
            view.showNewsView(items);

            //天气:
            JSONObject apiObj = responseObj.getJSONObject("api");
            ApiBean api = JSON.toJavaObject(apiObj, ApiBean.class);
            // The key is taken from the toolApi currency section, not from the api section parsed
            // just before, and replaces whatever api.apikey held.
            api.apikey = responseObj.getJSONObject("toolApi").getJSONObject("currency").getString("apikey");
            view.setApiKey(api.apikey);
            // The key is set on the view first so that loadWeather and loadExchange can read it
            // back.
            loadWeather();

            //汇率
            loadExchange();

            //贵金属
            ToolApiBean toolApiBean = JSON.toJavaObject(responseObj.getJSONObject("toolApi").getJSONObject("currency"), ToolApiBean.class);
            view.showGoldViews(toolApiBean);

            //wiki
            JSONObject wikiObj = responseObj.getJSONObject("wiki");
            JSONArray picArrObj = wikiObj.getJSONArray("picList");
            JSONArray textArrObj = wikiObj.getJSONArray("textList");
            List<WikiBean> picArr = new ArrayList<>();
            for (int i = 0; i < picArrObj.size(); i++) {
                picArr.add(JSON.toJavaObject(picArrObj.getJSONObject(i), WikiBean.class));
            }
            List<WikiBean> textArr = new ArrayList<>();
            for (int i = 0; i < textArrObj.size(); i++) {
                textArr.add(JSON.toJavaObject(textArrObj.getJSONObject(i), WikiBean.class));
            }
            view.showWikiViews(picArr, textArr);

            //名人名言
            AdageBean adageBean = new AdageBean();
            // The adage arrives as a plain string and is wrapped in a bean with only its title
            // set.
            adageBean.title = responseObj.getString("adage");
            view.showAdageView(adageBean);

            if (updateBean.status) {
                view.showUpdate(updateBean);
            }
        }
    }

    /**
     * Returns early until the configuration has supplied an API key. Missing currency choices fall
     * back to USD and CNY, and the amount is fixed at 1.0, so the view receives the rate for one
     * unit, for example one USD in CNY.
     */
    public void loadExchange() {
        if (StringUtils.isEmpty(view.getApiKey())) {
            return;
        }
        String from = view.getExFromId();
        String to = view.getExToId();
        exchangeModel.loadExchange(view.getApiKey(), StringUtils.isEmpty(from) ? "USD" : from, StringUtils.isEmpty(to) ? "CNY" : to, 1.0d, new BasePersenter.OnLoadDataLister() {
            @Override
            public void onLoadSuccess(Object obj) {
                view.loadExchangeFinished((ExchangeBean) obj);
            }

            @Override
            public void onLoadFails(String faildMsg) {
                view.showText(faildMsg);
            }
        });
    }

    /**
     * Fetches a new adage independently of the configuration; a failure leaves the current one
     * shown.
     */
    public void reflashAdage() {
        adageModel.loadAgageData(new BasePersenter.OnLoadDataLister() {
            @Override
            public void onLoadSuccess(Object obj) {
                view.showAdageView((AdageBean) obj);
            }

            @Override
            public void onLoadFails(String faildMsg) {

            }
        });
    }

    private interface mainViewAllDatasTitle {
        String MAIN_VIEW_ALL_DATAS_TITLE_AD_LIST = "ad_list";
        String MAIN_VIEW_ALL_DATAS_TITLE_NEWS_LIST = "news_list";
    }

}
