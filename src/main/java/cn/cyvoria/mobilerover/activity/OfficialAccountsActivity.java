/*
 * Shows a paged, searchable list of public accounts, where each row lets the user copy an entry's
 * name and open an external app. getPublicList asks the server for the next page, and its reply
 * goes through mGetListHandler to mPrivHttpHandler, which appends rows to mOfficialAccountsItems
 * and refreshes the adapter that showListItem builds. Two flags gate requests:
 * bGotPublicListLoading blocks a second request while one is pending, and bGotPublicListFinish
 * stops paging after a short page. Scrolling to the end loads the next page with the current key,
 * and pressing Enter starts a new search by resetting the page, the flags and the list.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Public;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.org.wx.WxEntry;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class OfficialAccountsActivity extends BaseActivity {
    private static final String TAG = "OfficialAccountsActivity";

    /**
     * Message codes for mPrivHttpHandler; only the success and error codes have a case in its
     * switch, so other codes pass through it with no effect.
     */
    private static final int OFFICIALACCOUNTS_GET_ERR = 0;
    private static final int OFFICIALACCOUNTS_GET_SUCCESS = 1;
    private static final int OFFICIALACCOUNTS_GET_PORTRAIT_ERR = 2;
    private static final int OFFICIALACCOUNTS_GET_PORTRAIT_SUCCESS = 3;
    private static final int OFFICIALACCOUNTS_GET_PORTRAIT_FILE = 4;

    private ListView mLvOfficialAccounts;
    private EditText mEtOfficialAccountsSearch;
    private ViewGroup mListHeader;
    private BaseAdapter mOfficialAccountsAdapter;
    private String mSearchKey;
    private int mItemIndex;

    //用于存放微信公众号项目列表集的list。
    private ArrayList<OfficialAccountsItemsHeader> mOfficialAccountsItems = new ArrayList<OfficialAccountsItemsHeader>();
    /**
     * Set once a page shorter than GET_PAGE_ITEMS arrives; while it is true getPublicList sends
     * nothing, until a new search resets it.
     */
    private Boolean bGotPublicListFinish = false;
    /**
     * True from sending a page request until its success is handled or a new search starts, so
     * repeated scroll events cannot send duplicate requests.
     */
    private Boolean bGotPublicListLoading = false;
    /**
     * Number of the last page requested; it starts at 0 so the first request asks for page 1, and
     * a new search sets it back to 0.
     */
    private int mPublicListPageIndex;
    /** Counts the searches started, so that getPublicList can tell an earlier search's page. */
    private int mSearchCount;

    /**
     * Pairs one server Public record with a portrait path; the adapter uses the instance itself as
     * the image view's tag, so identity, not content, marks which entry an icon load belongs to.
     */
    private static class OfficialAccountsItemsHeader {
        private String portraitpath;
        private Public officialAccounts;

        public OfficialAccountsItemsHeader(Public officialAccounts) {
            this.officialAccounts = officialAccounts;
        }

        public String getPortraitpath() {
            return portraitpath;
        }

        public void setPortraitpath(String iconpath) {
            this.portraitpath = iconpath;
        }
    }

    /**
     * 初始化界面并加载第一页
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Requests page 1 with no search key; initView must run before setListener and
        // showListItem, because both use the ListView it looks up.
        super.onCreate(savedInstanceState, R.layout.activity_officialaccounts, R.string.text_officialaccounts_title);
        getPublicList(null);
        initView();
        setListener();
        showListItem();
        startSlideFinish(mLvOfficialAccounts);
    }

    /**
     * 获取微信公众号信息列表
     */
    private void getPublicList(String searchkey) {
        // Exactly one of three paths is taken: paging is done, a request is already pending, or
        // the next page is sent.
        if (bGotPublicListFinish) {
            LogUtils.d(TAG, "bGotIncomeListFinish is true, load finish!!!");
        } else if (bGotPublicListLoading) {
            LogUtils.d(TAG, "bGotTransactionListLoading is true, loading page: " + mPublicListPageIndex);
        } else {
            // Incremented before sending, so the first call after a reset sends page 1.
            mPublicListPageIndex ++;
            // A page asked for before a later search is dropped when it comes back.
            final int search = mSearchCount;
            NetWorkRequest.getPublicList(getApplicationContext(), mPublicListPageIndex, MRConstants.GET_PAGE_ITEMS,
                    searchkey, new CyvoRiaResponseHandler() {
                        public void onSuccess(int statusCode, Object object) {
                            if (search == mSearchCount) mGetListHandler.onSuccess(statusCode, object);
                        }

                        public void onError(int errCode, String errMsg) {
                            if (search == mSearchCount) mGetListHandler.onError(errCode, errMsg);
                        }
                    });
            // Cleared again by the success case in mPrivHttpHandler or by a new search.
            bGotPublicListLoading = true;
        }
    }

    /**
     * 构造OfficialAccountsAdapter
     */
    private void showListItem() {
        // Rows map one to one onto mOfficialAccountsItems; the ListView's two header views sit
        // before them.
        mLvOfficialAccounts.setAdapter(mOfficialAccountsAdapter = new BaseAdapter() {
            View view;
            @Override
            public int getCount() {
                return mOfficialAccountsItems.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when one is given; the shared field view only holds the
                // row being built in this call.
                if (convertView == null) {
                     view = View.inflate(OfficialAccountsActivity.this, R.layout.item_officialaccounts_listview, null);
                } else {
                     view = convertView;
                }
                final ImageView ivPortrait = (ImageView) view.findViewById(R.id.iv_officialaccounts_img);
                final OfficialAccountsItemsHeader header = mOfficialAccountsItems.get(position);
                // The placeholder is set first so a recycled row does not show the previous
                // entry's icon while the new one loads; the tag then records which entry the
                // pending load is for.
                ivPortrait.setImageResource(R.mipmap.ic_officialaccounts_def);
                ivPortrait.setTag(header);
                ImageLoader.getInstance().loadImage(header.officialAccounts.getIcon(),
                        AppContext.getInstance().getImgLoaderOptions(),
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                LogUtils.d(TAG, "ImageLoader onLoadingFailed: " + failReason.getType());
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A row reused for another entry meanwhile keeps that entry's icon.
                                if (ivPortrait.getTag() == header) {
                                    ivPortrait.setImageBitmap(loadedImage);
                                }
                            }
                        });
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_officialaccounts_title);
                tvTitle.setText(mOfficialAccountsItems.get(position).officialAccounts.getName());
                TextView tvdescription = (TextView) view.findViewById(R.id.tv_officialaccounts_des);
                tvdescription.setText(mOfficialAccountsItems.get(position).officialAccounts.getDescription());
                TextView tvSummary = (TextView) view.findViewById(R.id.tv_officialaccounts_summary);
                String sDevoteCoins = getString(R.string.text_officialaccounts_gain_coin);
                // The coin count from getMoney fills the format placeholder in the string
                // resource.
                String sFinalDevoteCoins =String.format(sDevoteCoins, mOfficialAccountsItems.get(position).officialAccounts.getMoney());
                tvSummary.setText(sFinalDevoteCoins);
                Button officialaccountsbtn=(Button)view.findViewById(R.id.tv_officialaccounts_btn);
                // A new listener is set on every bind and captures this row's header, so a
                // recycled button acts on the entry it now shows.
                officialaccountsbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The name is copied before the app is opened so the user can paste it
                            // there; it stays copied even when the app is missing and only a toast
                            // appears.
                            cmb.setText(header.officialAccounts.getName());
                            WxEntry wx = new WxEntry(getApplicationContext(), null);
                            if (wx.isWXAppInstalled()) {
                                wx.openWx();
                            }else  {
                                MyUtils.showToast(OfficialAccountsActivity.this, getString(R.string.text_wx_not_installed));
                            }
                        }
                });
                return view;
            }
        });
    }

    private void setListener() {
        mEtOfficialAccountsSearch = (EditText) findViewById(R.id.et_official_accounts_search);
        mEtOfficialAccountsSearch.setOnKeyListener(onEnterKey);
        mLvOfficialAccounts.setOnScrollListener(mListOnScrollListener);
    }

    private AbsListView.OnScrollListener mListOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Fires when the last item is on screen. totalItemCount includes the two header views,
            // so with a page size of 10, 8 rows plus 2 headers already reach 10. Repeated calls
            // while loading, or after the last page, are dropped by getPublicList's flags.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= MRConstants.GET_PAGE_ITEMS) {
                getPublicList(mSearchKey);
            }
        }
    };

    /**
     * 捕获用户所按的确定键。
     */
    View.OnKeyListener onEnterKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean bGetDone = false;
            LogUtils.d(TAG, "onKey onKey: " + keyCode);
            LogUtils.d(TAG, "onKey event: " + event.toString());
            // Acts only on the key-up of Enter, so one press starts one search; returning true
            // then consumes the event.
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Flags and page go back to a fresh state and mSearchCount changes before the new
                // request, so replies to the old search are dropped and the old loading flag
                // cannot block this request.
                bGotPublicListFinish = false;
                bGotPublicListLoading = false;
                mSearchCount++;
                mPublicListPageIndex = 0;
                mOfficialAccountsItems.clear();
                // Notifying here empties the visible list at once, before the new results arrive.
                mOfficialAccountsAdapter.notifyDataSetChanged();
                // The text is kept in mSearchKey so later pages loaded by scrolling use the same
                // key.
                mSearchKey = mEtOfficialAccountsSearch.getText().toString();
                getPublicList(mSearchKey);
                bGetDone = true;
            }
            return bGetDone;
        }
    };

    private Handler mPrivHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case OFFICIALACCOUNTS_GET_SUCCESS:
                    // The reply object is cast to the page's ArrayList<Public>.
                    ArrayList<Public> listPublic = (ArrayList<Public>) msg.obj;
                    // A page shorter than GET_PAGE_ITEMS is treated as the last one. For example,
                    // with a size of 10, a reply of 7 stops paging, while exactly 10 allows
                    // another request, which may come back empty.
                    if (listPublic.size() < MRConstants.GET_PAGE_ITEMS) {
                        bGotPublicListFinish = true;
                    }
                    for (int i = 0; i < listPublic.size(); i ++) {
                        LogUtils.d(TAG, "Friend: " + listPublic.get(i).toString());
                        OfficialAccountsItemsHeader header = new OfficialAccountsItemsHeader(listPublic.get(i));
                        mOfficialAccountsItems.add(header);
                    }
                    mOfficialAccountsAdapter.notifyDataSetChanged();
                    // Cleared after the rows are added, so the next scroll to the end can request
                    // the following page.
                    bGotPublicListLoading = false;
                    obtainPrivHandlerMessage(mPrivHttpHandler, OFFICIALACCOUNTS_GET_PORTRAIT_FILE, 0, null);
                    break;
                case OFFICIALACCOUNTS_GET_ERR:
                    MyUtils.showToast(OfficialAccountsActivity.this, getString(R.string.text_officialaccounts_get_fail));
                    break;
            }
        }
    };

    /**
     * Moves network callbacks onto mPrivHttpHandler so list changes happen in its handleMessage;
     * getPublicList calls it only for replies that belong to the current search.
     */
    protected CyvoRiaResponseHandler mGetListHandler = new CyvoRiaResponseHandler() {
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, OFFICIALACCOUNTS_GET_SUCCESS, statusCode, object);
        }

        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, OFFICIALACCOUNTS_GET_ERR, errCode, errMsg);
        }
    };

    protected CyvoRiaResponseHandler mGetPortraitHandler = new CyvoRiaResponseHandler() {
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, OFFICIALACCOUNTS_GET_PORTRAIT_SUCCESS, statusCode, object);
        }

        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, OFFICIALACCOUNTS_GET_PORTRAIT_ERR, errCode, errMsg);
        }
    };

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        mLvOfficialAccounts = (ListView) findViewById(R.id.lv_official_accounts);
        mListHeader = (ViewGroup) layoutInflater.inflate(R.layout.header_officialaccounts,
                mLvOfficialAccounts, false);
        // An empty view and then the inflated header are added, so adapter rows start at list
        // position 2.
        mLvOfficialAccounts.addHeaderView(new View(this), null, true);
        mLvOfficialAccounts.addHeaderView(mListHeader, null, true);
    }
}
