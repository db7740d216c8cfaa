/*
 * Binds income entries held in MainActivity.IncomeItemsHeader wrappers to bill-style list rows.
 * BaseListAdapter supplies the list, the context and the ViewHolder. getView fills one row per
 * position with the amount, the description and a month/day summary taken from the entry's
 * timestamp.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.libui.CalendarWidget.DateUtil;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.MainActivity;

import java.util.List;

public class GroupAdapter extends BaseListAdapter<MainActivity.IncomeItemsHeader> {

    public GroupAdapter(Context context, List<MainActivity.IncomeItemsHeader> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_bill_listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        TextView tvTitle = holder.obtainView(convertView,
                R.id.tv_list_item_title);
        TextView tvIcon = holder.obtainView(convertView,
                R.id.tv_list_item_icon);
        // The amount is drawn in the red colour list with a plus sign in front, so a coin value of
        // 5 shows as "+5".
        tvIcon.setTextColor(mContext.getResources().getColorStateList(
                R.color.main_color_red));
        tvIcon.setText("+"+ list.get(position).income.getCoin());
        tvTitle.setText(list.get(position).income.getDescription());
        TextView tvSummary = holder.obtainView(convertView,
                R.id.tv_list_item_summary);
        tvSummary.setVisibility(View.VISIBLE);
        // The timestamp is multiplied by 1000L to give milliseconds in long arithmetic. DateUtil
        // then takes the month and day from it, and the two are joined with a slash.
        tvSummary.setText((DateUtil.getMonthFromTimeInMillis(list.get(position).income.getTimestamp()*1000L)
                + "/" + DateUtil.getDayFromTimeInMillis(list.get(position).income.getTimestamp()*1000L)));
        ImageView ivDetailes = holder.obtainView(convertView,
                R.id.iv_list_item_details);
        // INVISIBLE hides the details arrow but keeps its space in the row layout.
        ivDetailes.setVisibility(View.INVISIBLE);

        return convertView;
    }

}
