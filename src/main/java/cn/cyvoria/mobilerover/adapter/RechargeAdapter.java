/*
 * Binds Recharge options to list rows with a title, a description and an amount whose currency
 * unit is coloured separately. One position at a time can be marked through setPosition. Only that
 * row shows its rl_layout section, and all other rows hide it.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Recharge;

import java.util.List;

public class RechargeAdapter extends BaseListAdapter<Recharge> {
    
    /**
     * -1 matches no position, so until setPosition is called every row's rl_layout is GONE.
     */
    private int  mPosition= -1;

    public RechargeAdapter(Context context, List<Recharge> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_recharge_listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        RelativeLayout rl = holder.obtainView(convertView, R.id.rl_layout);
        TextView title = holder.obtainView(convertView, R.id.tv_title);
        TextView money = holder.obtainView(convertView, R.id.tv_money);
        TextView description = holder.obtainView(convertView, R.id.tv_description);
        Recharge recharge = list.get(position);
        title.setText(recharge.getTitle());
        description.setText(recharge.getDescription());
        
        // Show the currency unit in the summary colour
        String unit = mContext.getString(R.string.text_unit_yuan);
        String mMoney = recharge.getMoney() + unit;
        // indexOf finds the first occurrence of the unit. With money 50 and a two-character unit
        // the text is four characters long, and the span covers indices 2 to 4.
        int start =  mMoney.indexOf(unit);
        SpannableStringBuilder builder = new SpannableStringBuilder(mMoney);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().
                getColor(R.color.text_summary_color));
        
        builder.setSpan(span, start, mMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        money.setText(builder);
        if (mPosition == position){
            rl.setVisibility(View.VISIBLE);
        }else {
            rl.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * Stores the selected position only. Rows pick it up the next time their getView runs.
     */
    public void setPosition(int position){
        mPosition=  position;
    }

}
