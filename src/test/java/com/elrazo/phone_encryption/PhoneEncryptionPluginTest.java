/*
 * Exercises the "phone_encryption" method channel end to end. Setup builds a real FlutterEngine on
 * an activity and registers the app's handlers on its binary messenger. Each test then sends a
 * call through DartCall.send and reads back the answer's value or error code. Encryption is
 * round-tripped with a 16-character key, the sign is checked against an MD5 computed here, and the
 * phone, MAC and user-info methods are checked with empty, short and unknown input.
 */
package com.elrazo.phone_encryption;

import static com.elrazo.com.kuairutong.DartCall.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elrazo.com.kuairutong.DartCall;
import com.elrazo.com.kuairutong.FlutterChannelRegistrar;
import com.elrazo.phone_encryption.utils.AppCommonUtils;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneEncryptionPluginTest {
    /**
     * Sixteen characters, the same length as the wrong key used to show that decryption fails.
     */
    private static final String KEY = "12345678abcdefgh";
    private BinaryMessenger messenger;

    @Before
    public void registerChannels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        messenger = new FlutterEngine(activity).getDartExecutor().getBinaryMessenger();
        // Registration must happen before any send, or the channel has no handler to answer.
        FlutterChannelRegistrar.register(messenger, activity);
    }

    private DartCall send(String method, Object arguments) {
        return DartCall.send(messenger, "phone_encryption", method, arguments);
    }

    @Test
    public void encryptedParamDecryptsBackToTheData() throws Exception {
        DartCall encrypted = send("encryptionParam", args("key", KEY, "data", args("mercNum", "M100", "amount", 12)));
        // The encrypt answer is a JSON string whose "data" field is passed back unchanged to
        // decryptionParam.
        String hex = new JSONObject((String) encrypted.value).getString("data");

        DartCall decrypted = send("decryptionParam", args("key", KEY, "data", hex));
        JSONObject data = new JSONObject((String) decrypted.value);
        assertEquals("M100", data.getString("mercNum"));
        assertEquals(12, data.getInt("amount"));

        DartCall wrongKey = send("decryptionParam", args("key", "87654321zyxwvuts", "data", hex));
        // A wrong key of the right length does not throw out of the channel; the handler answers
        // with the error code "fail".
        assertEquals("fail", wrongKey.errorCode);
    }

    @Test
    public void signParamSignsTheSortedValuesWithTheKey() throws Exception {
        DartCall signed = send("encryptionSignParam", args("key", KEY, "data", args("b", "2", "a", 1)));
        JSONObject answer = new JSONObject((String) signed.value);
        // Only the length of the encrypted data is compared with what AppCommonUtils produces for
        // the same JSON and key.
        assertEquals(AppCommonUtils.encryptData("{\"b\":\"2\",\"a\":1}", KEY).length(), answer.getString("data").length());
        // values in key order: a=1 (whole numbers without ".0"), b=2, then the key
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(("12" + KEY).getBytes("UTF-8"));
        // %032X of the unsigned BigInteger gives 32 upper-case hex digits, zero-padded on the
        // left, even when the digest starts with zero bytes.
        assertEquals(String.format("%032X", new java.math.BigInteger(1, md5)), answer.getString("sign"));
    }

    @Test
    public void phoneAndMacAnswers() {
        // An empty phone answers empty, and a three-letter phone comes back unchanged.
        assertEquals("", send("platformPhoneEncryption", args("phone", "")).value);
        assertEquals("abc", send("platformPhoneEncryption", args("phone", "abc")).value);
        // Without checkMac the answer is empty; with a 24-character token the MAC is non-empty and
        // differs from its input.
        assertEquals("", send("platformCheckMac", args("token", "t")).value);
        String mac = (String) send("platformCheckMac", args("token", "123456789012345678901234", "checkMac", "data")).value;
        assertTrue(mac.length() > 0);
        assertNotEquals("data", mac);
        String info = (String) send("encryptionUserInfo", args("key", KEY, "data", "user")).value;
        assertEquals("user", AppCommonUtils.decryptData(info, KEY));
        // An unknown method gets the channel's notImplemented answer.
        assertEquals("notImplemented", send("unknown", null).errorCode);
    }
}
