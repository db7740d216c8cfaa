/*
 * Shows MainActivity.CompanyItemsHeader rows as a company name beside a round icon. The icon
 * starts as a bitmap drawn from one letter on a colour picked by company id. It is replaced
 * asynchronously by the company logo when one is set. The letter comes from setFirstNameList,
 * which notifyDataSetChanged runs after each data change. It compares names case-insensitively
 * with their neighbours in list order and stores one character of each name on its header.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.libui.views.RoundImageView;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CompanyAdapter extends BaseListAdapter<MainActivity.CompanyItemsHeader> {


	private static final String TAG = "CompanyAdapter";

	public CompanyAdapter(Context context, List<MainActivity.CompanyItemsHeader> list){
		super(context,list);
	}

	@Override
	public int getItemLayoutRes() {
		return R.layout.company_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		final ImageView iv_icon = holder.obtainView(convertView, R.id.iv_company_icon);
		final TextView tv_desc = holder.obtainView(convertView, R.id.tv_company_name);
		final ImageView iv_next = holder.obtainView(convertView, R.id.iv_next_image);
		final TextView tv_diver = holder.obtainView(convertView, R.id.iv_item_divider_line);



		MainActivity.CompanyItemsHeader header = getList().get(position);

		tv_desc.setText(header.company.getName());
		iv_next.setVisibility(View.GONE);

		// The width passed to the round bitmap is half the portrait dimension, and the letter size
		// is the title text dimension, both cast to whole pixels.
		int textViewWidth = (int) mContext.getResources().getDimension(R.dimen.activity_friend_portrait_img_size)/2;
		int firstNameTextSize = (int)mContext.getResources().getDimension(R.dimen.activity_text_title);
		// The modulo keeps the colour index inside the palette and gives a company the same colour
		// on every bind; for example, id 7 with 5 colours picks index 2.
		int index = header.company.getCompanyId()%(RoundImageView.getRandColorSize());
		Bitmap compnayBitmap = RoundImageView.getTextRoundBitmap(header.getFirstName(),firstNameTextSize , textViewWidth,index);
		iv_icon.setImageBitmap(compnayBitmap);

		// Only the last row hides its divider.
		if(position ==getList().size()-1){
			tv_diver.setVisibility(View.GONE);
		}else{
			tv_diver.setVisibility(View.VISIBLE);
		}

		// Rows with a null or empty logo keep the letter bitmap.
		if(header.company.getLogo() != null && !header.company.getLogo().equals("")){

			ImageLoader.getInstance().loadImage(header.company.getLogo(), AppContext.getInstance().getImgLoaderOptions(), new SimpleImageLoadingListener() {

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					LogUtils.d(TAG, "ImageLoader onLoadingComplete: " + imageUri);
					// Setting the bitmap redraws the row; a data change here would bind and load it again.
					iv_icon.setImageBitmap(loadedImage);
				}


			});
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		setFirstNameList();
	}

	// Picks for each company the first letter that differs from its neighbours' names
	public void setFirstNameList(){

		for(int j = 0;j<getList().size();j++){

			int index = 0;
			MainActivity.CompanyItemsHeader currentHeader = getList().get(j);

			// Take the list "Alpha", "Alps", "Beta". Alpha first differs from Alps at index 3 and
			// gets "h". Alps takes max(3, 0) from its two neighbours and gets "s". Beta differs
			// from Alps at 0 and gets "B". With a single company, no branch applies and index
			// stays 0.
			if(j == 0 && getList().size() > 1){
				MainActivity.CompanyItemsHeader laterHeader = getList().get(j+1);
				index = compareToLaterHeader(currentHeader.company.getName(),laterHeader.company.getName());
			}else if(j>0&&j<getList().size()-1){
				MainActivity.CompanyItemsHeader preHeader = getList().get(j-1);
				MainActivity.CompanyItemsHeader laterHeader = getList().get(j+1);
				int comToPre = compareToPreHeader(preHeader.company.getName(),currentHeader.company.getName());
				int comToLater = compareToLaterHeader(currentHeader.company.getName(),laterHeader.company.getName());
				index = Math.max(comToPre,comToLater);
			}else if(j > 0 && j == getList().size()-1){
				MainActivity.CompanyItemsHeader preHeader = getList().get(j-1);
				index = compareToPreHeader(preHeader.company.getName(),currentHeader.company.getName());
			}
			if(index>=currentHeader.company.getName().length()){
				index =  currentHeader.company.getName().length() - 1;
			}
			// The stored letter keeps the name's own case, even though the comparisons upper-case
			// both sides.
			String subName = currentHeader.company.getName().substring(index, index+1);
			currentHeader.setFirstName(subName);
		}
	}

	/**
	 * Returns the length of the case-insensitive common prefix, clamped to the last index of
	 * currentName. For example, "Ab" after "Abc" gives 2, which is clamped to 1, so its last
	 * character "b" is picked.
	 */
	public int compareToPreHeader(String preName,String currentName){
		int index = 0;
		int min = Math.min(currentName.length(),preName.length());
		for (index = 0; index < min; index++) {
			String preSubName = preName.substring(index, index+1).toUpperCase();
			String curSubName = currentName.substring(index, index+1).toUpperCase();
			if(!curSubName.equals(preSubName)){
				break;
			}
		}
		if(index>=currentName.length()){
			index  = currentName.length() -1 ;
		}
		return index;
	}

	/**
	 * Uses the same prefix count as compareToPreHeader with the arguments in the opposite order.
	 * Here the clamp uses currentName, which is the first argument.
	 */
	public int compareToLaterHeader(String currentName,String laterName){
		int index = 0;
		int min = Math.min(currentName.length(),laterName.length());
		for (index = 0; index < min; index++) {
			String curSubName = currentName.substring(index, index+1).toUpperCase();
			String laterSubName = laterName.substring(index, index+1).toUpperCase();
			if(!curSubName.equals(laterSubName)){
				break;
			}
		}
		if(index>=currentName.length()){
			index  = currentName.length() -1 ;
		}
		return index;

	}

}
