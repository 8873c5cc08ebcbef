/*
 * Fetches the server clock and turns it into an API token. getTokenFromServer stores the listener
 * and then requests the time. On success, the returned date string is joined with TOKEN_KEY,
 * MD5-hashed and handed to loadSuccess. Network errors and empty bodies go to loadFaild, while a
 * cancelled request calls neither method.
 */
package biz.melralor.app.izda.mvp.model;

import biz.melralor.app.izda.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApiTokenModelImpl implements IApiTokenModel {

    /**
     * Each getTokenFromServer call sets this, and the network callback reads it, so overlapping
     * calls report to whichever listener was stored last.
     */
    private OnLoadTokenLister lister;
    private static final String TOKEN_KEY = "YOUR_TOKEN_KEY";
    /**
     * Holds the last server date received; it is only read while building the token.
     */
    private String serverDate;

    @Override
    public void getTokenFromServer(OnLoadTokenLister lister) {
        // This must be stored before the request starts, because the asynchronous callback reads
        // this field rather than the parameter.
        this.lister = lister;
        getServerTime();
    }

    public interface OnLoadTokenLister {
        void loadSuccess(String token);

        void loadFaild(String message);
    }

    /*
    * 1. 获取服务器时间
   	* 2. 服务器时间连接 TOKEN_KEY。
				2.1 然后使用MD5加密获取标记
				2.2 把数据合并到APIRequest的参数当中去。
				例如，服务器时间为“1466649915”则要把这时间连接在 TOKEN_KEY 之前，获取MD5。
				* */
    private void getServerTime() {
        RequestParams requestParams = new RequestParams("http://api.portal.example/?a=sysTime");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null or empty body still reaches the listener, as a failure.
                if (StringUtils.isEmpty(result)) {
                    lister.loadFaild("result null");
                } else {
                    JSONObject jsonObject = JSON.parseObject(result);
                    serverDate = jsonObject.getString("date");
                    String token = StringUtils.md5(serverDate + TOKEN_KEY);
                    lister.loadSuccess(token);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Logger.e("-------error");
                // The exception's message is passed as is and can be null for exceptions built
                // without one.
                lister.loadFaild(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation only logs, so a caller waiting for the token gets neither
                // loadSuccess nor loadFaild.
                Logger.e("-------cacel");
            }

            @Override
            public void onFinished() {
                Logger.e("-------finished");
            }
        });
    }
}
