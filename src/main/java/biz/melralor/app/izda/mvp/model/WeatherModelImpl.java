package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.WeatherBean;
import biz.melralor.app.izda.mvp.persenter.BasePersenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Weather and city lookups through the Baidu API store weather service. The caller supplies the
 * key, which is sent as the apikey header, and the city name, which is sent as cityname.
 */
public class WeatherModelImpl implements IWeatherModel {

    private static final String WEATHER_URL = "http://apis.baidu.com/apistore/weatherservice/cityname";
    private static final String CITY_URL = "http://apis.baidu.com/apistore/weatherservice/citylist";

    @Override
    public void loadWeather(String apiKey, String cityName, final OnWeatherLoadLister lister) {
        RequestParams requestParams = new RequestParams(WEATHER_URL);
        requestParams.setHeader("apikey", apiKey);
        requestParams.addQueryStringParameter("cityname", cityName);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                // errNum 0 carries the weather in retData; any other code carries the reason in
                // errMsg.
                if (root.getIntValue("errNum") == 0) {
                    lister.loadSuccess(JSON.toJavaObject(root.getJSONObject("retData"), WeatherBean.class));
                } else {
                    lister.loadFaild(root.getString("errMsg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lister.loadFaild(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void loadCity(String apiKey, String cityName, final BasePersenter.OnLoadDataLister lister) {
        RequestParams requestParams = new RequestParams(CITY_URL);
        requestParams.setHeader("apikey", apiKey);
        requestParams.addQueryStringParameter("cityname", cityName);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                // retData is handed on as the JSONArray of entries (province_cn, district_cn,
                // name_cn, name_en, area_id).
                if (root.getIntValue("errNum") == 0) {
                    lister.onLoadSuccess(root.getJSONArray("retData"));
                } else {
                    lister.onLoadFails(root.getString("errMsg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lister.onLoadFails(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Listener for loadWeather: the parsed retData on success, errMsg or the error's message
     * otherwise.
     */
    public interface OnWeatherLoadLister {
        void loadSuccess(WeatherBean bean);

        void loadFaild(String msg);
    }
}
