/*
 * Shows the About screen: a list of entries loaded from an XML resource into an AboutAdapter, plus
 * a version line built from the app name and the installed package's versionName. onCreate must
 * run its steps in order: fill the list from R.xml.about_items, find the ListView in initView,
 * attach the click handler, then wrap the filled list in the adapter. Tapping an entry dispatches
 * on its item id to the guide screen, an app market, the user agreement page or the phone dialer.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.AboutAdapter;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.AppMarketUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity{
	
	private static final String TAG = "AboutActivity";
	
	private ListView mLvAbout;
	private AboutAdapter mAboutAdapter;
	/**
	 * Filled by bindDataFromRes in onCreate before the adapter is created; the adapter is built on
	 * this list.
	 */
	private ArrayList<ItemsHeader> mAboutItems = new ArrayList<BaseActivity.ItemsHeader>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_about, R.string.text_sub_settings_about);
		// copyDataToList
		bindDataFromRes(this, R.xml.about_items, mAboutItems);
		// find views by id
		initView();
		// set listeners
		setListener();
		// set data to adapters
		showListItem();
	}

	private void showListItem() {
		mAboutAdapter = new AboutAdapter(this, mAboutItems);
		mLvAbout.setAdapter(mAboutAdapter);
	}
	
	private void setListener() {
       mLvAbout.setOnItemClickListener(mAboutListListener);
	}
			
	private AdapterView.OnItemClickListener mAboutListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's item id is compared against R.id constants, so the adapter must report
			// those ids; any other value reaches default and the tap does nothing.
			int itemId = (int) mAboutAdapter.getItemId(position);
			LogUtils.d(TAG,"onItemClick itemId: " + itemId);
			switch (itemId) {
			case R.id.about_welcome:
				// 展示使用说明
				startNewActivity(GuideActivity.class, itemId);
				break;
			case R.id.about_comment:
				Intent appIntent = AppMarketUtils.getIntent(AboutActivity.this);
				boolean isExist = AppMarketUtils.judge(AboutActivity.this,appIntent);
				// When no market can handle the intent, the tap is ignored without any message.
				if(isExist){
					//如果有应用市场
					startActivity(appIntent);
				}
				break;
			case R.id.about_user_agreement:
				IntroduceActivity.startIntroduceActivity(AboutActivity.this, MRIntents.ACTION_INTRODUCTION_AGREE, NetWorkRequest.getUserAgreeUrl(), getString(R.string.text_sub_settings_about_user_agreement));
				break;
			case R.id.about_contact_us:
				// ACTION_VIEW with a tel: URI opens the dialer with the hotline number filled in
				// rather than placing the call.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:" + getString(R.string.text_sub_settings_hotline_num)));
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};


	private void initView() {
		mLvAbout = (ListView) findViewById(R.id.lv_about);
		//设置版本号
		PackageInfo packageInfo = null;
		try {
			// Looks up this app's own package by its fixed name; flag 0 asks for no extra package
			// details, and only versionName is read.
			packageInfo = this.getPackageManager().getPackageInfo("cn.cyvoria.mobilerover", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.app_name) + packageInfo.versionName);
	
		startSlideFinish(findViewById(R.id.ll_about_slidingview),mLvAbout);
	}

}
