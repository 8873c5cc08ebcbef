/*
 * Fetches music data over HTTP and hands parsed beans to one of three listener interfaces declared
 * here. The index and search calls build their URL from device details and the shared
 * MainPersenter token. Suggestions come from a separate select-style endpoint, sorted by dhit and
 * then hit, descending. Each call returns immediately; the xUtils callback maps the reply's
 * response object onto a bean and then invokes the listener, while failures reach onLoadFaild
 * through onError.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.MusicIndexResponseBean;
import biz.melralor.app.izda.mvp.bean.MusicSearchResposeBean;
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

public class MusicModelImpl implements IMusicModel {
    /**
     * The index bean is mapped from response as a whole, and its player field is then filled
     * separately from response.ad.player.
     */
    @Override
    public void loadMusicIndexDatas(final OnLoadMusicIndexDatasLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // For example, a 720 by 1280 screen adds screen=720x1280. The token is read from
        // MainPersenter when the URL is built, and no value here is encoded.
        String url = "http://api.portal.example/?c=music&a=index&verSion=1&version=1&os=android&osVersion="
                + deviceInfo.osVersion + "&device=" + deviceInfo.device + "&screen=" + deviceInfo.width + "x" + deviceInfo.height
                + "&token=" + MainPersenter.token;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                // Because player is assigned afterward, it ends up as the AdBean built from
                // ad.player, whatever the generic mapping put there.
                MusicIndexResponseBean bean = JSON.toJavaObject(root.getJSONObject("response"), MusicIndexResponseBean.class);
                // A reply without response.ad.player throws here, and onError then reports it as a
                // failure.
                JSONObject jsonObject = root.getJSONObject("response").getJSONObject("ad").getJSONObject("player");
                bean.player = JSON.toJavaObject(jsonObject, AdBean.class);
                // Without a listener, the parsed bean is simply discarded.
                if (lister != null) {
                    lister.onLoadSuccess(bean);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors and exceptions thrown in onSuccess both land here, and only
                // their message is forwarded.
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
     * Only text is URL-encoded, and page is appended as given. rows=5 with fl=word,id asks for at
     * most five suggestions carrying word and id fields.
     */
    @Override
    public void loadMusicPromptText(String text, String page, final OnLoadMusicPromptTextLister lister) {
        // The device info returned here is not used, and this URL carries no device details or
        // token.
        DeviceInfoUtils.getDeviceInfo(x.app());
        String url = "http://servlet.portal.example/music/select/?sort=dhit%20desc,hit%20desc&start=0&rows=5&fl=word,id&df=word&wt=json&q=" + URLEncoder.encode(text) + "&page=" + page;
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                // The response object is bound to PromptResponseBean by field name, with no status
                // field examined first.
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
     * Requests one page of music search results for text and delivers the response object as a
     * MusicSearchResposeBean.
     */
    @Override
    public void loadMusicSearch(String text, String page, final OnLoadMusicSearchLister lister) {
        DeviceInfoUtils.DeviceInfoBean deviceInfo = DeviceInfoUtils.getDeviceInfo(x.app());
        // Unlike the index call, device is sent as the fixed text android rather than
        // deviceInfo.device, and the version=1 parameter is absent. text is URL-encoded, but page
        // is not.
        String url = "http://api.portal.example/?c=music&a=search&verSion=1&os=android&osVersion="
                + deviceInfo.osVersion + "&device=android&screen=" + deviceInfo.width
                + "x" + deviceInfo.height + "&page=" + page + "&query=" + URLEncoder.encode(text) + "&token=" + MainPersenter.token;
        Logger.d(url);
        RequestParams requestParams = new RequestParams(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.d(result);
                JSONObject root = JSON.parseObject(result);
                // The search response is mapped wholesale, and no status field is checked before
                // mapping.
                MusicSearchResposeBean bean = JSON.toJavaObject(root.getJSONObject("response"), MusicSearchResposeBean.class);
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
     * Listener for the music index.
     */
    public interface OnLoadMusicIndexDatasLister {
        /**
         * Receives the index bean with player already filled from response.ad.player.
         */
        void onLoadSuccess(MusicIndexResponseBean bean);

        /**
         * Gets the message from onError, which may be null.
         */
        void onLoadFaild(String message);
    }

    /**
     * Listener for music suggestions.
     */
    public interface OnLoadMusicPromptTextLister {
        /**
         * Receives at most five suggestions as requested by rows=5 in the URL.
         */
        void onLoadSuccess(PromptResponseBean bean);

        void onLoadFaild(String message);
    }

    /**
     * Listener for music search results.
     */
    public interface OnLoadMusicSearchLister {
        /**
         * Receives the mapped response for the requested page.
         */
        void onLoadSuccess(MusicSearchResposeBean bean);

        void onLoadFaild(String message);
    }
}
