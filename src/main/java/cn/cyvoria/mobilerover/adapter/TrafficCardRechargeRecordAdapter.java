/*
 * Shows a traffic card recharge history as one flat list, in which
 * TrafficCardRechargeRecordItemSon entries act as group tag headers between ordinary record rows.
 * isEnabled, areAllItemsEnabled and a touch listener on each header view work together so that
 * header rows cannot be clicked. Record rows get a full-width left panel and a right panel of
 * fixed width. setData swaps in a whole new list and refreshes the view.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeRecordItem;
import cn.cyvoria.mobilerover.bean.TrafficCardRechargeRecordItemSon;

import java.util.List;

/**
 * 卡服务(流量卡)-充值记录ListAdapter
 * 
 */
public class TrafficCardRechargeRecordAdapter extends BaseAdapter{
	
	private List<TrafficCardRechargeRecordItem> data = null;// 数据
	private LayoutInflater inflater;
	/**
	 * Width in pixels of the right-hand panel in each record row; the constructor always
	 * overwrites this 300 default.
	 */
	private int mRightWidth = 300;
	
	/**
	 * ListAdapter.
	 * 
	 * @param context
	 * @param data
	 * @param rightWidth 删除模块宽度
	 */
	public TrafficCardRechargeRecordAdapter(Context context,List<TrafficCardRechargeRecordItem> data,int rightWidth){
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.mRightWidth = rightWidth;
	}
	
    @Override
    public boolean isEnabled(int position) {
    	// 分类标签项点击屏蔽
        if(data != null && data.get(position) instanceof TrafficCardRechargeRecordItemSon){
        	return false;    	
        }else{
        	return super.isEnabled(position);
        }        
    }
    
    @Override     
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, which is what lets the
        // header rows be disabled.
        return false;    
    }
    
    public void setData(List<TrafficCardRechargeRecordItem> data){
    	this.data = data;
    	notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data exists and
		// filled later through setData.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(data.get(position) instanceof TrafficCardRechargeRecordItemSon){
			
			// A new view is inflated on every call and convertView is never reused, so a position
			// can switch between the header layout and the record layout without any view-type
			// bookkeeping.
			convertView = inflater.inflate(R.layout.tag_tc_recharge_record_listview, null);
			TrafficCardRechargeRecordItemSon itemSon = (TrafficCardRechargeRecordItemSon)data.get(position);
			TextView tag = (TextView) convertView.findViewById(R.id.tv_tc_recharge_record_item_tag);
			tag.setText(itemSon.getTag());
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				 @Override
		         public boolean onTouch(View v, MotionEvent event) {
		             // 分类标签项屏蔽ListView的Item点击事件
		             return true;
		         }
			});
		}else{
			convertView = inflater.inflate(R.layout.item_tc_recharge_record_listview, null);					
			View itemLeft = convertView.findViewById(R.id.item_left);
			View itemRight = convertView.findViewById(R.id.item_right);
			View splitLineView = convertView.findViewById(R.id.view_tc_recharge_record_item_split_line);
			TextView title = (TextView) convertView.findViewById(R.id.tv_tc_recharge_record_item_title);
			TextView money = (TextView) convertView.findViewById(R.id.tv_tc_recharge_record_item_money);
			TextView time = (TextView) convertView.findViewById(R.id.tv_tc_recharge_record_item_create_time);
			TextView status = (TextView) convertView.findViewById(R.id.tv_tc_recharge_record_item_status);
			TextView delete = (TextView) convertView.findViewById(R.id.tv_tc_recharge_record_item_delete);
			// The left panel takes the full MATCH_PARENT width, while the right panel is fixed at
			// mRightWidth pixels.
			LinearLayout.LayoutParams lpLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			itemLeft.setLayoutParams(lpLeft);
			LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			itemRight.setLayoutParams(lpRight);
			TrafficCardRechargeRecordItem tcrr = data.get(position);
			// title
			title.setText(tcrr.getTitle());
			// money
			money.setText(tcrr.getMoney());
			// time
			time.setText(tcrr.getWeek() + " " + tcrr.getCreate_time());
			// status
			status.setText(tcrr.getStatus());
			// The divider under a record is hidden when the record is the last entry or the next
			// entry is a header; for the list [tag, A, B, tag, C] it shows only under A.
			if(position == data.size() - 1 || (position < data.size() - 1 && data.get(position + 1) instanceof TrafficCardRechargeRecordItemSon)){
				splitLineView.setVisibility(View.GONE);
			}else{
				splitLineView.setVisibility(View.VISIBLE);
			}
			// delete
			delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
		}
								
		return convertView;
	}

}
