package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.AdageBean;
import biz.melralor.app.izda.mvp.persenter.BasePersenter;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fetches one adage from the portal API with the shared token. The text is handed on as the
 * title of an AdageBean, as MainPersenter does for the adage in the config.
 */
public class AdageModelImpl implements IAdageModel {
    @Override
    public void loadAgageData(final BasePersenter.OnLoadDataLister lister) {
        // The token is read from MainPersenter when the URL is built.
        String url = "http://api.portal.example/?a=adage&token=" + MainPersenter.token;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                // A reply without response (e.g. a rejected token) is a failure.
                JSONObject response = JSON.parseObject(result).getJSONObject("response");
                if (response != null) {
                    AdageBean bean = new AdageBean();
                    bean.title = response.getString("adage");
                    lister.onLoadSuccess(bean);
                } else {
                    lister.onLoadFails("no adage in reply");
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
}
