/*
 * Tests the music screens. The index test fetches a token through the home screen, opens
 * MusicIndexActivity, checks its hot, new and singer rows, opens a singer's search, and opens the
 * collect and history screens from the user menu. The search tests cover prompts, results (an ad
 * row always first), the saved history word in the xUtils "izda" database, a search started from
 * the "text" extra, and a query with no match. The history test reopens a search from a saved
 * word. Portal.start() runs before each test; the helpers read a ListView's SampleListViewAdapter
 * and keep only the song names of its rows.
 */
package biz.melralor.app.izda;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.melralor.app.izda.activity.MainActivity;
import biz.melralor.app.izda.activity.MusicCollectActivity;
import biz.melralor.app.izda.activity.MusicIndexActivity;
import biz.melralor.app.izda.activity.MusicSearchActivity;
import biz.melralor.app.izda.activity.MusicSearchHistoryActivity;
import biz.melralor.app.izda.activity.WebviewActivity;
import biz.melralor.app.izda.adapter.SampleListViewAdapter;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;
import biz.melralor.app.izda.mvp.bean.MusicSearchHistory;
import biz.melralor.app.izda.mvp.bean.PromptBean;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.x;

import static biz.melralor.app.izda.Portal.tap;
import static biz.melralor.app.izda.SearchTest.pickRow;
import static biz.melralor.app.izda.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void setUp() {
        Portal.start();
    }

    private static SampleListViewAdapter adapter(View lv) {
        // Throws a ClassCastException if the list holds any adapter other than
        // SampleListViewAdapter.
        return (SampleListViewAdapter) ((ListView) lv).getAdapter();
    }

    /** Opens the search screen with a query and waits for its results (the ad row comes first). */
    private static MusicSearchActivity search(String query) {
        Portal.token();
        // The "text" extra makes the screen search as soon as it is built, without typing.
        Intent in = new Intent().putExtra("text", query);
        MusicSearchActivity s = Robolectric.buildActivity(MusicSearchActivity.class, in).setup().get();
        // A count above zero is met by the ad row alone, so this also returns for a query that
        // matches no song.
        Portal.waitFor("results", () -> adapter(s.findViewById(R.id.result_lv)).getCount() > 0);
        return s;
    }

    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) {
            // Rows that are not MusicBean, such as the leading AdBean, are skipped, so the
            // returned names hold songs only.
            if (row instanceof MusicBean) {
                names.add(((MusicBean) row).name);
            }
        }
        return names;
    }

    @Test
    public void musicIndexShowsListsAndOpensScreens() {
        // The token is cleared so the home screen has to fetch one before the music index is
        // opened.
        MainPersenter.token = null;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Portal.waitFor("token", () -> MainPersenter.token != null);
        tap(home.findViewById(R.id.main_music_btn));
        Intent in = shadowOf(home).getNextStartedActivity();
        MusicIndexActivity a = Robolectric.buildActivity(MusicIndexActivity.class, in).setup().get();
        LinearLayout hot = a.findViewById(R.id.hot_rl), news = a.findViewById(R.id.new_rl);
        LinearLayout singers = a.findViewById(R.id.pic_muisc_rl);
        Portal.waitFor("index", () -> hot.getChildCount() > 0);
        // hot: most played first; new: newest tid first
        assertEquals(6, hot.getChildCount());
        // The first hot row is the most played song, checked through both its title and its
        // singer.
        assertEquals("ئانا", text(hot.getChildAt(0), R.id.title_tv));
        assertEquals("ئابدۇللا ئابدۇرېھىم", text(hot.getChildAt(0), R.id.singer_tv));
        assertEquals(6, news.getChildCount());
        assertEquals("چەبىيات مۇقامى", text(news.getChildAt(0), R.id.title_tv));
        assertEquals(4, singers.getChildCount());
        // The second singer is used for the click below, once its name is known.
        View singer = singers.getChildAt(1);
        assertEquals("پەرھات خالىق", text(singer, R.id.singer_tv));
        Portal.waitFor("singer pictures", () -> {
            for (int i = 0; i < singers.getChildCount(); i++) {
                // Any singer image still without a drawable makes the check fail and the wait go
                // on.
                if (((ImageView) singers.getChildAt(i).findViewById(R.id.singer_iv)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        singer.performClick();
        Intent s = shadowOf(a).getNextStartedActivity();
        assertEquals(MusicSearchActivity.class.getName(), s.getComponent().getClassName());
        // The singer's name is handed to the search screen as its "text" extra.
        assertEquals("پەرھات خالىق", s.getStringExtra("text"));

        // user menu rows: downloads, collected, search history
        String[] types = {"1", "2", null};
        for (int row = 0; row < 3; row++) {
            // The menu is opened again on every pass because picking a row closes it, as the
            // assertion after the pick checks.
            tap(a.findViewById(R.id.user_btn));
            Dialog menu = ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            // The dialog's content view holds the menu list as its first child.
            pickRow((ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0), row);
            assertFalse(menu.isShowing());
            Intent next = shadowOf(a).getNextStartedActivity();
            Class<?> screen = row < 2 ? MusicCollectActivity.class : MusicSearchHistoryActivity.class;
            assertEquals(screen.getName(), next.getComponent().getClassName());
            assertEquals(types[row], next.getStringExtra("type"));
        }
    }

    @Test
    public void searchPromptsResultsHistoryAndExtra() throws Exception {
        Portal.token();
        MusicSearchActivity s = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        ListView prompts = s.findViewById(R.id.prompt_lv);
        ((EditText) s.findViewById(R.id.search_et)).setText("قەشقەر");
        Portal.waitFor("prompts", () -> prompts.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, s.findViewById(R.id.prompt_rl).getVisibility());
        assertEquals("قەشقەر گۈزىلى", ((PromptBean) adapter(prompts).list.get(0)).word);

        // a prompt tap searches its word
        pickRow(prompts, 0);
        ListView results = s.findViewById(R.id.result_lv);
        Portal.waitFor("results", () -> results.getAdapter().getCount() > 0);
        assertEquals(View.GONE, s.findViewById(R.id.prompt_rl).getVisibility());
        // Index 0 of the result rows is the ad, so the songs start at index 1.
        assertTrue(adapter(results).list.get(0) instanceof AdBean);
        assertEquals(List.of("قەشقەر گۈزىلى"), names(adapter(results).list));
        // The same database name and version are opened here to read back the history row the
        // search wrote; findFirst gives null when no row matches.
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("izda").setDbVersion(1));
        assertNotNull(db.selector(MusicSearchHistory.class).where("word", "=", "قەشقەر گۈزىلى").findFirst());

        // opened with "text": searches at once
        MusicSearchActivity t = search("پەرھات خالىق");
        assertEquals("پەرھات خالىق", ((EditText) t.findViewById(R.id.search_et)).getText().toString());
        // The two songs are checked in the order the list shows them.
        assertEquals(List.of("ئۈرۈمچى كېچىسى", "دولان ناخشىسى"), names(adapter(t.findViewById(R.id.result_lv)).list));
    }

    @Test
    public void historyListsWordsAndSearchesAgain() {
        search("ئابلاجان ئاۋۇت");
        MusicSearchHistoryActivity h = Robolectric.buildActivity(MusicSearchHistoryActivity.class).setup().get();
        ListView lv = h.findViewById(R.id.listView);
        // The history adapter's list holds plain words; indexOf gives -1 if the search above wrote
        // no history row.
        int pos = adapter(lv).list.indexOf("ئابلاجان ئاۋۇت");
        assertTrue(pos >= 0);
        // getView with a null convertView builds the row afresh, and its text must be the word
        // itself.
        assertEquals("ئابلاجان ئاۋۇت", ((TextView) lv.getAdapter().getView(pos, null, lv)).getText().toString());
        pickRow(lv, pos);
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(MusicSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ئابلاجان ئاۋۇت", next.getStringExtra("text"));
    }

    @Test
    public void searchWithNoMatchShowsOnlyTheAd() {
        MusicSearchActivity s = search("zzzz");
        ListView results = s.findViewById(R.id.result_lv);
        // A single row means the query matched no song and only the ad row is left.
        assertEquals(1, results.getAdapter().getCount());
        AdBean ad = (AdBean) adapter(results).list.get(0);
        // the ad row opens its page
        pickRow(results, 0);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        // The ad's url is passed on unchanged as the web screen's "url" extra.
        assertEquals(ad.url, next.getStringExtra("url"));
    }
}
