/*
 * Binds BaseActivity.ItemsHeader rows into a simple list layout, finding views through the
 * ViewHolder that BaseListAdapter supplies. Each row's type decides whether it shows a summary
 * text or a details arrow. Its id field becomes the adapter item id.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.List;

public class AboutAdapter extends BaseListAdapter<BaseActivity.ItemsHeader> {

	private static final String TAG = "AboutAdapter";

	public AboutAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public int getItemLayoutRes() {
		return R.layout.item_simple_listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		// 查找控件
		TextView tvListTitle = holder.obtainView(convertView, R.id.tv_list_item_title);
		// 绑定数据
		tvListTitle.setText(list.get(position).titleRes);
		// Type 1 rows show their summary resource. The arrow is made INVISIBLE rather than GONE,
		// so it still keeps its space in the row.
		if (getItemType(position) == 1) {
			holder.obtainView(convertView, R.id.iv_list_item_details).setVisibility(View.INVISIBLE);
			TextView textView = holder.obtainView(convertView, R.id.tv_list_item_summary);
			textView.setVisibility(View.VISIBLE);
			textView.setText(list.get(position).summaryRes);
		} else {
			// Every other type resets both views. Without this, a recycled type 1 row would keep
			// its summary showing.
			holder.obtainView(convertView, R.id.iv_list_item_details).setVisibility(View.VISIBLE);
			holder.obtainView(convertView, R.id.tv_list_item_summary).setVisibility(View.GONE);
		}
		// The first row hides its divider line. Later rows must set VISIBLE explicitly, because a
		// recycled view keeps whatever state its last position gave it.
		holder.obtainView(convertView, R.id.iv_list_item_divider_line).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		BaseActivity.ItemsHeader header = list.get(position);
		return header.id;
	}

	public int getItemType(int position) {
		BaseActivity.ItemsHeader header = list.get(position);
		LogUtils.d(TAG, "getItemType item type: " + header.type);
		return header.type;
	}

}
