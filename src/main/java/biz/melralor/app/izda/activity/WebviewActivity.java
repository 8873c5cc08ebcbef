package biz.melralor.app.izda.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows a web page in the app. Extras: "url", and "title" as either a String or a string
 * resource id; without a title the page's own title is shown. Links open in the same view.
 */
@ContentView(R.layout.activity_webview)
public class WebviewActivity extends BaseActivity {

    @ViewInject(R.id.title_tv)
    private MelralorBizTextView titleTv;

    @ViewInject(R.id.webview)
    private WebView webView;

    private boolean hasTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Object title = extras == null ? null : extras.get("title");
        // Some callers pass R.string ids, others plain text.
        if (title instanceof Integer) {
            titleTv.setText((Integer) title);
            hasTitle = true;
        } else if (title != null) {
            titleTv.setText(title.toString());
            hasTitle = true;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (!hasTitle && pageTitle != null) {
                    titleTv.setText(pageTitle);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Event(R.id.back_btn)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key walks the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
