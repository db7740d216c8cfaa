/*
 * Shows a web page in the shared web view screen and lets the user share it through a title-bar
 * popup menu. A caller fills the launch intent with setIntentParam; initView reads the same extras
 * back to load the URL and keep the invite title, description and icon. The more button opens the
 * popup, and the chosen menu item picks WeChat chat, WeChat friend circle or QQ as the share
 * target.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.NetWorkRequest;

public class ThirdPartActivity extends BaseWebViewActivity {
	private static final String TAG = "ThirdPartyActivity";

	/**
	 * Each share option sends the same share page from NetWorkRequest with the stored invite
	 * fields, not the URL loaded in the web view.
	 */
	private PopupMenu.OnItemOnClickListener mPopupMenuListener = new PopupMenu.OnItemOnClickListener() {

		@Override
		public void onItemClick(PopupMenu.ActionItem item, int position) {
			switch (item.id) {
			case R.id.third_part_send:
				inviteFromWechat(WECHAT_INVITE_TYPE_WX);
				break;

			case R.id.third_part_share:
                inviteFromWechat(WECHAT_INVITE_TYPE_FRIEND_CIRCLE);
				break;

			case R.id.third_part_share_qq:
				inviteFromQQ(0, NetWorkRequest.getThirdPartSharePage(), mInviteIcon, mInviteTitle, mInviteDescription);
				break;
			}
		}
	};
	
	private android.view.View.OnClickListener mMoreBtnListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			mTitleMorePopup.show(view);
		}
	};
	
	private User mUser;
	private String mInviteTitle;
	private String mInviteDescription;
	private int mInviteIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUser = AppContext.getInstance().getLoginUser();
		
		initView();
		initTitlePopup();
	}

	private void initView() {
		Intent intent = getIntent();
		@SuppressWarnings("unused")
		String action = intent.getAction();
		
		String url = intent.getStringExtra("url");
		// getExtras() is dereferenced directly, so the launching intent must carry extras, as
		// setIntentParam ensures.
		mInviteTitle = intent.getExtras().getString("INVITE_TITLE");
		mInviteDescription = intent.getExtras().getString("INVITE_DESCRIPTION");
		// A missing icon extra falls back to the launcher icon.
		mInviteIcon = intent.getExtras().getInt("INVITE_ICON", R.mipmap.ic_launcher);
		
		// Load the URL
		mWebView.loadUrl(url);
	}
	
	public void initTitlePopup() {
		initTitleMoreBtn(R.mipmap.ic_more, mMoreBtnListener);
	
		initPopupMenu(R.xml.third_part_ticket_item, mPopupMenuListener);
	}

    private void inviteFromWechat(int type) {
        inviteFromWechat(type, NetWorkRequest.getThirdPartSharePage(), mInviteIcon, mInviteTitle, mInviteDescription);
    }
	
	/**
	 * The extra keys written here must match the ones initView reads, or the page loads nothing
	 * and the invite fields stay null.
	 */
	public static void setIntentParam(Intent intent, String action, String urlvalue, String titlevalue, String desvalue, int icid) {
		intent.setAction(action);
		intent.putExtra("url", urlvalue);
		intent.putExtra("INVITE_TITLE", titlevalue);
		intent.putExtra("INVITE_DESCRIPTION", desvalue);
		intent.putExtra("INVITE_ICON", icid);
	}
}
