/*
 * Shows a help menu whose rows are read from the R.xml.help_items resource into mHelpItems and
 * drawn by HelpAdapter. A row tap opens either the product introduction page from NetWorkRequest's
 * URL or the advice screen.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.HelpAdapter;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {

    private static final String TAG = "HelpActivity";
    private ListView mLvHelp;
    private HelpAdapter mHelpAdapter;

    private ArrayList<ItemsHeader> mHelpItems = new ArrayList<BaseActivity.ItemsHeader>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_help, R.string.text_setting_help);
        // The items must be loaded before showListItem builds the adapter over mHelpItems.
        bindDataFromRes(this,R.xml.help_items, mHelpItems);
        initView();
        setListener();
        showListItem();
    }

    private void showListItem() {
        mHelpAdapter = new HelpAdapter(HelpActivity.this, mHelpItems);
        mLvHelp.setAdapter(mHelpAdapter);
    }

    private void setListener() {
        mLvHelp.setOnItemClickListener(mHelpListListener);
    }

    private void initView() {
        mLvHelp = (ListView) findViewById(R.id.lv_help);
        startSlideFinish(mLvHelp);
    }

    private AdapterView.OnItemClickListener mHelpListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The switch relies on the adapter's item id matching an R.id.help_* value. Rows with
            // any other id do nothing.
            int itemId = (int) mHelpAdapter.getItemId(position);
            LogUtils.d(TAG, "onItemClick itemId: " + itemId);
            switch (itemId) {
            case R.id.help_introduce:
                IntroduceActivity.startIntroduceActivity(HelpActivity.this, MRIntents.ACTION_INTRODUCTION_PRODUCT, NetWorkRequest.getProductIntroUrl(), getString(R.string.text_help_introduce) );
                break;
            case R.id.help_advice:
                startNewActivity(AdviceActivity.class);
                break;
            }
        }

    };
}
