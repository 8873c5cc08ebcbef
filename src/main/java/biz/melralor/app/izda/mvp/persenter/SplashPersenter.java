/*
 * Drives the splash screen: fetches an API token, stores it in the shared MainPersenter.token,
 * then requests the app config and shows its welcome ads. loadData must run first. loadMainDatas
 * is private and runs only after a token arrives, so the token placed in the config URL is set.
 * The config call uses the xUtils HTTP client directly and builds its query from DeviceInfoUtils
 * data. It parses the JSON with fastjson into AdBean objects and passes them to showAdView.
 */
package biz.melralor.app.izda.mvp.persenter;

import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.model.IApiTokenModel;
import biz.melralor.app.izda.mvp.view.ISplashView;
import biz.melralor.app.izda.utils.DeviceInfoUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashPersenter {


    private ISplashView view;
    private IApiTokenModel apiTokenModel;

    public SplashPersenter(ISplashView view) {
        this.view = view;
        apiTokenModel = new ApiTokenModelImpl();
    }


    public void loadData() {
        apiTokenModel.getTokenFromServer(new ApiTokenModelImpl.OnLoadTokenLister() {
            @Override
            public void loadSuccess(String token) {
                // Setting the static here lets the news presenters skip their own token fetch,
                // because they test it for emptiness first.
                MainPersenter.token = token;
                loadMainDatas();
            }

            @Override
            public void loadFaild(String msg) {
                Logger.e(msg);
            }
        });
    }


    private void loadMainDatas() {

        // x.app() supplies the application context that DeviceInfoUtils reads the device data
        // from.
        DeviceInfoUtils.DeviceInfoBean deviceInfoBean = DeviceInfoUtils.getDeviceInfo(x.app());

        // Screen size is sent as width x height; for example, 1080 and 1920 give screen=1080x1920.
        String url = "http://api.portal.example/?a=loadConfig&verSion=1&version=1&" +
                "os=android&osVersion=" + deviceInfoBean.osVersion + "&device=" + deviceInfoBean.device + "&screen=" + deviceInfoBean.width
                + "x" + deviceInfoBean.height + "&token=" + MainPersenter.token;

        x.http().get(new RequestParams(url), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Logger.e(result);
                // Reads the array at response.ad.welCome of the returned JSON.
                JSONArray adArr = JSON.parseObject(result).getJSONObject("response").getJSONObject("ad").getJSONArray("welCome");

                List<AdBean> adBeanList = new ArrayList<AdBean>();
                // Converts each element to an AdBean in array order, so showAdView gets the ads in
                // server order; an empty array yields an empty list.
                for (int i = 0; i < adArr.size(); i++) {
                    AdBean bean = JSON.toJavaObject(adArr.getJSONObject(i), AdBean.class);
                    adBeanList.add(bean);
                }
                view.showAdView(adBeanList);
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
}
