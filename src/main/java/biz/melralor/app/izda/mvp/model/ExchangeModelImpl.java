/*
 * Looks up a currency conversion from a Baidu API store service. The caller's key goes into an
 * apikey header, and the currency pair and amount go into request parameters. The JSON reply's
 * retData is then mapped onto an ExchangeBean for the listener. Error codes in the reply and
 * transport errors both end in onLoadFails.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.ExchangeBean;
import biz.melralor.app.izda.mvp.persenter.BasePersenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ExchangeModelImpl implements IExchangeModel {
    @Override
    public void loadExchange(String apiKey, String from, String to, double amount, final BasePersenter.OnLoadDataLister lister) {
        String url = "http://apis.baidu.com/apistore/currencyservice/currency";
        RequestParams requestParams = new RequestParams(url);
        // The key travels only in this header, so each call must be given one.
        requestParams.setHeader("apikey", apiKey);
        requestParams.addBodyParameter("fromCurrency", from);
        requestParams.addBodyParameter("toCurrency", to);
        // amount becomes its Java double text; for example, 100 becomes "100.0".
        requestParams.addBodyParameter("amount", amount + "");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                Logger.d("+++ " + result);
                JSONObject root = JSON.parseObject(result);
                // Only errNum 0 produces a bean; any other code reports errMsg as a failure. A
                // missing errNum unboxes null and throws, which onError reports.
                if (root.getInteger("errNum") == 0) {
                    JSONObject retData = root.getJSONObject("retData");
                    // retData fields are bound to ExchangeBean by name, and fields absent from the
                    // reply keep their defaults.
                    ExchangeBean exchangeBean = JSON.toJavaObject(retData, ExchangeBean.class);
                    lister.onLoadSuccess(exchangeBean);
                } else {
                    // errMsg is passed as is and is null when the reply lacks it.
                    lister.onLoadFails(root.getString("errMsg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Also receives exceptions thrown in onSuccess, such as a reply that is not JSON.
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
