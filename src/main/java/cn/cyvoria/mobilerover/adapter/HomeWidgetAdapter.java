/*
 * Adapts ItemsHeader entries to icon-and-label widget cells, taking the image and the text from
 * resource ids on each entry. The row id reported to the list is the entry's id field, not its
 * position.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity.ItemsHeader;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.List;

public class HomeWidgetAdapter extends BaseListAdapter<ItemsHeader> {

    private static final String TAG = "HomeWidgetAdapter";

    public HomeWidgetAdapter(Context context, List list){
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.homewidget_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        ImageView homeBtn_img = holder.obtainView(convertView, R.id.iv_homewidget_img);
        TextView homeBtn_label = holder.obtainView(convertView, R.id.tv_homewidget_label);
        ItemsHeader header = list.get(position);
        // Logs the entry id and both resource ids on every bind, which runs each time a cell is
        // shown or redrawn.
        LogUtils.d(TAG, "id:"+header.id + "titleres: "+header.titleRes + "iconres:"+header.iconRes);
        homeBtn_img.setImageResource(header.iconRes);
        homeBtn_label.setText(header.titleRes);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        ItemsHeader item = list.get(position);
        // Because the id comes from the entry, click callbacks can tell widgets apart however the
        // list is ordered.
        return item.id;
    }

}
