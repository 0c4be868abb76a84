// Stand-in for Tencent's WeChat SDK SendAuth (sign-in request, not rebuilt).
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
