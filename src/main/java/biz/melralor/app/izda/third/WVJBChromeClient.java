package biz.melralor.app.izda.third;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.orhanobut.logger.Logger;

/**
 * Chrome client for a WVJBWebView: passes the page's console output to the log, where the
 * bridge page's messages can be read.
 */
public class WVJBChromeClient extends WebChromeClient {

    protected final WVJBWebView webView;

    public WVJBChromeClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.d("WVJB console: " + consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        return true;
    }
}
