/*
 * Builds the intent WeChat would send back to the app's entry activity by running the SDK's own
 * MMessageActV2 sender from a context that reports WeChat's package name. Robolectric records the
 * intent instead of launching it, and the test then starts WXEntryActivity with it. It checks the
 * two toasts the entry shows and that the entry finishes.
 */
package com.elrazo.com.kuairutong.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat sends back to the app's entry with its answer, made by the SDK's sender. */
    private static Intent fromWeChat(WXOpenBusinessView.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        // The sender takes the calling package from this context, so the wrapper makes the message
        // carry WeChat's package as its sender.
        ContextWrapper weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // toBundle writes the response's fields into the same bundle, so the intent carries both
        // the token entry and the answer.
        resp.toBundle(args.bundle);
        MMessageActV2.send(weChat, args);
        // The shadow application records the started activity instead of launching it, which is
        // why the intent is taken from here.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void businessViewAnswerIsShownAndTheEntryCloses() {
        WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
        resp.openId = "o1";
        resp.extMsg = "ext";
        resp.businessType = "biz";
        Intent intent = fromWeChat(resp);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        // The fixed toast for type 26 comes first; the business-view fields, one per line, come
        // last.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("用户取消, type=26"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("openid=o1\nextMsg=ext\n"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("businessType=biz"));
        assertTrue(entry.isFinishing());
    }
}
