/*
 * Fills the home news tab from one NewsResponseBean passed in the arguments. No request is made
 * here. The slide pictures are paged two to a page in slidePicViewPager, and the news rows go into
 * a list whose height is set after layout. Slides, their titles and rows all go through openNews.
 */
package biz.melralor.app.izda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.activity.BaseActivity;
import biz.melralor.app.izda.activity.NewsItemActivity;
import biz.melralor.app.izda.adapter.NewsListAdapter;
import biz.melralor.app.izda.adapter.SampleViewPagerAdapter;
import biz.melralor.app.izda.app.widget.textview.MelralorBizTextView;
import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsResponseBean;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The home tab of the news pages (argument "bean_key", the index NewsResponseBean): the slide
 * pictures two to a page and the news list, as NewsIndexActivity shows them. Slides and rows open
 * NewsItemActivity.
 */
@ContentView(R.layout.fragment_news_index_item)
public class NewsIndexItemFragment extends Fragment {

    @ViewInject(R.id.slide_pic_vp)
    private ViewPager slidePicViewPager;

    @ViewInject(R.id.listView)
    private ListView listView;

    /**
     * The adapter is created again on each onCreateView, so the rows always come from the
     * arguments.
     */
    private NewsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        // Without arguments or a bean, the tab shows an empty list and no slides.
        NewsResponseBean bean = getArguments() == null ? null : (NewsResponseBean) getArguments().getSerializable("bean_key");
        adapter = new NewsListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNews((NewsBean) adapter.list.get(position));
            }
        });
        if (bean != null) {
            showSlidePicPage(inflater, bean);
            if (bean.list != null) {
                adapter.addDatas(bean.list);
                // The list sits in a ScrollView, so it is given the height of all its rows, once it
                // is laid out and its rows can be measured at its width.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted task runs later, when the fragment may be detached or hosted
                        // by another activity; in those cases the list keeps its layout height.
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).setListViewHeightBasedOnChildren(listView);
                        }
                    }
                });
            }
        }
        return view;
    }

    private void openNews(NewsBean item) {
        Intent in = new Intent(getActivity(), NewsItemActivity.class);
        in.putExtra("news", item);
        startActivity(in);
    }

    private void showSlidePicPage(LayoutInflater inflater, NewsResponseBean bean) {
        // With no slide list the pager gets no adapter.
        if (bean.slidepicList == null) {
            return;
        }
        List<View> views = new ArrayList<>();
        View page = null;
        // Two slide items share one page: even items go left, odd items right.
        for (int i = 0; i < bean.slidepicList.size(); i++) {
            // The item is final because the click listener built below captures it.
            final NewsBean item = bean.slidepicList.get(i);
            if (i % 2 == 0) {
                // The page is inflated without a parent because SampleViewPagerAdapter adds it to
                // the pager itself.
                page = inflater.inflate(R.layout.news_slide_item, null);
                views.add(page);
            }
            // page is never null here, since item 0 is even and creates the first page. With 5
            // slides, items 0–1 fill page one, items 2–3 fill page two, and item 4 fills only the
            // left side of page three.
            ImageView imageView = (ImageView) page.findViewById(i % 2 == 0 ? R.id.left_iv : R.id.right_iv);
            MelralorBizTextView titleTv = (MelralorBizTextView) page.findViewById(i % 2 == 0 ? R.id.left_tv : R.id.right_tv);
            x.image().bind(imageView, item.thumb);
            titleTv.setText(item.title);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNews(item);
                }
            };
            imageView.setOnClickListener(onClickListener);
            titleTv.setOnClickListener(onClickListener);
        }
        // An empty slide list gives an adapter with no pages.
        slidePicViewPager.setAdapter(new SampleViewPagerAdapter(views));
    }
}
