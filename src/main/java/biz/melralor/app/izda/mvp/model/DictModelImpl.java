/*
 * Queries two dictionary endpoints asynchronously and reports to the caller's OnLoadDataLister.
 * loadPromptText asks a select-style endpoint for up to five matches of the field named by type
 * and hands back a list of strings. loadDict calls the main API with device details, the shared
 * MainPersenter token and the query, then builds a DictResultBean from the reply's result and
 * words blocks. Both methods return at once, and results arrive later through the listener.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.DictResultBean;
import biz.melralor.app.izda.mvp.persenter.BasePersenter;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;
import biz.melralor.app.izda.utils.DeviceInfoUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DictModelImpl implements IDictModel {
    /**
     * Returns at once. The listener later gets a list with one entry per returned doc, each the
     * value of the field named by type; for example, type "word" reads each doc's "word" value.
     */
    @Override
    public void loadPromptText(String text, final String type, final BasePersenter.OnLoadDataLister lister) {
        // The device info returned here is not used by this method.
        DeviceInfoUtils.getDeviceInfo(x.app());
        // type is placed in fl and df unencoded, while text is URL-encoded; start=0&rows=5 asks
        // for the first five matches.
        String url = "http://servlet.portal.example/dict/select/?start=0&rows=5&fl=" + type + "&df=" + type + "&wt=json&q=" + URLEncoder.encode(text);
        Logger.d(url);
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                List<String> words = new ArrayList<>();
                // A body without response.docs throws here, and onError then reports it through
                // onLoadFails.
                JSONArray jsonArray = root.getJSONObject("response").getJSONArray("docs");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A doc lacking the type field adds null, and list order follows the server's
                    // docs array.
                    words.add(jsonObject.getString(type));
                }
                // Success is skipped when no listener was given; onError calls the listener
                // without this check.
                if (lister != null) {
                    lister.onLoadSuccess(words);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Receives both transport errors and exceptions thrown in onSuccess, and passes
                // their message text, which may be null.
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
     * Builds a DictResultBean: word and content come from response.dict.result, and the words list
     * holds each "word" of response.dict.words.result. Any parsing exception goes to onLoadFails
     * instead.
     */
    @Override
    public void loadDict(String text, String type, final BasePersenter.OnLoadDataLister lister) {
        // Supplies osVersion, device and screen size for the query string.
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // Device values and type are concatenated as is, and only text is URL-encoded; for
        // example, a 1080 by 1920 screen gives screen=1080x1920. The token is read from
        // MainPersenter.token when the URL is built, so whatever that field holds at this moment
        // is sent.
        String url = "http://api.portal.example/?c=dict&a=search&verSion=1&version=1&os=android&osVersion="
                + deviceInfo.osVersion + "&device=" + deviceInfo.device + "&screen=" + deviceInfo.width + "x" + deviceInfo.height
                + "&query=" + URLEncoder.encode(text) + "&token=" + MainPersenter.token
                + "&type=" + type;
        Logger.d(url);
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                DictResultBean bean = null;
                try {
                    // result and words are read from the same dict object, and result may be
                    // absent without failing, as the null check below allows.
                    JSONObject resultObj = root.getJSONObject("response").getJSONObject("dict").getJSONObject("result");
                    JSONObject wordsObj = root.getJSONObject("response").getJSONObject("dict").getJSONObject("words");
                    DictResultBean resultBean = new DictResultBean();
                    // Without a result block, word and content stay null, but a bean is still
                    // delivered if the words list parses.
                    if (resultObj != null) {
                        resultBean.word = resultObj.getString("word");
                        resultBean.content = resultObj.getString("content");
                    }
                    // A missing dict, words block or result array throws, and the catch below
                    // reports it as a failure.
                    JSONArray arr = wordsObj.getJSONArray("result");
                    resultBean.words = new ArrayList<>();
                    for (int i = 0; i < arr.size(); i++) {
                        // For example, words.result [{"word":"a"},{"word":"b"}] gives words
                        // ["a","b"], in array order.
                        resultBean.words.add(arr.getJSONObject(i).getString("word"));
                    }
                    bean = resultBean;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The return keeps onLoadSuccess from also firing after a failure has been
                    // reported.
                    lister.onLoadFails(e.getMessage());
                    return;
                }
                if (lister != null) {
                    lister.onLoadSuccess(bean);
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
