/*
 * Builds search-service GET URLs from a query, sends them asynchronously through xUtils, and maps
 * the JSON replies into beans with fastjson. Prompt and word lookups both map the reply's response
 * object into a PromptResponseBean. The full search also adds device details, the page and the
 * shared MainPersenter.token, so that token should be loaded before loadSearch runs. Each call
 * reports back through one of the two nested listener interfaces: success gets a bean, failure
 * gets an exception's message.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.MainSeachResponseBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;
import biz.melralor.app.izda.utils.DeviceInfoUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WebModelImpl implements IWebModel {

    @Override
    public void loadPromptText(String text, String page, final OnLoadPromptTextLister lister) {
        // Asks for at most five rows, sorted by dhit then hit descending, returning word and id.
        // The text goes through URLEncoder so spaces and non-ASCII characters survive, and page is
        // appended as given.
        String url = "http://servlet.search-portal.example/web/select/?sort=dhit%20desc,hit%20desc&start=0&rows=5&fl=word,id&df=word&wt=json&q=" + URLEncoder.encode(text) + "&page=" + page;
        Logger.d(url);
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                // Only the reply's response member is mapped into the bean.
                PromptResponseBean bean = JSON.toJavaObject(JSON.parseObject(result).getJSONObject("response"), PromptResponseBean.class);
                if (lister != null) {
                    lister.onLoadSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lister.onLoadFaild(ex.getMessage());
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
    public void loadWords(String text, final OnLoadPromptTextLister lister) {
        // Same query as loadPromptText but with up to twenty rows, only the word field, and no
        // page parameter.
        String url = "http://servlet.search-portal.example/web/select/?sort=dhit%20desc,hit%20desc&start=0&rows=20&fl=word&wt=json&q=" + URLEncoder.encode(text);
        Logger.d(url);
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                PromptResponseBean bean = JSON.toJavaObject(JSON.parseObject(result).getJSONObject("response"), PromptResponseBean.class);
                if (lister != null) {
                    lister.onLoadSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lister.onLoadFaild(ex.getMessage());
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
    public void loadSearch(String text, String page, final OnLoadSearchLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfoBean = DeviceInfoUtils.getDeviceInfo(x.app());
        // The action depends on the page number: page "1" sends a=search, while "2" or higher
        // sends a=more. Integer.parseInt throws on a non-numeric page before any request is made.
        // If MainPersenter.token is still null, string concatenation writes the text null into the
        // token parameter.
        String url = "http://api.search-portal.example/?c=web&a=" + (Integer.parseInt(page) > 1 ? "more" : "search")
                + "&verSion=1&version=1&os=android&osVersion=" + deviceInfoBean.osVersion
                + "&device=" + deviceInfoBean.device
                + "&screen=" + deviceInfoBean.width + "x" + deviceInfoBean.height
                + "&query=" + URLEncoder.encode(text)
                + "&token=" + MainPersenter.token
                + "&page=" + page;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                MainSeachResponseBean bean = null;
                try {
                    // Mapping sits inside the try so that a malformed response is reported as a
                    // failure, and the return keeps onLoadSuccess from also firing.
                    bean = JSON.toJavaObject(root.getJSONObject("response"), MainSeachResponseBean.class);
                    if (bean.wiki != null && bean.wiki.top != null) {
                        // The wiki summary arrives under the key abstract, a Java keyword that
                        // cannot be a field name. It is therefore copied by hand into abstractStr
                        // after the bean is built.
                        bean.wiki.top.abstractStr = root.getJSONObject("response").getJSONObject("wiki").getJSONObject("top").getString("abstract");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    lister.onLoadFaild(e.getMessage());
                    return;
                }
                if (lister != null) {
                    lister.onLoadSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                lister.onLoadFaild(ex.getMessage());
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
     * Callback for prompt and word lookups: success receives the mapped bean, failure a message.
     */
    public interface OnLoadPromptTextLister {
        void onLoadSuccess(PromptResponseBean promptTextData);

        void onLoadFaild(String faildMsg);
    }

    /**
     * Callback for the full search; failure receives either an HTTP error message or a mapping
     * exception's message.
     */
    public interface OnLoadSearchLister {
        void onLoadSuccess(MainSeachResponseBean result);

        void onLoadFaild(String faildMsg);
    }
}
