/*
 * Drives the splash screen and the home screen under Robolectric and checks what they show from
 * the portal's replies. Each test runs after Portal.start() in setUp and builds an activity
 * through its whole start-up. It then blocks in Portal.waitFor until a view shows loaded data, and
 * only then asserts. The splash test also advances the main looper's clock to reach the hand-over
 * to MainActivity. The home test reads its two view pagers through pages and ends by answering the
 * update dialog and checking the download request it queues.
 */
package biz.melralor.app.izda;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.melralor.app.izda.activity.MainActivity;
import biz.melralor.app.izda.activity.SplashActivity;
import biz.melralor.app.izda.app.dialog.SelectDialog;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static android.os.Looper.getMainLooper;
import static biz.melralor.app.izda.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    @Before
    public void setUp() {
        Portal.start();
    }

    /** The page views of a pager with at most three pages (all built while page 1 is current), by the text in one of their views. */
    private static Map<String, View> pages(ViewPager vp, int keyId) {
        // Page 1 is made current so that, with ViewPager's default of keeping one page built on
        // each side, pages 0, 1 and 2 all exist as children; a fourth page would not be built,
        // hence the three-page limit.
        vp.setCurrentItem(1, false);
        Map<String, View> m = new HashMap<>();
        for (int i = 0; i < vp.getChildCount(); i++) {
            m.put(text(vp.getChildAt(i), keyId), vp.getChildAt(i));
        }
        // Children come in no fixed order, so they are keyed by text; the size check fails when a
        // page is missing or when two pages share the key text, which would otherwise silently
        // overwrite one entry.
        assertEquals(vp.getAdapter().getCount(), m.size());
        return m;
    }

    @Test
    public void splashGetsTokenShowsWelcomeAdThenOpensHome() {
        // Cleared first so that the length check below shows a token set during this test.
        MainPersenter.token = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView adTv = splash.findViewById(R.id.ad_tv);
        Portal.waitFor("welcome ad", () -> adTv.getVisibility() == View.VISIBLE);
        assertEquals("خۇش كەلدىڭىز", adTv.getText().toString());
        assertEquals(32, MainPersenter.token.length());
        // When the welcome ad shows, home must not be started yet; the start waits on a delay that
        // has not run out at that point.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three seconds of main-looper time lets the splash's delay run out; only after that is
        // MainActivity started and the splash finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsConfigAndUpdateDownloads() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Portal.waitFor("home data", () -> text(a, R.id.adage_tv).length() > 0 && text(a, R.id.ex_left_number1).length() > 0);

        // ad banner: the content of one of the indexTop ads
        assertTrue(Arrays.asList("ئىزدە — ئۇيغۇرچە ئىزدەش ۋە ئۇچۇر پورتالى", "ياخشى ناخشىلارنى ھەقسىز ئاڭلاڭ ۋە چۈشۈرۈڭ")
                .contains(text(a, R.id.ad_tv)));
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.app_rl)).getChildCount());

        // news: page n holds picture item n and text items 3n..3n+2
        ViewPager news = a.findViewById(R.id.news_vp);
        assertEquals(3, news.getAdapter().getCount());
        String[][] pages = {
                {"ئۈرۈمچىدە كۈزلۈك يېمەكلىك بازىرى ئېچىلدى", "يېڭى تۆمۈر يول لىنىيىسى ياۋروپاغا تۇتاشتى", "ئۈرۈمچى مېتروسىنىڭ يېڭى لىنىيىسى سىناق قاتنىدى"},
                {"ئۈرۈمچى مارافون مۇسابىقىسىگە مىڭلىغان كىشى قاتناشتى", "يانفون ئەپلىرىنىڭ ئۇيغۇرچە نۇسخىسى كۆپەيدى", "شىنجاڭ ۋاسكېتبول كوماندىسى يەنە غەلىبە قىلدى"},
                {"ئوتتۇرا ئاسىيا سودا يەرمەنكىسى ئۆتكۈزۈلدى", "قازاقىستاندا ئاشلىق ھوسۇلى ئاشتى", "تۈركىيەدە خەلقئارا كىتاب كۆرگەزمىسى ئېچىلدى"}};
        Map<String, View> newsPages = pages(news, R.id.tv_news_centent1);
        for (int i = 0; i < 3; i++) {
            // Each page is looked up by its first text title, so the pager's page order does not
            // matter; for i = 2, the page keyed by the third group's first title must carry that
            // group's second and third titles.
            View p = newsPages.get(pages[i][0]);
            assertEquals(pages[i][1], text(p, R.id.text_new_1_tv));
            assertEquals(pages[i][2], text(p, R.id.text_new_3_tv));
        }

        // gold: silver in yuan (7.12 USD/CNY), gold in dollars
        assertEquals("209.40", text(a, R.id.buy_tv1));
        assertEquals("2330.50", text(a, R.id.buy_tv2));
        assertEquals("209.68", text(a, R.id.sale_tv1));
        assertEquals("2331.20", text(a, R.id.sale_tv2));
        // Only the shape of the time is checked, since it is stamped with the current date and
        // time.
        assertTrue(text(a, R.id.time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // wiki: two pictures a page, six text titles
        ViewPager wiki = a.findViewById(R.id.wiki_vp);
        assertEquals(2, wiki.getAdapter().getCount());
        // The two pages are keyed by their left picture's title, and each is checked for its right
        // picture's title.
        Map<String, View> wikiPages = pages(wiki, R.id.left_tv);
        assertEquals("قەشقەر", text(wikiPages.get("ئۈرۈمچى"), R.id.right_tv));
        assertEquals("تەڭرىتاغ", text(wikiPages.get("ئون ئىككى مۇقام"), R.id.right_tv));
        int[] ids = {R.id.wiki_text_tv1, R.id.wiki_text_tv2, R.id.wiki_text_tv3, R.id.wiki_text_tv4, R.id.wiki_text_tv5, R.id.wiki_text_tv6};
        String[] titles = {"مەھمۇد كاشغەرى", "يۈسۈپ خاس ھاجىپ", "تۇرپان", "دۇتتار", "كارىز", "ئەتلەس"};
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], text(a, ids[i]));
        }

        // update offered (server 1.1 > app 1): yes downloads the apk over Wi-Fi
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SelectDialog && d.isShowing());
        assertEquals(a.getString(R.string.setting_new_version_update_hint2), text(d.getWindow().getDecorView(), R.id.tv_title));
        // Mounted external storage and a connected Wi-Fi network are set before the click, so the
        // yes button is exercised under those conditions only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        d.findViewById(R.id.rl_yes).performClick();
        // After the click, the dialog is closed and exactly one request has reached the shadow
        // DownloadManager; its URI and its title both carry the version 1.1 that the server
        // offered.
        assertFalse(d.isShowing());
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request req = shadowOf(dm).getRequest(0);
        assertEquals("http://media.portal.example/apk/izda-1.1.apk", shadowOf(req).getUri().toString());
        assertEquals("izda-1.1.apk", shadowOf(req).getTitle().toString());
    }
}
