/*
 * Binds a simple one-line list of BaseActivity.ItemsHeader entries, showing each entry's title
 * resource and a divider line that is hidden on the first row. Item ids come from each header's
 * own id field rather than from the position.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity;

import java.util.List;

/**
 * 流量币 列表页面数据适配器
 */
public class TrafficCoinAdapter extends BaseListAdapter<BaseActivity.ItemsHeader> {
	
	public TrafficCoinAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
    public int getItemLayoutRes() {
	    return R.layout.item_simple_listview;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
		TextView tvListTitle = holder.obtainView(convertView, R.id.tv_list_item_title);
        tvListTitle.setText(list.get(position).titleRes);
        // Visibility is set in both branches, so the result never depends on the state the
        // passed-in row view held before; INVISIBLE on row 0 keeps the divider's space in the
        // layout.
        if(position == 0){
        	//第一项不显示分隔线
        	TextView tvDivider = holder.obtainView(convertView, R.id.iv_list_item_divider_line);
        	tvDivider.setVisibility(View.INVISIBLE);
        } else {
        	holder.obtainView(convertView, R.id.iv_list_item_divider_line).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

	@Override
	public long getItemId(int position) {
		BaseActivity.ItemsHeader header = list.get(position);
		return header.id;
	}

}
