/*
 * Takes WeChat's answer, which arrives by starting this activity: onCreate hands the intent to the
 * SDK, which calls onResp back. Only a SendAuth response with errCode 0 replaces the shared
 * Constants.CODE, so a failed answer keeps the earlier code, and onResp finishes the activity in
 * both cases.
 */
package com.renlalio.game.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.renlalio.game.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            Constants.CODE = ((SendAuth.Resp) resp).code;
        }
        finish();
    }
}
