/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no public registry serves. WeChat is
 * a sign-in and share service that can't be had here: this is not a rebuild of the SDK. It holds
 * only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share: its url.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
