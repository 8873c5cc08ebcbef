/*
 * Builds a news screen with a horizontal strip of category titles above a ViewPager of category
 * pages. onCreate asks NewsPersenter for the index, and showIndexViews builds the strip before the
 * pager because the pager adapter needs the category list the strip step prepares. Selection is
 * kept in sync both ways. Tapping a title moves the pager and asks the presenter for that
 * category, and swiping the pager recolours and scrolls the strip through showSelectIndex. Title
 * views and pager pages share indices, with an added home entry at the end.
 */
package biz.melralor.app.izda.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.adapter.SampleFragmentPageAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.mvp.bean.NewsCatBean;
import biz.melralor.app.izda.mvp.bean.NewsResponseBean;
import biz.melralor.app.izda.mvp.persenter.NewsPersenter;
import biz.melralor.app.izda.mvp.view.INewsView;
import biz.melralor.app.izda.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_news_page)
public class NewsPageAvtivity extends BaseActivity implements INewsView  {

    @ViewInject(R.id.news_vp)
    private ViewPager newsViewPager;

    @ViewInject(R.id.title_bar)
    private HorizontalScrollView catsSv;

    @ViewInject(R.id.cats_rl)
    private LinearLayout catsRl;

    private NewsPersenter persenter;
    private SampleFragmentPageAdapter adapter;
    /**
     * The server's own category list, reversed in place with the home entry appended; set in
     * showCatsViews.
     */
    private List<NewsCatBean> newsCatBeen;
    /**
     * Title TextViews in the same order as newsCatBeen, so index i in both refers to the same
     * category.
     */
    private List<View> catViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persenter = new NewsPersenter(this);
        persenter.loadNewsIndex();

    }



    /**
     * Turns the previous title grey and the new one blue, then scrolls the strip so the new
     * title's left edge is at its start. The scroll is posted 100 ms later so freshly added titles
     * have been laid out and getLeft gives their real position.
     */
    private void showSelectIndex(final int index) {
        // A negative index means no earlier title to recolour.
        if (indexBefore>=0){
            TextView previousTitle = (TextView) catViews.get(indexBefore);
            previousTitle.setTextColor(Color.parseColor("#333333"));
        }
        indexBefore = index;
        final TextView title = (TextView) catViews.get(index);
        title.setTextColor(Color.parseColor("#1f8fe5"));
        catsSv.postDelayed(new Runnable() {
            @Override
            public void run() {
                catsSv.scrollTo(title.getLeft(), 0);
            }
        }, 100);
    }

    /**
     * Index of the highlighted title; starts at 0 and becomes the home entry's index once the
     * titles are built.
     */
    private int indexBefore;

    private void showNewsPagerView(NewsResponseBean bean) {
        if (bean != null && bean.catNameList != null) {
            // bean and newsCatBeen hold the same reversed list, since newsCatBeen is
            // bean.catNameList itself.
            adapter = new SampleFragmentPageAdapter(getSupportFragmentManager(), bean, newsCatBeen);
            newsViewPager.setAdapter(adapter);
            // Requests the position equal to the list size, one past the home entry's index: three
            // server categories give four entries and a request for position 4.
            newsViewPager.setCurrentItem(newsCatBeen.size());
            newsViewPager.setOffscreenPageLimit(1);
            newsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Relies on page positions matching title indices.
                    showSelectIndex(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void showCatsViews(NewsResponseBean bean) {
        if (bean != null && bean.catNameList != null) {
            newsCatBeen = bean.catNameList;
            NewsCatBean homeBean = new NewsCatBean();
            homeBean.catname = "باش بەت";
            homeBean.catid = 0;
            // Example: server order [A, B, C] becomes [C, B, A], then [C, B, A, home] after the
            // next line, so home sits at the last index, 3.
            Collections.reverse(newsCatBeen);
            newsCatBeen.add(homeBean);
            catViews = new ArrayList<>();
            for (int i = 0,sizi = newsCatBeen.size(); i < sizi; i++) {
                final NewsCatBean item = newsCatBeen.get(i);
                MelralorBizTextView tv = new MelralorBizTextView(NewsPageAvtivity.this);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setText(item.catname);
                // The tag carries the index so the click listener can move the pager to the
                // matching page.
                tv.setTag(i);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(DensityUtil.dip2px(NewsPageAvtivity.this, 10), 0, DensityUtil.dip2px(NewsPageAvtivity.this, 10), 0);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = ((int) v.getTag());
                        // Loads the tapped category by its id and switches the pager to its page;
                        // when the page changes, onPageSelected highlights the title.
                        persenter.loadNewsByCatId(item.catid);
                        newsViewPager.setCurrentItem(tag, true);
                    }
                });
                catViews.add(tv);
                catsRl.addView(tv);
            }
            // Because indexBefore already equals the new index, the first recolour touches only
            // the home title.
            indexBefore = newsCatBeen.size()-1;
            showSelectIndex(newsCatBeen.size()-1);

        }
    }

    @Override
    public void showIndexViews(NewsResponseBean bean) {
        // The strip is built first, because showNewsPagerView reads newsCatBeen, which
        // showCatsViews sets.
        showCatsViews(bean);
        showNewsPagerView(bean);
    }



}
