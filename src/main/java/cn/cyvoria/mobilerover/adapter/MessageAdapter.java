/*
 * Binds MsgItemsHeader entries to message rows showing a title, the content, a month/day date and
 * a read or unread mark. The bCanEdit flag, set through setCanEdit, switches every row into a
 * selection mode with a radio button whose checked state comes from the entry's bEditChecked
 * field. The flag is only read when getView runs, so changing it affects rows as they are next
 * bound.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.MessageActivity.MsgItemsHeader;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends BaseListAdapter<MsgItemsHeader> {

    /**
     * False until setCanEdit(true) is called. While it is false the selection buttons are GONE and
     * take no space.
     */
    private boolean bCanEdit;

    public MessageAdapter(Context context, List<MsgItemsHeader> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.item_messge_listview;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        RadioButton mRbMsgSelected = holder.obtainView(convertView, R.id.rb_msg_selected);
        mRbMsgSelected.setVisibility(bCanEdit ? View.VISIBLE : View.GONE);
        TextView tvMsgTitle = holder.obtainView(convertView, R.id.tv_message_title);
        TextView tvMsgContent = holder.obtainView(convertView, R.id.tv_message_content);
        TextView tvMsgDate = holder.obtainView(convertView, R.id.tv_message_date);
        ImageView ivMsgUnread = holder.obtainView(convertView, R.id.iv_msg_unread);
        ImageView ivMsgDetails = holder.obtainView(convertView, R.id.iv_message_details);

        MsgItemsHeader msgHeader = getList().get(position);

        mRbMsgSelected.setChecked(msgHeader.bEditChecked);
        // The "MM/dd" pattern gives a two-digit month and day using the default locale and time
        // zone. The message timestamp is taken as seconds and scaled to milliseconds before
        // formatting.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        tvMsgTitle.setText(msgHeader.msg.getTitle());
        tvMsgContent.setText(msgHeader.msg.getContent());
        tvMsgDate.setText(format.format(msgHeader.msg.getTimestamp()*1000L));
        // Read messages show the details arrow, unread ones the unread mark
        if (msgHeader.msg.getChecked() == 1) {
            ivMsgUnread.setVisibility(View.GONE);
            ivMsgDetails.setVisibility(View.VISIBLE);
        }
        else {
            ivMsgUnread.setVisibility(View.VISIBLE);
            ivMsgDetails.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setCanEdit(boolean bCanEdit) {
        this.bCanEdit = bCanEdit;
    }

}
