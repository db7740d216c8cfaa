/*
 * Fills simple one-line rows with titles from ItemsHeader entries. It reports each entry's own id
 * as the row id, so item click callbacks receive ItemsHeader.id rather than the position.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity.ItemsHeader;

import java.util.List;

public class HelpAdapter extends BaseListAdapter<ItemsHeader> {

    public HelpAdapter(Context context, List list) {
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
        TextView ivLine = holder.obtainView(convertView,
                R.id.iv_list_item_divider_line);
        // The first row hides its divider and every other row shows it. Both states are set
        // because a recycled row keeps whatever visibility its previous position left.
        ivLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        ItemsHeader item = list.get(position);
        return item.id;
    }
}
