/*
 * Adapts ItemsHeader entries to settings rows, drawing entries whose id equals
 * R.id.sub_settings_divider as plain section dividers and every other entry as an icon-and-title
 * row. The two layouts are declared as separate view types, so the list hands getView only
 * recycled views of the matching layout. Positions 0, 2 and 5 hide their row divider line, which
 * ties the adapter to the order of entries in the supplied list.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.BaseActivity.ItemsHeader;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private static final String TAG = "SettingsAdapter";
    private Context context = null;
    private List<ItemsHeader> mSettingItems;

    public SettingsAdapter(Context c, List<ItemsHeader> list) {
        context = c;
        mSettingItems = list;
    }

    @Override
    public int getCount() {
        return mSettingItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mSettingItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mSettingItems.get(position).id;
    }

    @Override
    public int getViewTypeCount() {
        // One type is for divider rows and one for settings rows. The count must cover every value
        // getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks divider entries and type 0 all others. Without this split a recycled
        // divider view could be passed in for a settings row, and findViewById would find no icon
        // in it.
        return getItemId(position) == R.id.sub_settings_divider ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only when no recycled view of the row's type is passed in; every
        // row other than a divider is filled each time.
        if (convertView == null) {
            // Items with this id are drawn as section dividers
            if (getItemId(position) == R.id.sub_settings_divider) {
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params without adding it to the parent.
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_divider_listview, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.settings_item, parent, false);
            }
        }
        if (getItemId(position) != R.id.sub_settings_divider) {
            ImageView icon = (ImageView) convertView
                    .findViewById(R.id.icon);
            TextView title = (TextView) convertView
                    .findViewById(R.id.title);
            ItemsHeader header = (ItemsHeader) getItem(position);
            LogUtils.d(TAG,
                    "id:" + header.id + "titleres: " + header.titleRes + "iconres:" + header.iconRes);
            icon.setImageResource(header.iconRes);
            title.setText(header.titleRes);
            convertView.findViewById(R.id.iv_setting_item_divider_line).setVisibility(
                    position == 0||position==2||position==5 ? View.INVISIBLE : View.VISIBLE);
        }

        return convertView;
    }

}
