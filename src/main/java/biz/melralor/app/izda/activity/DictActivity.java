/*
 * Runs a dictionary screen that works as a view for DictPersenter: it answers getText and getType
 * from the search box and the spinner, and shows whatever comes back through showDictResp and the
 * prompt callbacks. Typing asks the presenter for prompts, which cover and dim the result area.
 * Tapping a prompt row, tapping a related-word tag, pressing the search key or switching
 * dictionaries while a word is shown all go through lookUp. lookUp closes the prompts and the
 * keyboard and then asks for the entry. The waitingDict and settingText flags keep those callbacks
 * from firing at the wrong moment.
 */
package biz.melralor.app.izda.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.PromptListAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.app.widget.textview.TypeFaces;
import biz.melralor.app.izda.mvp.bean.DictResultBean;
import biz.melralor.app.izda.mvp.persenter.DictPersenter;
import biz.melralor.app.izda.mvp.view.IDictView;
import biz.melralor.app.izda.ui.widget.TagsView;
import biz.melralor.app.izda.utils.DictTypeUtils;
import biz.melralor.app.izda.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Dictionary screen: a spinner picks the dictionary, typing shows prompt words over the result,
 * and picking a prompt, a related word or the search key looks the word up.
 */
@ContentView(R.layout.activity_dict)
public class DictActivity extends BaseActivity implements IDictView {

    /**
     * Shown in place of the content when the dictionary has no entry.
     */
    private static final String NOT_FOUND = "بۇ سۆز تېپىلمىدى";

    @ViewInject(R.id.type_sp)
    private Spinner typeSp;
    @ViewInject(R.id.search_et)
    private EditText searchEt;
    @ViewInject(R.id.prompt_rl)
    private RelativeLayout promptRl;
    @ViewInject(R.id.prompt_lv)
    private ListView promptLv;
    @ViewInject(R.id.content_rl)
    private RelativeLayout contentRl;
    @ViewInject(R.id.word_tv)
    private MelralorBizTextView wordTv;
    @ViewInject(R.id.content_tv)
    private MelralorBizTextView contentTv;
    @ViewInject(R.id.words_title_tv)
    private MelralorBizTextView wordsTitleTv;
    @ViewInject(R.id.words_tags)
    private TagsView wordsTags;

    private DictPersenter persenter;
    private PromptListAdapter promptListAdapter;
    /**
     * Related words of the shown result, read by the tag click listener.
     */
    private List<String> words = new ArrayList<>();
    /**
     * Set while a lookup waits for its result. loadDict answers twice, the second time with null,
     * so a null answer only means "not found" when no result came before it.
     */
    private boolean waitingDict;
    /**
     * Set while the text is changed from code, so no prompts are asked for.
     */
    private boolean settingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter = new DictPersenter(this);
        promptListAdapter = new PromptListAdapter(this);
        promptLv.setAdapter(promptListAdapter);

        typeSp.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_list_item, DictTypeUtils.getAllTitle()));
        typeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Another dictionary looks the shown word up again.
                if (wordTv.getVisibility() == View.VISIBLE && !StringUtils.isEmpty(getText())) {
                    lookUp();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        promptLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row of PromptListAdapter is a single TextView, so the tapped view's text is
                // the prompt word itself.
                setSearchText(((TextView) view).getText().toString());
                lookUp();
            }
        });
        wordsTags.setOnTagClickListener(new TagsView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // showResult gives wordsTags the same list it stores in words, so a tag position
                // indexes words directly.
                setSearchText(words.get(position));
                lookUp();
            }
        });

        // searchEt is a plain EditText rather than a MelralorBizTextView, so it is given the app
        // font by hand from the shared TypeFaces cache.
        searchEt.setTypeface(TypeFaces.get(this, MelralorBizTextView.fontName));
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText calls this watcher before it returns, so without the guard, filling the
                // box from a prompt or a tag would ask for new prompts over the result being
                // looked up.
                if (settingText) {
                    return;
                }
                // getText trims, so a box holding only spaces closes the prompts instead of asking
                // for them.
                if (StringUtils.isEmpty(getText())) {
                    hidePrompt();
                } else {
                    persenter.loadPrompt();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action of the soft keyboard, or the enter key going down.
                boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN);
                // Returning true consumes the key only when a lookup started; otherwise the
                // editor's default handling goes on.
                if (search && !StringUtils.isEmpty(getText())) {
                    lookUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Event(R.id.back_btn)
    private void onBackClick(View view) {
        finish();
    }

    private void setSearchText(String text) {
        settingText = true;
        searchEt.setText(text);
        // This puts the cursor after the new text, so further typing appends to the word.
        searchEt.setSelection(searchEt.getText().length());
        settingText = false;
    }

    private void lookUp() {
        hidePrompt();
        hideInputView();
        // The flag is set before loadDict so that an answer arriving at any point after the call
        // sees it.
        waitingDict = true;
        persenter.loadDict();
    }

    private void hidePrompt() {
        contentRl.setAlpha(1.0f);
        promptRl.setVisibility(View.GONE);
        promptListAdapter.cleanData();
    }

    private void hideInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }

    @Override
    public String getText() {
        // Every emptiness check and every lookup uses the trimmed text; for example "  kitab " is
        // sent as "kitab".
        return searchEt.getText().toString().trim();
    }

    @Override
    public String getType() {
        // The spinner shows titles, and DictTypeUtils maps the selected title back to the type the
        // presenter reads.
        return DictTypeUtils.getType((String) typeSp.getSelectedItem());
    }

    @Override
    public void showDictResp(DictResultBean dicts) {
        if (dicts == null) {
            // The lookup failed; it shows as not found while that lookup is awaited.
            if (waitingDict) {
                waitingDict = false;
                showResult(getText(), NOT_FOUND, null);
            }
            return;
        }
        // A non-null answer clears the flag, so a null that follows it is ignored by the branch
        // above.
        waitingDict = false;
        // An answer without a headword still counts as not found: the typed text is shown with
        // NOT_FOUND, but its related words are kept.
        if (StringUtils.isEmpty(dicts.word)) {
            showResult(getText(), NOT_FOUND, dicts.words);
        } else {
            showResult(dicts.word, dicts.content, dicts.words);
        }
    }

    private void showResult(String word, String content, List<String> related) {
        wordTv.setText(word);
        wordTv.setVisibility(View.VISIBLE);
        contentTv.setText(content == null ? "" : content);
        contentTv.setVisibility(View.VISIBLE);
        // A new list is built so that tag positions match only the non-empty words; for example
        // ["a", "", "b"] gives two tags, and tag 1 is "b".
        words = new ArrayList<>();
        if (related != null) {
            for (String w : related) {
                if (!StringUtils.isEmpty(w)) {
                    words.add(w);
                }
            }
        }
        wordsTags.setTags(words);
        // The related-words heading and the tags are hidden together when nothing is left after
        // the filter.
        wordsTitleTv.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
        wordsTags.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void startLoadPrompt() {
        // The result is dimmed while the prompts cover it.
        contentRl.setAlpha(0.1f);
        promptRl.setVisibility(View.VISIBLE);
        // Old rows are cleared here because finishedLoadPrompt only appends.
        promptListAdapter.cleanData();
    }

    @Override
    public void finishedLoadPrompt(List<String> prompt) {
        // Docs without the field arrive as null words; they are left out.
        List<String> shown = new ArrayList<>();
        for (String w : prompt) {
            if (!StringUtils.isEmpty(w)) {
                shown.add(w);
            }
        }
        promptListAdapter.addDatas(shown);
    }
}
