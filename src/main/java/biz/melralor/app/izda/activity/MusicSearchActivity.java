/*
 * Runs music search with live suggestions. Each edit of the box calls loadPrompt; startLoadPrompt
 * then dims the results and shows an emptied suggestion panel, which finishedLoadPrompt fills.
 * Three things start a search from page 1: picking a suggestion, pressing Enter or search, or
 * arriving with a "text" extra. The first two clear the results first. showSearchFinished hides
 * the panel and appends the response's ad row followed by its songs. Tapping an ad row opens its
 * link, and tapping a song queues the latest songs in PlayerManager and opens MusicActivity.
 */
package biz.melralor.app.izda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.MusicListAdapter;
import biz.melralor.app.izda.adapter.PromptListAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.app.widget.textview.TypeFaces;
import biz.melralor.app.izda.music.PlayerManager;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;
import biz.melralor.app.izda.mvp.bean.MusicSearchResposeBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.persenter.MusicSearchPersenter;
import biz.melralor.app.izda.mvp.view.IMusicSearchView;
import biz.melralor.app.izda.utils.StringUtils;

import com.orhanobut.logger.Logger;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_music_search)
public class MusicSearchActivity extends BaseActivity implements IMusicSearchView {
    @ViewInject(R.id.search_et)
    private EditText searchEt;

    @ViewInject(R.id.result_lv)
    private ListView resultLv;
    @ViewInject(R.id.search_rl)
    private RelativeLayout searchRl;
    private boolean isLoadMoreing=false;
    private MusicSearchPersenter persenter;
    private MusicListAdapter musicListAdapter;
    /**
     * Holds only the songs of the latest response and is replaced each time, while the adapter
     * keeps adding rows across responses.
     */
    private List<MusicBean> musitList;
    private int page=1;
    @ViewInject(R.id.ad_iv)
    private ImageView adIv;
    @ViewInject(R.id.ad_tv)
    private MelralorBizTextView adTv;
    @ViewInject(R.id.prompt_lv)
    private ListView promptLv;
    @ViewInject(R.id.prompt_rl)
    private RelativeLayout promptRl;
    @ViewInject(R.id.content_rl)
    private RelativeLayout contentRl;
    private PromptListAdapter promptListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter=new MusicSearchPersenter(this);
        promptListAdapter = new PromptListAdapter(this);
        promptLv.setAdapter(promptListAdapter);
        musicListAdapter=new MusicListAdapter(this);
        resultLv.setAdapter(musicListAdapter);
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter mixes AdBean and MusicBean rows, so the type is checked first. An ad
                // row opens its url and stops there.
                if (musicListAdapter.list.get(position) instanceof AdBean) {
                    AdBean ad= (AdBean) musicListAdapter.list.get(position);
                    goWebView(ad.url);
                    return;
                }
                // Song taps do nothing until a response has arrived. PlayerManager receives
                // musitList, the latest result, while position indexes the adapter's full
                // accumulated list.
                if (musitList!=null&&musitList.size()>0){
                    PlayerManager.getManager().setMusicList(musitList);
                    MusicBean item= (MusicBean) musicListAdapter.list.get(position);
                    Intent in=new Intent(getApplicationContext(), MusicActivity.class);
                    in.putExtra("music",item);
                    startActivity(in);
                }

            }
        });
        promptLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion rows are TextViews, so their text is the query. setText here also
                // fires the TextWatcher, which sends a new prompt request right after this search
                // starts.
                String text=  ((TextView)view).getText().toString();
                searchEt.setText(text);
                musicListAdapter.cleanData();
                persenter.loadMusicSearch(text,1);
            }
        });

        // Gives typed text the same font as the app's MelralorBizTextView labels.
        searchEt.setTypeface(TypeFaces.get(this,MelralorBizTextView.fontName));
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every change, including programmatic setText, and always asks for page
                // 1 of suggestions for the full current text.
                persenter.loadPrompt(searchEt.getText().toString(),1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key. A search runs only when a KeyEvent comes with the
                // action and the text is non-empty. Returning false leaves the default editor
                // handling in place.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event!=null){

                        if (!StringUtils.isEmpty(v.getText().toString())) {
                            musicListAdapter.cleanData();
                            persenter.loadMusicSearch(v.getText().toString(),1);
                            Logger.d("bbbbcccc");
                        }

                    }
                }
                return false;
            }
        });

        // Set by the index singer tiles and by search history. The search is requested first;
        // setText then triggers a prompt request through the watcher, and the keyboard is hidden
        // because the query is already filled in.
        String intentText=  getIntent().getStringExtra("text");
        if (!StringUtils.isEmpty(intentText)){
            persenter.loadMusicSearch(intentText,1);
            searchEt.setText(intentText);
            hideInputView();
        }
       
    }

    /**
     * The results stay visible at 10% opacity behind the suggestion panel, and the old suggestions
     * are cleared before new ones arrive.
     */
    @Override
    public void startLoadPrompt() {
        contentRl.setAlpha(0.1f);
        promptListAdapter.cleanData();
        promptRl.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishedLoadPrompt(PromptResponseBean bean) {
        // Appends the suggestion docs and expects a non-null response.
        promptListAdapter.addDatas(bean.docs);
    }



    /**
     * The alpha and panel are restored before the null check, so a failed search still brings the
     * results back into view. For a response with an ad and 20 songs, the adapter gains 21 rows:
     * the ad first, then the songs in order.
     */
    @Override
    public void showSearchFinished(MusicSearchResposeBean bean) {
        contentRl.setAlpha(1.0f);
        promptRl.setVisibility(View.GONE);
        isLoadMoreing=false;
        if (bean == null) {
            return;
        }
        musicListAdapter.addData(bean.ad);
        for (int i = 0; i <bean.music.result.size() ; i++) {
            bean.music.result.get(i).mediaHost= bean.music.mediaHost;
        }
        musitList=bean.music.result;

        musicListAdapter.addDatas(bean.music.result);
    }

    /**
     * Shows the emptied suggestion panel but leaves the results' opacity unchanged.
     */
    @Override
    public void startSearch() {
        promptRl.setVisibility(View.VISIBLE);
        promptListAdapter.cleanData();
    }


    /**
     * Uses the search box's window token to close the soft keyboard, with no flags.
     */
    private void hideInputView(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( searchEt.getWindowToken(),0);
    }
   
}
