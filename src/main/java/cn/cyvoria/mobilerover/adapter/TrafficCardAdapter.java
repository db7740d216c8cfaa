/*
 * Adapts ItemsHeader entries to traffic-card menu rows, drawing entries with id
 * R.id.traffic_card_divider as section dividers and the rest as titled one-line rows. Each created
 * row is tagged with the entry it was built for. getView rebuilds a row whenever the recycled
 * view's tag is not that same entry object.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity.ItemsHeader;

import java.util.List;

public class TrafficCardAdapter extends BaseAdapter {

    private Context context = null;
    private List<ItemsHeader> mTrafficCardItems;

    public TrafficCardAdapter(Context c, List<ItemsHeader> list) {
        context = c;
        mTrafficCardItems = list;
    }

    @Override
    public int getCount() {
        return mTrafficCardItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrafficCardItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTrafficCardItems.get(position).id;
    }

    /**
     * Only one view type is declared, so the list may pass back a divider view for a title row or
     * the reverse. The reference comparison on the tag makes such a view be replaced by a fresh
     * inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated and titled only on first creation. A recycled convertView is returned
        // as given only when it was made for this same entry.
        if (convertView == null || convertView.getTag() != getItem(position)) {
            // Items with this id are drawn as section dividers
            if (getItemId(position) == R.id.traffic_card_divider) {
                convertView =  View.inflate(context, R.layout.item_divider_listview, null);
            } else {
                convertView =  View.inflate(context, R.layout.item_simple_listview, null);
                ItemsHeader header = (ItemsHeader) getItem(position);
                TextView tvListTitle = (TextView) convertView
                        .findViewById(R.id.tv_list_item_title);
                tvListTitle.setText(header.titleRes);
                // Positions 0 and 2 hide the divider line. Any other title row keeps the
                // visibility given in the layout.
                if (position == 0 || position==2) {
                	convertView.findViewById(R.id.iv_list_item_divider_line)
                            .setVisibility(View.INVISIBLE);
                }
            }
            // The tag is the entry object itself, which the check above compares by reference on
            // later calls.
            convertView.setTag(getItem(position));
        }
        return convertView;
    }

}
