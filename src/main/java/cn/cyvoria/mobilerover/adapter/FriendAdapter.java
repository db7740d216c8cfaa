/*
 * Lists friends wrapped in FriendItemsHeader, grouped by the upper-cased first pinyin letter of
 * each nickname. alphaIndexer computes that letter, stores it on each header and records where
 * each run of letters starts. It runs from the constructor and from notifyDataSetChanged before
 * the base notify, so getView reads fresh letters. In choose mode the portrait slot shows a check
 * box icon. Otherwise it shows a placeholder and then the portrait, loaded asynchronously.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Friend;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.PinYinUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FriendAdapter extends BaseListAdapter<FriendAdapter.FriendItemsHeader> {


	private static final String TAG = "FriendAdapter";

	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * When true, rows show check state instead of portraits. setChooseFriend only stores the flag
	 * and does not refresh rows itself.
	 */
	private boolean bChooseFriend;

	/**
	 * The logged-in user is read once, when the adapter is created. It decides whether admin
	 * friends get the officer caption.
	 */
	private User mUser = AppContext.getInstance().getLoginUser();

	/**
	 * 根据中文进行排序
	 */
	public static Comparator mComparator = new Comparator<FriendItemsHeader>() {
		@Override
		public int compare(FriendItemsHeader lhs, FriendItemsHeader rhs) {
			int comparison = 0;
			// 是否是数字 是数字为true 不是为false
			boolean lhsIsDigit = lhs.friend.getNickName().substring(0, 1).matches("[0-9]");
			boolean rhsIsDigit = rhs.friend.getNickName().substring(0, 1).matches("[0-9]");
			// 指定按英文拼音排序
			Comparator cmp = Collator.getInstance(Locale.ENGLISH);

			// Nicknames that start with a digit sort after all others. Two names of the same kind
			// are compared by their pinyin with an English Collator. For example, "9x" comes after
			// "zz", and "ab" comes before "ba".
			if (lhsIsDigit == true && rhsIsDigit == true) {
				comparison = cmp.compare(PinYinUtils.getPingYin(lhs.friend.getNickName()), PinYinUtils.getPingYin(rhs.friend.getNickName()));
			} else if (lhsIsDigit == true && rhsIsDigit == false) {
				comparison = 1;
			} else if (lhsIsDigit == false && rhsIsDigit == false) {
				comparison = cmp.compare(PinYinUtils.getPingYin(lhs.friend.getNickName()), PinYinUtils.getPingYin(rhs.friend.getNickName()));
			} else if (lhsIsDigit == false && rhsIsDigit == true) {
				comparison = -1;
			}
			return comparison;
		}
	};

	public FriendAdapter(Context context, List list) {
		super(context, list);
		alphaIndexer(list);
	}

	@Override
	public int getItemLayoutRes() {
		return R.layout.item_friend_listview;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

		// 查找控件

		FriendItemsHeader header = getList().get(position);

		ImageView ivPortrait = holder.obtainView(convertView, R.id.iv_list_item_img);
		TextView tvTitle = holder.obtainView(convertView, R.id.tv_list_item_title);
		TextView tvSummary = holder.obtainView(convertView, R.id.tv_list_item_summary);
		TextView tvDivider = holder.obtainView(convertView, R.id.iv_list_item_divider_line);
		TextView tvLetter = holder.obtainView(convertView, R.id.tv_letter);

		// 绑定数据
		ivPortrait.setVisibility(View.VISIBLE);
		tvSummary.setVisibility(View.VISIBLE);

		tvTitle.setText(header.friend.getNickName());
		tvSummary.setText(header.friend.getPhoneNum());

		if (bChooseFriend) {
			// The portrait view doubles as the check box icon, so the check state is redrawn from
			// the header on each bind.
			ivPortrait.setImageResource(header.isChecked() ? R.mipmap.ic_checkbox_pressed : R.mipmap.ic_checkbox_normal);
		} else {
			ivPortrait.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.activity_friend_portrait_img_size);
			ivPortrait.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.activity_friend_portrait_img_size);
			// System friends get the launcher icon as a placeholder and others get the add-contact
			// icon until the portrait arrives.
			ivPortrait.setImageResource((header.isSystemFriend())?R.mipmap.ic_launcher:R.mipmap.ic_add_contact);
			// The tag records which header this view is bound to at load time.
			ivPortrait.setTag(header);
			ImageLoader.getInstance().loadImage(header.friend.getPortrait(), AppContext.getInstance().getImgLoaderOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A null bitmap keeps the placeholder, and a row reused for another friend
					// meanwhile keeps that friend's.
					if (loadedImage != null && ivPortrait.getTag() == header) {
						ivPortrait.setImageBitmap(loadedImage);
					}
				}
			});
		}

		// For a company user, friends flagged as admin show the officer caption in place of their
		// phone number.
		if(1==mUser.getIsCompanyUser()&&1==getList().get(position).friend.getIsadmin()){
			tvSummary.setText(mContext.getString(R.string.text_friend_company_officer));
		}

		// Row 0 never shows a letter header, even though it starts a section; the other rows that
		// start a run do.
		if (alphaIndexer.size() > 0 && position != 0 && position == alphaIndexer.get(header.getSortLetter())) {
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(header.getSortLetter());
			tvDivider.setVisibility(View.GONE);
		} else {
			tvLetter.setVisibility(View.GONE);
			tvDivider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


	@Override
	public void notifyDataSetChanged() {
		alphaIndexer(getList());
		super.notifyDataSetChanged();
	}


	private void alphaIndexer(List<FriendAdapter.FriendItemsHeader> list) {
		alphaIndexer.clear();
		for (int i = 0; i < list.size(); i++) {
			// Any pinyin that begins with a digit is stored as "#", so all digit names share one
			// section.
			String currentStr = PinYinUtils.getPingYin(list.get(i).friend.getNickName()).substring(0, 1).toUpperCase();
			if (currentStr.matches("[0-9]")) {
				currentStr = "#";
			}
			list.get(i).setSortLetter(currentStr);
			// Compares with the letter just stored on the previous header, so only the start of
			// each run is recorded. The space sentinel makes item 0 a start.
			String previewStr = (i - 1) >= 0 ? list.get(i - 1).getSortLetter() : " ";
			if (!previewStr.equals(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}
	}

	public void setChooseFriend(boolean bChooseFriend) {
		this.bChooseFriend = bChooseFriend;
	}


	/**
	 * Wraps a Friend with the per-row state the list needs: the sort letter set by alphaIndexer, a
	 * check state, a system-friend flag and a portrait path.
	 */
	public static class FriendItemsHeader{

		private boolean bSystemFriend;

		private String portraitPath;

		private String sortLetter;

		public Friend friend;

		private boolean bChecked;

		public FriendItemsHeader(Friend friend){
			this.friend = friend;
			bChecked = false;
		}
		public boolean isSystemFriend() {
			return bSystemFriend;
		}

		public void setSystemFriend(boolean bSystemFriend) {
			this.bSystemFriend = bSystemFriend;
		}
		public boolean isChecked() {
			return bChecked;
		}

		public String getSortLetter() {
			return sortLetter;
		}

		public void setSortLetter(String sortLetter) {
			this.sortLetter = sortLetter;
		}

		public void setChecked(boolean bChecked) {
			this.bChecked = bChecked;
		}

		/**
		 * The no-argument form flips the check state, so false becomes true and true becomes
		 * false.
		 */
		public void setChecked() {
			this.bChecked = !this.bChecked;
		}

		public String getPortraitPath() {
			return portraitPath;
		}

		public void setPortraitPath(String iconPath) {
			this.portraitPath = iconPath;
		}
	}


}
