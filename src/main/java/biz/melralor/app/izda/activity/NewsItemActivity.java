/*
 * Shows one news article in a WebView that loads a bundled HTML page and talks to it through a
 * JavaScript bridge. onCreate sets up the view, registers the "openNews" handler and asks
 * NewsItemPersenter for data. The presenter reports back through showViews, which turns the result
 * into JSON and hands it to the page's "initHandler". Articles the page later asks for via
 * "openNews" take the same path and replace the content in the same view.
 */
package biz.melralor.app.izda.activity;

import android.os.Bundle;
import android.webkit.WebView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsItemResponseBean;
import biz.melralor.app.izda.mvp.persenter.NewsItemPersenter;
import biz.melralor.app.izda.mvp.view.INewsItemView;
import biz.melralor.app.izda.third.WVJBChromeClient;
import biz.melralor.app.izda.third.WVJBWebView;
import biz.melralor.app.izda.third.WVJBWebViewClient;

import com.alibaba.fastjson.JSON;
import com.bigkoo.svprogresshud.SVProgressHUD;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_item)
public class NewsItemActivity extends BaseActivity implements INewsItemView {

    @ViewInject(R.id.webview_ex)
    private WVJBWebView webView;
    /**
     * Created in onCreate before any load call, because both the first load and the bridge handler
     * go through it.
     */
    private NewsItemPersenter persenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter = new NewsItemPersenter(this);

        // The bundled page runs script and uses DOM storage, so both are switched on before it is
        // loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new ReadWebViewClient(webView));
        webView.setWebChromeClient(new ReadWebChromeClient(webView));
        final String url = "file:///android_asset/wap/news.html";
        webView.loadUrl(url);

        webView.registerHandler("openNews", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, WVJBWebView.WVJBResponseCallback callback) {
                // showViews dismisses this HUD, also when the load fails.
                SVProgressHUD.show(NewsItemActivity.this);
                // The page sends one String with the ids joined by "&"; the first two parts become
                // the two loadNewsData arguments and any further parts are ignored.
                String[] ids = ((String) data).split("&");
                persenter.loadNewsData(ids[0], ids[1]);
            }
        });
        // Initial load with no arguments; getNewsBean exposes the "news" intent extra for the
        // presenter to read.
        persenter.loadNewsData();
    }

    @Override
    public NewsBean getNewsBean() {
        // Returns null when the Intent carries no "news" extra.
        return (NewsBean) getIntent().getSerializableExtra("news");
    }

    @Override
    public void showViews(NewsItemResponseBean bean) {
        SVProgressHUD.dismiss(this);
        if (bean != null) {
            // Resets the scroll position so a newly opened article starts at its top instead of
            // where the previous one was left.
            webView.scrollTo(0, 0);
            // The page's reply is not used; the empty callback only completes the bridge call.
            webView.callHandler("initHandler", JSON.toJSONString(bean), new WVJBWebView.WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                }
            });

        }
    }

    /**
     * Only forwards to the bridge's chrome client, so progress handling is the base class's
     * behaviour.
     */
    private class ReadWebChromeClient extends WVJBChromeClient {
        public ReadWebChromeClient(WVJBWebView wvjbWebView) {
            super(wvjbWebView);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }
    }


    private class ReadWebViewClient extends WVJBWebViewClient {

        private ReadWebViewClient(WVJBWebView webView) {
            super(webView);
        }

    }

}
