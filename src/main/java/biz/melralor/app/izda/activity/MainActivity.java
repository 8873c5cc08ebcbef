/*
 * Home screen activity that shows an ad, gold prices, wiki pages, news pages, weather, a saying,
 * app icons and a currency converter, each filled when MainPersenter calls back through IMainView.
 * onCreate wires the search field, both currency spinners and the amount field, then initDatas
 * creates the presenter, and loadIp and loadMainPageDatas start the loading. The presenter reads
 * its inputs back through the getters (apiKey, city, currency ids, the shared data map) and
 * delivers results to the show methods and loadExchangeFinished. Spinner choices change exFromId
 * and exToId and reload the rate, which is kept in exchangeBean for the amount watcher. The scroll
 * listener moves the search bar between two containers so it sticks to the top once the title bar
 * has scrolled away.
 */
package biz.melralor.app.izda.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.SampleViewPagerAdapter;
import biz.melralor.app.izda.app.dialog.SelectDialog;
import biz.melralor.app.izda.app.manager.MelralorBizDownloadManager;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.app.widget.textview.TypeFaces;
import biz.melralor.app.izda.mvp.bean.AdBean;
import biz.melralor.app.izda.mvp.bean.AdageBean;
import biz.melralor.app.izda.mvp.bean.AppBean;
import biz.melralor.app.izda.mvp.bean.ExchangeBean;
import biz.melralor.app.izda.mvp.bean.NewsItemBean;
import biz.melralor.app.izda.mvp.bean.ToolApiBean;
import biz.melralor.app.izda.mvp.bean.UpdateBean;
import biz.melralor.app.izda.mvp.bean.WeatherBean;
import biz.melralor.app.izda.mvp.bean.WikiBean;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;
import biz.melralor.app.izda.mvp.view.IMainView;
import biz.melralor.app.izda.ui.MyScrollView;
import biz.melralor.app.izda.utils.DateUtils;
import biz.melralor.app.izda.utils.ExchangeUtils;
import biz.melralor.app.izda.utils.PinyinUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.kymjs.kjframe.utils.StringUtils;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements IMainView, MyScrollView.OnScrollListener {
    //ad
    @ViewInject(R.id.rl_ad)
    private LinearLayout adRl;
    @ViewInject(R.id.ex_left_et1)
    private EditText exFromEt;
    /**
     * Reciprocal of the current rate, rounded to four decimals by convert(double); set only in
     * loadExchangeFinished and shown in the second summary row.
     */
    private double inverseRate;

    @Event({R.id.dict_btn})
    private void onDictBtnClick(View view) {
        startActivity(new Intent(this, DictActivity.class));
    }

    @Event({R.id.forum_btn})
    private void onWebClick(View view) {
        startActivity(new Intent(getApplicationContext(), MainSearchActivity.class));
    }

    private IWXAPI api;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        SendAuth.Resp response = new SendAuth.Resp(intent.getExtras());
        if (response.errCode == 0) {
        }
    }

    @Event({R.id.wiki_sc})
    private void onWikiClick(View view) {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, WebviewActivity.class);
        // The title extra is a string resource id, so the receiver gets an int here, while the ad
        // click passes a literal String under the same key.
        intent.putExtra("url", "http://wiki.m.portal.example/");
        intent.putExtra("title", R.string.wiki);
        startActivity(intent);
    }

    /*----------------------------搜索布局置顶 START------------------------------------------------*/
    @ViewInject(R.id.scrollView)
    private MyScrollView scrollView;
    @ViewInject(R.id.rl_search_bar)
    private RelativeLayout searchBar;
    @ViewInject(R.id.rl_search_box2)
    private RelativeLayout searchBox2;
    @ViewInject(R.id.rl_search_box1)
    private RelativeLayout searchBox1;
    /**
     * Scroll offset at which the search bar pins; it is the title bar's bottom edge, read once the
     * window has focus and layout is done. Until then it keeps its default of 0, so every scroll
     * position counts as past it.
     */
    private int searchLayoutTop;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            searchLayoutTop = titleRl.getBottom();
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // A view can have only one parent, so the bar is removed from one box before being added
        // to the other. The parent checks make each move happen once per crossing rather than on
        // every scroll event, and box1 is shown only while it holds the bar.
        if (scrollY >= searchLayoutTop) {
            if (searchBar.getParent() != searchBox1) {
                searchBox2.removeView(searchBar);
                searchBox1.setVisibility(View.VISIBLE);
                searchBox1.addView(searchBar);
            }
        } else {
            if (searchBar.getParent() != searchBox2) {
                searchBox1.removeView(searchBar);
                searchBox1.setVisibility(View.GONE);
                searchBox2.addView(searchBar);
            }
        }
    }
    /*-----------------------------搜索布局置顶 END-------------------------------------------------*/
    @Event({R.id.news_img})
    private void onNewsClick(View view) {
        startActivity(new Intent(this, NewsPageAvtivity.class));
    }

    @ViewInject(R.id.main_music_btn)
    private ImageView musicBtn;

    @Event({R.id.main_music_btn})
    private void onMusicClick(View view) {
        startActivity(new Intent(this, MusicIndexActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api == null) {
            // Creates the WeChat API handle and registers the app id with it before any other
            // setup.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        searchEt.setTypeface(TypeFaces.get(this, MelralorBizTextView.fontName));
        // Returning false leaves the touch to the EditText's own handling; the search screen opens
        // on ACTION_UP only, so one tap starts one activity.
        searchEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startActivity(new Intent(getApplicationContext(), MainSearchActivity.class));
                }
                return false;
            }
        });
        // Both spinners share one adapter over the same currency titles; the chosen title is
        // mapped back to a currency id by ExchangeUtils.getId.
        String[] currencyTitles = ExchangeUtils.getAllTitle();
        Spinner exSpinner = (Spinner) exchangeRl.findViewById(R.id.from_sp);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, R.layout.spinner_list_item, currencyTitles);
        exSpinner.setAdapter(adapter);
        exSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // view can be null when the spinner has no item view for the selection; in that
                // case the id and rate stay unchanged.
                if (view != null) {
                    exFromId = ExchangeUtils.getId(((TextView) view).getText().toString());
                    persenter.loadExchange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects different entries for the two spinners (0 and 1) so the converter never
        // starts with the same currency on both sides.
        exSpinner.setSelection(0);
        exSpinner = (Spinner) exchangeRl.findViewById(R.id.to_sp);
        exSpinner.setAdapter(adapter);
        exSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    // The to-spinner casts its item view to MelralorBizTextView, while the
                    // from-spinner casts to TextView; the layout spinner_list_item must yield a
                    // view that passes both casts.
                    exToId = ExchangeUtils.getId(((MelralorBizTextView) view).getText().toString());
                    persenter.loadExchange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        exSpinner.setSelection(1);
        exFromEt.setTypeface(TypeFaces.get(this, MelralorBizTextView.fontName));
        exToEt.setTypeface(TypeFaces.get(this, MelralorBizTextView.fontName));
        exFromEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isEditExFrom is raised for the duration of the update and lowered again on both
                // branches; when no rate has arrived yet it stays true and exToEt is left
                // untouched.
                isEditExFrom = true;
                if (exchangeBean != null) {
                    if (StringUtils.isEmpty(exFromEt.getText().toString())) {
                        exToEt.setText("");
                        isEditExFrom = false;
                    } else {
                        try {
                            // The target amount is the typed amount times the rate, rounded to
                            // four decimals; for example, rate 6.5 and input "10" give 65.0, shown
                            // as "65.0".
                            exToEt.setText((convert(exchangeBean.currency * Double.parseDouble(exFromEt.getText().toString())) + ""));
                        } catch (NumberFormatException e) {
                            // a partial amount such as "." is no number yet
                            exToEt.setText("");
                        }
                        isEditExFrom = false;
                    }
                }
            }
        });
        scrollView.setOnScrollListener(this);
        // initDatas creates persenter, which the load calls below and the spinner listeners use,
        // so it must run before them.
        initDatas();
        persenter.loadIp();
        persenter.loadMainPageDatas();
        // Makes the field non-focusable so tapping it never raises the keyboard here; the touch
        // listener opens the search screen instead.
        searchEt.setFocusable(false);
    }

    @Event({R.id.new_refresh})
    private void onReflashAdageClick(View view) {
        persenter.reflashAdage();
    }


    private void initDatas() {
        persenter = new MainPersenter(this);
        inflater = LayoutInflater.from(this);
        // Options for 120dp square, center-cropped images with 5dp rounded corners and the
        // launcher icon as loading and failure image.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(5))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                // 设置加载过程中的图片
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                // 设置加载失败后的图片
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    private MainPersenter persenter;

    @Override
    public void showText(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showAdViews(final List<AdBean> ads) {
        // A null or empty list leaves the ad block as it was; otherwise one ad is picked at random
        // on each call, and its click opens its url in WebviewActivity.
        if (ads != null && ads.size() != 0) {
            final AdBean adBean = ads.get(new Random().nextInt(ads.size()));
            ImageView iv = (ImageView) adRl.findViewById(R.id.ad_iv);
            x.image().bind(iv, adBean.pic);
            TextView tv = (TextView) adRl.findViewById(R.id.ad_tv);
            tv.setText(adBean.content);
            adRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(MainActivity.this, WebviewActivity.class);
                    in.putExtra("url", adBean.url);
                    in.putExtra("title", "ئېلان");
                    startActivity(in);
                }
            });
        }
    }

    @ViewInject(R.id.rl_good)
    private RelativeLayout goldRl;
    private ImageOptions imageOptions;
    private LayoutInflater inflater;

    /**
     * Map handed to and read by the presenter; getAllDatas creates an empty one on first use so
     * callers never receive null.
     */
    private HashMap<String, List> allDatas;

    @Override
    public void showGoldViews(ToolApiBean bean) {
        if (bean != null) {
            MelralorBizTextView timeTv = (MelralorBizTextView) goldRl.findViewById(R.id.time_tv);
            // Row 1 converts the XAGUSD prices into the local currency by multiplying them by
            // USDCNY, and row 2 shows the XAUUSD prices as given. The pattern ".00" keeps two
            // decimals and drops a leading zero: USDCNY "7.0" and BuyPrice "25.5" give 178.5,
            // shown as "178.50", while 0.5 shows as ".50". Any field that is not a number makes
            // Float.parseFloat throw.
            timeTv.setText(bean.gold.XAGUSD.Date + " " + bean.gold.XAGUSD.Time);
            MelralorBizTextView buyTv = (MelralorBizTextView) goldRl.findViewById(R.id.buy_tv1);
            DecimalFormat df = new DecimalFormat(".00");
            buyTv.setText(df.format(Float.parseFloat(bean.gold.USDCNY) * Float.parseFloat(bean.gold.XAGUSD.BuyPrice)));
            buyTv = (MelralorBizTextView) goldRl.findViewById(R.id.buy_tv2);
            buyTv.setText(df.format(Float.parseFloat(bean.gold.XAUUSD.BuyPrice)));
            MelralorBizTextView saleTv = (MelralorBizTextView) goldRl.findViewById(R.id.sale_tv1);
            saleTv.setText(df.format(Float.parseFloat(bean.gold.USDCNY) * Float.parseFloat(bean.gold.XAGUSD.SellPrice)));
            saleTv = (MelralorBizTextView) goldRl.findViewById(R.id.sale_tv2);
            saleTv.setText(df.format(Float.parseFloat(bean.gold.XAUUSD.SellPrice)));
        }
    }

    @ViewInject(R.id.wiki_vp)
    private ViewPager wikiViewPager;

    @Override
    public void showWikiViews(List<WikiBean> picArr, List<WikiBean> textArr) {
        if (picArr != null && textArr != null) {
            List<View> viewsList = new ArrayList<>();
            View parentView = null;
            // One listener serves every wiki view; it reads the post id back from the clicked
            // view's tag, so each bound view must carry its id as a tag.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String postId = (String) v.getTag();
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("url", "http://wiki.portal.example/?a=mobileshow&id=" + postId);
                    startActivity(intent);
                }
            };
            for (int i = 0; i < picArr.size(); i++) {
                WikiBean wiki = picArr.get(i);
                // Pictures are packed two per page: an even index inflates a new page and fills
                // its left slot, and the next odd index fills the right slot of that same page.
                // Five items give three pages, and the last page keeps an empty right slot.
                if (i % 2 == 0) {
                    parentView = inflater.inflate(R.layout.wiki_view_item, null);
                    viewsList.add(parentView);
                }
                if (i % 2 == 0) {
                    ImageView iv = (ImageView) parentView.findViewById(R.id.left_iv);
                    x.image().bind(iv, wiki.thumb);
                    iv.setTag(wiki.id);
                    iv.setOnClickListener(onClickListener);
                    MelralorBizTextView tv = (MelralorBizTextView) parentView.findViewById(R.id.left_tv);
                    tv.setText(wiki.title);
                    tv.setTag(wiki.id);
                    tv.setOnClickListener(onClickListener);
                } else {
                    ImageView iv = (ImageView) parentView.findViewById(R.id.right_iv);
                    x.image().bind(iv, wiki.thumb);
                    iv.setTag(wiki.id);
                    iv.setOnClickListener(onClickListener);
                    MelralorBizTextView tv = (MelralorBizTextView) parentView.findViewById(R.id.right_tv);
                    tv.setText(wiki.title);
                    tv.setTag(wiki.id);
                    tv.setOnClickListener(onClickListener);
                }

            }
            SampleViewPagerAdapter adapter = new SampleViewPagerAdapter(viewsList);
            wikiViewPager.setAdapter(adapter);
            // The six text links are bound by fixed index, so textArr must hold at least six
            // entries or get throws IndexOutOfBoundsException.
            MelralorBizTextView wikiTextTv = (MelralorBizTextView) findViewById(R.id.wiki_text_tv1);
            wikiTextTv.setText(textArr.get(0).title);
            wikiTextTv.setTag(textArr.get(0).id);
            wikiTextTv.setOnClickListener(onClickListener);
            wikiTextTv = (MelralorBizTextView) findViewById(R.id.wiki_text_tv2);
            wikiTextTv.setText(textArr.get(1).title);
            wikiTextTv.setTag(textArr.get(1).id);
            wikiTextTv.setOnClickListener(onClickListener);
            wikiTextTv = (MelralorBizTextView) findViewById(R.id.wiki_text_tv3);
            wikiTextTv.setText(textArr.get(2).title);
            wikiTextTv.setTag(textArr.get(2).id);
            wikiTextTv.setOnClickListener(onClickListener);
            wikiTextTv = (MelralorBizTextView) findViewById(R.id.wiki_text_tv4);
            wikiTextTv.setText(textArr.get(3).title);
            wikiTextTv.setTag(textArr.get(3).id);
            wikiTextTv.setOnClickListener(onClickListener);
            wikiTextTv = (MelralorBizTextView) findViewById(R.id.wiki_text_tv5);
            wikiTextTv.setText(textArr.get(4).title);
            wikiTextTv.setTag(textArr.get(4).id);
            wikiTextTv.setOnClickListener(onClickListener);
            wikiTextTv = (MelralorBizTextView) findViewById(R.id.wiki_text_tv6);
            wikiTextTv.setTag(textArr.get(5).id);
            wikiTextTv.setOnClickListener(onClickListener);
            wikiTextTv.setText(textArr.get(5).title);
        }
    }


    @Override
    public void setAllDatas(HashMap<String, List> datas) {
        allDatas = datas;
    }

    @Override
    public HashMap<String, List> getAllDatas() {
        // Creates the map lazily so the presenter can store data before setAllDatas has ever been
        // called.
        if (allDatas == null) {
            allDatas = new HashMap<>();
        }
        return allDatas;
    }

    @ViewInject(R.id.news_vp)
    private ViewPager newsViewPager;

    @ViewInject(R.id.news_refresh)
    private TextView tvNewRefresh;

    @Override
    public void showNewsView(List<NewsItemBean> news) {
        // Builds one page per news item. Each page needs imageNews with an inputtime that parses
        // as an int, and a textNewsList of at least three entries; the three text links open those
        // entries.
        if (news != null && news.size() != 0) {
            List<View> viewslist = new ArrayList<>();

            for (int i = 0; i < news.size(); i++) {
                // item is final so each page's click listeners open the news of their own page
                // rather than the last one built.
                final NewsItemBean item = news.get(i);
                View newsView = inflater.inflate(R.layout.news_view_item, null);
                RelativeLayout rl = (RelativeLayout) newsView.findViewById(R.id.rl_news_1);
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MainActivity.this, NewsItemActivity.class);
                        in.putExtra("news", item.imageNews);
                        startActivity(in);
                    }
                });
                ImageView iv = (ImageView) newsView.findViewById(R.id.iv_news_one);
                x.image().bind(iv, item.imageNews.thumb);
                MelralorBizTextView tv = (MelralorBizTextView) newsView.findViewById(R.id.tv_news_centent1);
                tv.setText(item.imageNews.title);
                tv = (MelralorBizTextView) newsView.findViewById(R.id.left_tv);
                tv.setText(DateUtils.getTimeNor(Integer.parseInt(item.imageNews.inputtime)));
                tv = (MelralorBizTextView) newsView.findViewById(R.id.right_tv);
                tv.setText(StringUtils.isEmpty(item.imageNews.source) ? "" : item.imageNews.source);
                tv = (MelralorBizTextView) newsView.findViewById(R.id.text_new_1_tv);
                tv.setText(item.textNewsList.get(0).title);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MainActivity.this, NewsItemActivity.class);
                        in.putExtra("news", item.textNewsList.get(0));
                        startActivity(in);
                    }
                });
                tv = (MelralorBizTextView) newsView.findViewById(R.id.text_new_2_tv);
                tv.setText(item.textNewsList.get(1).title);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MainActivity.this, NewsItemActivity.class);
                        in.putExtra("news", item.textNewsList.get(1));
                        startActivity(in);
                    }
                });
                tv = (MelralorBizTextView) newsView.findViewById(R.id.text_new_3_tv);
                tv.setText(item.textNewsList.get(2).title);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(MainActivity.this, NewsItemActivity.class);
                        in.putExtra("news", item.textNewsList.get(2));
                        startActivity(in);
                    }
                });
                viewslist.add(newsView);
            }
            SampleViewPagerAdapter adapter = new SampleViewPagerAdapter(viewslist);
            newsViewPager.setAdapter(adapter);
            tvNewRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Advances through indexes 0, 1 and 2 only, then wraps; for example, from page
                    // 2 the next tap goes back to page 0, whatever the number of pages in the
                    // adapter.
                    newsViewPager.setCurrentItem((newsViewPager.getCurrentItem() + 1) % 3, true);
                }
            });
        }
    }


    public String convert(String str) {
        StringBuilder out = new StringBuilder();
        int begin = 0;
        int end = str.indexOf("\\u");
        while (end != -1) {
            out.append(str.substring(begin, end));
            begin = end + 6;
            if (end + 5 < str.length()) {
                String code = str.substring(end + 2, end + 6);
                char trans = (char) Integer.parseInt(code, 16);
                out.append(trans);
                end = str.indexOf("\\u", begin);
            } else {
                // incomplete escape at the end of the input
                break;
            }
        }
        if (end == -1) {
            out.append(str.substring(begin));
        }
        return out.toString();
    }

    @Override
    public void showWeatherView(final WeatherBean weatherBean) {
        if (weatherBean != null) {
            Resources res = getResources();
            String pkgName = this.getPackageName();
            // Weather and city names are turned into pinyin and used as resource names. A city
            // with no matching string resource falls back to its raw name, since getIdentifier
            // returns 0 when nothing matches. The weather pinyin has no such fallback and must
            // name both a drawable and a string.
            String weatherPinyin = PinyinUtils.toPinyin(weatherBean.weather);
            int resId = res.getIdentifier(weatherPinyin, "drawable", pkgName);
            ImageView iv = (ImageView) findViewById(R.id.weather_iv);
            iv.setImageDrawable(getResources().getDrawable(resId));
            String cityPinyin = PinyinUtils.toPinyin(weatherBean.city);
            int cityId = res.getIdentifier(cityPinyin, "string", pkgName);
            if (cityId > 0) {
                weatherCityTv.setText(getString(cityId));
            } else {
                weatherCityTv.setText(weatherBean.city);
            }
            weatherTemTv.setText(weatherBean.temp + "℃");
            MelralorBizTextView tv = (MelralorBizTextView) findViewById(R.id.weather_right_tv);
            tv.setText(DateUtils.getCurrentDate());
            int weatherId = getResources().getIdentifier(PinyinUtils.toPinyin(weatherBean.weather), "string", getPackageName());
            weatherTv.setText(getString(weatherId));
            weekTv.setText(DateUtils.getNowWeekOfDate());
        }
    }

    @Override
    public void showAdageView(AdageBean bean) {
        if (bean != null) {
            MelralorBizTextView tv = (MelralorBizTextView) findViewById(R.id.adage_tv);
            // Prefers the title over the adage; when both are empty the previously shown text
            // stays.
            if (!StringUtils.isEmpty(bean.title)) {
                tv.setText(bean.title);
            } else if (!StringUtils.isEmpty(bean.adage)) {
                tv.setText(bean.adage);
            }

        }
    }

    @ViewInject(R.id.rl_title)
    private RelativeLayout titleRl;
    @ViewInject(R.id.weather_city_tv)
    private MelralorBizTextView weatherCityTv;
    @ViewInject(R.id.weather_tem_tv)
    private MelralorBizTextView weatherTemTv;
    @ViewInject(R.id.weather_tv)
    private MelralorBizTextView weatherTv;
    @ViewInject(R.id.week_tv)
    private MelralorBizTextView weekTv;
    @ViewInject(R.id.app_rl)
    private LinearLayout appRl;
    /**
     * apiKey and city are stored for the presenter, which sets and reads them through the
     * IMainView getters and setters below.
     */
    private String apiKey;

    private String city;

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public void setApiKey(String key) {
        apiKey = key;
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void showAppsView(List<AppBean> apps) {
        // Shows at most four apps as 62dp icons with a 16dp left margin. Icons are appended
        // without clearing appRl, so a second call adds more icons after the first ones.
        int lenght = 4;
        if (apps.size() <= 4) {
            lenght = apps.size();

        }
        for (int i = 0; i < lenght; i++) {
            final AppBean app = apps.get(i);
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(62), DensityUtil.dip2px(62));
            lp.leftMargin = DensityUtil.dip2px(16);
            iv.setLayoutParams(lp);
            appRl.addView(iv);
            x.image().bind(iv, app.pic);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goWebView(app.link);
                }
            });
        }
    }

    /**
     * Reverses a string by splitting it in half and joining the reversed right half before the
     * reversed left half. For example, "abcd" becomes reverse("cd") + reverse("ab") = "dc" + "ba"
     * = "dcba". Strings of length 0 or 1 are returned as they are, and the recursion depth grows
     * with log2 of the length.
     */
    public static String reverse(String s) {
        int length = s.length();
        if (length > 1) {
            String left = s.substring(0, (length / 2));
            String right = s.substring((length / 2), length);
            return reverse(right) + reverse(left);
        } else {
            return s;
        }
    }

    @ViewInject(R.id.ex_left_et2)
    private EditText exToEt;

    @ViewInject(R.id.search_et)
    private EditText searchEt;
    @ViewInject(R.id.rl_exchange)
    private RelativeLayout exchangeRl;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isEditExTo;
    private boolean isEditExFrom;

    /**
     * Rounds to four decimals: 6.83456 times 10000 is 68345.6, which rounds to 68346 and gives
     * 6.8346. Dividing by 10000.0 keeps the result a double, where long division would drop the
     * decimals. Math.round saturates at Long.MAX_VALUE, so values above about 9.2e14 come back
     * capped.
     */
    double convert(double value) {
        long l1 = Math.round(value * 10000); //四舍五入
        double ret = l1 / 10000.0; //注意：使用 10000.0 而不是 10000
        return ret;
    }

    private ExchangeBean exchangeBean;

    @Override
    public void loadExchangeFinished(ExchangeBean bean) {
        if (bean != null) {
            // The bean is kept so that later edits of the amount field use this rate.
            exchangeBean = bean;
            //to 1
            inverseRate = 1.0 / bean.currency;
            inverseRate = convert(inverseRate);
            MelralorBizTextView titleTv = (MelralorBizTextView) exchangeRl.findViewById(R.id.ex_left_title1);
            TextView amountTv = (TextView) exchangeRl.findViewById(R.id.ex_left_number1);
            amountTv.setText(bean.convertedamount + "");
            titleTv.setText("خەلق پۇلى");
            titleTv = (MelralorBizTextView) exchangeRl.findViewById(R.id.ex_right_title1);
            titleTv.setText("1 ئامېرىكا دوللىرى:");
            //to 2
            titleTv = (MelralorBizTextView) exchangeRl.findViewById(R.id.ex_left_title2);
            amountTv = (TextView) exchangeRl.findViewById(R.id.ex_left_number2);
            amountTv.setText(inverseRate + "");
            titleTv.setText("ئامېرىكا دوللىرى");
            titleTv = (MelralorBizTextView) exchangeRl.findViewById(R.id.ex_right_title2);
            titleTv.setText("1 يۈەن خەلق پۇلى:");
            // Recomputes the target field for an amount that is already typed, so switching
            // currencies updates the result without new input.
            if (!StringUtils.isEmpty(exFromEt.getText().toString())) {
                try {
                    exToEt.setText(convert(bean.currency * Double.parseDouble(exFromEt.getText().toString())) + "");
                } catch (NumberFormatException e) {
                    exToEt.setText("");
                }
            }
        }
    }

    @Override
    public void showUpdate(final UpdateBean updateBean) {
        final SelectDialog selectDialog = new SelectDialog(MainActivity.this).
                setTitleText(getString(R.string.setting_new_version_update_hint2)).
                setContentText(getString(R.string.setting_new_version_update_hint1)).
                setPositiveButtonText(getString(R.string.setting_dialog_yes)).
                setNegativeButtonText(getString(R.string.setting_dialog_no));
        // Only the positive button gets a listener here; it closes the dialog before starting the
        // download of the new apk from updateBean.apkurl.
        selectDialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
                MelralorBizDownloadManager downloadManager = new MelralorBizDownloadManager(MainActivity.this, updateBean.apkurl);
                downloadManager.startDownload();
            }
        });
        selectDialog.show();
    }


    private String exFromId;
    private String exToId;

    @Override
    public String getExFromId() {
        // Falls back to USD for the from side and CNY for the to side until a spinner selection
        // has set an id.
        return StringUtils.isEmpty(exFromId) ? "USD" : exFromId;
    }

    @Override
    public String getExToId() {
        return StringUtils.isEmpty(exToId) ? "CNY" : exToId;
    }
}
