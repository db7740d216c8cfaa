/*
 * Implements the recycling half of a list adapter once for all subclasses. The three-argument
 * getView inflates a row only when the ListView offers none to reuse, then attaches or fetches the
 * row's ViewHolder. It then hands row, holder and position to the subclass's four-argument
 * getView, whose result the ListView shows.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the context and the caller's list (by reference), inflates
 * getItemLayoutRes() for new rows and keeps a ViewHolder in each row's tag, then lets the subclass
 * bind the row in getView(position, convertView, parent, holder).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * The same object the caller passed, so the caller's edits show after notifyDataSetChanged.
	 */
	protected List<T> list;

	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never asked for a row of it.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed so the row root's layout params apply, with false because the
			// ListView attaches the row itself.
			convertView = LayoutInflater.from(mContext).inflate(getItemLayoutRes(), parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			// A recycled row came from this method, so its tag is a ViewHolder; a row inflated
			// elsewhere would fail this cast.
			holder = (ViewHolder) convertView.getTag();
		}
		return getView(position, convertView, parent, holder);
	}

	/**
	 * The layout of one row.
	 */
	public abstract int getItemLayoutRes();

	/**
	 * Binds row position into convertView (already inflated) and returns it.
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	/**
	 * Caches a row's child views by id, so each is looked up only once per row.
	 */
	public static class ViewHolder {
		private SparseArray<View> mViews = new SparseArray<View>();

		@SuppressWarnings("unchecked")
		public <V extends View> V obtainView(View convertView, int id) {
			View view = mViews.get(id);
			// An id not present in the row caches null and is searched again on each call.
			if (view == null) {
				view = convertView.findViewById(id);
				mViews.put(id, view);
			}
			// Unchecked cast: asking for the wrong view type throws ClassCastException at the
			// caller's assignment.
			return (V) view;
		}
	}
}
