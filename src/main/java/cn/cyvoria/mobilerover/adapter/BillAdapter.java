/*
 * Renders MyBillActivity.BillItemsHeader trade records as bill rows. Each row shows a signed,
 * coloured coin amount, the trade description and a month/day date. The details arrow is always
 * hidden, and only the first row hides its divider.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvoria.libui.CalendarWidget.DateUtil;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.MyBillActivity;

import java.util.List;

public class BillAdapter extends BaseListAdapter<MyBillActivity.BillItemsHeader> {

	public BillAdapter(Context context, List list) {
		super(context, list);
	}

	@Override
	public int getItemLayoutRes() {
		return R.layout.item_bill_listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		MyBillActivity.BillItemsHeader billItems = getList().get(position);
		TextView tvTitle = holder.obtainView(convertView, R.id.tv_list_item_title);
		TextView tvIcon = holder.obtainView(convertView, R.id.tv_list_item_icon);
		ColorStateList colors;
		// Zero and positive amounts get an explicit "+" and the red colour, so 5 shows "+5".
		// Negative values already carry their own minus sign, so -5 shows "-5" in the
		// bill_list_coin colour.
		if (billItems.trade.getCoin() >= 0) {
			tvIcon.setText("+" + billItems.trade.getCoin());
			colors = mContext.getResources().getColorStateList(R.color.main_color_red);
		} else {
			tvIcon.setText("" + billItems.trade.getCoin());
			colors = mContext.getResources().getColorStateList(R.color.bill_list_coin);
		}
		tvIcon.setTextColor(colors);
		tvTitle.setText(billItems.trade.getDescription());

		TextView tvSummary = holder.obtainView(convertView, R.id.tv_list_item_summary);
		tvSummary.setVisibility(View.VISIBLE);
		// The timestamp is scaled by 1000 before DateUtil splits it. The long literal makes the
		// product a long, so a large value cannot overflow int while it is scaled.
		tvSummary.setText(DateUtil.getMonthFromTimeInMillis(billItems.trade.getTimestamp() * 1000L)+"/"+DateUtil.getDayFromTimeInMillis(billItems.trade.getTimestamp() * 1000L));

		holder.obtainView(convertView, R.id.iv_list_item_details).setVisibility(View.INVISIBLE);

		if (position == 0) {
			holder.obtainView(convertView,R.id.iv_list_item_divider_line).setVisibility(View.INVISIBLE);
		}else{
			holder.obtainView(convertView,R.id.iv_list_item_divider_line).setVisibility(View.VISIBLE);
		}
		return convertView;
	}


}
