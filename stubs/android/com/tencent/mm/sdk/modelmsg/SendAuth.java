/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.sdk), which no public registry serves. WeChat is
 * a sign-in and share service that can't be had here: this is not a rebuild of the SDK. It holds
 * only the members the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * WeChat sign-in messages.
 */
public class SendAuth {

    /**
     * A sign-in answer read back from an Intent's extras. errCode is 0 for success; without an
     * answer in the extras it is -1 (a failure), since WeChat never answers here.
     */
    public static class Resp {
        private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

        public int errCode;

        public Resp(Bundle bundle) {
            errCode = bundle == null ? -1 : bundle.getInt(KEY_ERR_CODE, -1);
        }
    }
}
