/*
 * Binds ItemsHeader entries to the same icon-and-label cell layout used for home widgets. Image
 * and text come from each entry's resource ids, and the entry's id is returned as the row id.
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

public class ThirdpartWidgetAdapter extends BaseListAdapter<ItemsHeader> {

    private static final String TAG = "ThirdpartWidgetAdapter";

    public ThirdpartWidgetAdapter(Context context, List<ItemsHeader> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.homewidget_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        // Logs the position and the entry's fields on every bind, so each cell shown produces log
        // lines.
        LogUtils.d(TAG, "getView position: " + position);
        ImageView homeBtn_img = holder.obtainView(convertView,
                R.id.iv_homewidget_img);
        TextView homeBtn_label = holder.obtainView(convertView,
                R.id.tv_homewidget_label);
        ItemsHeader header = list.get(position);
        LogUtils.d(TAG, "id:" + header.id + "titleres: " + header.titleRes + "iconres:" + header.iconRes);
        homeBtn_img.setImageResource(header.iconRes);
        homeBtn_label.setText(header.titleRes);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        ItemsHeader item = list.get(position);
        // The id comes from the entry, so click callbacks receive ItemsHeader.id wherever the
        // entry sits in the list.
        return item.id;
    }

}
