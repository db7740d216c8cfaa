/*
 * Feeds a ViewPager PAGE_COUNT pages backed by a small array of reused views, with page p shown by
 * views[p % length]. instantiateItem takes the view out of whatever parent holds it before adding
 * it, and destroyItem leaves it where it is, so a view moves only when a later page needs it.
 */
package cn.cyvoria.libui.CalendarWidget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless-style pager over a few reused views: page p shows views[p % views.length]. The caller
 * turns each view to the right month as pages change (CalendarCard.leftSlide/rightSlide).
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

    /** Pages available; the caller picks a start page inside. */
    private static final int PAGE_COUNT = 1000;

    /**
     * The caller's array itself, which getAllItems hands back.
     */
    private final V[] views;

    /**
     * @param type calendar view type; 0 (month cards) is the only one, so it changes nothing
     */
    public CalendarViewAdapter(V[] views, int type) {
        // type is ignored.
        this.views = views;
    }

    public V[] getAllItems() {
        return views;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with three views, page 500 uses views[2]; a pager holding pages p - 1 to p + 1
        // then gives each of them a different view.
        V view = views[position % views.length];
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Views are reused by later pages; instantiateItem moves them, so nothing to remove here.
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The objects returned by instantiateItem are the views themselves.
        return view == object;
    }
}
