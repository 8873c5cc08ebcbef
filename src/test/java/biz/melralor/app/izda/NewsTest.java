/*
 * Tests the news screens. NewsPageAvtivity shows category tabs in reverse order with the home tab
 * last, backed by a ViewPager with one fragment per tab; NewsIndexActivity lists the home news and
 * opens a category page; NewsSearchActivity shows prompts and results; NewsItemActivity loads a
 * local HTML page and exchanges messages with it through WVJBWebView. The helpers read NewsBean
 * titles from a list, the texts of a tab bar, a tab's fragment list by its pager tag, and the JSON
 * message last evaluated in the web view. Portal.start() runs before each test, and every test
 * except the index test calls Portal.token() first.
 */
package biz.melralor.app.izda;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biz.melralor.app.izda.activity.MainActivity;
import biz.melralor.app.izda.activity.NewsIndexActivity;
import biz.melralor.app.izda.activity.NewsItemActivity;
import biz.melralor.app.izda.activity.NewsPageAvtivity;
import biz.melralor.app.izda.activity.NewsSearchActivity;
import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;
import biz.melralor.app.izda.third.WVJBWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static android.os.Looper.getMainLooper;
import static biz.melralor.app.izda.SearchTest.Q;
import static biz.melralor.app.izda.SearchTest.clickText;
import static biz.melralor.app.izda.SearchTest.pickRow;
import static biz.melralor.app.izda.Portal.tap;
import static biz.melralor.app.izda.SearchTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news screens: pages with tabs, index, search, and the article page with its bridge. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        Portal.start();
    }

    /**
     * Each adapter item must be a NewsBean, or the cast throws.
     */
    static List<String> titles(ListView lv) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            t.add(((NewsBean) lv.getAdapter().getItem(i)).title);
        }
        return t;
    }

    /**
     * Each child of the group must be a TextView, or the cast throws.
     */
    static List<String> texts(ViewGroup g) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            t.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return t;
    }

    static ListView tabList(NewsPageAvtivity p, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment; for a page not yet created the fragment is null and the next call throws.
        Fragment f = p.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_vp + ":" + position);
        return f.getView().findViewById(R.id.listView);
    }

    static NewsPageAvtivity newsPages(Intent in) {
        NewsPageAvtivity p = Robolectric.buildActivity(NewsPageAvtivity.class, in).setup().get();
        // Five tabs (four categories plus home) mark the category list as loaded.
        Portal.waitFor("tabs", () -> ((ViewGroup) p.findViewById(R.id.cats_rl)).getChildCount() == 5);
        return p;
    }

    @Test
    public void newsPages() {
        Portal.token();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.news_img));
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsPageAvtivity.class.getName(), in.getComponent().getClassName());
        NewsPageAvtivity p = newsPages(in);
        ViewGroup cats = p.findViewById(R.id.cats_rl);
        ViewPager vp = p.findViewById(R.id.news_vp);

        // categories reversed, home last and shown first
        assertEquals(Arrays.asList("پەن-تېخنىكا", "تەنتەربىيە", "دۇنيا", "شىنجاڭ", "باش بەت"), texts(cats));
        // Position 4 is the last tab, home, which is the page shown first.
        assertEquals(4, vp.getCurrentItem());
        ListView homeList = tabList(p, 4);
        assertEquals(10, homeList.getAdapter().getCount());
        // The slide pager is looked up two levels above the list, in the view that holds both.
        ViewPager slides = ((View) homeList.getParent().getParent()).findViewById(R.id.slide_pic_vp);
        assertEquals(2, slides.getAdapter().getCount());

        // a category tab lists its news, then its next page
        clickText(cats, "شىنجاڭ");
        // Tab order and pager positions match, so the second tab from the end, "شىنجاڭ", selects
        // position 3.
        assertEquals(3, vp.getCurrentItem());
        ListView list = tabList(p, 3);
        // At least five rows mark the first page; the count then reaching 7 shows a second page
        // added after it.
        Portal.waitFor("first page", () -> list.getAdapter().getCount() >= 5);
        assertEquals("ئۈرۈمچىدە كۈزلۈك يېمەكلىك بازىرى ئېچىلدى", titles(list).get(0));
        Portal.waitFor("next page", () -> list.getAdapter().getCount() == 7);
        assertEquals("خوتەن گىلەم كۆرگەزمىسى ئۆتكۈزۈلدى", titles(list).get(6));

        // scrolled down and back, a row shows a picture exactly when its news has one
        for (int dy : new int[]{60, 60, 60, 60, -300}) {
            list.scrollListBy(dy);
            shadowOf(getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // getFirstVisiblePosition() plus the child index gives the adapter position of
                // each visible row.
                NewsBean n = (NewsBean) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
                // The title is the assertion message, naming the row whose picture is wrong.
                assertEquals(n.title, !n.thumb.isEmpty(), list.getChildAt(i).findViewById(R.id.iv_news_one) != null);
            }
        }

        // a row opens the article
        pickRow(list, 1);
        Intent item = shadowOf(p).getNextStartedActivity();
        assertEquals(NewsItemActivity.class.getName(), item.getComponent().getClassName());
        // Row 1 of the list is the news with id "102".
        assertEquals("102", ((NewsBean) item.getSerializableExtra("news")).id);
    }

    /** Opened before the home screen (no token yet), the index still loads. */
    @Test
    public void newsIndex() {
        // With no token set, the index has to load without the home screen having fetched one.
        MainPersenter.token = null;
        NewsIndexActivity n = Robolectric.buildActivity(NewsIndexActivity.class).setup().get();
        ListView list = n.findViewById(R.id.listView);
        Portal.waitFor("index", () -> list.getAdapter().getCount() == 10);
        assertEquals("ئۈرۈمچىدە كۈزلۈك يېمەكلىك بازىرى ئېچىلدى", titles(list).get(0));
        assertEquals(2, ((ViewPager) n.findViewById(R.id.slide_pic_vp)).getAdapter().getCount());
        ViewGroup cats = n.findViewById(R.id.cats_rl);
        // The index shows the four categories in forward order and without a home tab, unlike the
        // reversed tabs of the pages screen.
        assertEquals(Arrays.asList("شىنجاڭ", "دۇنيا", "تەنتەربىيە", "پەن-تېخنىكا"), texts(cats));

        clickText(cats, "دۇنيا");
        Intent in = shadowOf(n).getNextStartedActivity();
        assertEquals(NewsPageAvtivity.class.getName(), in.getComponent().getClassName());
    }

    /** A category page whose token is gone fetches one and loads its list with it. */
    @Test
    public void categoryPageWithoutToken() {
        Portal.token();
        NewsPageAvtivity p = newsPages(new Intent());
        // The token is cleared only after the pages screen has loaded its tabs, so the category
        // tap is the first request without one.
        MainPersenter.token = null;
        clickText((ViewGroup) p.findViewById(R.id.cats_rl), "تەنتەربىيە");
        // "تەنتەربىيە" is second in the reversed tab order, so its list is at pager position 1,
        // where three rows are expected.
        Portal.waitFor("category list", () -> tabList(p, 1).getAdapter().getCount() == 3);
        assertEquals("ئۈرۈمچى مارافون مۇسابىقىسىگە مىڭلىغان كىشى قاتناشتى", titles(tabList(p, 1)).get(0));
    }

    @Test
    public void newsSearch() {
        Portal.token();
        NewsSearchActivity s = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        EditText et = s.findViewById(R.id.search_et);
        ListView prompts = s.findViewById(R.id.prompt_lv);
        ListView results = s.findViewById(R.id.result_lv);

        et.setText(Q);
        Portal.waitFor("prompts", () -> prompts.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, vis(s, R.id.prompt_rl));
        // Portal.enter submits the typed text; the results replacing the prompts hide the prompt
        // panel.
        Portal.enter(et);
        Portal.waitFor("results", () -> results.getAdapter().getCount() == 4);
        assertEquals(View.GONE, vis(s, R.id.prompt_rl));
        assertEquals("ئۈرۈمچىدە كۈزلۈك يېمەكلىك بازىرى ئېچىلدى", titles(results).get(0));

        // no match: an empty list
        et.setText("qqxq");
        Portal.enter(et);
        // The hidden prompt panel is the sign the search has answered, and the result list must
        // then be empty.
        Portal.waitFor("no match", () -> vis(s, R.id.prompt_rl) == View.GONE);
        assertEquals(0, results.getAdapter().getCount());
    }

    static JSONObject lastMessage(ShadowWebView web) {
        String js = web.getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        // The message is the text between the first '(' and the last ')' of the evaluated script;
        // a script without parentheses makes substring throw.
        return JSON.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    static String articleTitle(ShadowWebView web) {
        JSONObject m = lastMessage(web);
        // The "data" field is itself a JSON string, so it is parsed a second time to reach the
        // article title.
        return m == null ? null : JSON.parseObject(m.getString("data")).getJSONObject("news").getString("title");
    }

    @Test
    public void newsArticle() throws Exception {
        Portal.token();
        NewsBean news = new NewsBean();
        news.id = "101";
        news.catid = "1";
        NewsItemActivity a = Robolectric.buildActivity(NewsItemActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        WVJBWebView web = a.findViewById(R.id.webview_ex);
        ShadowWebView sw = shadowOf(web);
        // The activity loads the bundled page from the app's assets.
        assertEquals("file:///android_asset/wap/news.html", sw.getLastLoadedUrl());
        // the page names the handlers the activity uses
        try (InputStream page = a.getAssets().open("wap/news.html")) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            // The page must register "initHandler" and call "openNews" with "id&catid", the two
            // names the activity exchanges with it.
            assertTrue(html.contains("registerHandler('initHandler'") && html.contains("callHandler('openNews', item.id + '&' + item.catid"));
        }
        // ShadowWebView renders nothing, so the page-finished callback is called directly to let
        // the activity start sending to the page.
        sw.getWebViewClient().onPageFinished(web, sw.getLastLoadedUrl());

        // the article goes into the page through "initHandler"
        Portal.waitFor("article", () -> articleTitle(sw) != null);
        assertEquals("initHandler", lastMessage(sw).getString("handlerName"));
        assertEquals("ئۈرۈمچىدە كۈزلۈك يېمەكلىك بازىرى ئېچىلدى", articleTitle(sw));
        JSONObject bean = JSON.parseObject(lastMessage(sw).getString("data"));
        assertTrue(bean.getJSONObject("news").getString("content").contains("كۈزلۈك يېمەكلىك بازىرى"));
        // The message also carries a list of four other articles next to the article itself.
        assertEquals(4, bean.getJSONArray("list").size());

        // the page's "openNews" loads the other article
        Object bridge = sw.getJavascriptInterface("WVJBInterface");
        Method send = bridge.getClass().getMethod("send", String.class);
        assertTrue(send.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets invoke work even if the bridge's class is not public.
        send.setAccessible(true);
        // The message has the shape the page sends: the handler name, data built as "id&catid"
        // like the page's callHandler, and a callback id.
        send.invoke(bridge, "{\"handlerName\":\"openNews\",\"data\":\"102&1\",\"callbackId\":\"js_cb_1\"}");
        // The web view's last message changing to the other article's title shows "openNews"
        // loaded article 102.
        Portal.waitFor("other article", () -> "قەشقەر كونا شەھىرىگە ساياھەتچىلەر كۆپەيدى".equals(articleTitle(sw)));
    }
}
