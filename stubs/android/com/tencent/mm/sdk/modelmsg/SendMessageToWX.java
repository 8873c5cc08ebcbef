/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no public registry serves. WeChat is
 * a sign-in and share service that can't be had here: this is not a rebuild of the SDK. It holds
 * only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A share request and where it goes: a chat (WXSceneSession) or the moments (WXSceneTimeline).
 */
public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
