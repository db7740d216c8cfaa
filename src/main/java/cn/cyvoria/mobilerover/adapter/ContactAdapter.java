/*
 * Lists ContactsActivity.ContactItemsHeader rows with a check box, name and phone. A section
 * letter appears on the first row of each run of equal sort letters. Only the constructor and
 * updateAdapter rebuild the letter-to-position map. List changes must therefore go through
 * updateAdapter for the letter headers to stay in step.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.ContactsActivity;

import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends BaseListAdapter<ContactsActivity.ContactItemsHeader> {

	/**
	 * Maps each sort letter to the position where its run starts. getView compares each row's
	 * position against this map to decide whether to show the letter.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	public ContactAdapter(Context context, List<ContactsActivity.ContactItemsHeader> list) {
		super(context, list);
		alphaIndexer(list);
	}

	@Override
	public int getItemLayoutRes() {
		return R.layout.item_contact_listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		// 查找控件
		CheckBox cbListCheck = holder.obtainView(convertView, R.id.cb_item_check);
		TextView tvListTitle = holder.obtainView(convertView, R.id.tv_list_item_title);
		TextView tvListSummary = holder.obtainView(convertView, R.id.tv_list_item_summary);
		TextView tvDividerLine = holder.obtainView(convertView, R.id.iv_list_item_divider_line);
		TextView tvLetter = holder.obtainView(convertView, R.id.tv_letter);
		// 绑定数据
		ContactsActivity.ContactItemsHeader header = list.get(position);
		cbListCheck.setChecked(header.isChecked);
		tvListTitle.setText(header.contactInfo.getName());
		tvListSummary.setText(header.contactInfo.getPhone());

		// A row that starts a section shows its letter in place of the divider line.
		if (position == alphaIndexer.get(header.contactInfo.getSortLetter())) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(header.contactInfo.getSortLetter());
			tvDividerLine.setVisibility(View.GONE);
		} else {
			tvLetter.setVisibility(View.GONE);
			tvDividerLine.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public void updateAdapter(List<ContactsActivity.ContactItemsHeader> list) {
		this.list = list;

		alphaIndexer(list);

		notifyDataSetChanged();
	}

	private void alphaIndexer(List<ContactsActivity.ContactItemsHeader> list) {
		alphaIndexer.clear();
		for (int i = 0; i < list.size(); i++) {
			String currentStr = list.get(i).contactInfo.getSortLetter();
			// The first item is compared with a single space, so it starts a section unless its
			// own letter is a space. For example, letters A, A, B record A→0 and B→2.
			String previewStr = (i - 1) >= 0 ? list.get(i - 1).contactInfo.getSortLetter() : " ";
			if (!previewStr.equals(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
	}

}
