/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no public registry serves. WeChat is
 * a sign-in and share service that can't be had here: this is not a rebuild of the SDK. It holds
 * only the members the app calls; every request is logged and accepted.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * The app's handle on WeChat, as WXAPIFactory hands it out.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
