/*
 * Shows the settings list. Rows come from an XML resource, and company users also get a switch
 * that controls whether their mobile number is shown. showMobileState (0 = shown, "ON"; 1 =
 * hidden, "OFF") is copied into the show-mobile row's type, drawn by SettingAdapter and stored as
 * an AppContext property. It is first read from that property, then corrected by a server fetch
 * through mPrivHttpHandler. Toggling the switch changes the state at once and sends it to the
 * server. The property is saved only when the server confirms, and mSetShowMobileHandler.onError
 * flips the state back. The notification switch, by contrast, is saved locally only.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.libui.views.SwitchButton;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.org.umeng.UMengUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";
    /**
     * Message codes for mPrivHttpHandler. The two ERR codes have no case there, so a failure is
     * only logged.
     */
    private static final int SETTING_GET_SHOW_MOBILE_SUCCESS = 0;
    private static final int SETTING_GET_SHOW_MOBILE_ERR = 1;
    private static final int SETTING_SET_SHOW_MOBILE_SUCCESS = 2;
    private static final int SETTING_SET_SHOW_MOBILE_ERR = 3;

    private ListView mLvSubsettings;
    private ArrayList<ItemsHeader> mSettingsItems = new ArrayList<ItemsHeader>();
    private SettingAdapter mSubsettingsAdapter;
    private int showMobileState;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings, R.string.text_setting_set);

        // The list is filled from the XML resource first, so the company-only rows end up at the
        // end.
        bindDataFromRes(this, R.xml.sub_settings_items, mSettingsItems);
        mUser = AppContext.getInstance().getLoginUser();

        // The extra rows are added only when getIsCompanyUser() returns exactly 1.
        if (1 == mUser.getIsCompanyUser()) {
            ItemsHeader hearderDivider = new ItemsHeader();
            hearderDivider.id = R.id.sub_settings_divider;
            
            String showMobile = AppContext.getInstance().getProperty("KEY_FRIEND_CIRCLE_SHOW_MOBILE");
            // Only the stored value "OFF" means hidden. null, "ON" or any other value maps to 0
            // (shown).
            showMobileState = (showMobile == null || !showMobile.equals("OFF")) ? 0 : 1;
            
            ItemsHeader headerShowMobile = new ItemsHeader();
            headerShowMobile.id = R.id.sub_settings_show_mobile;
            headerShowMobile.titleRes = getString(R.string.text_sub_settings_show_mobile);
            headerShowMobile.type = showMobileState;
            
            mSettingsItems.add(hearderDivider);
            // The divider is added before the switch row; getItemViewType shows it as a separator
            // row.
            mSettingsItems.add(headerShowMobile);
            
            //from net                
            NetWorkRequest.getShowMobile(getApplicationContext(), mGetShowMobileHandler);
        }
        
        initView();
        setListener();
        // The adapter is created after every item is in the list.
        showListItem();
    }

    private void showListItem() {
        mSubsettingsAdapter = new SettingAdapter();
        mLvSubsettings.setAdapter(mSubsettingsAdapter);
    }

    private AdapterView.OnItemClickListener mSubSettingsListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemId returns the row's R.id value, so rows are matched by resource id rather
            // than position. The divider and switch rows fall to the default case.
            int itemId = (int) mSubsettingsAdapter.getItemId(position);
            LogUtils.d(TAG, "onItemClick itemId: " + itemId);
            switch (itemId) {
            case R.id.sub_settings_sys_update:
                UMengUtils.UmengUpdate(SettingsActivity.this);
                break;
            case R.id.sub_settings_about:
                startNewActivity(AboutActivity.class);
                break;
            default:
                break;
            }
        };
    };

    private Handler mPrivHttpHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case SETTING_GET_SHOW_MOBILE_SUCCESS:
                // The server value uses the same 0/1 meaning as showMobileState, since the two are
                // compared directly.
                int mobileState = (Integer) msg.obj;
                LogUtils.d(TAG, "@@ showState: " + showMobileState + ", mobileState: " + mobileState);
                // Only a difference from the local state updates the row, redraws the list and
                // overwrites the stored property.
                if (showMobileState != mobileState) {
                    showMobileState = mobileState;
                    for (ItemsHeader header : mSettingsItems) {
                    	if (R.id.sub_settings_show_mobile == header.id) {
                    		header.type = showMobileState;
                    	}
                    }
                    mSubsettingsAdapter.notifyDataSetChanged();
                    
                    String showMobile = showMobileState == 0? "ON": "OFF";
                    AppContext.getInstance().setProperty("KEY_FRIEND_CIRCLE_SHOW_MOBILE", showMobile);
                }
            	break;
            // The property is written only once the server accepts the change, so a failed request
            // leaves the stored value unchanged.
            case SETTING_SET_SHOW_MOBILE_SUCCESS:
                String showMobile = showMobileState == 0 ? "ON" : "OFF";
                AppContext.getInstance().setProperty("KEY_FRIEND_CIRCLE_SHOW_MOBILE", showMobile);
                break;
            }
        }
    };
    
    
    protected CyvoRiaResponseHandler mGetShowMobileHandler = new CyvoRiaResponseHandler() {

        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SETTING_GET_SHOW_MOBILE_ERR, errCode, errMsg);
        }

        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SETTING_GET_SHOW_MOBILE_SUCCESS, statusCode, object);
        }
    };
    
    protected CyvoRiaResponseHandler mSetShowMobileHandler = new CyvoRiaResponseHandler() {

        public void onError(int errCode, String errMsg) {
            // The server kept the old value, so the state and the switch go back to it.
            showMobileState = 1 - showMobileState;
            for (ItemsHeader header : mSettingsItems) {
                if (R.id.sub_settings_show_mobile == header.id) {
                    header.type = showMobileState;
                }
            }
            mSubsettingsAdapter.notifyDataSetChanged();
            obtainPrivHandlerMessage(mPrivHttpHandler, SETTING_SET_SHOW_MOBILE_ERR, errCode, errMsg);
        }

        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, SETTING_SET_SHOW_MOBILE_SUCCESS, statusCode, object);
        }
    };

    private void setListener() {
        mLvSubsettings.setOnItemClickListener(mSubSettingsListListener);
    }

    private void initView() {
        mLvSubsettings = (ListView) findViewById(R.id.lv_settings);
        startSlideFinish(mLvSubsettings);
    }

    /**
     * Renders two kinds of rows: plain separators for the divider entry, and titled rows that may
     * hold a switch.
     */
    private class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSettingsItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mSettingsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            ItemsHeader itemsHeader = mSettingsItems.get(position);
            return itemsHeader.id;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep divider views and normal row views from being recycled into each
            // other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mSettingsItems.get(position).id == R.id.sub_settings_divider ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call; a recycled normal row replaces it with the
            // holder stored in its tag. Divider rows carry no holder and are returned without
            // binding.
            ViewHolder holder = new ViewHolder();
            ItemsHeader itemsHeader = mSettingsItems.get(position);
            if (convertView == null) {
                if (itemsHeader.id == R.id.sub_settings_divider) {
                    convertView = View.inflate(SettingsActivity.this, R.layout.item_divider_listview, null);
                } else {
                    convertView = View.inflate(SettingsActivity.this, R.layout.item_simple_listview, null);
                    holder.tvListTitle = (TextView) convertView.findViewById(R.id.tv_list_item_title);
                    holder.dividerLine = (TextView) convertView.findViewById(R.id.iv_list_item_divider_line);
                    holder.ivListDetails = (ImageView) convertView.findViewById(R.id.iv_list_item_details);
                    holder.tvListSummary = (TextView) convertView.findViewById(R.id.tv_list_item_summary);
                    holder.notificationSwitch = (SwitchButton) convertView.findViewById(R.id.tv_list_item_switchbtn);
                    convertView.setTag(holder);
                }
            } else {
                if (itemsHeader.id != R.id.sub_settings_divider) {
                    holder = (ViewHolder) convertView.getTag();                
                }
            }

            if (itemsHeader.id != R.id.sub_settings_divider) {
                holder.tvListTitle.setText(itemsHeader.titleRes);
                // A recycled row may come from a switch row, so plain rows get their parts back.
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.ivListDetails.setVisibility(View.VISIBLE);
                holder.notificationSwitch.setVisibility(View.GONE);
                // The notification switch reads and writes the "KEY_NOTIFICATION_ACCEPT" property
                // directly, with no network call. null or any value other than "OFF" counts as on.
                if (itemsHeader.id == R.id.sub_settings_notify) {
                    holder.dividerLine.setVisibility(View.GONE);
                    holder.ivListDetails.setVisibility(View.GONE);
                    holder.tvListSummary.setVisibility(View.GONE);

                    String notify = AppContext.getInstance().getProperty("KEY_NOTIFICATION_ACCEPT");
                    holder.notificationSwitch.setState(notify == null || !notify.equals("OFF"));
                    holder.notificationSwitch.setVisibility(View.VISIBLE);
                    // A new listener is set on every bind, so a recycled switch always acts on the
                    // row it now shows.
                    holder.notificationSwitch.setOnSwitchStateChangedListener(new SwitchButton.OnSwitchStateChangedListener() {
                        @Override
                        public void onStateChanged(boolean isOn) {
                            LogUtils.d(TAG, "onStateChanged isOn: " + isOn);
                            String notify = isOn ? "ON" : "OFF";
                            AppContext.getInstance().setProperty("KEY_NOTIFICATION_ACCEPT", notify);
                        }
                    });
                } else if (itemsHeader.id == R.id.sub_settings_show_mobile) {
                    LogUtils.d(TAG, "@@ header.type: " + (itemsHeader.type == 0));
                    holder.dividerLine.setVisibility(View.GONE);
                    holder.ivListDetails.setVisibility(View.GONE);
                    holder.tvListSummary.setVisibility(View.GONE);
                    // type 0 means the number is shown, so the switch is on.
                    holder.notificationSwitch.setState(itemsHeader.type == 0);
                    holder.notificationSwitch.setVisibility(View.VISIBLE);
                    holder.notificationSwitch.setOnSwitchStateChangedListener(new SwitchButton.OnSwitchStateChangedListener() {
                        @Override
                        public void onStateChanged(boolean isOn) {
                            LogUtils.d(TAG, "onStateChanged isOn: " + isOn);
                            // The state and the row are updated before the request, so the switch
                            // keeps its new position until the server replies.
                            showMobileState = isOn ? 0 : 1;
                            itemsHeader.type = showMobileState;
                            NetWorkRequest.setShowMobile(getApplicationContext(), showMobileState, mSetShowMobileHandler);
                        }
                    });
                }

                // The first row hides its divider line with INVISIBLE, so the line keeps its
                // layout space.
                if (position == 0) {
                    holder.dividerLine.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView tvListTitle;
            TextView dividerLine;
            ImageView ivListDetails;
            TextView tvListSummary;
            SwitchButton notificationSwitch;
        }
    }
}
