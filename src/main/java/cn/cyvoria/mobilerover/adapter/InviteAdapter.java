/*
 * Shows ItemsHeader titles in simple one-line rows and returns each entry's id field as the row
 * id.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity.ItemsHeader;

import java.util.List;

public class InviteAdapter extends BaseListAdapter<ItemsHeader> {

    public InviteAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_simple_listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        TextView tvListTitle = holder.obtainView(convertView,
                R.id.tv_list_item_title);
        tvListTitle.setText(list.get(position).titleRes);
        // Only position 0 hides its divider. The else branch restores it because a recycled row
        // keeps the last visibility set on it.
        if (position == 0) {
            TextView ivLine = holder.obtainView(convertView,
                    R.id.iv_list_item_divider_line);
            ivLine.setVisibility(View.INVISIBLE);
        } else {
            holder.obtainView(convertView, R.id.iv_list_item_divider_line).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the entries, so the list's click callback gets ItemsHeader.id, not the
        // position.
        ItemsHeader item = list.get(position);
        return item.id;
    }
}
