package biz.melralor.app.izda.third;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView with a two-way JSON message bridge to the page's JavaScript. Java reaches the page by
 * evaluating WVJBBridge._handleMessageFromJava(message); the page reaches Java through the
 * WVJBInterface object's send(json). A message is {handlerName, data, callbackId} for a call and
 * {responseId, responseData} for the answer to a call. Messages sent before the page has finished
 * loading wait until WVJBWebViewClient reports the page finished, so set one.
 */
public class WVJBWebView extends WebView {

    private static final String JS_INTERFACE = "WVJBInterface";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private List<String> startupMessages = new ArrayList<>();
    private long uniqueId = 0;

    public WVJBWebView(Context context) {
        super(context);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JavascriptBridge(), JS_INTERFACE);
    }

    /**
     * Makes handler answer the page's calls of name. A later registration of the same name
     * replaces the earlier one.
     */
    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    /**
     * Calls the page's handler name with data (anything fastjson can write: a String stays a JSON
     * string). callback, when given, receives the page's answer.
     */
    public void callHandler(String name, Object data, WVJBResponseCallback callback) {
        JSONObject message = new JSONObject();
        message.put("handlerName", name);
        message.put("data", data);
        if (callback != null) {
            String callbackId = "java_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);
        }
        queueMessage(message);
    }

    /**
     * Called by WVJBWebViewClient when a new page starts: messages wait until it has loaded.
     */
    void onPageStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /**
     * Called by WVJBWebViewClient when the page has loaded: sends what waited.
     */
    void onPageFinished() {
        List<String> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (String message : waiting) {
                dispatchMessage(message);
            }
        }
    }

    private void queueMessage(JSONObject message) {
        // U+2028 and U+2029 are valid in JSON but end a line in JavaScript source.
        String json = message.toJSONString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        if (startupMessages != null) {
            startupMessages.add(json);
        } else {
            dispatchMessage(json);
        }
    }

    private void dispatchMessage(String json) {
        String script = "window.WVJBBridge && WVJBBridge._handleMessageFromJava(" + json + ");";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * Handles one message from the page, on the main thread.
     */
    private void handleMessageFromJs(String json) {
        JSONObject message = JSON.parseObject(json);
        if (message == null) {
            return;
        }
        String responseId = message.getString("responseId");
        if (responseId != null) {
            WVJBResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.callback(message.get("responseData"));
            }
            return;
        }
        final String callbackId = message.getString("callbackId");
        WVJBResponseCallback responder = new WVJBResponseCallback() {
            @Override
            public void callback(Object data) {
                if (callbackId != null) {
                    JSONObject response = new JSONObject();
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                    queueMessage(response);
                }
            }
        };
        WVJBHandler handler = handlers.get(message.getString("handlerName"));
        if (handler != null) {
            handler.request(message.get("data"), responder);
        } else {
            Logger.e("WVJB: no handler for " + message.getString("handlerName"));
        }
    }

    /**
     * The object the page sees as window.WVJBInterface. Its calls arrive on a background thread
     * and are moved to the main thread.
     */
    private class JavascriptBridge {
        @JavascriptInterface
        public void send(final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromJs(json);
                }
            });
        }
    }

    /**
     * Answers a call of a registered name from the page.
     */
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    /**
     * Receives the answer to a call, in either direction.
     */
    public interface WVJBResponseCallback {
        void callback(Object data);
    }
}
