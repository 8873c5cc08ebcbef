/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no public registry serves. WeChat is
 * a sign-in and share service that can't be had here: this is not a rebuild of the SDK. It holds
 * only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: a title over a web page.
 */
public class WXMediaMessage {
    public String title;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
