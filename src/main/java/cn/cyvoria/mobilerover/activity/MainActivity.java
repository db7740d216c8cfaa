/*
 * Builds the home screen and keeps it up to date. onCreate fills the two grid lists from XML,
 * creates the adapters and listeners, and shows the banner from the cookie copy; for a login user
 * it also requests adverts, proclamations and push binding. onResume shows or hides the count and
 * company sections and, for a login user, fetches the counts again. Every request gets its
 * callback from newHandler, which posts the result to mPrivHttpHandler with the request code as
 * what, so every list and view update runs in handleMessage on the UI thread. Count replies pass
 * through saveUserCount, which stores them on the login user and redraws the labels.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.CompanyAdapter;
import cn.cyvoria.mobilerover.adapter.GainAdapter;
import cn.cyvoria.mobilerover.adapter.GroupAdapter;
import cn.cyvoria.mobilerover.adapter.HomeWidgetAdapter;
import cn.cyvoria.mobilerover.adapter.ThirdpartWidgetAdapter;
import cn.cyvoria.mobilerover.bean.Company;
import cn.cyvoria.mobilerover.bean.Income;
import cn.cyvoria.mobilerover.bean.MyAdvert;
import cn.cyvoria.mobilerover.bean.Proclamation;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen: the advert banner, the login user's counts, the shortcut grid (home_widget_items),
 * the third-party grid (thirdpart_items), the activity adverts and, for company users, the company
 * list and the group income. Guests see the cached or local banner and the grids only, since every
 * home request carries the login token.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /** Banner height to width. */
    private static final float HOME_AD_SCALE = 0.5f;
    /** Any code but TOKEN_ERROR_REQUEST_CODE, which BaseActivity.onActivityResult handles. */
    private static final int DISCOUNT_DIALOG_REQUEST_CODE = 1;
    /** Failed requests: obtainPrivHandlerMessage shows the common errors, the rest are logged. */
    private static final int MSG_REQUEST_ERR = -1;

    /**
     * Screen width in pixels, set once in initView; it sizes the banner and is passed to
     * GainAdapter for the activity images.
     */
    private int mDisplayWidth;
    private ViewPager mVpAdvert;
    private TextView mTvCoin;
    private TextView mTvFriend;
    private TextView mTvMessage;
    /**
     * Its item ids are R.id values from home_widget_items, which mHomeWidgetListener switches on.
     */
    private HomeWidgetAdapter mHomeWidgetAdapter;
    private ThirdpartWidgetAdapter mThirdpartWidgetAdapter;
    private GainAdapter mGainAdapter;
    private CompanyAdapter mCompanyAdapter;
    private GroupAdapter mGroupAdapter;

    /**
     * Filled once in onCreate from XML; the adapters keep this same list, so it is never replaced,
     * only read.
     */
    private ArrayList<ItemsHeader> mHomeWidgetItems = new ArrayList<ItemsHeader>();
    private ArrayList<ItemsHeader> mThirdpartItems = new ArrayList<ItemsHeader>();
    /** Banner adverts (request 29, or the cached copy). */
    private ArrayList<AdItemsHeader> mHomeAdItems = new ArrayList<AdItemsHeader>();
    /** Activity adverts (request 30). */
    private ArrayList<AdItemsHeader> mGainItems = new ArrayList<AdItemsHeader>();
    /**
     * Replaced entirely on each company list reply; company users only.
     */
    private ArrayList<CompanyItemsHeader> mCompanyItems = new ArrayList<CompanyItemsHeader>();
    /**
     * Holds only the first page of group income, replaced on each reply.
     */
    private ArrayList<IncomeItemsHeader> mIncomeItems = new ArrayList<IncomeItemsHeader>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main, R.string.text_home_title);
        // Both lists are filled before initView creates the adapters that show them.
        bindDataFromRes(this, R.xml.home_widget_items, mHomeWidgetItems);
        bindDataFromRes(this, R.xml.thirdpart_items, mThirdpartItems);
        initView();
        // Runs after initView, because the shortcut listener reads mHomeWidgetAdapter, which
        // initView creates.
        setListener();

        // The cookie holds the last banner list; it is empty on first run and after Logout().
        String cookie = AppContext.getInstance().getCookie();
        // showHomeAds turns a null list into the single local advert, so the banner never starts
        // empty.
        showHomeAds(TextUtils.isEmpty(cookie) ? null : MyAdvert.getCookieAd());

        // Adverts and proclamations are fetched once per creation, unlike the counts, which
        // onResume fetches on every return.
        if (AppContext.getInstance().isLogin()) {
            NetWorkRequest.getHomeAdvertList(getApplicationContext(),
                    newHandler(NetWorkCode.REQUEST_GET_HOME_ADVERT_LIST));
            NetWorkRequest.getActiveAdvertList(getApplicationContext(),
                    newHandler(NetWorkCode.REQUEST_GET_ACTIVE_ADVERT_LIST));
            NetWorkRequest.getProclamationList(getApplicationContext(), 0,
                    newHandler(NetWorkCode.REQUEST_GET_PROCLAMATION_LIST));
            NetWorkRequest.bindBaiduPush(getApplicationContext(), AppContext.getBaiduChannelId(),
                    newHandler(NetWorkCode.REQUEST_BIND_BAIDU_PUSH_MESSAGE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counts change on other screens, so they are shown from the stored user and fetched
        // again on every return.
        User user = AppContext.getInstance().getLoginUser();
        boolean login = AppContext.getInstance().isLogin();
        // isLogin is tested first, so getIsCompanyUser is read only for a login user; the value 1
        // marks a company user.
        boolean company = login && 1 == user.getIsCompanyUser();
        findViewById(R.id.ll_home_counts).setVisibility(login ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_home_company).setVisibility(company ? View.VISIBLE : View.GONE);
        // For guests both sections stay hidden and no count request is sent.
        if (!login) {
            return;
        }
        // The stored values show at once; each reply then overwrites its own label through
        // saveUserCount.
        updateCounts();
        NetWorkRequest.getAllCoin(getApplicationContext(), newHandler(NetWorkCode.REQUEST_GET_ALL_COIN));
        NetWorkRequest.getFriendCount(getApplicationContext(), newHandler(NetWorkCode.REQUEST_GET_FRIEND_COUNT));
        NetWorkRequest.getUnreadMessageCount(getApplicationContext(),
                newHandler(NetWorkCode.REQUEST_GET_UNREAD_MESSAGE_COUNT));
        NetWorkRequest.getCoinRatio(getApplicationContext(), newHandler(NetWorkCode.REQUEST_GET_COIN_RATIO));
        NetWorkRequest.getAllInviteCoin(getApplicationContext(),
                newHandler(NetWorkCode.REQUEST_GET_ALL_INVITE_COIN));
        if (company) {
            NetWorkRequest.getCompanyList(getApplicationContext(), newHandler(NetWorkCode.REQUEST_GET_COMPANY_LIST));
            // Asks for page 1 with MRConstants.GET_PAGE_ITEMS rows; this screen never loads later
            // pages.
            NetWorkRequest.getIncomeList(getApplicationContext(), 1, MRConstants.GET_PAGE_ITEMS,
                    newHandler(NetWorkCode.REQUEST_GET_INCOME_LIST));
        }
    }

    private void initView() {
        mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        mVpAdvert = (ViewPager) findViewById(R.id.vp_home_advert);
        // The height is set before the first layout pass: a screen 1080 px wide gives a banner 540
        // px tall.
        mVpAdvert.getLayoutParams().height = (int) (mDisplayWidth * HOME_AD_SCALE);
        mTvCoin = (TextView) findViewById(R.id.tv_home_coin);
        mTvFriend = (TextView) findViewById(R.id.tv_home_friend);
        mTvMessage = (TextView) findViewById(R.id.tv_home_message);

        mHomeWidgetAdapter = new HomeWidgetAdapter(this, mHomeWidgetItems);
        ((GridView) findViewById(R.id.gv_home_widget)).setAdapter(mHomeWidgetAdapter);
        mThirdpartWidgetAdapter = new ThirdpartWidgetAdapter(this, mThirdpartItems);
        ((GridView) findViewById(R.id.gv_home_thirdpart)).setAdapter(mThirdpartWidgetAdapter);
        // The banner pages are bound through this adapter's updateItemView too.
        mGainAdapter = new GainAdapter(this, mGainItems, mDisplayWidth);
        ((GridView) findViewById(R.id.gv_home_gain)).setAdapter(mGainAdapter);
        // The pager is attached while mHomeAdItems is still empty; showHomeAds in onCreate fills
        // it right after.
        mVpAdvert.setAdapter(mAdPagerAdapter);
        mCompanyAdapter = new CompanyAdapter(this, mCompanyItems);
        ((GridView) findViewById(R.id.gv_home_company)).setAdapter(mCompanyAdapter);
        mGroupAdapter = new GroupAdapter(this, mIncomeItems);
        ((GridView) findViewById(R.id.gv_home_group)).setAdapter(mGroupAdapter);
    }

    private void setListener() {
        ((GridView) findViewById(R.id.gv_home_widget)).setOnItemClickListener(mHomeWidgetListener);
        ((GridView) findViewById(R.id.gv_home_thirdpart)).setOnItemClickListener(mThirdpartListener);
        ((GridView) findViewById(R.id.gv_home_gain)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGainItems directly, the same list the grid shows through
                // mGainAdapter.
                openAdvert(mGainItems.get(position));
            }
        });
    }

    private AdapterView.OnItemClickListener mHomeWidgetListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shortcuts are matched by their id resource, not their grid position, so reordering
            // the XML items does not change what each one opens.
            int itemId = (int) mHomeWidgetAdapter.getItemId(position);
            LogUtils.d(TAG, "onItemClick itemId: " + itemId);
            // Help and the SIM card page need no login user; every other shortcut does.
            if (!AppContext.getInstance().isLogin() && itemId != R.id.home_widget_help
                    && itemId != R.id.home_widget_sim_card) {
                startNewActivity(LoginActivity.class);
                return;
            }
            // An id with no case here does nothing.
            switch (itemId) {
            case R.id.home_widget_my_traffic:
                startNewActivity(MyTrafficActivity.class);
                break;
            case R.id.home_widget_my_coin:
                startNewActivity(MyTrafficCoinActivity.class);
                break;
            case R.id.home_widget_red_envelop:
                startNewActivity(RedEnvelopActivity.class);
                break;
            case R.id.home_widget_charge_bill:
                startNewActivity(ChargeBillActivity.class);
                break;
            case R.id.home_widget_traffic_card:
                startNewActivity(TrafficCardActivity.class);
                break;
            case R.id.home_widget_sim_card:
                startNewActivity(SimCardActivity.class);
                break;
            case R.id.home_widget_official_accounts:
                startNewActivity(OfficialAccountsActivity.class);
                break;
            case R.id.home_widget_proclamation:
                startNewActivity(ProclamationActivity.class);
                break;
            case R.id.home_widget_message:
                startNewActivity(MessageActivity.class);
                break;
            case R.id.home_widget_income:
                startNewActivity(IncomeActivity.class);
                break;
            case R.id.home_widget_friend:
                startNewActivity(FriendActivity.class);
                break;
            case R.id.home_widget_user_info:
                startNewActivity(UserInfoActivity.class);
                break;
            case R.id.home_widget_invite:
                startNewActivity(InviteActivity.class);
                break;
            case R.id.home_widget_help:
                startNewActivity(HelpActivity.class);
                break;
            case R.id.home_widget_settings:
                startNewActivity(SettingsActivity.class);
                break;
            case R.id.home_widget_mall:
                // The mall opens with the shop homepage action rather than a bare start.
                startNewActivity(ShoppingMallActivity.class, MRIntents.ACTION_SHOP_HOMEPAGE);
                break;
            }
        }
    };

    private AdapterView.OnItemClickListener mThirdpartListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ItemsHeader header = mThirdpartItems.get(position);
            // The header's summary names its page in the server's html folder, the folder of the
            // user agreement page.
            String agreeUrl = NetWorkRequest.getUserAgreeUrl();
            // The last slash of the agreement URL is kept and everything after it is replaced by
            // summaryRes. For example, with …/html/agree.html and summaryRes game.html, the result
            // is …/html/game.html. With no slash at all, lastIndexOf gives -1 and the URL is
            // summaryRes alone.
            String url = agreeUrl.substring(0, agreeUrl.lastIndexOf('/') + 1) + header.summaryRes;
            Intent intent = new Intent(MainActivity.this, ThirdPartActivity.class);
            // Each third-party page gets its own action, title and icon from the XML item, plus
            // one description shared by all of them.
            ThirdPartActivity.setIntentParam(intent, header.intentAction, url, header.titleRes,
                    getString(R.string.text_home_thirdpart_desc), header.iconRes);
            startActivity(intent);
        }
    };

    /** One page per banner advert, each built from gain_item and bound by GainAdapter. */
    private PagerAdapter mAdPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // This is zero only before the first showHomeAds; afterwards there is at least one
            // page.
            return mHomeAdItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Declared final so the page's click listener keeps the advert of this position.
            final AdItemsHeader header = mHomeAdItems.get(position);
            View page = LayoutInflater.from(MainActivity.this).inflate(R.layout.gain_item, container, false);
            // Banner pages reuse the activity-list row layout, so its row divider is hidden.
            page.findViewById(R.id.tv_gain_divider_line).setVisibility(View.GONE);
            // The banner's height-to-width ratio is passed so the image matches the pager's
            // height.
            mGainAdapter.updateItemView((ImageView) page.findViewById(R.id.iv_gain_img),
                    (TextView) page.findViewById(R.id.tv_gain_label), header, HOME_AD_SCALE);
            page.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openAdvert(header);
                }
            });
            // ViewPager expects instantiateItem to add the page to the container itself;
            // destroyItem removes it again.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Rebuild every page when the list is replaced.
            return POSITION_NONE;
        }
    };

    /**
     * Shows the given adverts in the banner, or the local advert when there are none.
     */
    private void showHomeAds(List<MyAdvert> ads) {
        // The list is cleared first, so a reply replaces the banner rather than adding to it.
        mHomeAdItems.clear();
        if (ads != null) {
            for (MyAdvert ad : ads) {
                mHomeAdItems.add(new AdItemsHeader(ad));
            }
        }
        // A null list and an empty list both end in the one local advert, so the pager never shows
        // zero pages after this call.
        if (mHomeAdItems.isEmpty()) {
            mHomeAdItems.add(new AdItemsHeader(R.mipmap.ic_home_ad_default));
        }
        mAdPagerAdapter.notifyDataSetChanged();
    }

    private void openAdvert(AdItemsHeader header) {
        // A local advert has no page to open.
        if (header.adUrl != null) {
            // Opens adUrl in a web view with an empty title string.
            IntroduceActivity.startIntroduceActivity(this, MRIntents.ACTION_OPEN_WEBVIEW,
                    header.adUrl, "");
        }
    }

    private void updateCounts() {
        User user = AppContext.getInstance().getLoginUser();
        // Each label is formatted from a string resource with the stored count, for example a user
        // with 12 coins gets text_home_coin_count filled with 12.
        mTvCoin.setText(getString(R.string.text_home_coin_count, user.getCoin()));
        mTvFriend.setText(getString(R.string.text_home_friend_count, user.getFriendTotal()));
        mTvMessage.setText(getString(R.string.text_home_message_count, user.getMessageNumber()));
    }

    /**
     * Stores one refreshed count on the login user. saveUserInfo rewrites every stored field, so
     * the stored user is read back first and only the one field changes.
     */
    private void saveUserCount(int requestCode, Object obj) {
        // A reply arriving after logout must not store a user again.
        if (!AppContext.getInstance().isLogin()) {
            return;
        }
        User user = AppContext.getInstance().getLoginUser();
        switch (requestCode) {
        case NetWorkCode.REQUEST_GET_ALL_COIN:
            // Count replies must carry an Integer, and the ratio reply a Double; any other type
            // throws ClassCastException here.
            user.setCoin((Integer) obj);
            break;
        case NetWorkCode.REQUEST_GET_FRIEND_COUNT:
            user.setFriendTotal((Integer) obj);
            break;
        case NetWorkCode.REQUEST_GET_UNREAD_MESSAGE_COUNT:
            user.setMessageNumber((Integer) obj);
            break;
        case NetWorkCode.REQUEST_GET_COIN_RATIO:
            // The ratio is narrowed to float, so a reply of 0.75 is stored as 0.75f.
            user.setRate(((Double) obj).floatValue());
            break;
        case NetWorkCode.REQUEST_GET_ALL_INVITE_COIN:
            user.setInvitedCoin((Integer) obj);
            break;
        }
        // The whole user is saved after each single reply, so five replies mean five writes.
        AppContext.getInstance().saveUserInfo(user);
        updateCounts();
    }

    private Handler mPrivHttpHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            case NetWorkCode.REQUEST_GET_HOME_ADVERT_LIST:
                // The cookie copy stays on screen until this reply replaces it.
                showHomeAds((List<MyAdvert>) msg.obj);
                break;
            case NetWorkCode.REQUEST_GET_ACTIVE_ADVERT_LIST:
                // The activity list is replaced entirely, as in showHomeAds.
                mGainItems.clear();
                for (MyAdvert ad : (List<MyAdvert>) msg.obj) {
                    mGainItems.add(new AdItemsHeader(ad));
                }
                mGainAdapter.notifyDataSetChanged();
                break;
            case NetWorkCode.REQUEST_GET_PROCLAMATION_LIST:
                // The first special proclamation pops up, its picture (bgresid 1) as background.
                for (Proclamation p : (List<Proclamation>) msg.obj) {
                    // This break leaves only the for loop, so at most one dialog opens per reply;
                    // the break after the loop ends the case.
                    if (1 == p.getSpecial()) {
                        // The request code is DISCOUNT_DIALOG_REQUEST_CODE, so BaseActivity's
                        // token-error handling never reacts to this dialog's result.
                        DiscountDialog.show(MainActivity.this, DISCOUNT_DIALOG_REQUEST_CODE, 1,
                                p.getJumpButton(), p.getUrl(), p.getJumpType(), p.getJumpUrl());
                        break;
                    }
                }
                break;
            case NetWorkCode.REQUEST_GET_COMPANY_LIST:
                mCompanyItems.clear();
                for (Company company : (List<Company>) msg.obj) {
                    mCompanyItems.add(new CompanyItemsHeader(company));
                }
                // Also works out each company's letter, which the rows need.
                mCompanyAdapter.notifyDataSetChanged();
                break;
            case NetWorkCode.REQUEST_GET_INCOME_LIST:
                mIncomeItems.clear();
                for (Income income : (List<Income>) msg.obj) {
                    mIncomeItems.add(new IncomeItemsHeader(income));
                }
                mGroupAdapter.notifyDataSetChanged();
                break;
            case NetWorkCode.REQUEST_GET_ALL_COIN:
            case NetWorkCode.REQUEST_GET_FRIEND_COUNT:
            case NetWorkCode.REQUEST_GET_UNREAD_MESSAGE_COUNT:
            case NetWorkCode.REQUEST_GET_COIN_RATIO:
            case NetWorkCode.REQUEST_GET_ALL_INVITE_COIN:
                // All five count codes share one path; saveUserCount tells them apart by msg.what.
                saveUserCount(msg.what, msg.obj);
                break;
            case MSG_REQUEST_ERR:
                // Only logged here; the common errors are shown earlier, in
                // obtainPrivHandlerMessage.
                LogUtils.d(TAG, "request failed: " + msg.arg1 + ", " + msg.obj);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Every home request answers through mPrivHttpHandler, with its request code as what.
     */
    private CyvoRiaResponseHandler newHandler(final int requestCode) {
        return new CyvoRiaResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Object object) {
                // Passing the request code lets handleMessage tell the replies apart, since every
                // request shares mPrivHttpHandler.
                obtainPrivHandlerMessage(mPrivHttpHandler, requestCode, statusCode, object);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Failures of every request share MSG_REQUEST_ERR, so handleMessage gets the error
                // code and message but not which request failed.
                obtainPrivHandlerMessage(mPrivHttpHandler, MSG_REQUEST_ERR, errCode, errMsg);
            }
        };
    }

    /**
     * An advert for the banner or the activity list. Id -1 marks a local advert shown from the
     * drawable iconRes; the others load iconUrl and open adUrl.
     */
    public static class AdItemsHeader {
        public int adId;
        public int iconRes;
        public String iconUrl;
        public String adUrl;

        /**
         * A server advert: iconRes stays 0 and the image comes from iconUrl.
         */
        public AdItemsHeader(MyAdvert ad) {
            this.adId = ad.getAdId();
            this.iconUrl = ad.getIconUrl();
            this.adUrl = ad.getAdUrl();
        }

        public AdItemsHeader(int iconRes) {
            // The URL fields stay null, so openAdvert ignores a click on this advert.
            this.adId = -1;
            this.iconRes = iconRes;
        }

        public int getAdId() {
            return adId;
        }
    }

    /**
     * A company row; CompanyAdapter sets the letter shown in its round icon.
     */
    public static class CompanyItemsHeader {
        public Company company;
        /**
         * Null until CompanyAdapter sets it while the list is being refreshed.
         */
        private String firstName;

        public CompanyItemsHeader(Company company) {
            this.company = company;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }
    }

    /**
     * A group income row.
     */
    public static class IncomeItemsHeader {
        public Income income;

        public IncomeItemsHeader(Income income) {
            this.income = income;
        }
    }
}
