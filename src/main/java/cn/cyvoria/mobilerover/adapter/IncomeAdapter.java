/*
 * Binds IncomeActivity.IncomeItemsHeader entries to bill rows. Each row gets a red "+amount" tag,
 * the description, a month/day summary and a divider line that is hidden on the first row only.
 * Every view in the row is reset on each bind, since a recycled row may have shown another
 * position.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.libui.CalendarWidget.DateUtil;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.IncomeActivity.IncomeItemsHeader;

import java.util.List;

public class IncomeAdapter extends BaseListAdapter<IncomeItemsHeader> {

    public IncomeAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_bill_listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        IncomeItemsHeader header = list.get(position);
        TextView tvTitle = holder.obtainView(convertView,
                R.id.tv_list_item_title);
        TextView tvIcon = holder.obtainView(convertView,
                R.id.tv_list_item_icon);
        tvIcon.setTextColor(mContext.getResources().getColorStateList(
                R.color.main_color_red));
        tvIcon.setText("+"+ header.income.getCoin());
        tvTitle.setText(header.income.getDescription());
        TextView tvSummary = holder.obtainView(convertView,
                R.id.tv_list_item_summary);
        tvSummary.setVisibility(View.VISIBLE);
        // getTimestamp() is treated as seconds. Multiplying by 1000L gives milliseconds in long
        // arithmetic, so a value of 86400 becomes 86,400,000 before DateUtil takes the month and
        // day from it.
        tvSummary.setText(DateUtil.getMonthFromTimeInMillis(header.income.getTimestamp()*1000L)
                + "/" + DateUtil.getDayFromTimeInMillis(header.income.getTimestamp()*1000L));
        ImageView ivDetailes = holder.obtainView(convertView,
                R.id.iv_list_item_details);
        ivDetailes.setVisibility(View.INVISIBLE);
        // Divider visibility is set in both branches because a recycled row carries over the state
        // its previous position left.
        if (position == 0) {
            holder.obtainView(convertView, R.id.iv_list_item_divider_line)
                    .setVisibility(View.INVISIBLE);
        } else {
            holder.obtainView(convertView, R.id.iv_list_item_divider_line)
                    .setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
