/*
 * Shows MainActivity.AdItemsHeader ads as full-width banners sized from the display width passed
 * in. For ads whose id is -1, updateItemView paints a local drawable. Otherwise it starts an
 * asynchronous load of the ad's icon URL and shows the label while loading. It drops results that
 * arrive after the view was rebound. getItemId exposes the ad id.
 */
package cn.cyvoria.mobilerover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.activity.MainActivity;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GainAdapter extends BaseListAdapter<MainActivity.AdItemsHeader> {

	/**
	 * This is the banner's height-to-width ratio, so a 1080-pixel display width gives a 405-pixel
	 * banner.
	 */
	private static final float GAIN_AD_SCALE = 0.375f;
	private static final String TAG = "GainAdapter";
	private int mDisplayWidth = 0;


	public GainAdapter(Context context, List list,int displayWidth) {
		super(context, list);
		this.mDisplayWidth = displayWidth;
	}

	@Override
	public int getItemLayoutRes() {
		return R.layout.gain_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		ImageView gainadicon = holder.obtainView(convertView, R.id.iv_gain_img);
		TextView gainadlabel = holder.obtainView(convertView, R.id.tv_gain_label);
		TextView gainline = holder.obtainView(convertView, R.id.tv_gain_divider_line);
		// Only the last row hides its divider line.
		if(position == list.size()-1){
			gainline.setVisibility(View.GONE);
		}else{
			gainline.setVisibility(View.VISIBLE);
		}

		gainadlabel.setVisibility(View.INVISIBLE);

		MainActivity.AdItemsHeader header = list.get(position);
		updateItemView(gainadicon, gainadlabel, header, GAIN_AD_SCALE);
		return convertView;
	}



	/**
	 * The label is shown from the start of a load until a matching image completes, and it stays
	 * visible if the load fails.
	 */
	public void updateItemView(final ImageView homepager_img, final TextView homepager_label, MainActivity.AdItemsHeader header, float scale){
		homepager_label.setVisibility(View.INVISIBLE);
		// The image the view now waits for; a load for an earlier row that ends later is dropped.
		homepager_img.setTag(R.id.iv_gain_img, header.getAdId() == -1L ? null : header.iconUrl);
		
		// An ad id of -1 marks a local ad backed by a drawable resource
		if (header.getAdId() == -1L) {
			homepager_img.getLayoutParams().height = (int) ( mDisplayWidth *  scale);
			homepager_img.getLayoutParams().width = mDisplayWidth;
			// The bitmap is cleared so that a remote image left by an earlier bind does not draw
			// over the background drawable.
			homepager_img.setImageBitmap(null);
			homepager_img.setBackgroundResource(header.iconRes);
		} else {
			homepager_img.getLayoutParams().height = (int) ( mDisplayWidth *  scale);
			homepager_img.getLayoutParams().width = mDisplayWidth;
			// The loader is asked to decode at the banner's own size, for example 1080 by 405.
			ImageSize targetImageSize = new ImageSize(homepager_img.getLayoutParams().width ,homepager_img.getLayoutParams().height );
			ImageLoader.getInstance().loadImage(header.iconUrl, targetImageSize, AppContext.getInstance().getImgLoaderOptions(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					homepager_img.setImageBitmap(null);
					homepager_label.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Compares against the URL tagged for the current bind. A local ad stores
					// null, so any load still running for that view is ignored.
					if (!TextUtils.equals(imageUri, (String) homepager_img.getTag(R.id.iv_gain_img))) {
						return;
					}
					homepager_label.setVisibility(View.INVISIBLE);
					homepager_img.setImageBitmap(loadedImage);
				}
			});
		}
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getAdId();
	}

}
