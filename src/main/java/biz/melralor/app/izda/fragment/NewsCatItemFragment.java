package biz.melralor.app.izda.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.melralor.app.izda.R;
import biz.melralor.app.izda.activity.NewsItemActivity;
import biz.melralor.app.izda.adapter.NewsListAdapter;
import biz.melralor.app.izda.mvp.bean.NewsBean;
import biz.melralor.app.izda.mvp.bean.NewsResponseBean;
import biz.melralor.app.izda.mvp.persenter.NewsPagePersenter;
import biz.melralor.app.izda.mvp.view.INewsPageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One news category's tab (argument "catId"): its news list, page after page as the list reaches
 * its end. A row opens NewsItemActivity.
 */
@ContentView(R.layout.fragment_news_cat_item)
public class NewsCatItemFragment extends Fragment implements INewsPageView {

    @ViewInject(R.id.listView)
    private ListView listView;

    private NewsPagePersenter persenter;
    /**
     * Kept across view re-creation, so a tab that comes back keeps its pages.
     */
    private NewsListAdapter adapter;
    private String catId;
    /**
     * The page the next request asks for.
     */
    private int page = 1;
    private boolean isLoading;
    private boolean noMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = x.view().inject(this, inflater, container);
        if (getArguments() != null) {
            catId = getArguments().getString("catId");
        }
        if (persenter == null) {
            persenter = new NewsPagePersenter(this);
        }
        boolean first = adapter == null;
        if (first) {
            adapter = new NewsListAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsBean item = (NewsBean) adapter.list.get(position);
                Intent in = new Intent(getActivity(), NewsItemActivity.class);
                in.putExtra("news", item);
                startActivity(in);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen: ask for the next page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
        if (first) {
            loadMore();
        }
        return view;
    }

    private void loadMore() {
        if (isLoading || noMore) {
            return;
        }
        isLoading = true;
        persenter.loadMore();
    }

    @Override
    public String getCatId() {
        return catId;
    }

    @Override
    public int getNowPage() {
        return page;
    }

    @Override
    public void showViews(NewsResponseBean newsResp) {
        isLoading = false;
        // null: the load failed, and the next scroll asks for the same page again.
        if (newsResp == null) {
            return;
        }
        // An empty page ends the category.
        if (newsResp.list == null || newsResp.list.isEmpty()) {
            noMore = true;
            return;
        }
        page++;
        adapter.addDatas(newsResp.list);
    }
}
