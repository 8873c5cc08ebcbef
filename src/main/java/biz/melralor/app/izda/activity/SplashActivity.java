/*
 * Runs the launch screen: onCreate asks SplashPersenter for its data and starts a fixed timer that
 * opens MainActivity. If ads arrive through showAdView before then, one is shown. onDestroy
 * cancels the timer so that leaving early does not start MainActivity.
 */
package biz.melralor.app.izda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.persenter.SplashPersenter;
import biz.melralor.app.izda.mvp.view.ISplashView;
import biz.melralor.app.izda.utils.StringUtils;

import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The launcher: fetches the token and the welcome ads, shows one ad if it comes, and opens
 * MainActivity after SPLASH_MS whether or not it came.
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity implements ISplashView {

    /**
     * The delay is counted from onCreate, not from when the ads arrive, so slow ads shorten or
     * skip their time on screen.
     */
    private static final long SPLASH_MS = 2000;

    @ViewInject(R.id.ad_iv)
    private ImageView adIv;

    @ViewInject(R.id.ad_tv)
    private MelralorBizTextView adTv;

    private SplashPersenter persenter;
    private Handler handler = new Handler();
    private Runnable goMainRunnable = new Runnable() {
        @Override
        public void run() {
            // Finishing after the start keeps the splash out of the back stack, so backing out of
            // MainActivity does not return here.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter = new SplashPersenter(this);
        persenter.loadData();
        handler.postDelayed(goMainRunnable, SPLASH_MS);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (back key) must not open MainActivity afterwards.
        handler.removeCallbacks(goMainRunnable);
        super.onDestroy();
    }

    @Override
    public void showAdView(List<AdBean> adList) {
        // An answer that arrives after the timer has already finished the activity is dropped.
        if (isFinishing() || adList == null || adList.isEmpty()) {
            return;
        }
        // nextInt(size) gives an index from 0 to size − 1; with 3 ads, that is 0, 1 or 2.
        AdBean ad = adList.get(new Random().nextInt(adList.size()));
        x.image().bind(adIv, ad.pic);
        if (!StringUtils.isEmpty(ad.title)) {
            adTv.setText(ad.title);
            adTv.setVisibility(View.VISIBLE);
        }
    }
}
