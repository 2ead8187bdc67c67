// Stand-in for the WeChat SDK. It sends nothing: SENT keeps each request;
// WeChat's answer is an intent with the extras errCode and code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final List<BaseReq> SENT = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            // This only records the request; the SDK hands it to WeChat.
            public boolean sendReq(BaseReq req) {
                return SENT.add(req);
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.code = intent.getStringExtra("code");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
