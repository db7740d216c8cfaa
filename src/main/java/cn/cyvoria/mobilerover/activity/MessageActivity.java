/*
 * Shows the logged-in user's messages, fetched from a server a page at a time, and lets the user
 * switch to an edit mode to tick messages, mark them read or delete them. Server callbacks, dialog
 * results, clicks and the new-message broadcast do not change the list directly. Each posts a code
 * to mPrivHandler, whose handleMessage runs the matching list change. The static loadPage holds
 * the page being fetched; getMessage reads it to decide whether a response replaces the list or is
 * appended to it. mSelectedCount and each item's bEditChecked tick feed setMsgEditState, which
 * enables or dims the read and delete buttons.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvoria.libui.views.XListView;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRConstants;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.MessageAdapter;
import cn.cyvoria.mobilerover.bean.MyMessage;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.provider.ProviderMetaData;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "MessageActivity";
    /**
     * Pull-to-refresh list; this activity is its XListViewListener, so onRefresh and onLoadMore
     * are called from it.
     */
    private XListView mLvMessageList;
    private MessageAdapter mMessageAdapter;
    /**
     * Backing list shared with mMessageAdapter; every add, clear and remove here is followed by
     * notifyDataSetChanged so the rows match.
     */
    private ArrayList<MsgItemsHeader> mMsgList;
    private Cursor cursor;
    /**
     * Footer row added in initView and removed once the first response, success or failure, comes
     * back.
     */
    private View footer;

    /**
     * Bar holding select-all, set-read and delete; visible only while edit mode is on.
     */
    private RelativeLayout mRlMsgEdit;
    private TextView mTvSelAll;
    private TextView mTVSetRead;
    private TextView mTvDelete;

    /**
     * Static, so it outlives this instance; onCreate sets it back to 1 before the first fetch.
     */
    private static int loadPage = 1;
    private static int numPerPage = 100;
    private int visibleLastIndex = 0;
    private int loadFinished = 0;

    /**
     * True while edit mode is on; a row click then toggles its tick instead of opening the
     * message.
     */
    private boolean bCanEdit;
    private boolean allChecked = false;
    /**
     * Number of ticked items, kept in step by onItemClick (plus or minus one), selectAllMsg (whole
     * size or 0), a page-1 load (0) and a successful delete (0).
     */
    private int mSelectedCount = 0;
    private Handler mHandler;

    private MessageReceiver receiver;

    /**
     * What-codes dispatched by mPrivHandler.handleMessage; the object sent with the code arrives
     * as msg.obj.
     */
    private static final int MESSAGE_SELECT_ALL = 0;
    private static final int MESSAGE_SET_READED = 1;
    private static final int MESSAGE_DELECT_SELECTED = 2;
    private static final int MESSAGE_GET = 3;
    private static final int MESSAGE_RELOAD = 4;
    private static final int MESSAGE_SET_READED_FAIL = 5;
    private static final int MESSAGE_DELETED_FAIL = 6;
    private static final int MESSAGE_GET_FAIL = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login check comes before any view setup; a logged-out user gets LoginActivity in a
        // cleared task and this activity returns without building views or fetching.
        super.onCreate(savedInstanceState, R.layout.activity_message, R.string.text_msg_title);

        /**判断是否已经登陆*/
        if (!AppContext.getInstance().isLogin()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            //清空任务栈里面的其他的activity  
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        mMsgList = new ArrayList<MsgItemsHeader>();

        // initView must run before setListener, because setListener uses the views that initView
        // looks up.
        initView();
        setListener();

        loadPage = 1;
        allChecked = false;


        // First fetch: page 1, which getMessage treats as a full replace of the list.
        getMsgFromServer(loadPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so arrival broadcasts only cause
        // a reload while the activity is in the foreground.
        receiver = new MessageReceiver();
        registerReceiver(receiver, new IntentFilter(MRIntents.ACTION_MESSAGE_ARRIVED));
        // Redraws the rows on return, for example after MsgInfoActivity, so flags changed while
        // away show up.
        mMessageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onRefresh() {
    	// Pull-down refresh starts a fresh page-1 load.
    	reloadMessage();
    }

    @Override
    public void onLoadMore() {
    	// The page number is raised before the request, so each load-more asks for the next page;
    	// a failed one lowers it again.
    	loadPage++;
        getMsgFromServer(loadPage);
    }

    /**
     * Stops the pull indicators two seconds after a successful load, through the plain mHandler
     * created in initView.
     */
    private void delayLoading() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadFinish();
            }
        }, 2000);
    }

    /**
     * Ends both the refresh and the load-more indicator at once, whichever one is active, and
     * stamps the current time as the last refresh time.
     */
    private void onLoadFinish() {
    	mLvMessageList.stopRefresh();
    	mLvMessageList.stopLoadMore();
    	mLvMessageList.setRefreshTime(StringUtils.getCurTimeStr());
    }

    /**
     * 从服务端拿到消息
     *
     * @param loadPage
     */
    private void getMsgFromServer(int loadPage) {
    	// The parameter hides the static field, so the callbacks see the page this request asked
    	// for, even if the field changes before the reply.
    	NetWorkRequest.getMessageList(this, loadPage, MRConstants.GET_PAGE_ITEMS, new CyvoRiaResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Object object) {
                // The footer goes as soon as any data arrives; the list itself is changed later,
                // when mPrivHandler runs getMessage.
                mLvMessageList.removeFooterView(footer);
                obtainPrivHandlerMessage(mPrivHandler, MESSAGE_GET, 0, object);
            }

            @Override
            public void onError(int errCode, String errMsg) {
            	// On failure the indicators stop at once, with no delay, and a failed load-more
            	// lowers the page again so the next one asks for the same page.
            	onLoadFinish();
            	// Example: a load-more for page 3 fails, so the static field drops to 2 and the
            	// next load-more asks for page 3 again; a failed page 1 leaves it at 1.
            	if (loadPage > 1) MessageActivity.loadPage = loadPage - 1;
            	obtainPrivHandlerMessage(mPrivHandler, MESSAGE_GET_FAIL, 0, errCode);
            }
        });
    }


    private void insertMsg() {
        String msgTitle = "王小明";
        String msgContent = "what are you 弄啥呢？？？哎哟~！！！我去年买了个表~！！！";
        int msgId = 0;


        ContentResolver resolver = getApplicationContext().getContentResolver();
        TimeZone tz;
        SimpleDateFormat sdf;
        String dateString;
        Date dt;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tz = TimeZone.getTimeZone("GMT+08:00");
        sdf.setTimeZone(tz);
        dt = new Date();
        dateString = sdf.format(dt); //获取当前时间

        do {
            //assign values
            ContentValues values = new ContentValues();
            values.put("title", msgTitle + msgId);
            values.put("content", msgContent + msgId);
            values.put("type", 1);
            values.put("datetime", dateString);
            values.put("checked", 0);

            msgId++;

            Uri uri = resolver.insert(ProviderMetaData.MessageColumns.CONTENT_URI, values); // insert data to ${URI}
            LogUtils.d(TAG, "msgId======" + msgId);
            LogUtils.d(TAG, "insert uri = " + uri);
            String contactsId = uri.getPathSegments().get(1);
            if (TextUtils.isEmpty(contactsId)) {
                LogUtils.d(TAG, "insert failure!");
            } else {
                LogUtils.d(TAG, "msg insert succeed! " + contactsId);
            }
        } while (msgId < 3);
    }

    private boolean updateMsg(String msgid) {
        LogUtils.d(TAG, "updateMsg()");
        boolean bSuccess = true;

        ContentResolver resolver = getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("checked", 1);
        int row = resolver.update(ProviderMetaData.MessageColumns.CONTENT_URI, values, "_id = ?", new String[]{msgid});
        LogUtils.i(TAG, "update rows = " + row);

        return bSuccess;
    }

    private boolean deleteMsg(String msgid) {
        LogUtils.d(TAG, "deleteMsg()");
        boolean bSuccess = true;

        ContentResolver resolver = getApplicationContext().getContentResolver();

        int row = resolver.delete(ProviderMetaData.MessageColumns.CONTENT_URI, "_id = ?", new String[]{msgid});
        LogUtils.i(TAG, "delete rows = " + row);

        return bSuccess;
    }

    private void queryMsg() {
        LogUtils.d(TAG, "queryMsg()");

        ContentResolver resolver = getApplicationContext().getContentResolver();
        String[] MsgFields = new String[]{"_id",
                "title", "content",
                "type", "datetime",
                "checked"
        };

        String sortOrder = "_id asc";
        cursor = resolver.query(ProviderMetaData.MessageColumns.CONTENT_URI, MsgFields, null, null, sortOrder);

        while (cursor.moveToNext()) {
            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String date = cursor.getString(cursor.getColumnIndex("datetime"));
            int checked = cursor.getInt(cursor.getColumnIndex("checked"));

            LogUtils.d(TAG, "Query Result: <" + _id + ">; " + title + "; " + type + "; " + date + "; [" + checked + "]");
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The edit button, the three edit-bar actions and row taps all go to this activity's onClick
     * and onItemClick.
     */
    private void setListener() {
        btnNext.setOnClickListener(this);
        mTvSelAll.setOnClickListener(this);
        mTVSetRead.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mLvMessageList.setOnItemClickListener(this);
    }

    private void initView() {
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.text_msg_edit);

        mLvMessageList = (XListView) findViewById(R.id.lv_message_list);

        mRlMsgEdit = (RelativeLayout) findViewById(R.id.ll_msg_edit);
        mTvSelAll = (TextView) findViewById(R.id.tv_message_check_all);
        mTVSetRead = (TextView) findViewById(R.id.tv_message_read);
        mTvDelete = (TextView) findViewById(R.id.tv_message_delete);


        // The footer is added before setAdapter.
        footer = View.inflate(this, R.layout.activity_message_foot, null);
        mLvMessageList.addFooterView(footer);
        // 让ListView不可以底部加载更多
        mLvMessageList.setPullLoadEnable(false);
        mMessageAdapter = new MessageAdapter(this, mMsgList);// 为ListView设置Adapter
        mLvMessageList.setAdapter(mMessageAdapter);
        mLvMessageList.setXListViewListener(this);
        // Main-thread handler used only for the delayed indicator stop.
        mHandler = new Handler();

        startSlideFinish(findViewById(R.id.ll_message_slidingView));
    }

    /**
     * Both start true, matching enabled buttons, so the setters below change a view only when the
     * wanted state differs from the last one set.
     */
    private boolean isMsgUnReadClickable = true;
    private boolean isMsgDeleteClickable = true;

    /**
     * 设置编辑界面的Button状态<br>
     * 为方便，该方法内调用 setMsgUnreadClickable() 和 setMsgDeleteClickable();
     *
     * @param bEditStatus
     */
    public void setMsgEditClickable(boolean bEditStatus) {
        // The read button follows isUnread, which setMsgEditState sets just before calling here;
        // only the delete button follows the argument.
        setMsgUnReadClickable(isUnread);
        setMsgDeleteClickable(bEditStatus);
    }

    /**
     * 设置 "已读" Button状态<br>
     * 根据 @param bClickable 设置 "已读" 是否可点击
     *
     * @param bClickable
     */
    public void setMsgUnReadClickable(boolean bClickable) {
        // Disabled buttons are also dimmed to half alpha; enabled ones go back to full.
        if (isMsgUnReadClickable != bClickable) {
            isMsgUnReadClickable = bClickable;
            LogUtils.d(TAG, "@@ 已读isMsgUnReadClickable: " + isMsgUnReadClickable);
            mTVSetRead.setClickable(bClickable);
            mTVSetRead.setAlpha(bClickable ? 1.0f : 0.5f);
        }
    }

    /**
     * 设置"删除" Button状态<br>
     * 根据 @param bClickable 设置 "删除" 是否可点击
     *
     * @param bClickable
     */
    public void setMsgDeleteClickable(boolean bClickable) {
        if (isMsgDeleteClickable != bClickable) {
            isMsgDeleteClickable = bClickable;
            LogUtils.d(TAG, "@@ 删除 isMsgDeleteClickable: " + isMsgDeleteClickable);
            mTvDelete.setClickable(bClickable);
            mTvDelete.setAlpha(bClickable ? 1.0f : 0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_message_check_all:// 全选
                // Select-all is posted to mPrivHandler rather than run here.
                obtainPrivHandlerMessage(mPrivHandler, MESSAGE_SELECT_ALL, 0, null);
                break;
            case R.id.tv_message_read:// 设为已读
                // Opens a confirm dialog with request code 1; the set-read request is only sent
                // when onActivityResult sees the result.
                WarningDialog.show(
                        this,
                        1,
                        0,
                        getString(R.string.text_msg_set_read),
                        getString(R.string.text_msg_set_read_confirm),
                        null,
                        getString(R.string.text_confirm),
                        getString(R.string.text_cancel));

                break;
            case R.id.tv_message_delete:// 删除
                // Same confirm dialog with request code 0, which onActivityResult turns into a
                // delete.
                WarningDialog.show(
                        this,
                        0,
                        0,
                        getString(R.string.text_msg_delete),
                        getString(R.string.text_msg_delete_confirm),
                        null,
                        getString(R.string.text_confirm),
                        getString(R.string.text_cancel));

                break;

            case R.id.btn_next:
                // Edit mode is read from the button's current label: the finish label means edit
                // mode is on and is now turned off.
                if (btnNext.getText().equals(this.getString(R.string.text_msg_finish))) {
                    btnNext.setText(this.getString(R.string.text_msg_edit));
                    mRlMsgEdit.setVisibility(View.GONE);
                    bCanEdit = false;
                    mMessageAdapter.setCanEdit(bCanEdit);

                } else {
                    btnNext.setText(this.getString(R.string.text_msg_finish));
                    mRlMsgEdit.setVisibility(View.VISIBLE);
                    bCanEdit = true;
                    mMessageAdapter.setCanEdit(bCanEdit);
                    // When entering edit mode, the read and delete buttons are set from any ticks
                    // still held.
                    setMsgEditState();
                }
                mMessageAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK with data is handled; the clicked button's resource id comes back under
        // the extra key itemId.
        if (resultCode == RESULT_OK && null != data) {
            Bundle bundle = data.getExtras();
            int clickedBtn = (Integer) bundle.get("itemId");
            switch (clickedBtn) {
                // Only the dialog's left button acts; any other button id leaves the list
                // unchanged.
                case R.id.btn_warning_dialog_left:
                    // request code 0: delete dialog, 1: set-read dialog
                    if (requestCode == 0) {
                        obtainPrivHandlerMessage(mPrivHandler, MESSAGE_DELECT_SELECTED, 0, null);
                    } else if (requestCode == 1) {
                        obtainPrivHandlerMessage(mPrivHandler, MESSAGE_SET_READED, 0, null);
                    }
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
        }
    }

    /**
     * Shows a toast for the three known codes; other codes get none. Every code is then passed to
     * showHttpResult.
     */
    private void showServerError(int errCode) {

        switch (errCode) {
            case NetWorkCode.MESSAGE_NOT_EXIST://Message 不存在
                MyUtils.showToast(this, getString(R.string.text_msg_not_exist));
                break;
            case NetWorkCode.SERVER_ERROR://Server Process Exception
                MyUtils.showToast(this, getString(R.string.text_server_fail));
                break;
            case NetWorkCode.NETWORK_ERROR://This request is failed
                MyUtils.showToast(this, getString(R.string.text_networt_exception));
                break;
        }

        showHttpResult(errCode);

    }

    private void reloadMessage() {
    	// The shown list stays until page 1 arrives; getMessage then replaces it. loadPage is reset
    	// so the next load-more asks for page 2.
    	getMsgFromServer(1);
    	loadPage = 1;
    }
    
    /**
     * Runs on mPrivHandler after a successful fetch; the object is the page of messages from the
     * server.
     */
    private void getMessage(Object object) {
        List<MyMessage> listMessage = (List<MyMessage>) object;
        // Page 1 (the first load or a reload) replaces the list and its selection.
        if (loadPage == 1) {
            mSelectedCount = 0;
            // Called while mSelectedCount is already 0, so both edit buttons are disabled before
            // the old items are cleared.
            setMsgEditState();
            mMsgList.clear();
        }
        for (int i = 0; i < listMessage.size(); i++) {
            MyMessage myMessage = listMessage.get(i);
            // Each new item starts unticked.
            MsgItemsHeader itemHeader = new MsgItemsHeader(myMessage);
            mMsgList.add(itemHeader);
        }
        // A full page of GET_PAGE_ITEMS items turns load-more on; a shorter page, including an
        // empty one, turns it off and shows the finished toast.
        if (listMessage.size() < MRConstants.GET_PAGE_ITEMS) {
            mLvMessageList.setPullLoadEnable(false);
            MyUtils.showToast(this, getString(R.string.text_on_progress_ok));
        } else {
            mLvMessageList.setPullLoadEnable(true);
        }
        mLvMessageList.setVisibility(View.GONE);
        mMessageAdapter.notifyDataSetChanged();
        mLvMessageList.setVisibility(View.VISIBLE);
        // On success the indicators stop after the two-second delay, not at once.
        delayLoading();
    }


    void updateDataAsync() {
        new Thread(new Runnable() {
            public void run() {
                refreshList();
            }
        }).start();
    }

    void refreshList() {
        runOnUiThread(new Runnable() {
            public void run() {
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 全部选中
     */
    private void selectAllMsg() {
        // Select-all ticks every item unless all are ticked already; then it clears every tick.
        // The count is set to the whole list size or to 0 to match.
        allChecked = mSelectedCount < mMsgList.size();
        setAllMessageChecked(allChecked);
        mSelectedCount = allChecked ? mMsgList.size() : 0;
        setMsgEditState();

        LogUtils.d(TAG, "@@ mSelectedCount-- >  " + mSelectedCount);
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * Sets every item's tick to the same value, without touching the read flag of its message.
     */
    private void setAllMessageChecked(boolean allChecked) {
        for (int i = 0; i < mMsgList.size(); i++) {
            MsgItemsHeader ih = mMsgList.get(i);
            ih.setbEditChecked(allChecked);
        }
    }

    /**
     * True when at least one ticked item has a message that is not yet read (checked other than
     * 1); it decides whether the read button is enabled.
     */
    private Boolean isUnread = false;

    /**
     * 将被选中的项设为已读
     */
    private void setMsgReaded(Object obj) {
        final ArrayList<Integer> ids;
        final ArrayList<Integer> local_ids;
        int count = 0;
        int iListSize = mMsgList.size();
        ids = new ArrayList<Integer>();
        local_ids = new ArrayList<Integer>();

        if (obj == null) {
            for (int i = 0; i < iListSize; i++) {
                MsgItemsHeader ih = mMsgList.get(i);
                if (null != ih && ih.itemIsChecked()) {
                    LogUtils.d(TAG, "Msg ID: " + ih.msg.getId());
                    // ids holds the server message ids for the request, and local_ids the matching
                    // list indexes. Example: ticks on indexes 1 and 4 give ids [msgId of 1, msgId
                    // of 4] and local_ids [1, 4].
                    ids.add(count, Integer.valueOf(ih.msg.getMsgId()));
                    local_ids.add(count, Integer.valueOf(i));
                    count++;
                }
            }
        } else {
            local_ids.add(count, (Integer) obj);
            ids.add(count, Integer.valueOf(mMsgList.get((Integer) obj).msg.getMsgId()));
            count++;
        }
        // With nothing to mark, no request is sent.
        if (count != 0) {
            NetWorkRequest.checkMessageByIds(this, ids, new CyvoRiaResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Object object) {
                    User mUser = AppContext.getInstance().getLoginUser();
                    // The server reply is the new message count, which is saved on the logged-in
                    // user.
                    mUser.setMessageNumber((Integer) object);
                    AppContext.getInstance().saveUserInfo(mUser);
                    for (int i = 0; i < local_ids.size(); i++) {
                        // Indexes recorded before the request are applied to mMsgList as it is
                        // when the reply arrives.
                        MsgItemsHeader ih = mMsgList.get(local_ids.get(i));
                        ih.msg.setChecked(1);
                    }
                    // Recomputed after marking, so the read button dims once no ticked item is
                    // unread.
                    setMsgEditState();
                    mMessageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Failure is passed on with its error code, and showServerError chooses the
                    // toast.
                    obtainPrivHandlerMessage(mPrivHandler, MESSAGE_SET_READED_FAIL, 0, errCode);
                }
            });
        }

        // Runs right after the request is sent, before any reply.
        mMessageAdapter.notifyDataSetChanged();
    }


    /**
     * 删除所有选中项
     */
    private void delSelectMsg() {
        final ArrayList<Integer> ids;
        final ArrayList<Integer> local_ids;
        int count = 0;
        int i = 0;
        int iListSize = mMsgList.size();
        ids = new ArrayList<Integer>();
        local_ids = new ArrayList<Integer>();
        while (i < iListSize) {
            MsgItemsHeader ih = mMsgList.get(i);
            if (null != ih && ih.itemIsChecked()) {
                LogUtils.d(TAG, "Msg ID: " + ih.msg.getId());
                // Indexes go into local_ids in ascending order; the removal loop's offset depends
                // on that order.
                ids.add(count, Integer.valueOf(ih.msg.getMsgId()));
                local_ids.add(count, Integer.valueOf(i));
                count++;
            }
            i++;
        }
        if (count != 0) {
            NetWorkRequest.deleteMessage(this, ids, new CyvoRiaResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Object object) {
                    int count = 0;
                    User mUser = AppContext.getInstance().getLoginUser();
                    mUser.setMessageNumber((Integer) object);
                    AppContext.getInstance().saveUserInfo(mUser);
                    for (int i = 0; i < local_ids.size(); i++) {
                        // each removal shifts the later indexes down by one
                        mMsgList.remove(local_ids.get(i) - count);
                        count++;
                    }
                    // All ticked rows are gone, so the count drops to 0 and both edit buttons are
                    // disabled.
                    mSelectedCount = 0;
                    setMsgEditState();
                    LogUtils.d(TAG, "@@ mSelectedCount-- >  " + mSelectedCount);
                    mMessageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // On failure the list keeps its rows and their ticks.
                    obtainPrivHandlerMessage(mPrivHandler, MESSAGE_DELETED_FAIL, 0, errCode);
                }
            });
        }

        mMessageAdapter.notifyDataSetChanged();

        if (i < iListSize) {
            obtainPrivHandlerMessage(mPrivHandler, MESSAGE_DELECT_SELECTED, 0, null);
        }
    }


    /**
     * 更新编辑按钮状态<br>
     * 更新 "已读" 按钮状态 <br>
     * 更新"删除"按钮状态
     */
    private void setMsgEditState() {
        isUnread = false;

        if (mSelectedCount > 0) {
            for (int i = 0; i < mMsgList.size(); i++) {
                MsgItemsHeader ih = mMsgList.get(i);
                if (null != ih && ih.itemIsChecked() && ih.msg.getChecked() != 1) {
                    isUnread = true;
                    break;
                }
            }
            setMsgEditClickable(true);
        } else {
            setMsgEditClickable(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d(TAG, "onItemClick position: " + position);

        // ListView gives header and footer rows an id of -1, so those taps are ignored.
        if (id < 0) {
            return;
        } else {
            /*点到footer不做操作*/
            int pos = position - 1;
            MsgItemsHeader ih = mMsgList.get(pos);

            if (bCanEdit) {
                // Toggles the tick and moves the selection count up or down one to match the new
                // state.
                ih.setbEditChecked();
                if (ih.bEditChecked) {
                    mSelectedCount++;
                } else {
                    mSelectedCount--;
                }
                LogUtils.d(TAG, "@@ mSelectedCount -- > " + mSelectedCount);
                setMsgEditState();
                mMessageAdapter.notifyDataSetChanged();
            } else {
                // Outside edit mode the tap opens the message details with its fields as extras
                // and request code 0.
                Intent intent = new Intent(MessageActivity.this, MsgInfoActivity.class);
                intent.putExtra("msgTitle", ih.msg.getTitle());
                intent.putExtra("msgContent", ih.msg.getContent());
                intent.putExtra("msgId", ih.msg.getMsgId());
                intent.putExtra("checked", ih.msg.getChecked());
                intent.putExtra("timeStamp", ih.msg.getTimestamp());
                intent.putExtra("position", pos);
                startActivityForResult(intent, 0);
                // Opening a message also sends a set-read request for that one index.
                obtainPrivHandlerMessage(mPrivHandler, MESSAGE_SET_READED, 0, pos);
            }
        }
    }

    /**
     * 消息列表中的单项类，封装MyMessage类并扩展<br>
     * 构造函数以MyMessage构建，设置默认编辑状态为false
     */
    public class MsgItemsHeader {
        public MyMessage msg;
        public boolean bEditChecked;

        public MsgItemsHeader(MyMessage m) {
            this.msg = m;
            this.bEditChecked = false;
        }

        /**
         * bEditChecked <br>
         * 取反
         */
        public void setbEditChecked() {
            bEditChecked = !bEditChecked;
        }

        public void setbEditChecked(boolean flag) {
            bEditChecked = flag;
        }

        /**
         * Sets the read flag on the wrapped message only; no request goes to the server.
         */
        public void setMsgReaded() {
            this.msg.setChecked(1);
        }

        public boolean itemIsChecked() {
            return bEditChecked;
        }
    }


    /**
     * Message Handler <bt>
     * 将操作handler message 队列，防止多线程操作MessageListView出错
     */
    private Handler mPrivHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MESSAGE_SELECT_ALL:
                    selectAllMsg();
                    break;
                case MESSAGE_DELECT_SELECTED:
                    delSelectMsg();
                    break;
                case MESSAGE_SET_READED:
                    // msg.obj is null for the dialog path (all ticked items) or an Integer index
                    // for a single opened message.
                    setMsgReaded(msg.obj);
                    break;
                case MESSAGE_GET:
                    getMessage(msg.obj);
                    break;
                case MESSAGE_RELOAD:
                	reloadMessage();
                    break;
                case MESSAGE_SET_READED_FAIL:
                    showServerError((Integer) msg.obj);
                    break;
                case MESSAGE_DELETED_FAIL:
                    showServerError((Integer) msg.obj);
                    break;
                case MESSAGE_GET_FAIL:
                    // A failed fetch also removes the footer, as a successful one does.
                    mLvMessageList.removeFooterView(footer);
                    showServerError((Integer) msg.obj);
                    break;

            }
        }
    };


    /**
     * Registered only between onResume and onPause. Each matching broadcast queues a page-1
     * reload, which replaces the shown list and clears the selection.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(MRIntents.ACTION_MESSAGE_ARRIVED)) {
            	obtainPrivHandlerMessage(mPrivHandler, MESSAGE_RELOAD, 0, null);
            }
        }
    }
}
