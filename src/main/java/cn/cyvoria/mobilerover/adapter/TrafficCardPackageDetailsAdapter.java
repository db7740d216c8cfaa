/*
 * Fills one row of the traffic card package usage list from a TrafficCardQueryItem, using the view
 * lookup that BaseListAdapter passes in through the holder. Each text view gets either the item's
 * value or a placeholder string resource, so a null item or an empty field never leaves a view
 * without text.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.TrafficCardQueryItem;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.List;

/**
 * 卡服务(流量卡)-流量包使用明细,ListAdapter
 * 
 */
public class TrafficCardPackageDetailsAdapter extends BaseListAdapter<TrafficCardQueryItem>{

	public TrafficCardPackageDetailsAdapter(Context context, List<TrafficCardQueryItem> list) {
		super(context, list);
	}

	@Override
	public int getItemLayoutRes() {
		// Row layout resource for this list; it has to define each of the seven view ids that
		// getView looks up.
		return R.layout.item_tc_package_details_listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ViewHolder holder) {
		
		TextView tvActivateDate = holder.obtainView(convertView, R.id.tv_item_tc_package_details_activate_date);
		TextView tvTitle = holder.obtainView(convertView, R.id.tv_item_tc_package_details_title);
		TextView tvValidStart = holder.obtainView(convertView, R.id.tv_item_tc_package_details_valid_start);
		TextView tvValidEnd = holder.obtainView(convertView, R.id.tv_item_tc_package_details_valid_end);
		TextView tvSurplusDate = holder.obtainView(convertView, R.id.tv_item_tc_package_details_surplus_date);
		TextView tvDataUsed = holder.obtainView(convertView, R.id.tv_item_tc_package_details_data_used);
		TextView tvDataRest = holder.obtainView(convertView, R.id.tv_item_tc_package_details_data_rest);
		
		// Every field below checks the item for null first, so a null entry in the list falls
		// through to the placeholder text on each view instead of throwing.
		TrafficCardQueryItem item = list.get(position);
		// The title is the fixed title string followed by the plan name, or followed by "--" when
		// the plan is null or empty.
		if(null != item && !StringUtils.isEmpty(item.getData_plan())){
			tvTitle.setText(mContext.getString(R.string.text_traffic_card_package_details_title) + item.getData_plan());
		}else{
			tvTitle.setText(mContext.getString(R.string.text_traffic_card_package_details_title) + "--");
		}
		if(null != item && !StringUtils.isEmpty(item.getValid_start())){
			// The start value must be a decimal number, since Long.parseLong throws
			// NumberFormatException otherwise; the same formatted value fills both the valid-start
			// view and the activation-date view.
			tvValidStart.setText(StringUtils.getFormatTime(Long.parseLong(item.getValid_start())));
			tvActivateDate.setText(StringUtils.getFormatTime(Long.parseLong(item.getValid_start())));
		}else{
			tvValidStart.setText(mContext.getString(R.string.text_traffic_card_package_details_date_default));
			tvActivateDate.setText(mContext.getString(R.string.text_traffic_card_package_details_date_default));
		}
		if(null != item && !StringUtils.isEmpty(item.getValid_end())){
			tvValidEnd.setText(StringUtils.getFormatTime(Long.parseLong(item.getValid_end())));
		}else{
			tvValidEnd.setText(mContext.getString(R.string.text_traffic_card_package_details_date_default));
		}
		if(null != item && !StringUtils.isEmpty(item.getSurplus_date())){
			// The remaining-days text is shown exactly as received, with no parsing and no unit
			// added.
			tvSurplusDate.setText(item.getSurplus_date());
		}else{
			tvSurplusDate.setText(mContext.getString(R.string.text_traffic_card_package_details_default));
		}
		if(null != item && !StringUtils.isEmpty(item.getData_used())){
			// The usage values get an "M" suffix without any parsing, so "120" shows as "120M";
			// used and rest fall back to the same default string as the remaining-days view.
			tvDataUsed.setText(item.getData_used() + "M");
		}else{
			tvDataUsed.setText(mContext.getString(R.string.text_traffic_card_package_details_default));
		}
		if(null != item && !StringUtils.isEmpty(item.getData_rest())){
			tvDataRest.setText(item.getData_rest() + "M");
		}else{
			tvDataRest.setText(mContext.getString(R.string.text_traffic_card_package_details_default));
		}
		
		return convertView;
	}

}
