/*
 * Runs a search screen where typing in the field asks the presenter for suggestions, and choosing
 * one, tapping a tag or pressing search asks it for results. The presenter answers through the
 * view callbacks. The prompt callbacks fill an overlay list while the results area is dimmed,
 * showWords fills a tag cloud, and showSearchFinished builds the wiki, yellow-page, music and web
 * sections by inflating rows into container layouts. Shared state is the page counter plus a
 * handler and runnable that rotate the top ad every five seconds. Sections append rows rather than
 * replace them, so resetViews runs before each new query, while the bottom row fetches the next
 * page without it.
 */
package biz.melralor.app.izda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.PromptListAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.app.widget.textview.TypeFaces;
import biz.melralor.app.izda.music.PlayerManager;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.AdsenseBean;
import biz.melralor.app.izda.mvp.bean.MainSeachResponseBean;
import biz.melralor.app.izda.mvp.bean.MusicBean;
import biz.melralor.app.izda.mvp.bean.PromptResponseBean;
import biz.melralor.app.izda.mvp.bean.WebSearchBean;
import biz.melralor.app.izda.mvp.bean.WikiBean;
import biz.melralor.app.izda.mvp.bean.WikiListResponseBean;
import biz.melralor.app.izda.mvp.bean.YellowPageResponseBean;
import biz.melralor.app.izda.mvp.persenter.MainSearchPersenter;
import biz.melralor.app.izda.mvp.view.IMainSearchView;
import biz.melralor.app.izda.ui.ShareHud;
import biz.melralor.app.izda.ui.ShareHudView;
import biz.melralor.app.izda.ui.widget.TagsView;
import biz.melralor.app.izda.utils.StringUtils;

import com.orhanobut.logger.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_search)
public class MainSearchActivity extends BaseActivity implements IMainSearchView {

    @ViewInject(R.id.search_rl)
    private RelativeLayout searchRl;
    @ViewInject(R.id.search_et)
    private EditText searchEt;

    @ViewInject(R.id.prompt_rl)
    private RelativeLayout promptRl;

    @ViewInject(R.id.prompt_lv)
    private ListView promptLv;
    /**
     * Holds the tag texts from the latest showWords call; the tag click listener looks up the
     * tapped position in this list.
     */
    private List<String> words;

    /**
     * Backs the suggestion overlay; it is cleared when prompts start loading and when results
     * arrive.
     */
    private PromptListAdapter promptListAdapter;
    private MainSearchPersenter persenter;
    @ViewInject(R.id.content_rl)
    private RelativeLayout contentRl;
    @ViewInject(R.id.wiki_top_rl)
    private LinearLayout wikiTopRl;
    @ViewInject(R.id.wiki_top_iv)
    private ImageView wikiTopIv;
    @ViewInject(R.id.wiki_top_title_tv)
    private TextView wikiTopTitleTv;
    @ViewInject(R.id.wiki_top_tv)
    private MelralorBizTextView wikiTopTv;
    @ViewInject(R.id.wiki_tags_tv)
    private MelralorBizTextView wikiTargsTv;
    @ViewInject(R.id.yellow_rl)
    private LinearLayout yellowRl;
    @ViewInject(R.id.yellow_iv)
    private ImageView yellowIv;
    @ViewInject(R.id.yellow_title_tv)
    private MelralorBizTextView yellowTitleTv;
    @ViewInject(R.id.yellow_phone_tv)
    private MelralorBizTextView yellowPhoneTv;
    @ViewInject(R.id.yellow_local_tv)
    private MelralorBizTextView yellowLocalTv;
    @ViewInject(R.id.web_rl)
    private LinearLayout webRl;
    @ViewInject(R.id.music_rl)
    private LinearLayout musicRl;
    @ViewInject(R.id.wiki_box_rl)
    private LinearLayout wikiBoxRl;
    @ViewInject(R.id.music_content_rl)
    private LinearLayout musicContentRl;
    @ViewInject(R.id.pic_wiki_ll)
    private LinearLayout picWikiLl;
    @ViewInject(R.id.tag_cloud_view)
    private TagsView tagCloudView;
    @ViewInject(R.id.result_rl)
    private LinearLayout resultRl;
    /**
     * Bound to the same layout id as picWikiLl, so both fields reach one container, and wiki rows
     * are added and cleared through this one.
     */
    @ViewInject(R.id.pic_wiki_ll)
    private LinearLayout wikisRl;
    @ViewInject(R.id.ad_rl)
    private LinearLayout adRl;
    @ViewInject(R.id.ad_iv)
    private ImageView adIv;
    /**
     * Load-more row, shown only after a result set with web results; onBottomRlClick handles its
     * clicks.
     */
    @ViewInject(R.id.bottom_rl)
    private LinearLayout bottomRl;

    @ViewInject(R.id.ad_tv)
    private MelralorBizTextView adTv;
    /**
     * One-based page number sent with each search; every new query sets it back to 1 and the
     * bottom row increments it.
     */
    private int page = 1;
    /**
     * The handler and runnable are replaced for each result set and drive the top-ad rotation;
     * they stay null until the first results arrive.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter = new MainSearchPersenter(this);
        promptListAdapter = new PromptListAdapter(this);
        promptLv.setAdapter(promptListAdapter);
        // Every result section starts hidden and empty until showSearchFinished fills it.
        resetViews();
        promptLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion rows are TextViews, and the tapped row's text becomes the new query.
                String text = ((TextView) view).getText().toString();
                Logger.d(text);
                resetViews();
                searchEt.setText(text);
                // Starts the query from the first page even if earlier results were paged further.
                page = 1;
                persenter.loadSearch(text, page);
                hideInputView();
            }
        });
        // This gives the search field the same typeface as the MelralorBizTextView widgets.
        searchEt.setTypeface(TypeFaces.get(this, MelralorBizTextView.fontName));
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit with the full field text and page 1, including the setText
                // calls elsewhere in this class, so picking a suggestion or tag also sends a
                // prompt request.
                persenter.loadPrompt(searchEt.getText().toString(), 1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only for the enter key (IME_NULL) or the search action, when a key event is
                // present and the field is not empty.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && event != null &&
                        !StringUtils.isEmpty(v.getText().toString())) {
                    resetViews();
                    if (handler != null) {
                        // Stops the ad rotation of the previous result set before the new search
                        // starts.
                        handler.removeCallbacks(runnable);
                    }
                    page = 1;
                    persenter.loadSearch(searchEt.getText().toString(), 1);
                    // Writing the same text back fires the text watcher, so a prompt request
                    // follows the search request.
                    searchEt.setText(v.getText().toString());
                }
                // Returning false leaves the key event to the default editor handling.
                return false;
            }
        });
    }

    @Event(R.id.search_ibn)
    private void onShareBtnClick(View view) {
        // The item index chooses the action: 0 copies the link, 1 and 2 call share2weixin with 0
        // and 1, 3 shares by message, and 4 opens a fixed page in WebviewActivity.
        ShareHud.shareInstance().showShareHUD(this, new ShareHudView.OnShareItemClickLister() {
            @Override
            public void onItemClickLister(int pos) {
                ShareHud.shareInstance().dismissHud();
                // The one-argument URLEncoder.encode uses the platform default charset and turns
                // spaces into plus signs, so a query of "a b" becomes "a+b" in the link.
                String url = "http://web.m.search-portal.example/?a=search" + "&q="
                        + URLEncoder.encode(searchEt.getText().toString().trim()) + "&from=singlemessage&isappinstalled=0";
                if (pos == 0) {
                    boolean copied = ShareHud.shareInstance().copy(MainSearchActivity.this, url);
                    if (copied) {
                        // The toast appears only when copy reports success; a failed copy gives no
                        // feedback.
                        Toast.makeText(getApplicationContext(), "كۆچۈرۈش نۇۋەپپەقىيەتلىك بولدى", Toast.LENGTH_SHORT).show();
                    }
                } else if (pos == 1) {
                    share2weixin(0, searchEt.getText().toString().trim(), url);
                } else if (pos == 2) {
                    share2weixin(1, searchEt.getText().toString().trim(), url);
                } else if (pos == 3) {
                    ShareHud.shareInstance().shareWithMessage(MainSearchActivity.this, url);
                } else if (pos == 4) {
                    Intent in = new Intent(getApplicationContext(), WebviewActivity.class);
                    in.putExtra("url", "http://www.search-portal.example/elan/app/biz/");
                    in.putExtra("title", R.string.izda_ad);
                    startActivity(in);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the ad rotation from reposting itself after the
        // activity is gone.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Event(R.id.home_btn_ibn)
    private void onHomeBtnClick(View view) {
        finish();
    }

    @Override
    public void startLoadPrompt() {
        // Dims the results to 10% opacity under the visible overlay and clears old suggestions
        // before new ones arrive.
        contentRl.setAlpha(0.1f);
        promptRl.setVisibility(View.VISIBLE);
        promptListAdapter.cleanData();
    }

    @Override
    public void finishedLoadPrompt(PromptResponseBean promptResponseBean) {
        // Appends the returned docs to the list cleared in startLoadPrompt.
        promptListAdapter.addDatas(promptResponseBean.docs);
    }

    @Override
    public void showSearchFinished(final MainSeachResponseBean bean) {
        // The screen is restored before the null check, so even an empty response removes the
        // overlay and the dimming.
        contentRl.setAlpha(1f);
        promptRl.setVisibility(View.GONE);
        promptListAdapter.cleanData();
        if (bean == null) {
            return;
        }
        // Shows one random top ad at once; the runnable below picks a new random ad every five
        // seconds from the same response.
        loadAds(bean);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        // Any earlier runnable is removed before the handler is replaced, so only one rotation
        // runs at a time.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                loadAds(bean);
                // The runnable reposts itself, so rotation continues until removeCallbacks is
                // called on a new search, new results or destroy.
                handler.postDelayed(this, 5000);
            }
        };
        handler.postDelayed(runnable, 5000);
        final WikiListResponseBean wiki = bean.wiki;
        //百科
        if (wiki != null) {
            final WikiBean top = wiki.top;
            if (top != null) {
                wikiTopRl.setVisibility(View.VISIBLE);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goWebView("http://wiki.search-portal.example/?a=mobileshow&id=" + top.id);
                    }
                };
                // Bold query matches in the title are turned red, and a gray suffix follows a
                // separator.
                wikiTopTitleTv.setText(Html.fromHtml(getRedText(wiki.top.title) + "  -  <font color=\"gray\">ئىزدە قامۇسى<font>"));
                wikiTopTitleTv.setOnClickListener(listener);

                // An empty thumbnail string falls back to the bundled default icon instead of
                // loading an image.
                if (!top.thumb.equals("")) {
                    x.image().bind(wikiTopIv, top.thumb);
                } else {
                    wikiTopIv.setImageResource(R.drawable.icon_default);
                }
                wikiTopIv.setOnClickListener(listener);
                wikiTopTv.setText(Html.fromHtml(getRedText(top.abstractStr)));
                StringBuffer buff = new StringBuffer();
                // Joins the categories in reverse order, so ["A","B","C"] is shown as "C  》  B  》
                // A"; a single category gets no separator.
                for (int i = top.categories.length - 1; i >= 0; i--) {
                    buff.append(top.categories[i]);
                    if (i != 0) {
                        buff.append("  》  ");
                    }
                }
                wikiTargsTv.setText(buff.toString());
                wikiTopTv.setOnClickListener(listener);
            }
            List<WikiBean> wikiBeanList = wiki.list;
            // Related entries each get an inflated thumbnail row in the shared wiki container, and
            // a tap opens the entry by its id.
            if (wikiBeanList != null && wikiBeanList.size() > 0) {
                wikiBoxRl.setVisibility(View.VISIBLE);
                TextView textView = (TextView) wikiBoxRl.findViewById(R.id.wiki_title_tv);
                textView.setText(Html.fromHtml(searchEt.getText().toString() + "  -  <font color=\"gray\">بىلەن مۇناسىۋەتلىك ئۇچۇرلار</font>"));
                for (int i = 0; i < wikiBeanList.size(); i++) {
                    final WikiBean item = wikiBeanList.get(i);
                    View v = inflater.inflate(R.layout.view_pic_wiki_item, null);
                    ImageView iv = (ImageView) v.findViewById(R.id.singer_iv);
                    if (!item.thumb.equals("")) {
                        x.image().bind(iv, item.thumb);
                    } else {
                        iv.setImageResource(R.drawable.icon_default);
                    }
                    MelralorBizTextView tv = (MelralorBizTextView) v.findViewById(R.id.singer_tv);

                    tv.setText(item.title);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goWebView("http://wiki.search-portal.example/?a=mobileshow&id=" + item.id);
                        }
                    });
                    wikisRl.addView(v);
                }
            }
        }
        //黄页
        final YellowPageResponseBean yellowBeans = bean.yellowPages;
        if (yellowBeans != null) {
            yellowRl.setVisibility(View.VISIBLE);
            // Only the logo, name and address are filled; the phone field keeps whatever text it
            // already had.
            x.image().bind(yellowIv, yellowBeans.logoUrl);
            yellowTitleTv.setText(yellowBeans.name);
            yellowLocalTv.setText(yellowBeans.address);
            yellowRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goWebView(yellowBeans.webSite);
                }
            });
        }
        //音乐
        if (bean.music != null && bean.music.result != null && bean.music.result.size() > 0) {
            musicContentRl.setVisibility(View.VISIBLE);
            List<MusicBean> musics = bean.music.result;
            // The player manager receives the whole result list, while each row passes only its
            // own item to MusicActivity.
            PlayerManager.getManager().setMusicList(musics);
            MelralorBizTextView tv = (MelralorBizTextView) musicContentRl.findViewById(R.id.music_title_tv);
            tv.setText(searchEt.getText().toString());
            for (int i = 0; i < musics.size(); i++) {
                final MusicBean item = musics.get(i);

                View v = inflater.inflate(R.layout.view_music_item, null);
                MelralorBizTextView singerTv = (MelralorBizTextView) v.findViewById(R.id.singer_tv);
                singerTv.setText(item.artist);
                MelralorBizTextView titleTv = (MelralorBizTextView) v.findViewById(R.id.title_tv);
                titleTv.setText(item.name);
                // Copies the response-level media host into each item before the item is placed
                // into the intent extra.
                item.mediaHost = bean.music.mediaHost;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent();
                        in.setClass(getApplicationContext(), MusicActivity.class);
                        in.putExtra("music", item);
                        startActivity(in);
                    }
                });
                musicRl.addView(v);
            }
        }
        //网页
        if (bean.webSearch != null) {
            // Builds the web list with adsense entries first and the organic results after them.
            List<WebSearchBean> webs = new ArrayList<WebSearchBean>();
            //广告
            if (bean.ad != null && bean.ad.adsense != null && bean.ad.adsense.result != null && bean.ad.adsense.result.size()
                    > 0) {
                List<AdsenseBean> adsenseList = bean.ad.adsense.result;
                for (int i = 0; i < adsenseList.size(); i++) {
                    WebSearchBean web = new WebSearchBean();
                    AdsenseBean adsen = adsenseList.get(i);
                    web.title = adsen.title;
                    web.content = adsen.content;
                    // Appends the ad's id, adid, userid and key to the template link, so an ad
                    // with id 5 and adid 9 gets "&id=5&adid=9&uid=…&key=…" added.
                    web.url = bean.ad.adsense.linkUrlDemo + "&id=" + adsen.id + "&adid=" + adsen.adid + "&uid=" + adsen.userid +
                            "&key=" + adsen.key;
                    webs.add(web);
                }
            }
            webs.addAll(bean.webSearch.result);

            webRl.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goWebView((String) view.getTag());
                }
            };
            // The center ad is inserted just before the row at index count / 2. With seven rows it
            // goes before row 3, after three rows, and with one row it comes first.
            int count = webs.size();
            for (int i = 0; i < webs.size(); i++) {
                WebSearchBean item = webs.get(i);
                View v = inflater.inflate(R.layout.view_web_item, null);
                MelralorBizTextView titleTv = (MelralorBizTextView) v.findViewById(R.id.title_tv);
                titleTv.setText(Html.fromHtml(getRedText(item.title)));
                MelralorBizTextView contentTv = (MelralorBizTextView) v.findViewById(R.id.content_tv);
                contentTv.setText(Html.fromHtml(getRedText(item.content)));
                MelralorBizTextView fromTv = (MelralorBizTextView) v.findViewById(R.id.from_tv);
                fromTv.setText(item.visibleUrl);
                MelralorBizTextView addTv = (MelralorBizTextView) v.findViewById(R.id.add_tv);
                // The add label stays visible only for rows whose visibleUrl is null; the adsense
                // rows built above never set visibleUrl.
                if (item.visibleUrl != null) {
                    addTv.setVisibility(View.GONE);
                }
                // The tag carries each row's url, which the shared click listener reads back.
                v.setTag(item.url);
                if (i == count / 2 && bean.ad != null && bean.ad.centerAd != null && bean.ad.centerAd.size() > 0) {
                    final AdBean ad = bean.ad.centerAd.get(new Random().nextInt(bean.ad.centerAd.size()));

                    View centerAdView = inflater.inflate(R.layout.view_ad_web_search, null);
                    ImageView centerAdIv = (ImageView) centerAdView.findViewById(R.id.ad_iv);
                    x.image().bind(centerAdIv, ad.pic);
                    MelralorBizTextView centerAdTv = (MelralorBizTextView) centerAdView.findViewById(R.id.ad_tv);
                    centerAdTv.setText(ad.content);
                    centerAdView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent in = new Intent(MainSearchActivity.this, WebviewActivity.class);
                            in.putExtra("url", ad.url);
                            in.putExtra("title", "ئېلان");
                            startActivity(in);
                        }
                    });
                    webRl.addView(centerAdView);
                }
                v.setOnClickListener(onClickListener);
                webRl.addView(v);
            }
            // The load-more row appears only when the response had web results.
            bottomRl.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call picks a new random top ad and rebinds the ad row's click listener to that ad, so a
     * tap opens whichever ad is on screen.
     */
    private void loadAds(MainSeachResponseBean bean) {
        // An ad block without top ads leaves the ad row hidden, as Random.nextInt(0) throws.
        if (bean.ad != null && bean.ad.indexTop != null && bean.ad.indexTop.size() > 0) {
            adRl.setVisibility(View.VISIBLE);
            final AdBean adBean = bean.ad.indexTop.get(new Random().nextInt(bean.ad.indexTop.size()));
            x.image().bind(adIv, adBean.pic);
            adTv.setText(adBean.content);
            adRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(MainSearchActivity.this, WebviewActivity.class);
                    in.putExtra("url", adBean.url);
                    in.putExtra("title", "ئېلان");
                    startActivity(in);

                }
            });
        }
    }

    private String getRedText(String text) {
        // Wraps each bold span in a red font tag, so "<b>x</b>" becomes "<font
        // color=\"red\"><b>x</b></font>"; empty input gives an empty string.
        return StringUtils.isEmpty(text) ? "" : text.replace("<b>", "<font color=\"red\"><b>").replace("</b>", "</b></font>");
    }

    /**
     * Hides every result section and removes the inflated wiki, music and web rows, so a new query
     * does not stack on old results. The top wiki and yellow sections are only hidden, and their
     * views are overwritten on the next fill.
     */
    private void resetViews() {
        adRl.setVisibility(View.GONE);
        wikiTopRl.setVisibility(View.GONE);
        wikiBoxRl.setVisibility(View.GONE);
        wikisRl.removeAllViews();
        yellowRl.setVisibility(View.GONE);
        musicContentRl.setVisibility(View.GONE);
        musicRl.removeAllViews();
        webRl.removeAllViews();
        webRl.setVisibility(View.GONE);
        bottomRl.setVisibility(View.GONE);
    }

    @Event(R.id.bottom_rl)
    private void onBottomRlClick(View view) {
        // The next page is requested without resetViews, so its rows are appended to what is
        // already shown.
        page++;
        persenter.loadSearch(searchEt.getText().toString(), page);
    }

    @Override
    public void startSearch() {
        // Shows the overlay and clears suggestions without dimming the results, unlike
        // startLoadPrompt.
        promptRl.setVisibility(View.VISIBLE);
        promptListAdapter.cleanData();
    }

    @Override
    public String getText() {
        // Returns trimmed text, while the search calls in this class pass the field text
        // untrimmed.
        return searchEt.getText().toString().trim();
    }

    @Override
    public void showWords(PromptResponseBean bean) {
        // Rebuilds the tag cloud from scratch and replaces words, so the listener always indexes
        // the tags now on screen.
        tagCloudView.removeAllViews();

        List<String> tags = new ArrayList<>();
        for (int i = 0; i < bean.docs.size(); i++) {
            tags.add(bean.docs.get(i).word);
        }
        words = tags;
        tagCloudView.setTags(tags);

        tagCloudView.setOnTagClickListener(new TagsView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Setting the text fires the text watcher, so a prompt request goes out along with
                // the search.
                searchEt.setText(words.get(position));
                resetViews();
                page = 1;
                persenter.loadSearch(words.get(position), page);
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideInputView() {
        // Closes the soft keyboard through the search field's window token after a suggestion is
        // chosen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }
}
