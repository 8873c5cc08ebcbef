/*
 * Loads news over HTTP through xUtils and reports parsed beans to four listener interfaces
 * declared in this class. Index and category pages use a token passed by the caller. Article
 * detail and search read the shared MainPersenter token when building the URL, and suggestions use
 * a select-style endpoint with no token. Every call returns immediately, and its callback maps the
 * reply's response object onto a bean before notifying the listener; exceptions and transport
 * errors go to the failure method.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.NewsItemResponseBean;
import biz.melralor.app.izda.mvp.bean.NewsResponseBean;
import biz.melralor.app.izda.mvp.bean.NewsSearchResponse;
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

public class NewModelImpl implements INewsModel {

    /**
     * Requests the front page with the given token and delivers response as a NewsResponseBean;
     * unlike the other callbacks here, this one logs nothing.
     */
    @Override
    public void loadNewsIndex(String token, final OnLoadNewsDataLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // For example, token "abc" on a 1080 by 1920 device ends the URL with
        // screen=1080x1920&token=abc, with no value encoded.
        String url = "http://api.portal.example/?c=news&a=index&verSion=1&version=1&os=android&osVersion=" +
                deviceInfo.osVersion +
                "&device=" + deviceInfo.device +
                "&screen=" + deviceInfo.width + "x" + deviceInfo.height +
                "&token=" + token;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Parsing and the response lookup happen in one expression, so a non-JSON body
                // throws before the listener is consulted, and onError then reports it.
                NewsResponseBean bean = JSON.toJavaObject(JSON.parseObject(result).getJSONObject("response"), NewsResponseBean.class);
                if (lister != null) {
                    lister.loadSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The message may be null for exceptions constructed without one.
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


    /**
     * Fetches page number page of category catid with the caller's token. It shares
     * OnLoadNewsDataLister and NewsResponseBean with the index call, so one listener can serve
     * both.
     */
    @Override
    public void loadNewsByCatId(String token, String catid, int page, final OnLoadNewsDataLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // The int page becomes its decimal text (for example, 2 gives page=2), and catid is
        // appended unencoded after it.
        String url = "http://api.portal.example/?c=news&a=more&verSion=1&version=1&os=android&osVersion="
                + deviceInfo.osVersion +
                "&device=" + deviceInfo.device +
                "&screen=" + deviceInfo.width + "x" + deviceInfo.height +
                "&token=" + token +
                "&page=" + page +
                "&catid=" + catid;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                // Uses the same mapping as the index call, and nothing checks which page the reply
                // represents.
                NewsResponseBean bean = JSON.toJavaObject(JSON.parseObject(result).getJSONObject("response"), NewsResponseBean.class);
                if (lister != null) {
                    lister.loadSuccess(bean);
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

    /**
     * Loads one article by id and catid and delivers it as a NewsItemResponseBean.
     */
    @Override
    public void loadNewsInfo(String id, String catid, final OnLoadNewsInfoLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // Unlike the index and category calls, the token here comes from MainPersenter.token at
        // call time, so whatever that field holds at this moment is sent. id and catid are
        // appended unencoded.
        String url = "http://api.portal.example/?c=news&a=show&verSion=1&version=1&os=android&osVersion="
                + deviceInfo.osVersion +
                "&device=" + deviceInfo.device +
                "&screen=" + deviceInfo.width + "x" + deviceInfo.height +
                "&token=" + MainPersenter.token +
                "&id=" + id +
                "&catid=" + catid;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                // The article's response object is bound to NewsItemResponseBean by field name.
                NewsItemResponseBean bean = JSON.toJavaObject(JSON.parseObject(result).getJSONObject("response"), NewsItemResponseBean.class);
                if (lister != null) {
                    lister.loadSuccess(bean);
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

    /**
     * Searches news for query using the shared MainPersenter token and delivers the response
     * object as a NewsSearchResponse.
     */
    @Override
    public void loadNewsSearch(String query, String page, final OnLoadNewsSearchLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // The version=1 parameter that the other news calls send is absent here, and query is the
        // only URL-encoded value.
        String url = "http://api.portal.example/?c=news&a=search&verSion=1&os=android&osVersion="
                + deviceInfo.osVersion +
                "&device=" + deviceInfo.device +
                "&screen=" + deviceInfo.width + "x" + deviceInfo.height +
                "&query=" + URLEncoder.encode(query) +
                "&token=" + MainPersenter.token;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                // No status field is examined, so any reply carrying a response object reaches
                // loadSuccess.
                NewsSearchResponse bean = JSON.toJavaObject(JSON.parseObject(result).getJSONObject("response"), NewsSearchResponse.class);
                if (lister != null) {
                    lister.loadSuccess(bean);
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

    /**
     * Fetches up to five suggestions for text, sorted by dhit and then hit, descending, with word
     * and id fields in each.
     */
    @Override
    public void loadNewsPromptText(String text, String page, final OnLoadNewsPromptTextLister lister) {
        // The device info returned here is not used, and this URL carries no device data or token.
        DeviceInfoUtils.getDeviceInfo(x.app());
        // This uses the /web/select path; page is appended unencoded after the encoded text.
        String url = "http://servlet.portal.example/web/select/?sort=dhit%20desc,hit%20desc&start=0&rows=5&fl=word,id&df=word&wt=json&q=" + URLEncoder.encode(text) + "&page=" + page;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                // Shares PromptResponseBean with the music suggestions, so both lists parse the
                // same response shape.
                PromptResponseBean bean = JSON.toJavaObject(root.getJSONObject("response"), PromptResponseBean.class);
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
     * Shared by the index and category loads, so one implementation receives both kinds of page.
     */
    public interface OnLoadNewsDataLister {
        void loadSuccess(NewsResponseBean bean);

        /**
         * Receives the raw exception message from onError, which may be null.
         */
        void loadFaild(String message);
    }

    /**
     * Listener for a single article.
     */
    public interface OnLoadNewsInfoLister {
        /**
         * Receives the mapped response object for the requested id and catid.
         */
        void loadSuccess(NewsItemResponseBean bean);

        void loadFaild(String message);
    }

    /**
     * Listener for news search.
     */
    public interface OnLoadNewsSearchLister {
        /**
         * Receives the mapped search response for the query.
         */
        void loadSuccess(NewsSearchResponse bean);

        void loadFaild(String message);
    }

    /**
     * Unlike the other news listeners, its methods are named onLoadSuccess and onLoadFaild,
     * matching the music prompt listener.
     */
    public interface OnLoadNewsPromptTextLister {
        void onLoadSuccess(PromptResponseBean bean);

        void onLoadFaild(String message);
    }
}
