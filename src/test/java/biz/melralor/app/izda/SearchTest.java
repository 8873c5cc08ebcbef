/*
 * Drives the search screens, the web search's share dialog and the dictionary against the local
 * HTTP server that Portal starts, with a fresh token fetched before each test. The static helpers
 * read views, click tags or list rows and open the share dialog; RulesHomeTest reuses text(). Each
 * test types into search_et and submits with Portal.enter or an editor action. It then waits with
 * Portal.waitFor until a view count or a visibility matches, because the results arrive from
 * replies on the main looper. Portal.offline points the HTTP at a closed port to force failures,
 * and it returns only after every request has finished.
 */
package biz.melralor.app.izda;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biz.melralor.app.izda.activity.DictActivity;
import biz.melralor.app.izda.activity.MainSearchActivity;
import biz.melralor.app.izda.activity.MusicSearchActivity;
import biz.melralor.app.izda.activity.NewsSearchActivity;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static android.os.Looper.getMainLooper;
import static biz.melralor.app.izda.Portal.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web search screen (MainSearchActivity), its share menu, and replies with no match. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The query used by most tests. AD is the title the reply for Q gives its ad row, which must
     * come first among the web rows.
     */
    static final String Q = "ئۈرۈمچى";
    static final String AD = "ئۈرۈمچى مېھمانخانىسى — ئەرزان باھادا ياتاق";

    @Before
    public void setUp() {
        Portal.start();
        // Sets MainPersenter.token to a new token and waits until it arrives, so each test starts
        // with a token the server accepts.
        Portal.token();
    }

    /**
     * Casts the view found by id to TextView, so it fails when the id is missing or is not a text
     * view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole window through the decor view and reuses the view-based lookup.
        return text(a.getWindow().getDecorView(), id);
    }

    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Titles of the web rows (the centre ad row has no title). */
    static List<String> webTitles(Activity a) {
        ViewGroup web = a.findViewById(R.id.web_rl);
        List<String> titles = new ArrayList<>();
        // Each child of web_rl is one row; rows without title_tv, such as the centre ad, are
        // skipped.
        for (int i = 0; i < web.getChildCount(); i++) {
            if (web.getChildAt(i).findViewById(R.id.title_tv) != null) {
                titles.add(text(web.getChildAt(i), R.id.title_tv));
            }
        }
        return titles;
    }

    static void clickText(ViewGroup parent, String text) {
        // Assumes every child is a TextView. It clicks the first one whose text matches exactly
        // and throws AssertionError when none does.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (((TextView) parent.getChildAt(i)).getText().toString().equals(text)) {
                parent.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    static void pickRow(ListView lv, int position) {
        // Builds a fresh row view and passes the position as both position and id, which reaches
        // the list's item-click listener as a tap would.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    static List<String> promptTexts(ListView lv) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            t.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
        }
        return t;
    }

    /** Picks the prompt row showing the text (rows of an earlier request may still be there). */
    static void pickPrompt(ListView lv, String text) {
        // indexOf takes the first exact match, so a leftover row with the same text would be
        // picked instead.
        int i = promptTexts(lv).indexOf(text);
        assertTrue(text, i >= 0);
        pickRow(lv, i);
    }

    @Test
    public void webSearch() {
        MainSearchActivity a = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        EditText et = a.findViewById(R.id.search_et);
        ListView prompts = a.findViewById(R.id.prompt_lv);
        ViewGroup tags = a.findViewById(R.id.tag_cloud_view);

        // blank text: the enter key starts nothing
        Portal.enter(et);
        // Runs any work the key press posted before the visibilities are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, vis(a, R.id.prompt_rl));
        assertEquals(View.GONE, vis(a, R.id.web_rl));

        // typing shows prompts
        et.setText(Q);
        Portal.waitFor("prompts", () -> prompts.getAdapter().getCount() == 4);
        assertEquals(View.VISIBLE, vis(a, R.id.prompt_rl));

        // the enter key shows wiki, yellow page, music and web rows, adsense first
        Portal.enter(et);
        // Web rows and related-word tags fill in from separate parts of the result, so the wait
        // requires both counts.
        Portal.waitFor("results", () -> webTitles(a).size() == 6 && tags.getChildCount() == 4);
        assertEquals(View.GONE, vis(a, R.id.prompt_rl));
        assertTrue(text(a, R.id.wiki_top_title_tv).startsWith(Q + " - "));
        // the wiki entry's categories, last first
        assertEquals("شەھەرلەر  》  جۇغراپىيە", text(a, R.id.wiki_tags_tv));
        assertEquals(View.VISIBLE, vis(a, R.id.wiki_box_rl));
        assertEquals("ئۈرۈمچى شەھەرلىك خەلق دوختۇرخانىسى", text(a, R.id.yellow_title_tv));
        assertEquals("ئۈرۈمچى كېچىسى", text(a.findViewById(R.id.music_rl), R.id.title_tv));
        List<String> first = webTitles(a);
        assertEquals(AD, first.get(0));
        assertEquals("ئۈرۈمچى شەھەرلىك خەلق ھۆكۈمىتى تور بېكىتى", first.get(1));
        // The ad row keeps its click URL in the view tag; the test checks its prefix and the query
        // parameters, not the whole URL.
        String adUrl = (String) ((ViewGroup) a.findViewById(R.id.web_rl)).getChildAt(0).getTag();
        assertTrue(adUrl, adUrl.startsWith("http://ad.search-portal.example/?a=click&q=") && adUrl.contains("&id=1&adid=11&uid=7&key="));
        assertEquals(View.VISIBLE, vis(a, R.id.bottom_rl));

        // "more" appends the next page
        tap(a.findViewById(R.id.bottom_rl));
        Portal.waitFor("page 2", () -> webTitles(a).size() == 7);
        // Page 2 adds one row and leaves the first six unchanged.
        assertEquals(first, webTitles(a).subList(0, 6));
        assertEquals("ئالىي مەكتەپلەر تىزىملىكى", webTitles(a).get(6));

        // a related-word tag searches from its first page, even after "more": "more" then adds page 2
        clickText(tags, Q);
        Portal.waitFor("tag page 1", () -> webTitles(a).size() == 6);
        tap(a.findViewById(R.id.bottom_rl));
        Portal.waitFor("tag page 2", () -> webTitles(a).size() == 7);

        // a picked prompt is searched from its first page, even after "more"
        et.setText("قەشقەر");
        // The wait is for this text's own prompts; rows of the earlier request may still be in the
        // list.
        Portal.waitFor("prompts", () -> promptTexts(prompts).contains("قەشقەر كونا شەھەر"));
        pickPrompt(prompts, "قەشقەر");
        Portal.waitFor("prompt results", () -> vis(a, R.id.web_rl) == View.VISIBLE && tags.getChildCount() == 2);
        // Picking a prompt copies its text into the field before the search.
        assertEquals("قەشقەر", et.getText().toString());
        assertEquals("قەشقەر ساياھەت مۇلازىمەت مەركىزى", text(a, R.id.yellow_title_tv));
        assertEquals(Arrays.asList("پويىز ۋاقىت جەدۋىلى", "قەشقەر كونا شەھەر ساياھىتى"), webTitles(a));

        // a related-word tag searches that word
        clickText(tags, "قەشقەر كونا شەھەر");
        Portal.waitFor("tag results", () -> vis(a, R.id.web_rl) == View.VISIBLE && tags.getChildCount() == 1);
        assertEquals("قەشقەر كونا شەھەر", et.getText().toString());
        assertEquals(Arrays.asList("قەشقەر كونا شەھەر ساياھىتى"), webTitles(a));
        // A word with no yellow-page entry hides yellow_rl.
        assertEquals(View.GONE, vis(a, R.id.yellow_rl));
    }

    @Test
    public void shareMenu() throws Exception {
        MainSearchActivity a = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.search_et)).setText(Q + " ");
        // The field holds Q with a trailing space, but the expected link and title use Q alone, so
        // the shared query is trimmed.
        String url = "http://web.m.search-portal.example/?a=search&q=" + URLEncoder.encode(Q, "UTF-8")
                + "&from=singlemessage&isappinstalled=0";

        assertEquals(url, sharedToWeixin(a, R.id.search_ibn, Q));
        // Choosing an item closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Row 3 of the dialog should start an SMS compose intent whose body is the link.
        shareItem(a, R.id.search_ibn, 3);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(url, sms.getStringExtra("sms_body"));
    }

    /**
     * Copies the link (row 0), then shares to a WeChat chat and the moments (rows 1 and 2): each
     * request reaches the WeChat stand-in with its scene, the title and the copied link.
     */
    static String sharedToWeixin(Activity a, int button, String title) {
        shareItem(a, button, 0);
        // Row 0 puts the link on the clipboard, and the share checks then compare against that
        // copied text.
        String url = a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // Row 1 sends scene 0 and row 2 sends scene 1; each check reads only the newest entry
        // under the WXAPI log tag.
        for (int scene = 0; scene <= 1; scene++) {
            shareItem(a, button, scene + 1);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
            assertEquals("sendReq scene=" + scene + " title=" + title + " url=" + url, logs.get(logs.size() - 1).msg);
        }
        return url;
    }

    static void shareItem(Activity a, int button, int pos) {
        tap(a.findViewById(button));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's layout is the first child of its content view. Only its TextView children
        // count as items, and exactly five are required.
        ViewGroup panel = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof TextView) {
                items.add(panel.getChildAt(i));
            }
        }
        assertEquals(5, items.size());
        items.get(pos).performClick();
    }

    /** Leaving the results stops the top ad's rotation. */
    @Test
    public void leavingStopsAdRotation() {
        ActivityController<MainSearchActivity> c = Robolectric.buildActivity(MainSearchActivity.class).setup();
        EditText et = c.get().findViewById(R.id.search_et);
        et.setText(Q);
        Portal.enter(et);
        Portal.waitFor("results", () -> vis(c.get(), R.id.ad_rl) == View.VISIBLE);
        c.pause().stop().destroy();
        // The ad text is cleared after destroy, so any rotation still scheduled would write into
        // it.
        TextView ad = c.get().findViewById(R.id.ad_tv);
        ad.setText("");
        // Advances the looper clock by six seconds and runs every delayed message that falls due
        // in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("", ad.getText().toString());
    }

    /** A web search and a dictionary look-up that match nothing show empty results, without a crash. */
    @Test
    public void repliesWithNoMatch() {
        MainSearchActivity s = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
        EditText et = s.findViewById(R.id.search_et);
        // A query that the server's data does not match.
        et.setText("qqxq");
        Portal.enter(et);
        Portal.waitFor("web reply", () -> vis(s, R.id.web_rl) == View.VISIBLE);
        assertEquals(0, webTitles(s).size());
        for (int id : new int[]{R.id.wiki_top_rl, R.id.wiki_box_rl, R.id.yellow_rl, R.id.music_content_rl, R.id.prompt_rl}) {
            assertEquals(View.GONE, vis(s, id));
        }

        DictActivity d = Robolectric.buildActivity(DictActivity.class).setup().get();
        EditText dt = d.findViewById(R.id.search_et);
        dt.setText("qqxq");
        // The dictionary starts its look-up on the search editor action, not on the enter key.
        dt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Portal.waitFor("dict reply", () -> vis(d, R.id.word_tv) == View.VISIBLE);
        // Runs any work posted after word_tv became visible before content_tv is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("qqxq", text(d, R.id.word_tv));
        assertEquals("بۇ سۆز تېپىلمىدى", text(d, R.id.content_tv));
        assertEquals(View.GONE, vis(d, R.id.words_tags));
        assertEquals(View.GONE, vis(d, R.id.prompt_rl));
    }

    /** A search whose request fails ends its searching state, and the dictionary shows the word as not found. */
    @Test
    public void searchesEndWhenTheNetworkFails() {
        Activity[] screens = {Robolectric.buildActivity(MainSearchActivity.class).setup().get(),
                Robolectric.buildActivity(MusicSearchActivity.class).setup().get(),
                Robolectric.buildActivity(NewsSearchActivity.class).setup().get()};
        for (Activity s : screens) {
            EditText et = s.findViewById(R.id.search_et);
            // offline waits for each screen's requests to finish, so prompt_rl is checked after
            // the failure has been handled.
            Portal.offline(() -> {
                et.setText(Q);
                Portal.enter(et);
            });
            assertEquals(s.getLocalClassName(), View.GONE, vis(s, R.id.prompt_rl));
        }

        DictActivity d = Robolectric.buildActivity(DictActivity.class).setup().get();
        EditText dt = d.findViewById(R.id.search_et);
        Portal.offline(() -> {
            dt.setText(Q);
            dt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        });
        // The same text is checked as in repliesWithNoMatch, so a failed request reads the same as
        // a word with no match.
        assertEquals("بۇ سۆز تېپىلمىدى", text(d, R.id.content_tv));
    }
}
