/*
 * Keeps a TabHost and a ViewPager on the same index. The constructor registers this one object as
 * the tab listener, the pager's adapter and the pager's page listener, so both directions pass
 * through it. mPages is kept in the order tabs were added, which is also the tab index. Every
 * change of the tab set calls notifyDataSetChanged, and POSITION_NONE from getItemPosition makes
 * the pager drop and re-create every page view.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Ties a TabHost (already setup()) to a ViewPager: each tab owns one page view. Selecting a tab
 * shows its page and swiping to a page selects its tab. The tabs' own content is an empty view.
 */
public class TabsAdapter extends PagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	/**
	 * Page i belongs to tab i; addTab and removeAllTab are the only writers.
	 */
	private final ArrayList<View> mPages = new ArrayList<View>();
	/**
	 * Optional; while null, tab changes only move the pager.
	 */
	private TabHost.OnTabChangeListener mOnTabChangeListener;

	/**
	 * Empty content for the tabs; the pages live in the ViewPager.
	 */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			// Zero minimum size, so the empty tab content takes no room.
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsAdapter(Activity activity, TabHost tabHost, ViewPager pager) {
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		// setOnPageChangeListener keeps a single listener, so this replaces any page listener set
		// on the pager before.
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Called after the adapter has shown the page of the newly selected tab.
	 */
	public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	public void addTab(TabHost.TabSpec tabSpec, View page) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		mPages.add(page);
		// The page count is updated before the tab is added, because adding the first tab makes
		// TabHost select it and call onTabChanged, which moves the pager to that index.
		notifyDataSetChanged();
		mTabHost.addTab(tabSpec);
	}

	/**
	 * Removes every tab and page; the same page views may be added again afterwards.
	 */
	public void removeAllTab() {
		// The tabs are cleared first; with no tabs left, mPages can be emptied and the pager told
		// to drop its pages.
		mTabHost.clearAllTabs();
		mPages.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		// A page re-added after removeAllTab may still sit in the pager or elsewhere.
		ViewGroup parent = (ViewGroup) page.getParent();
		if (parent != null) {
			// Detaching first avoids the exception addView throws for a view that already has a
			// parent.
			parent.removeView(page);
		}
		container.addView(page);
		// The view itself is the key object, matched back by isViewFromObject.
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt after every change of the tab set.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Every existing page counts as gone on notifyDataSetChanged. After removeAllTab and three
		// addTab calls, the pager rebuilds pages 0..2 from mPages instead of keeping stale views.
		return POSITION_NONE;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Moving the pager calls onPageSelected, which selects the same tab again. TabHost and
		// ViewPager both ignore a request to select their current index, so the round trip stops
		// there.
		mViewPager.setCurrentItem(mTabHost.getCurrentTab());
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The index is the same in both, so a swipe to page 2 selects tab 2, which runs
		// onTabChanged and the outside listener.
		mTabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
