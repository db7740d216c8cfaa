/*
 * Shows announcement banners as list rows whose image height is a fixed fraction of the display
 * width, loading each image asynchronously through Universal Image Loader. getView sets the
 * divider and hands the row's views to updateItemView, which sizes them, tags the image view with
 * its entry and starts the load. The label acts as a placeholder: it is made visible when loading
 * starts and hidden again only when a bitmap arrives for the entry the row still shows.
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
import cn.cyvoria.mobilerover.activity.ProclamationActivity.AfficheItemsHeader;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ProclamationAdapter extends BaseListAdapter<AfficheItemsHeader> {
    /**
     * Banner height divided by display width. A 1080-pixel display gives banners (int)(1080 *
     * 0.375) = 405 pixels high.
     */
    private static final float ACTIVITY_AD_SCALE = 0.375f;

    private static final String TAG = "CompanyAdapter";
    /**
     * Width in pixels from which the banner height and the label width are derived, supplied at
     * construction.
     */
    private int mDisplayWidth;

    public ProclamationAdapter(Context context, List<AfficheItemsHeader> list, int displayWidth){
        super (context, list);
        mDisplayWidth = displayWidth;
    }

    @Override
    public int getItemLayoutRes() {
        return R.layout.gain_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent,
            ViewHolder holder) {
        final ImageView gainadicon = holder.obtainView(convertView, R.id.iv_gain_img);
        final TextView gainadlabel = holder.obtainView(convertView, R.id.tv_gain_label);
        TextView gainline = holder.obtainView(convertView, R.id.tv_gain_divider_line);
        // Only the last row drops its divider; with four entries that is position 3. The else
        // branch restores the divider on recycled rows.
        if (position == getList().size() - 1) {
            gainline.setVisibility(View.GONE);
        }
        else {
            gainline.setVisibility(View.VISIBLE);
        }
        // The label stays hidden until the loader reports that loading has started.
        gainadlabel.setVisibility(View.INVISIBLE);
        final AfficheItemsHeader header = getList().get(position);
        updateItemView(gainadicon, gainadlabel, header, ACTIVITY_AD_SCALE);
        return convertView;
    }

    /**
     * adScale multiplies mDisplayWidth to give the image height, and the label is stretched to the
     * full display width.
     */
    public void updateItemView(final ImageView proclamation_img, final TextView proclamation_label,
            final AfficheItemsHeader header, float adScale){

        proclamation_img.getLayoutParams().height = (int)(mDisplayWidth * adScale);
        proclamation_label.getLayoutParams().width = mDisplayWidth;

        // The target size is read back from the layout params just set, so the bitmap is requested
        // at the banner height computed above.
        ImageSize targetImageSize = new ImageSize(
                proclamation_img.getLayoutParams().width,
                proclamation_img.getLayoutParams().height);
        // The row's view now shows this entry; a load still running for its earlier entry must not
        // draw into it.
        proclamation_img.setTag(header);
        ImageLoader.getInstance().loadImage(header.url, targetImageSize,
                AppContext.getInstance().getImgLoaderOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                proclamation_img.setImageBitmap(null);
                proclamation_label.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure only a log line is written. The label shown by onLoadingStarted stays
                // visible and the image stays cleared.
                LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());

            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Hides the placeholder and shows the bitmap, if the row still shows this entry.
                if (proclamation_img.getTag() != header) {
                    return;
                }
                proclamation_label.setVisibility(View.INVISIBLE);
                proclamation_img.setImageBitmap(loadedImage);
            }
        });
    }
}
