/*
 * Shows an invite QR code, for the company when the intent action is ACTION_INVITE_BY_COMPANY and
 * for the user otherwise, and lets the user share that invite through WeChat, QQ or the contacts
 * screen. On start it draws any invite URL cached in AppContext properties, then asks the server
 * for a fresh one. The response handlers only relay results as messages to mPrivHttpHandler, which
 * redraws the QR bitmap at the image view's width and re-caches the URL when it changed.
 * mInviteUrl is the state shared by the cache, the server replies and the share methods.
 */
package cn.cyvoria.mobilerover.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.Invite;
import cn.cyvoria.mobilerover.bean.QqShareEntity;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.bean.WxShareEntity;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.org.qq.BaseUiListener;
import cn.cyvoria.mobilerover.org.qq.QqEntry;
import cn.cyvoria.mobilerover.org.wx.WxEntry;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

public class CompanyQrcodeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "CompanyQrcodeActivity";
	private ImageView iv_icon;
	private String companyQrcode;
	private static final int USERINFO_COMPANYQRCODE_SUCCESS = 2;
	private static final int USERINFO_COMPANYQRCODE_ERR = 3;
	
	private static final int GET_INVITE_COMPANY_URL_SUCCESS = 4;
	private static final int GET_INVITE_COMPANY_URL_ERR = 5;
	
	private static final int GET_INVITE_PERSONAL_URL_SUCCESS = 6;
	private static final int GET_INVITE_PERSONAL_URL_ERR = 7;
	
	/**
	 * No network callback sends this code; initData posts it to draw a cached URL before any
	 * server reply arrives.
	 */
	private static final int GET_INVITE_URL_SUCCESS = 8;
	
	private static final int WECHAT_INVITE_TYPE_WX = 0;
	private static final int WECHAT_INVITE_TYPE_GROUP = 1;
	
	private String mActionStr;
	/**
	 * Stays null until either the cache or a server reply supplies a URL; the share methods then
	 * fall back to the default invite URL.
	 */
	private String mInviteUrl;
	private String mInviteTitle;
	private String mInviteDesc;

	private User mUser;
	
	/**
	 * Handles the company invite URL request made in initData, turning the result into a message
	 * so that views are changed only inside handleMessage.
	 */
	protected CyvoRiaResponseHandler mGetInviteCompanyUrlHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					GET_INVITE_COMPANY_URL_SUCCESS, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(
					mPrivHttpHandler,
					GET_INVITE_COMPANY_URL_ERR,
					errCode, errMsg);
		}
	};
	
	
	protected CyvoRiaResponseHandler mGetInvitePersonalUrlHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					GET_INVITE_PERSONAL_URL_SUCCESS, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(
					mPrivHttpHandler,
					GET_INVITE_PERSONAL_URL_ERR,
					errCode, errMsg);
		}
	};
	
	protected CyvoRiaResponseHandler mGetCompanyQrcodeHandler = new CyvoRiaResponseHandler() {
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					USERINFO_COMPANYQRCODE_SUCCESS, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(
					mPrivHttpHandler,
					USERINFO_COMPANYQRCODE_ERR,
					errCode, errMsg);
		}
	};

	/**
	 * Built with no Looper argument while the activity is being constructed, so it runs on the
	 * main thread's looper.
	 */
	private Handler mPrivHttpHandler = new Handler() {

		public void handleMessage(Message msg) {
			LogUtils.d(TAG, "msg.what: " + msg.obj);
			switch(msg.what) {
			case USERINFO_COMPANYQRCODE_SUCCESS:
				companyQrcode = (String) msg.obj;
				// The QR size comes from the view's width at message time; before layout, getWidth
				// returns 0, which is why initData posts the cached code with a delay instead of
				// drawing it in onCreate.
				Bitmap bitmap = MyUtils.createQRCode(companyQrcode, iv_icon.getWidth());
				iv_icon.setImageBitmap(bitmap);
				AppContext.getInstance().setProperty(
						"KEY_INVITE_COMPANY_QRCODE", companyQrcode);
				break; 
			case GET_INVITE_URL_SUCCESS:
				Bitmap mbitmap = MyUtils.createQRCode(mInviteUrl,iv_icon.getWidth());
				iv_icon.setImageBitmap(mbitmap);
				break; 
			case USERINFO_COMPANYQRCODE_ERR:
				MyUtils.showToast(CompanyQrcodeActivity.this,
						getString(R.string.text_company_code_failure));
				break;
			case GET_INVITE_COMPANY_URL_SUCCESS:
				String mCompanyUrl = (String)msg.obj;
				// A reply equal to the drawn URL causes no redraw or write. For example, with "a"
				// cached, a reply of "a" does nothing, while "b" redraws the code and caches "b".
				// A null reply keeps the cached code.
				if(mCompanyUrl != null && !mCompanyUrl.equals(mInviteUrl)) {
					LogUtils.d(TAG, "@@ company qrcode change :"+ mCompanyUrl);
					mInviteUrl = mCompanyUrl;
					Bitmap mBitmap = MyUtils.createQRCode(mInviteUrl,iv_icon.getWidth());
					iv_icon.setImageBitmap(mBitmap);
					AppContext.getInstance().setProperty(
							"KEY_INVITE_COMPANY_QRCODE",
							mInviteUrl);
				}
				
				break; 
			case GET_INVITE_COMPANY_URL_ERR:
				// The error text from the callback is shown as the toast message.
				MyUtils.showToast(CompanyQrcodeActivity.this,(String) msg.obj);
				break; 
			case GET_INVITE_PERSONAL_URL_SUCCESS:
				// The personal reply carries an Invite object instead of a plain string. Its URL
				// is cached under a separate key, so the company and personal codes never
				// overwrite each other.
				Invite mInviteInfo = (Invite) msg.obj;
				if(mInviteInfo != null) {
					String mPersonUrl = mInviteInfo.getInvitationUrl();
					if(mPersonUrl != null && !mPersonUrl.equals(mInviteUrl)) {
						LogUtils.d(TAG, "@@ personal qrcode change :"+ mPersonUrl);
						mInviteUrl = mPersonUrl;
						Bitmap mBitmap = MyUtils.createQRCode(mInviteUrl,iv_icon.getWidth());
						iv_icon.setImageBitmap(mBitmap);
						AppContext.getInstance().setProperty(
								"KEY_INVITE_PERSONAL_QRCODE",
								mInviteUrl);
					}

				}
				
				break; 
			case GET_INVITE_PERSONAL_URL_ERR:
				MyUtils.showToast(CompanyQrcodeActivity.this,(String) msg.obj);
				break; 
			
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_company_qrcode, 0);
				
		// Must be read before initView, whose company branch calls getCompanyName on it.
		mUser = AppContext.getInstance().getLoginUser();

		// initView and initData both branch on this action. Any other action, including null,
		// selects personal mode.
		mActionStr = getIntent().getAction();

		initView();
		initData();
	}

	private void initView(){
		iv_icon = (ImageView) findViewById(R.id.iv_qrcode_icon);
		TextView tv_invite = (TextView) findViewById(R.id.tv_invite_desc);
		TextView tv_upDesc = (TextView) findViewById(R.id.tv_up_desc);
		TextView tv_downDesc = (TextView) findViewById(R.id.tv_down_desc);
		TextView tv_title= (TextView) findViewById(R.id.tv_tiltle);
		if(MRIntents.ACTION_INVITE_BY_COMPANY.equals(mActionStr)) {
			tv_title.setText(getString(R.string.text_my_company_qrcode));
			tv_upDesc.setText(getString(R.string.text_company_code_updesc));
			tv_downDesc.setText(getString(R.string.text_company_code_downdesc));
			tv_invite.setText(getString(R.string.text_scan_qrcode_join) + mUser.getCompanyName()+"，"+getString(R.string.text_company_code_sale));
		}else{
			tv_title.setText(getString(R.string.text_my_qrcode));
			// INVISIBLE rather than GONE keeps the layout space of the hidden line.
			tv_downDesc.setVisibility(View.INVISIBLE);
			tv_upDesc.setText(getString(R.string.text_company_code_invite_desc));
			tv_invite.setText(getString(R.string.text_scan_qrcode) +getString(R.string.text_company_code_sale));
		}
		findViewById(R.id.btn_share_wx).setOnClickListener(this);
		findViewById(R.id.btn_share_qq).setOnClickListener(this);
		findViewById(R.id.btn_share_group).setOnClickListener(this);
		findViewById(R.id.btn_share_book).setOnClickListener(this);
		startSlideFinish(findViewById(R.id.ll_qrcode_slidingview));

	}
	
	public void initData() {
		// Show the cached QR code first, then refresh the invite URL from the server
		if(MRIntents.ACTION_INVITE_BY_COMPANY.equals(mActionStr)) {
			// This key must match the one the success handler writes, or the cached code would
			// never be shown.
			mInviteUrl = AppContext.getInstance().getProperty("KEY_INVITE_COMPANY_QRCODE");
			if(mInviteUrl != null){
				mPrivHttpHandler.sendEmptyMessageDelayed(GET_INVITE_URL_SUCCESS,100);
			}
			
			// The request is sent even when a cached URL exists, so a newer server URL can replace
			// the code already shown.
			NetWorkRequest.getCompanyInviteUrl(this, mGetInviteCompanyUrlHandler);
			// Title and description are read only when a share button is clicked, so setting them
			// after the request is started has no effect on the reply.
			mInviteTitle = getString(R.string.text_invite_company_title);
			mInviteDesc = getString(R.string.text_invite_company_description);
		}else {
			mInviteUrl = AppContext.getInstance().getProperty("KEY_INVITE_PERSONAL_QRCODE");
			if(mInviteUrl != null) {
				mPrivHttpHandler.sendEmptyMessageDelayed(GET_INVITE_URL_SUCCESS,100);
			}
			
			NetWorkRequest.getInviteInfo(this,mGetInvitePersonalUrlHandler);
			mInviteTitle = getString(R.string.text_invite_persional_title);
			mInviteDesc = getString(R.string.text_invite_persional_description);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_share_wx:
			inviteFromWechat(WECHAT_INVITE_TYPE_WX);
			break;
		case R.id.btn_share_qq:
			inviteFromQQ(WECHAT_INVITE_TYPE_WX);
			break;
		case R.id.btn_share_group:
			inviteFromWechat(WECHAT_INVITE_TYPE_GROUP);
			break;
		case R.id.btn_share_book:
			startNewActivity(ContactsActivity.class);	
			break;
		default:
			break;
		}
	}

	private void inviteFromWechat(int type){
		// A click before any URL is known shares the default invite URL; the launcher icon is
		// decoded as the share thumbnail.
		WxShareEntity entity = new WxShareEntity(mInviteUrl!=null?mInviteUrl:NetWorkRequest.getDefaulInvitetUrl(),mInviteTitle,mInviteDesc,
				BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),type);  
		WxEntry wx = new WxEntry(getApplicationContext(),entity);
		wx.sendToWx();
	}

	private void inviteFromQQ(int type){  
		QqShareEntity entity = new QqShareEntity(mInviteUrl!=null?mInviteUrl:NetWorkRequest.getDefaulInvitetUrl(),mInviteTitle,mInviteDesc,
				"http://share-assets.example/logo.png",type);  
		QqEntry qq = new QqEntry(this,entity);
		qq.sendToQq(new BaseUiListener());
	}

}
