/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no public registry serves. WeChat is
 * a sign-in and share service that can't be had here: this is not a rebuild of the SDK. It holds
 * only the members the app calls; every request is logged and accepted.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Hands out IWXAPI handles. The handle logs what it is asked, accepts each share request and
 * never reaches WeChat.
 */
public class WXAPIFactory {
    private static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Log.i(TAG, "createWXAPI appId=" + appId + " checkSignature=" + checkSignature);
        return new LoggingWXAPI();
    }

    private static class LoggingWXAPI implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            Log.i(TAG, "registerApp " + appId);
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            String title = req.message == null ? null : req.message.title;
            String url = req.message == null || req.message.mediaObject == null ? null : req.message.mediaObject.webpageUrl;
            Log.i(TAG, "sendReq scene=" + req.scene + " title=" + title + " url=" + url);
            return true;
        }
    }
}
