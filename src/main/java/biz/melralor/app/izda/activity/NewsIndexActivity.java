/*
 * Builds the news home screen. onCreate asks NewsPersenter for the index, makes the search box
 * open NewsSearchActivity, and wires the scroll listener and the article list. showIndexViews adds
 * a label for each category, fills the slide pager with two items per page, and appends the
 * articles. onScroll moves the search bar between two holders, comparing the scroll offset with
 * searchLayoutTop. onWindowFocusChanged sets searchLayoutTop from the bottom of the category row.
 */
package biz.melralor.app.izda.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.NewsListAdapter;
import biz.melralor.app.izda.adapter.SampleListViewAdapter;
import biz.melralor.app.izda.adapter.SampleViewPagerAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.app.widget.textview.TypeFaces;
import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsCatBean;
import biz.melralor.app.izda.mvp.bean.NewsResponseBean;
import biz.melralor.app.izda.mvp.persenter.NewsPersenter;
import biz.melralor.app.izda.mvp.view.INewsView;
import biz.melralor.app.izda.ui.MyScrollView;
import biz.melralor.app.izda.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_news)
public class NewsIndexActivity extends BaseActivity implements INewsView,MyScrollView.OnScrollListener {
    @ViewInject(R.id.slide_pic_vp)
    private ViewPager slidePicViewPager;

    @ViewInject(R.id.cats_rl)
    private LinearLayout catsRl;
    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * Declared as SampleListViewAdapter but given a NewsListAdapter. The item click casts its list
     * entries to NewsBean.
     */
    private SampleListViewAdapter adapter;
    @ViewInject(R.id.search_et)
    private EditText searchEt;
    private NewsPersenter persenter;
    @ViewInject(R.id.scrollView)
    private MyScrollView scrollView;
    @ViewInject(R.id.rl_search_bar)
    private RelativeLayout searchBar;
    @ViewInject(R.id.rl_search_box1)
    private RelativeLayout searchBox1;
    @ViewInject(R.id.rl_search_box2)
    private RelativeLayout searchBox2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter=new NewsPersenter(this);
       
        persenter.loadNewsIndex();
        searchEt.setTypeface(TypeFaces.get(this,MelralorBizTextView.fontName));
        // On finger lift, opens the news search screen. Returning false keeps the EditText's own
        // touch handling.
        searchEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP){
                    startActivity(new Intent(getApplicationContext(),NewsSearchActivity.class));
                }
                return false;
            }
        });

        scrollView.setOnScrollListener(this);
        adapter=new NewsListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsBean item=  ((NewsBean) adapter.list.get(position));
                Intent in=new Intent(getApplicationContext(),NewsItemActivity.class);
                in.putExtra("news",item);
                startActivity(in);
            }
        });
    }
    @Event(R.id.back_btn)
    private void onBackClick(View view){
        finish();
    }

    /**
     * Each label stores its catid as a tag and gets 10dp of horizontal padding converted to
     * pixels. The whole row is skipped when the response or its category list is null.
     */
    private  void  showCatsViews(NewsResponseBean bean){
        if (bean!=null&&bean.catNameList!=null){
            final   ArrayList<NewsCatBean> cats=bean.catNameList;
            for (int i = 0; i <cats.size() ; i++) {
                NewsCatBean item=cats.get(i);
                MelralorBizTextView melralorBizTextView=new MelralorBizTextView(this);
                melralorBizTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
                melralorBizTextView.setText(item.catname);
                melralorBizTextView.setTag(item.catid);
                melralorBizTextView.setGravity(Gravity.CENTER);
                melralorBizTextView.setPadding(DensityUtil.dip2px(this,10),0,DensityUtil.dip2px(this,10),0);
                melralorBizTextView.setTextColor(Color.parseColor("#333333"));
                melralorBizTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag= (int) v.getTag();
                        persenter.loadNewsByCatId(tag);
                    }
                });
                // A View keeps one click listener, so this one replaces the listener set just
                // above. A tap on any label opens NewsPageAvtivity with the full category list.
                melralorBizTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getApplicationContext(),NewsPageAvtivity.class);
                        intent.putExtra("cats",cats);
                        startActivity(intent);

                    }
                });
                catsRl.addView(melralorBizTextView);
            }

        }
    }


    /**
     * With 5 slide items the pages are (0,1), (2,3) and (4), and the last page's right side is
     * left unfilled. An odd item writes into the page inflated for the item before it.
     */
    private  void showSlidePicPage(NewsResponseBean bean){
        if (bean!=null&&bean.slidepicList!=null){
            List<View> views=new ArrayList<>();
            View view=null;
            List<NewsBean> slidePicList= bean.slidepicList;
            
            // two slide items share one page: even items go left, odd items right
            for (int i = 0; i <slidePicList.size() ; i++) {
                NewsBean item=slidePicList.get(i);
                if (i%2==0){
                    view=inflater.inflate(R.layout.news_slide_item,null);

                    ImageView imageView= (ImageView) view.findViewById(R.id.left_iv);
                    x.image().bind(imageView,item.thumb);
                    MelralorBizTextView melralorBizTextView= (MelralorBizTextView)view.findViewById(R.id.left_tv);
                    melralorBizTextView.setText(item.title);
                    views.add(view);
                }else {
                    ImageView imageView= (ImageView) view.findViewById(R.id.right_iv);
                    x.image().bind(imageView,item.thumb);
                    MelralorBizTextView melralorBizTextView= (MelralorBizTextView)view.findViewById(R.id.right_tv);
                    melralorBizTextView.setText(item.title);

                }
            }
            SampleViewPagerAdapter pagerAdapter=new SampleViewPagerAdapter(views);
            slidePicViewPager.setAdapter(pagerAdapter);
            
            // The articles are appended here, so they appear only when the slide list is also
            // present.
            this.adapter.addDatas(bean.list);
            setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * The parent checks make the move happen only when the threshold is crossed, not on every
     * scroll event. A view can have only one parent, so it is removed before being added. If the
     * category row ends at 300px, scrollY 300 moves the bar into searchBox1 and 299 moves it back
     * into searchBox2.
     */
    @Override
    public void onScroll(int scrollY) {
        // keep the search bar pinned at the top once the categories scroll out of view
        if (scrollY>= searchLayoutTop){
            if (searchBar.getParent()!=searchBox1){
                searchBox2.removeView(searchBar);
                searchBox1.addView(searchBar);
            }
        }else {
            if (searchBar.getParent()!=searchBox2){
                searchBox1.removeView(searchBar);
                searchBox2.addView(searchBar);
            }

        }
        
        
        
    }

    /**
     * Stays 0 until the window first gains focus, so before then any scroll position pins the bar.
     */
    private int searchLayoutTop;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus){
            // Read on focus, once layout has run, so getBottom returns the measured bottom of the
            // category row within its parent.
            searchLayoutTop=catsRl.getBottom();
        }
    }
    /**
     * Categories are built before the slides and list, and each step does nothing for a null
     * response.
     */
    @Override
    public void showIndexViews(NewsResponseBean bean) {
        showCatsViews(bean);
        showSlidePicPage(bean);
    }
}
