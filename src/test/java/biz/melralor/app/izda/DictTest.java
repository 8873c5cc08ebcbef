/*
 * Tests the dictionary screen and the code behind it. The first test reaches DictActivity from the
 * home screen's dictionary button, picks a dictionary in the spinner by title, types a prefix to
 * get prompts, looks up a picked prompt and then a related-word tag, and finally switches
 * dictionary to see the shown word looked up again. The second checks DictTypeUtils' table of
 * titles to codes, and the third checks that DictModelImpl.loadDict answers its listener exactly
 * once. Before each test Portal.start() runs and then Portal.token().
 */
package biz.melralor.app.izda;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import biz.melralor.app.izda.activity.DictActivity;
import biz.melralor.app.izda.activity.MainActivity;
import biz.melralor.app.izda.mvp.bean.DictResultBean;
import biz.melralor.app.izda.mvp.model.DictModelImpl;
import biz.melralor.app.izda.mvp.persenter.BasePersenter;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;
import biz.melralor.app.izda.utils.DictTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static biz.melralor.app.izda.SearchTest.clickText;
import static biz.melralor.app.izda.SearchTest.pickPrompt;
import static biz.melralor.app.izda.SearchTest.promptTexts;
import static biz.melralor.app.izda.Portal.tap;
import static biz.melralor.app.izda.SearchTest.text;
import static biz.melralor.app.izda.SearchTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The dictionary screen (DictActivity) and its dictionary types. */
@RunWith(RobolectricTestRunner.class)
public class DictTest {

    @Before
    public void setUp() {
        Portal.start();
        Portal.token();
    }

    @Test
    public void dictionary() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.dict_btn));
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(DictActivity.class.getName(), in.getComponent().getClassName());
        DictActivity d = Robolectric.buildActivity(DictActivity.class, in).setup().get();
        Spinner types = d.findViewById(R.id.type_sp);
        EditText et = d.findViewById(R.id.search_et);
        ListView prompts = d.findViewById(R.id.prompt_lv);
        ViewGroup related = d.findViewById(R.id.words_tags);

        // English-Uyghur: typing shows that dictionary's words
        types.setSelection(DictTypeUtils.getAllTitle().indexOf("ئىنگلىزچە-ئۇيغۇرچە"));
        et.setText("boo");
        // Comparing the whole list checks both the order of the prompts and that no other word
        // matches "boo".
        Portal.waitFor("prompts", () -> promptTexts(prompts).equals(Arrays.asList("book", "bookstore")));
        assertEquals(View.VISIBLE, vis(d, R.id.prompt_rl));

        // a picked prompt is looked up: the word, its content and the related words
        pickPrompt(prompts, "book");
        // Visibility of the word view is the sign that the lookup has answered; the prompt panel
        // is expected to be hidden by then.
        Portal.waitFor("word", () -> vis(d, R.id.word_tv) == View.VISIBLE);
        assertEquals(View.GONE, vis(d, R.id.prompt_rl));
        assertEquals("book", text(d, R.id.word_tv));
        assertEquals("كىتاب", text(d, R.id.content_tv));
        // A single child means "bookstore" is the only related word shown for "book".
        assertEquals(1, related.getChildCount());
        assertEquals(View.VISIBLE, vis(d, R.id.words_title_tv));

        // a related word is looked up in turn
        clickText(related, "bookstore");
        Portal.waitFor("related word", () -> text(d, R.id.word_tv).equals("bookstore"));
        assertEquals("كىتاب دۇكىنى", text(d, R.id.content_tv));

        // another dictionary looks the shown word up again
        types.setSelection(DictTypeUtils.getAllTitle().indexOf("ئىنگلىزچە-خەنزۇچە"));
        Portal.waitFor("other dictionary", () -> text(d, R.id.content_tv).equals("书店"));
        assertEquals("bookstore", text(d, R.id.word_tv));
    }

    /** Every title maps to its own code; an unknown title to none. */
    @Test
    public void dictTypeLookUps() {
        List<String> titles = DictTypeUtils.getAllTitle();
        assertEquals(18, titles.size());
        assertEquals("ئۇيغۇرچە-خەنزۇچە", titles.get(0));
        Set<String> codes = new HashSet<>();
        for (String t : titles) {
            codes.add(DictTypeUtils.getType(t));
        }
        // Eighteen distinct codes from eighteen titles shows the mapping is one-to-one.
        assertEquals(18, codes.size());
        assertEquals(false, codes.contains(null));
        assertEquals("en_ug", DictTypeUtils.getType("ئىنگلىزچە-ئۇيغۇرچە"));
        assertEquals("kz_cn", DictTypeUtils.getType("قازاقچە-خەنزۇچە"));
        // The same title with a trailing space finds no code, so titles are matched exactly,
        // without trimming.
        assertNull(DictTypeUtils.getType("ئىنگلىزچە-ئۇيغۇرچە "));
        assertNull(DictTypeUtils.getType(null));
        // Clearing the returned list and still getting 18 titles on the next call shows callers
        // cannot change the table through it.
        titles.clear();
        assertEquals(18, DictTypeUtils.getAllTitle().size());
    }

    /** A lookup answers once: with the entry, or with a failure when the reply holds none. */
    @Test
    public void lookUpAnswersOnce() {
        // The synchronized list guards the adds made by the listener, whichever thread it is
        // called on.
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        BasePersenter.OnLoadDataLister lister = new BasePersenter.OnLoadDataLister() {
            @Override
            public void onLoadSuccess(Object obj) {
                // A success with no bean is recorded as "null", so it fails the assertion as a
                // wrong answer instead of throwing here.
                answers.add(obj == null ? "null" : ((DictResultBean) obj).word);
            }

            @Override
            public void onLoadFails(String msg) {
                answers.add("failed");
            }
        };
        new DictModelImpl().loadDict("book", "en_ug", lister);
        Portal.settle();
        // A list of exactly one entry shows that success was reported once and failure not at all.
        assertEquals(List.of("book"), answers);

        answers.clear();
        MainPersenter.token = "0123456789abcdef0123456789abcdef"; // rejected: the reply has no dict
        new DictModelImpl().loadDict("book", "en_ug", lister);
        Portal.settle();
        // Only "failed" is expected: a reply without a dictionary entry goes to onLoadFails and
        // never to onLoadSuccess.
        assertEquals(List.of("failed"), answers);
        // A token is set again here because the test replaced MainPersenter.token above.
        Portal.token();
    }
}
