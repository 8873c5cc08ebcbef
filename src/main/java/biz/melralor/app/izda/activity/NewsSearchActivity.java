/*
 * Search screen for news with live suggestions. Each edit of the search box asks
 * NewsSearchPersenter for prompts, which arrive through startLoadPrompt and finishedLoadPrompt and
 * fill a prompt list shown over a dimmed result area. Choosing a prompt or pressing the search key
 * clears the results and runs a first-page search. Its outcome arrives in showSearchFinished,
 * which hides the prompts and appends the hits to the result list.
 */
package biz.melralor.app.izda.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.NewsListAdapter;
import biz.melralor.app.izda.adapter.PromptListAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.app.widget.textview.TypeFaces;
import biz.melralor.app.izda.mvp.bean.NewsSearchResponse;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.persenter.NewsSearchPersenter;
import biz.melralor.app.izda.mvp.view.INewsSearchView;
import biz.melralor.app.izda.utils.StringUtils;

import com.orhanobut.logger.Logger;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_search)
public class NewsSearchActivity extends BaseActivity implements INewsSearchView {

    @ViewInject(R.id.search_et)
    private EditText searchEt;

    @ViewInject(R.id.prompt_lv)
    private ListView promptLv;

    @ViewInject(R.id.result_lv)
    private ListView resultLv;

    @ViewInject(R.id.ad_iv)
    private ImageView adIv;

    @ViewInject(R.id.ad_tv)
    private TextView adTv;

    @ViewInject(R.id.search_rl)
    private RelativeLayout searchRl;

    @ViewInject(R.id.content_rl)
    private RelativeLayout contentRl;

    @ViewInject(R.id.prompt_rl)
    private RelativeLayout promptRl;

    private NewsSearchPersenter persenter;
    private PromptListAdapter promptListAdapter;
    private NewsListAdapter newsListAdapter;

    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter = new NewsSearchPersenter(this);
        promptListAdapter = new PromptListAdapter(this);
        promptLv.setAdapter(promptListAdapter);

        newsListAdapter = new NewsListAdapter(this);
        resultLv.setAdapter(newsListAdapter);

        promptLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prompt rows are TextViews, so the tapped row's text becomes the query.
                String text = ((TextView) view).getText().toString();
                Logger.d(text);
                newsListAdapter.cleanData();
                // setText fires the TextWatcher, so this also starts a prompt load for the chosen
                // text.
                searchEt.setText(text);
                persenter.loadNewsSearch(text, 1);
            }
        });
        // Uses the same font name as MelralorBizTextView so typed text matches the app's labels.
        searchEt.setTypeface(TypeFaces.get(this, MelralorBizTextView.fontName));
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requests page 1 of prompts for the whole current text on every change, including
                // when the box becomes empty.
                persenter.loadPrompt(searchEt.getText().toString(), 1);
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only on IME_NULL or the search action, with a non-null key event and
                // non-empty text. Returning false leaves the action unconsumed, so default
                // handling still runs.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && event!=null && !StringUtils.isEmpty(v.getText().toString())) {
                    newsListAdapter.cleanData();
                    persenter.loadNewsSearch(v.getText().toString(), 1);
                }
                return false;
            }
        });
    }




    @Override
    public void startLoadPrompt() {
        // Dims results to 10% opacity while the prompt panel sits on top; showSearchFinished
        // restores full opacity.
        contentRl.setAlpha(0.1f);
        promptRl.setVisibility(View.VISIBLE);
        promptListAdapter.cleanData();
    }

    @Override
    public void finishedLoadPrompt(PromptResponseBean bean) {
        // Appends to the list emptied in startLoadPrompt; bean must be non-null here.
        promptListAdapter.addDatas(bean.docs);
    }

    @Override
    public void showSearchFinished(NewsSearchResponse bean) {
       contentRl.setAlpha(1.0f);
       promptRl.setVisibility(View.GONE);
       promptListAdapter.cleanData();
       if (bean == null) {
           return;
       }
       // Appends rather than replaces, which is why both search paths clear the result adapter
       // before asking for page 1.
       newsListAdapter.addDatas(bean.list);
    }

    @Override
    public void startSearch() {
        // Shows an emptied prompt panel but, unlike startLoadPrompt, leaves the result area's
        // opacity unchanged.
        promptRl.setVisibility(View.VISIBLE);
        promptListAdapter.cleanData();
    }

}
