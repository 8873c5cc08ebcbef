/*
 * Supplies pager pages for news: one page per entry in cats. Every page but the last is a category
 * page keyed by that category's catid, and the last page shows the response bean passed in.
 * getCount and getItem both dereference cats, which only the three-argument constructor sets.
 */
package biz.melralor.app.izda.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import biz.melralor.app.izda.fragment.NewsCatItemFragment;
import biz.melralor.app.izda.fragment.NewsIndexItemFragment;
import biz.melralor.app.izda.mvp.bean.NewsCatBean;
import biz.melralor.app.izda.mvp.bean.NewsResponseBean;

import java.util.List;

public class SampleFragmentPageAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<NewsCatBean> cats;
	private NewsResponseBean bean;
	
	public SampleFragmentPageAdapter(FragmentManager fm,NewsResponseBean bean, List<NewsCatBean> cats) {
		super(fm);
		this.cats = cats;
		this.bean = bean;
	}
	public SampleFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		// With 4 categories, positions 0 to 2 get category fragments and position 3 gets the index
		// fragment, so the last category's own catid is never passed on.
		if (position < cats.size() - 1) {
			bundle.putString("catId", String.valueOf(cats.get(position).catid));
			fragment = new NewsCatItemFragment();
		} else {
			bundle.putSerializable("bean_key", bean);
			fragment = new NewsIndexItemFragment();
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return cats.size();
	}
}
