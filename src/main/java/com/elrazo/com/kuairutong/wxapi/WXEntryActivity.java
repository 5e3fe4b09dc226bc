/*
 * Receives callbacks from the WeChat Open SDK. onCreate builds the IWXAPI handle and passes the
 * launching intent to it, and onNewIntent does the same for intents sent to an activity that is
 * already running. The SDK then calls onReq or onResp on this activity. onResp shows the response
 * type in a toast, adds a second toast with the business-view fields for that response type, and
 * closes the activity.
 */
package com.elrazo.com.kuairutong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elrazo.com.kuairutong.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before handleIntent, both here and in onNewIntent, since both use wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);

        // A failure while handling the intent is only printed, and the activity stays open because
        // finish is reached only through onResp.
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent rather than the one that
        // started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Toast.makeText(this, getString(R.string.weixin_user_cancel) + ", type=" + baseResp.getType(), Toast.LENGTH_SHORT).show();
        if (baseResp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            // The cast relies on the SDK delivering a WXOpenBusinessView.Resp for this response
            // type.
            WXOpenBusinessView.Resp businessViewResp = (WXOpenBusinessView.Resp) baseResp;
            String msg = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s"
                    , businessViewResp.openId
                    , businessViewResp.extMsg
                    , businessViewResp.errStr
                    , businessViewResp.businessType);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

        // The activity ends after every response, whatever its type.
        finish();
    }
}
