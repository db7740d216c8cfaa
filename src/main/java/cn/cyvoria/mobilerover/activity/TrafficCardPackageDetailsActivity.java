/*
 * Shows a list of traffic card package details handed over by the caller as a serializable list
 * extra. When no list arrives, or it is empty, an empty-state view is made visible; the base class
 * handles slide-to-finish on the layout.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.TrafficCardPackageDetailsAdapter;
import cn.cyvoria.mobilerover.bean.TrafficCardQueryItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrafficCardPackageDetailsActivity extends BaseActivity {
	
	public static final String KEY_TRAFFIC_CARD_PACKAGE_DETAILS_LIST = "tc_package_details";
	private List<TrafficCardQueryItem> mTcPackageDetailsList = new ArrayList<TrafficCardQueryItem>();
	private ListView mLvTcPackageDetails;
	private TrafficCardPackageDetailsAdapter mTcPackageDetailsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_traffic_card_package_details, R.string.text_traffic_card_package_detail);
		Serializable transferList = getIntent().getSerializableExtra(KEY_TRAFFIC_CARD_PACKAGE_DETAILS_LIST);
		// Without the extra, the field keeps its empty ArrayList, so the adapter never gets null;
		// the cast assumes the caller sent a list of TrafficCardQueryItem.
		if (transferList != null) {
			 mTcPackageDetailsList = (List<TrafficCardQueryItem>) transferList;
		}
    	mLvTcPackageDetails = (ListView) findViewById(R.id.lv_tc_package_details);
    	mTcPackageDetailsAdapter = new TrafficCardPackageDetailsAdapter(this, mTcPackageDetailsList);
    	mLvTcPackageDetails.setAdapter(mTcPackageDetailsAdapter);
		
		// The null check covers a null list; an empty list also reveals the empty-state view above
		// the zero-row list.
		if (mTcPackageDetailsList == null || mTcPackageDetailsList.size() <= 0) {
			findViewById(R.id.tc_package_details_empty).setVisibility(View.VISIBLE);
		}
		
		startSlideFinish(findViewById(R.id.linear_layout_slide));
    }
}
