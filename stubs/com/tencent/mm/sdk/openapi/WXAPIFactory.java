// Stand-in for Tencent's WeChat SDK WXAPIFactory: there is no WeChat app here, so requests are not sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                // Always false here; WeChat's SDK hands the request to the WeChat app.
                return false;
            }
        };
    }
}
