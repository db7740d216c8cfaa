/*
 * Shows a dialog-styled activity built from five extras that show() puts into the launching
 * intent: an optional remote background image and an optional action button. onCreate loads the
 * jump-item table from an XML resource into mJumpItems before initView runs, because the button
 * listener later indexes that table by jumpType. Tapping the image opens IntroduceActivity on
 * jumpUrl, and tapping the other background layout only closes the dialog. The button starts the
 * activity named by the chosen item, opens jumpUrl, or does neither, and then always returns
 * RESULT_OK.
 */
package cn.cyvoria.mobilerover.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.LogUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class DiscountDialog extends BaseActivity{
	
	private final static String TAG = "DiscountDialog";

	private int mBgResId;
	private String mBtnStr;
	private String url;
	private int jumpType;
	private String jumpUrl;
	
	/**
	 * Filled once in onCreate; entry i is the one used when jumpType is i, so the order of items
	 * in the XML resource decides which action each type triggers.
	 */
	private ArrayList<ItemsHeader> mJumpItems = new ArrayList<BaseActivity.ItemsHeader>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		bindDataFromRes(this, R.xml.jumptype_items, mJumpItems); 
		setContentView(R.layout.dialog_activity);
		initView();	
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView() {
		Intent intent = getIntent();
		// Every key read here is one that show() writes; jumpType is unboxed from an Integer, so
		// any other launcher must also supply it.
		mBgResId = intent.getExtras().getInt("bgresid");
		mBtnStr = (String)intent.getExtras().get("btn");
		url = (String)intent.getExtras().get("url");
		jumpType=(Integer)intent.getExtras().get("jumpType");
		jumpUrl=(String)intent.getExtras().get("jumpUrl");
		LogUtils.d(TAG, "mBgResId: "+mBgResId);
		LogUtils.d(TAG, "mBtnStr: "+mBtnStr);
		LogUtils.d(TAG, "ImageUrl: "+url);
		LogUtils.d(TAG, "jumpType: "+jumpType);
		LogUtils.d(TAG, "jumpUrl: "+jumpUrl);
		LinearLayout ll_activity_dialog_bg=(LinearLayout)findViewById(R.id.ll_activity_dialog_bg);
		final RelativeLayout rl_activity_dialog_bg = (RelativeLayout)findViewById(R.id.rl_activity_dialog_bg);	
		// Only the value 1 loads the image and attaches both tap listeners; with any other value
		// the background keeps its layout look and tapping it does nothing.
		if(mBgResId==1){
			// The load is asynchronous, so the background changes only later in onLoadingComplete;
			// a failure is just logged and the layout's own background stays.
			ImageLoader.getInstance().loadImage(url, AppContext.getInstance().getImgLoaderOptions(), new SimpleImageLoadingListener(){
			
				@Override
				public void onLoadingFailed(String imageUri, View view,
		                FailReason failReason) {
					LogUtils.d(TAG, "ImageLoader onLoadingFailed: "+failReason.getType());
				}
	
				@SuppressWarnings("deprecation")
				@Override
				public void onLoadingComplete(String imageUri, View view,
		                Bitmap loadedImage) {
					LogUtils.i("onLoadingComplete", "  " + imageUri);
					Drawable drawabled = new BitmapDrawable(loadedImage);
					rl_activity_dialog_bg.setBackground(drawabled);
				}
			});
		
			rl_activity_dialog_bg.setOnClickListener(mDialogBgListener);
			ll_activity_dialog_bg.setOnClickListener(mBgListener);
		}

		Button btn_dialog=(Button)findViewById(R.id.btn_activity_dialog);
		// A null or empty label hides the button, so mBtnListener can never run; for example,
		// show(..., "", ...) gives GONE.
		if(mBtnStr != null && mBtnStr.length() > 0) {
			
			btn_dialog.setVisibility(View.VISIBLE);
			btn_dialog.setText(mBtnStr);
			
			btn_dialog.setOnClickListener(mBtnListener);
		} else {
			btn_dialog.setVisibility(View.GONE);
		}
	}
	
	private OnClickListener mDialogBgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			IntroduceActivity.startIntroduceActivity(DiscountDialog.this,
					MRIntents.ACTION_INTRODUCTION_PROCLAMATION,
					jumpUrl,getString(R.string.text_activity_details));
			finish();
		}
	};

	private OnClickListener mBgListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener mBtnListener = new OnClickListener() {

		public void onClick(View v) {
			// jumpType is used as a list index, so it must lie between 0 and mJumpItems.size() -
			// 1.
			ItemsHeader itemsHeader=mJumpItems.get(jumpType);
			String mIntentAction = itemsHeader.intentAction;
			// A non-empty intentAction is treated as a class name and started explicitly; a
			// missing class is only printed, and the dialog still closes with RESULT_OK.
			if(!TextUtils.isEmpty(mIntentAction)){
				try {
					Class clazz = Class.forName(mIntentAction);
					Intent intent = new Intent(DiscountDialog.this, clazz);
					startActivity(intent);	
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}else{
				// With no intentAction, only the open-URL type does anything; every other type
				// goes straight to returning the result.
				if (jumpType==MRConstants.WEBORAD_JUMP_TYPE_OPENURL){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
					startActivity(intent);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("itemId", v.getId());
			DiscountDialog.this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * The caller receives the result in onActivityResult under requestCode, with itemId holding
	 * the button's view id.
	 */
	public static synchronized void show(Activity activity, int requestCode, int bgresid, String btn, String url, int jumpType, String jumpUrl) {

		Intent intent = new Intent(activity, DiscountDialog.class);
		intent.putExtra("bgresid", bgresid);
		intent.putExtra("btn", btn);
		intent.putExtra("url", url);
		intent.putExtra("jumpType", jumpType);
		intent.putExtra("jumpUrl", jumpUrl);
		activity.startActivityForResult(intent, requestCode);		
	}
}
