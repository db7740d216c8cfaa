/*
 * Shows the logged-in user's friend list and, when opened with MRIntents.ACTION_CHOOSE_MR_FRIEND,
 * lets the user pick up to a set number of friends and return their uids. onCreate asks
 * NetWorkRequest for the company or personal list, and mGetFriendListHandler forwards the outcome
 * to mPrivHttpHandler. That handler fills mFriendItems, which is the same list the FriendAdapter
 * was built on, so notifyDataSetChanged is enough to redraw. In normal mode a row tap opens the
 * dialer. In choose mode taps toggle checks, mChooseFriendCount tracks them against
 * mNeedFriendCount, and the send button ends the activity with the result.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.FriendAdapter;
import cn.cyvoria.mobilerover.adapter.FriendAdapter.FriendItemsHeader;
import cn.cyvoria.mobilerover.bean.Friend;
import cn.cyvoria.mobilerover.bean.Friends;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mPrivHttpHandler; the response handlers below post them as msg.what.
     */
    private static final int FRIENDLIST_GET_ERR = 0;
    private static final int FRIENDLIST_GET_PORTRAIT_ERR = 2;
    private static final int FRIENDLIST_GET_PORTRAIT_FILE = 4;
    private static final int FRIENDLIST_GET_PORTRAIT_SUCCESS = 3;
    private static final int FRIENDLIST_GET_SUCCESS = 1;
    private static final String TAG = "FriendActivity";

    private Button mBtnSendRedEnvelop;
    private FriendAdapter mFriendAdapter;
    private ListView mLvFriend;
    private TextView mTvListLabel;
    private TextView tv_buyCoin;
    private TextView tv_coin;
    /**
     * Backing list shared with mFriendAdapter; it is filled in place and never replaced, so the
     * adapter keeps seeing it.
     */
    private ArrayList<FriendItemsHeader> mFriendItems = new ArrayList<FriendItemsHeader>();
    /**
     * True only when launched with ACTION_CHOOSE_MR_FRIEND; it switches row taps from dialing to
     * checking.
     */
    private boolean bChooseFriend;
    /**
     * Number of rows checked so far in choose mode, kept in step with the adapter's check states
     * by mListListener.
     */
    private int mChooseFriendCount = 0;
    private int mNeedFriendCount;
    private int mItemIndex;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_friend, R.string.text_my_friend);
        mUser = AppContext.getInstance().getLoginUser();
        // Company users (flag value 1) get the company member list, others the personal friend
        // list; both replies go to the same handler.
        if (1 == mUser.getIsCompanyUser()){
            NetWorkRequest.getCompanyFriendList(getApplicationContext(), mGetFriendListHandler);
        } else {
            NetWorkRequest.getFriendList(getApplicationContext(), mGetFriendListHandler);
        }
        initView();
        setListener();
        startSlideFinish(findViewById(R.id.ll_friend_slidingView));
    }

    private View.OnClickListener mFriendButtomListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Logged-out users are sent to login first, whatever view was tapped.
            if (!AppContext.getInstance().isLogin()) {
                startNewActivity(LoginActivity.class);
            } else {
                switch (v.getId()) {
                case R.id.tv_buy_coin:
                    startNewActivity(ChargeCoinActivity.class);
                    break;
                }
            }
        }

    };

    private AdapterView.OnItemClickListener mListListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!bChooseFriend) {
                // Rows without a phone number ignore the tap in normal mode.
                if (mFriendItems.get(position).friend.getPhoneNum() != null) {
                    // 系统拨号
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                            + mFriendItems.get(position).friend.getPhoneNum()));
                    startActivity(intent);
                }
            } else {
                // Toggles the row's check state first, then adjusts the count by the new state.
                mFriendAdapter.getItem(position).setChecked();
                mFriendAdapter.notifyDataSetChanged();
                if(mFriendAdapter.getItem(position).isChecked()){
                    mChooseFriendCount++;
                } else {
                    mChooseFriendCount--;
                }
                // Over the limit the tap is undone. Example: need 2, two already checked, tapping
                // a third gives 3 > 2, so the count goes back to 2 and the row is unchecked. If
                // the caller passed no "needCount", the limit is 0 and every check is undone at
                // once.
                if (mChooseFriendCount > mNeedFriendCount) {
                    mChooseFriendCount = mNeedFriendCount;
                    mFriendAdapter.getItem(position).setChecked(false);
                    String stoast = getString(R.string.text_friend_over_count);
                    String sfinaltoast = String.format(stoast, mNeedFriendCount);
                    MyUtils.showToast(FriendActivity.this, sfinaltoast);
                } else {
                    String slabelinfo = getString(R.string.text_friend_header_label);
                    String description = String.format(slabelinfo, mNeedFriendCount, mChooseFriendCount);
                    mTvListLabel.setText(description);
                }
            }
        }

    };

    private void setListener() {
        tv_buyCoin.setOnClickListener(mFriendButtomListener);
        mLvFriend.setOnItemClickListener(mListListener);
        mBtnSendRedEnvelop.setOnClickListener(this);
        // Keeps the coin display in step when another part of the app reports a new coin total.
        setOnDataChangeListener(new OnDataChangeListener() {

            @Override
            public void onCoinCountChange(int allCoin) {
                tv_coin.setText(Integer.toString(allCoin));
            }

        });
    };

    private void initView() {
        Intent intent = getIntent();
        // The caller passes the number of friends to pick in the "needCount" extra.
        mNeedFriendCount = intent.getIntExtra("needCount", 0);
        mBtnSendRedEnvelop = (Button) findViewById(R.id.btn_friend_send_red_envelop);
        mTvListLabel = (TextView) findViewById(R.id.tv_friend_label);
        tv_buyCoin = (TextView) findViewById(R.id.tv_buy_coin);
        mLvFriend = (ListView) findViewById(R.id.lv_friend);
        tv_coin = (TextView) findViewById(R.id.tv_friend_coin);
        mFriendAdapter = new FriendAdapter(FriendActivity.this, mFriendItems);
        mLvFriend.setAdapter(mFriendAdapter);
        User user = AppContext.getInstance().getLoginUser();
        // The coin total is only shown when a user is logged in; otherwise the view keeps its
        // layout default.
        if (AppContext.getInstance().isLogin()) {
            tv_coin.setText(Integer.toString(user.getCoin()));
        }
        // Choose mode hides the buy-coin bar, shows the send button and recolors the label row.
        if (MRIntents.ACTION_CHOOSE_MR_FRIEND.equals(intent.getAction())) {
            bChooseFriend = true;
            mFriendAdapter.setChooseFriend(true);
            ((RelativeLayout)findViewById(R.id.rl_friend_buy_coin)).setVisibility(View.GONE);
            mBtnSendRedEnvelop.setVisibility(View.VISIBLE);
            ((RelativeLayout)findViewById(R.id.rl_friend_label)).setBackgroundColor(getResources().getColor(
                    R.color.main_background_color));
        }
        // For company users the label and title show the company, but in choose mode the count
        // label set just below replaces this label text.
        if (1 == mUser.getIsCompanyUser()){
            mTvListLabel.setText(R.string.text_friend_company_member);
            ((TextView)findViewById(R.id.tv_tiltle)).setText(mUser.getCompanyName());
        }
        if (bChooseFriend){
            String slabelinfo = getString(R.string.text_friend_header_label);
            String description = String.format(slabelinfo, mNeedFriendCount, mChooseFriendCount);
            mTvListLabel.setText(description);
        }
    }
    
    /**
     * Runs the network outcomes on the thread whose looper created it, which is the thread that
     * builds the activity, so it may touch views.
     */
    private Handler mPrivHttpHandler = new Handler() {

        public void handleMessage(Message msg) {

            LogUtils.d(TAG, "msg.what: " + msg.what);

            switch (msg.what) {
            case FRIENDLIST_GET_SUCCESS:
                Friends friends = (Friends) msg.obj;
                FriendItemsHeader adminFriendHeader = null;
                // For system friends only the last one in the list is kept as the pinned header;
                // none of them are added to mFriendItems directly.
                ArrayList<Friend> listsysfriend = (ArrayList<Friend>) friends.getSystemFriendList();
                if (listsysfriend != null) {
                    for (int i = 0; i < listsysfriend.size(); i++) {
                        LogUtils.d(TAG, "Friend: " + listsysfriend.get(i).toString());
                        FriendItemsHeader header = new FriendItemsHeader(listsysfriend.get(i));
                        header.setSystemFriend(true);
                        adminFriendHeader = header;
                    }
                }
                ArrayList<Friend> listfriend = (ArrayList<Friend>) friends.getFriendList();
                // A regular friend with isadmin == 1 replaces any system friend as the pinned
                // header. All other friends join the list to be sorted.
                for (int i = 0; i < listfriend.size(); i++) {
                    LogUtils.d(TAG, "Friend: " + listfriend.get(i).toString());
                    FriendItemsHeader header = new FriendItemsHeader(listfriend.get(i));
                    if (listfriend.get(i).getIsadmin() == 1){
                        adminFriendHeader = header;
                    } else {
                        mFriendItems.add(header);
                    }
                }
                // Sorts before the pinned entry is inserted, so the admin or system friend stays
                // at index 0 whatever the comparator says.
                Collections.sort(mFriendItems, FriendAdapter.mComparator);
                if(adminFriendHeader != null){
                    mFriendItems.add(0, adminFriendHeader);
                }
                // The count includes the pinned entry. Example: five members plus an admin shows
                // "(6)".
                if(1 == mUser.getIsCompanyUser() && mFriendItems.size() > 0){
                    mTvListLabel.setText(getString(R.string.text_friend_company_member) + "(" + mFriendItems.size() + ")");
                }
                mFriendAdapter.notifyDataSetChanged();
                // Posts a follow-up message to this same handler once the list is drawn.
                obtainPrivHandlerMessage(mPrivHttpHandler, FRIENDLIST_GET_PORTRAIT_FILE, 0, null);
                break;
            case FRIENDLIST_GET_ERR:
                MyUtils.showToast(FriendActivity.this, getString(R.string.text_friend_get_fail));
                break;
            }

        };
    };

    protected CyvoRiaResponseHandler mGetFriendListHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            // Hands the parsed Friends object to mPrivHttpHandler, which casts msg.obj back to
            // Friends.
            obtainPrivHandlerMessage(mPrivHttpHandler, FRIENDLIST_GET_SUCCESS, statusCode,
                    object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, FRIENDLIST_GET_ERR, errCode,
                    errMsg);
        }
    };

    /**
     * Routes portrait results into mPrivHttpHandler under the portrait codes.
     */
    protected CyvoRiaResponseHandler mGetPortraitHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, FRIENDLIST_GET_PORTRAIT_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, FRIENDLIST_GET_PORTRAIT_ERR, errCode,
                    errMsg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_friend_send_red_envelop:
            // Sending needs at least one checked friend. With none, the label text is shown as a
            // toast instead.
            if (mChooseFriendCount > 0){
                ArrayList<Integer> friendList = new ArrayList<Integer>();
                Intent intent = new Intent();
                intent.putExtra("itemId", R.id.btn_friend_send_red_envelop);
                // Collects the uid of every checked row in list order. The caller reads them from
                // the "choosedlist" extra, together with "itemId" set to the send button's id.
                for(int i = 0; i < mFriendItems.size(); i++){
                    if (mFriendItems.get(i).isChecked()){
                        friendList.add(mFriendItems.get(i).friend.getUid());
                    }
                }
                intent.putExtra("choosedlist", friendList);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String slabelinfo = getString(R.string.text_friend_header_label);
                String description = String.format(slabelinfo, mNeedFriendCount, mChooseFriendCount);
                MyUtils.showToast(FriendActivity.this, description);
            }
            break;

        }
    }
}
