// Stand-in for DSBridge's DWebView (wendu.dsbridge, not served by Maven Central). The page's script
// calls native methods through the JavaScript interface "_dsbridge":
// call("namespace.method", "{\"data\":args,\"_dscbstub\":callbackName}") runs the @JavascriptInterface
// method of the object added under that namespace, method(args) or, with a callback name,
// method(args, handler) whose handler calls window[callbackName](value). callHandler hands
// values to the page's handlers through window._handleMessageFromNative.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Unlike DSBridge, no built-in "_dsb" namespace object is registered here, so page calls
        // such as hasNativeMethod find no object and get code -1.
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("data", new JSONArray(Arrays.asList(args)).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs the script at once, unlike DSBridge, which holds such calls until the page's bridge
        // has initialized and gives each one a callback id for a returned value.
        evaluateOnPage("window._handleMessageFromNative(" + info + ");");
    }

    private void evaluateOnPage(String script) {
        post(() -> evaluateJavascript(script, null));
    }

    public class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            int dot = methodName.lastIndexOf('.');
            Object object = javascriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
            String name = methodName.substring(dot + 1);
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", -1);
                JSONObject args = new JSONObject(argStr);
                Object data = args.opt("data");
                String callback = args.optString("_dscbstub", null);
                if (object == null) {
                    return ret.toString();
                }
                if (callback != null) {
                    Method method = object.getClass().getMethod(name, Object.class, CompletionHandler.class);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        CompletionHandler<Object> handler = value -> evaluateOnPage(callback + "("
                                + new JSONObject(Collections.singletonMap("data", value)) + ".data);delete window."
                                + callback + ";");
                        method.invoke(object, data, handler);
                        ret.put("code", 0);
                    }
                } else {
                    Method method = object.getClass().getMethod(name, Object.class);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        ret.put("data", method.invoke(object, data));
                        ret.put("code", 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret.toString();
        }
    }
}
