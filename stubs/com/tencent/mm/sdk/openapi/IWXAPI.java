// Stand-in for Tencent's WeChat SDK IWXAPI (sign-in, not rebuilt).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);
}
