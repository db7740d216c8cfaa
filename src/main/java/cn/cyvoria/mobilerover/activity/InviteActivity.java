/*
 * Lists invite channels loaded from an XML resource and shares an invitation link through the one
 * tapped: WeChat chat, WeChat moments, QQ, or the ContactsActivity screen. On creation it also
 * asks the server for invite info. The callback forwards that reply to mPrivHttpHandler, which
 * stores it in mInviteInfo. Both share methods read mInviteInfo when building the message and fall
 * back to NetWorkRequest's default invite URL while it is still null, so sharing works before or
 * without a server reply.
 */
package cn.cyvoria.mobilerover.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.InviteAdapter;
import cn.cyvoria.mobilerover.bean.Invite;
import cn.cyvoria.mobilerover.bean.QqShareEntity;
import cn.cyvoria.mobilerover.bean.WxShareEntity;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.org.qq.BaseUiListener;
import cn.cyvoria.mobilerover.org.qq.QqEntry;
import cn.cyvoria.mobilerover.org.wx.WxEntry;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class InviteActivity extends BaseActivity {

    private static final String TAG = "InviteActivity";
    private static final int INVITE_GET_INFO_SUCCESS = 0x01;
    private static final int INVITE_GET_INFO_ERR = 0x00;
    /**
     * Filled from R.xml.invite_items by bindDataFromRes before the adapter is created.
     */
    private ArrayList<ItemsHeader> mInviteItems = new ArrayList<ItemsHeader>();
    private ListView mLvInvite;
    private InviteAdapter mInviteAdapter;
    private static final int PICK_CONTACT_REQUEST = 1; // 联系人选择标识

    /**
     * Share target passed into WxShareEntity: 0 for a chat, 1 for moments.
     */
    private static final int WECHAT_INVITE_TYPE_WX = 0;

    private static final int WECHAT_INVITE_TYPE_MOMRNTS = 1;

    /**
     * The title and description are the same for WeChat and QQ shares.
     */
    private static final String INVITE_TITLE_INFO = "下载途流，拿三网流量";

    private static final String INVITE_DESCRIPTION_INFO = "三网折扣流量，途流应有尽有！";

    private Invite mInviteInfo;

    private ArrayList<String> mPhoneNumArray = new ArrayList<String>();

    /**
     * item点击监听
     */
    private AdapterView.OnItemClickListener mInviteListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The adapter's item id is a view resource id, which is why it is matched against R.id
            // constants rather than against the position.
            int itemId = (int) mInviteAdapter.getItemId(position);
            LogUtils.d(TAG, "onItemClick itemId: " + itemId);
            switch (itemId) {
            case R.id.invite_wechat:
                inviteFromWechat(WECHAT_INVITE_TYPE_WX);
                break;
            case R.id.invite_friend_circle:
                WXAPIFactory.createWXAPI(getApplicationContext(),
                        "YOUR_WECHAT_APP_ID", false);
                inviteFromWechat(WECHAT_INVITE_TYPE_MOMRNTS);
                break;
            case R.id.invite_contact:
                startNewActivity(ContactsActivity.class);
                break;
            case R.id.invite_qq:
                inviteFromQQ(0);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_invite,
                R.string.text_setting_invite);
        // Items must be bound before showListItem builds the adapter from mInviteItems.
        bindDataFromRes(this, R.xml.invite_items, mInviteItems);
        initView();
        setListener();
        showListItem();
        startSlideFinish(mLvInvite);
    }

    /**
     * 显示列表
     */
    private void showListItem() {
        mInviteAdapter = new InviteAdapter(this, mInviteItems);
        mLvInvite.setAdapter(mInviteAdapter);
    }

    private void setListener() {
        mLvInvite.setOnItemClickListener(mInviteListListener);
    }

    private void initView() {
        mLvInvite = (ListView) findViewById(R.id.lv_invite);
        // Asynchronous; until its reply arrives, shares use the default URL.
        NetWorkRequest.getInviteInfo(getApplicationContext(),mInviteInfoHandler);
    }

    private Handler mPrivHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
            // A failed fetch leaves mInviteInfo null, which keeps the default-URL fallback in
            // effect.
            case INVITE_GET_INFO_ERR:
                break;
            case INVITE_GET_INFO_SUCCESS:
                // The cast assumes the success object for getInviteInfo is an Invite.
                mInviteInfo = (Invite) msg.obj;
                LogUtils.d(TAG, "mInviteInfo: " + mInviteInfo.toString());
                break;
            default:
                break;
            }

        }
    };


    protected CyvoRiaResponseHandler mInviteMsgHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            MyUtils.showToast(InviteActivity.this,
                    getString(R.string.text_invite_contact_sendmsg_success));
        }

        @Override
        public void onError(int errCode, String errMsg) {
            MyUtils.showToast(InviteActivity.this,
                    getString(R.string.text_invite_contact_sendmsg_fail));
        }
    };

    protected CyvoRiaResponseHandler mInviteInfoHandler = new CyvoRiaResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Object object) {
            obtainPrivHandlerMessage(mPrivHttpHandler, INVITE_GET_INFO_SUCCESS,
                    statusCode, object);
        }

        @Override
        public void onError(int errCode, String errMsg) {
            obtainPrivHandlerMessage(mPrivHttpHandler, INVITE_GET_INFO_ERR,
                    errCode, errMsg);
        }
    };

    /**
     * 通过微信邀请
     * 
     * @param wechatInviteType
     *            邀请类型，微信和朋友圈
     */
    private void inviteFromWechat(int wechatInviteType) {

        // Uses the server link when mInviteInfo is set and the default invite URL otherwise, and
        // decodes the launcher icon as the thumbnail.
        WxShareEntity wxShareEntity = new WxShareEntity(
                null != mInviteInfo ? mInviteInfo.getInvitationUrl()
                        : NetWorkRequest.getDefaulInvitetUrl(),
                INVITE_TITLE_INFO,
                INVITE_DESCRIPTION_INFO,
                BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher), wechatInviteType);

        WxEntry wxEntry = new WxEntry(getApplicationContext(), wxShareEntity);
        // Sends only when WeChat is installed; otherwise a toast reports that it is missing.
        if (wxEntry.isWXAppInstalled()) {
            wxEntry.sendToWx();
        } else {
            MyUtils.showToast(InviteActivity.this,
                    getString(R.string.errcode_uninstall_webchat));
        }
    }

    /**
     * 通过qq邀请
     * 
     * @param qqInviteType
     *            邀请类型
     */
    private void inviteFromQQ(int qqInviteType) {


        // Same link fallback as inviteFromWechat, but QQ takes an image URL instead of a decoded
        // bitmap.
        QqShareEntity qqShareEntity = new QqShareEntity(
                null != mInviteInfo ? mInviteInfo.getInvitationUrl()
                        : NetWorkRequest.getDefaulInvitetUrl(),
                INVITE_TITLE_INFO,
                INVITE_DESCRIPTION_INFO,
                "http://images.example/share.png",
                qqInviteType);

        QqEntry qqEntry = new QqEntry(InviteActivity.this, qqShareEntity);
        // The listener passed here is handed to QqEntry for the share's callbacks.
        qqEntry.sendToQq(new BaseUiListener());
    }
}
