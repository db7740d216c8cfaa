/*
 * Shows the logged-in user's profile as a list of rows and sends edits to the server. Row clicks
 * open pickers or editors for a result. onActivityResult routes each result by request code,
 * updates the nickname, gender or portrait fields and calls saveUserInfo. A new portrait is
 * cropped, uploaded as a file, and its returned file id is then sent with the nickname and gender
 * in a modify request. Network callbacks pass through obtainPrivHandlerMessage to
 * mPrivHttpHandler, and bCanSetInfo with bCanLogout make logout save pending edits first.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.libui.views.RoundImageView;
import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.UploadFileInfo;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.FileCache;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "UserInfoActivity";

	/**
	 * Message codes for mPrivHttpHandler; each response handler near the end of the class maps its
	 * success or error to one of these.
	 */
	private static final int USERINFO_LOGOUT_SUCCESS = 1;
	private static final int USERINFO_LOGOUT_ERR = 0;
	private static final int USERINFO_PORTRAIT_SIZE = 55;// 人像

	/**
	 * Request codes given to startActivityForResult or PopupMenuActivity.show, which
	 * onActivityResult switches on. A portrait change runs 14 (pick a source), then 10 (camera or
	 * gallery image), then 13 (crop).
	 */
	private static final int USERINFO_REQUEST_USER_LOGO = 14;
	private static final int USERINFO_REQUEST_IMG = 10;
	private static final int USERINFO_REQUEST_PHOTO_CUT = 13;
	private static final int USERINFO_REQUEST_GENDER = 11;
	private static final int USERINFO_REQUEST_NICKNAME = 12;

	private static final int USERINFO_UPLOADLOGO_ERR = 2;
	private static final int USERINFO_UPLOADLOGO_SUCCESS = 3;

	private static final int USERINFO_MODIFYUSERINFO_ERR = 4;
	private static final int USERINFO_MODIFYUSERINFO_SUCCESS = 5;

	/**
	 * Working copies of the profile, seeded from the login user in initView and changed by the
	 * result handlers; the list shows these, and the nickname and gender are what modifyUserInfo
	 * sends.
	 */
	private String mNickName;
	private String mPhoneNum;
	/**
	 * Used as an index into itemGenderId: 0 not set, 1 man, 2 women, matching the values
	 * handleGenderRequest assigns.
	 */
	private int mGender;

	private Button mBtnUserLogout;

	private ListView mLvUserInfo;

	private User mUser;

	/**
	 * Bitmap for the portrait row; it starts as the bundled default and is replaced by the loaded
	 * image or by the cropped round bitmap.
	 */
	private Bitmap mUserLogoBitmap;
	private Uri mLogoUri;
	private BaseAdapter mAdapter;
	/**
	 * Stays 0 until an upload succeeds, then holds the server's id for the uploaded portrait and
	 * goes with every later modify request.
	 */
	private int fileId = 0;

	/**
	 * bCanSetInfo is set after each accepted activity result and cleared when a modify succeeds;
	 * while it is set, logout saves first. bCanLogout asks the modify-success branch to start
	 * logout once that save lands.
	 */
	private boolean bCanSetInfo;
	private boolean bCanLogout;

	private FileCache mFileCache;

	/**
	 * Row order for both drawing and click handling, so a list position maps to a string id.
	 */
	private ArrayList<Integer> itemTitleIdList = new ArrayList<Integer>();

	private final int[] itemTitleId = new int[] {
			R.string.text_user_modify_icon, R.string.text_user_nick_name,
			R.string.text_user_phone_num, R.string.text_user_gender,
			R.string.text_user_change_password};

	private final int[] itemGenderId = new int[] {
			R.string.text_not_set, R.string.text_man,
			R.string.text_women };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_user_info,
				R.string.text_user_info);

		mFileCache = new FileCache(this);

		mUser = AppContext.getInstance().getLoginUser();

		// The fixed rows are copied first so the company row, when added, is always last (position
		// 5).
		for (int itemId : itemTitleId) {
			itemTitleIdList.add(itemId);
		}

		if (1 == mUser.getIsCompanyUser()){
			itemTitleIdList.add(R.string.text_user_business_name);
		}

		// initView must run before setListener and fillListViewData because both use the views it
		// looks up, and mAdapter must exist before the image loader can call notifyDataSetChanged.
		initView(mUser);
		setListener();
		fillListViewData();
		super.startSlideFinish(mLvUserInfo);

		// Loads the portrait URL asynchronously; on completion it swaps in the bitmap and redraws,
		// while a failure only logs, leaving the default icon.
		ImageLoader.getInstance().loadImage(mUser.getPortrait(),
				AppContext.getInstance().getImgLoaderOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						LogUtils.d(TAG, "ImageLoader onLoadingFailed: "
								+ failReason.getType());
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							mUserLogoBitmap = loadedImage;
						}

						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(TAG, "onActivityResult: requestCode=" + requestCode
				+ ", resultCode=" + resultCode + ", data=" + data);

		// A cancelled picker or a missing intent leaves every field and bCanSetInfo unchanged.
		if (resultCode != RESULT_OK || data == null) {
			LogUtils.d(TAG, "onActivityResult Result not correct!!! return!");
			return;
		}

		switch (requestCode) {
		case USERINFO_REQUEST_USER_LOGO:
			handleUserLogoRequest(data);
			break;
		case USERINFO_REQUEST_IMG:
			handleImgRequest(data);
			break;
		case USERINFO_REQUEST_PHOTO_CUT:
			setPicToView(data);
			break;
		case USERINFO_REQUEST_GENDER:
			handleGenderRequest(data);
			break;
		case USERINFO_REQUEST_NICKNAME:
			handleNickNameRequest(data);
			break;
		default:
			break;
		}

		// Set after every handled result, including the picker steps before a crop, so logout
		// resends nickname and gender unless a modify success clears this first.
		bCanSetInfo = true;
		updateView();
	}

	// 处理用户头像
	private void handleUserLogoRequest(Intent intent) {
		// itemId is the id of the chosen popup entry; an id matching neither case does nothing.
		int itemId = (Integer) intent.getExtras().get("itemId");

		switch (itemId) {
		case R.id.select_from_cam: {
			// A capture intent with no output uri returns a thumbnail in the "data" extra and no
			// data uri, the case handleImgRequest covers.
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, USERINFO_REQUEST_IMG);
			break;
		}
		case R.id.select_from_gallery:
			selectImage(USERINFO_REQUEST_IMG);
			break;
		}
	}

	private void handleImgRequest(Intent intent) {
		if (intent == null) {
			LogUtils.d(TAG, "Intent data is null, return!!!");
			return;
		}

		// Gallery results carry a uri; a camera thumbnail arrives as a Bitmap and is written to a
		// temp file so the crop activity gets a file uri.
		if (intent.getData() != null) {
			mLogoUri = intent.getData();
		} else {
			Bitmap bmp = (Bitmap) intent.getExtras().get("data");
			String filePath = mFileCache.cacheTempFile(0, 1, bmp);
			mLogoUri = Uri.parse("file:" + filePath);
		}

		// The crop edge length is the portrait dimension in pixels.
		startPhotoZoom(mLogoUri, this.getResources().getDimensionPixelSize(
				R.dimen.activity_portrait_img_size));
	}

	private void handleGenderRequest(Intent intent) {
		int itemId = (Integer) intent.getExtras().get("itemId");
		switch (itemId) {
		case R.id.gender_man: {
			mGender = 1;
			break;
		}
		case R.id.gender_women:
			mGender = 2;
			break;
		}

		// A null uri means modify only, with no upload.
		saveUserInfo(null);
	}

	private void handleNickNameRequest(Intent intent) {
		mNickName = (String) intent.getExtras().get("nickname");

		saveUserInfo(null);
	}

	// 裁剪图片方法实现
	private void startPhotoZoom(Uri uri, int size) {
		// Asks a crop activity for a square 1:1 image of size by size pixels returned inline as a
		// bitmap, which arrives in setPicToView under USERINFO_REQUEST_PHOTO_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, USERINFO_REQUEST_PHOTO_CUT);
	}

	// 处理裁剪后的图片
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bitmap = bundle.getParcelable("data");
			// A radius of half the height gives a circle for a square crop, e.g. a 110 px crop
			// gets radius 55.
			mUserLogoBitmap = RoundImageView.getCroppedRoundBitmap(bitmap,
					bitmap.getHeight() / 2);
			String filePath = mFileCache.cacheTempFile(0, 1, mUserLogoBitmap);
			mLogoUri = Uri.parse("file:" + filePath);
			// The non-null uri starts an upload; the modify request follows in the
			// USERINFO_UPLOADLOGO_SUCCESS branch.
			saveUserInfo(mLogoUri);
		}
	}

	private AdapterView.OnItemClickListener mSettingsListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = null;
			// The switch is on the row's string id, not its position; the phone row has no case,
			// so tapping it does nothing.
			switch (itemTitleIdList.get(position)) {
			case R.string.text_user_modify_icon:
				PopupMenuActivity.show(UserInfoActivity.this, MRIntents.ACTION_SHOW_POPUP_USER_LOGO,
						USERINFO_REQUEST_USER_LOGO,R.xml.popup_select_logo_items );
				break;
			case R.string.text_user_nick_name:
				intent = new Intent(UserInfoActivity.this,
						ModifyNameActivity.class);
				intent.putExtra("nickname", mNickName);
				startActivityForResult(intent, USERINFO_REQUEST_NICKNAME);
				break;
			case R.string.text_user_gender:
				PopupMenuActivity.show(UserInfoActivity.this, MRIntents.ACTION_SHOW_POPUP_GENDER,
						USERINFO_REQUEST_GENDER,R.xml.popup_gender_items);
				break;
			case R.string.text_user_business_name:
				// Only admins open the company QR page; for other users the row does nothing.
				if (1 == mUser.getIsAdmin()) {
					startNewActivity(CompanyQrcodeActivity.class, MRIntents.ACTION_INVITE_BY_COMPANY);
				}
				break;
			case R.string.text_user_change_password:
				Intent passwordIntent = new Intent(getApplicationContext(),ChangePasswordActivity.class);
				startActivity(passwordIntent);
				break;
			}
		}
	};

	private void fillListViewData() {
		mLvUserInfo.setAdapter(mAdapter = new BaseAdapter() {
			// Shared by all getView calls, each of which reassigns it before use.
			View view;

			@Override
			public int getCount() {
				return itemTitleIdList.size();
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
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					view = View.inflate(UserInfoActivity.this,
							R.layout.item_userinfo_listview, null);
				} else {
					view = convertView;
				}

				ImageView ivPortrait = (ImageView) view
						.findViewById(R.id.iv_list_item_img);
				TextView tvListTitle = (TextView) view
						.findViewById(R.id.tv_list_item_title);
				tvListTitle.setText(getResources().getString(itemTitleIdList.get(position)));
				TextView tvListSummary = (TextView) view
						.findViewById(R.id.tv_list_item_summary);
				ImageView ivListDetails = (ImageView) view.findViewById(R.id.iv_list_item_details);
				// Visibilities are reset on each call because a recycled row may carry another
				// row's settings, such as the title hidden by the portrait row.
				tvListSummary.setVisibility(View.VISIBLE);
				ivListDetails.setVisibility(View.VISIBLE);
				ivListDetails.setImageResource(R.drawable.c_arrow_next);
				ivPortrait.setVisibility(View.GONE);
				tvListTitle.setVisibility(View.VISIBLE);
				String sumString = null;
				switch (itemTitleIdList.get(position)) {
				case R.string.text_user_nick_name:
					sumString = mNickName;
					break;
				case R.string.text_user_modify_icon:
					ivPortrait.setVisibility(View.VISIBLE);
					ivPortrait.setImageBitmap(mUserLogoBitmap);
					// The portrait row hides its title and shows the label in the summary slot
					// beside the image.
					tvListTitle.setVisibility(View.INVISIBLE);
					sumString = getString(R.string.text_user_modify_icon);
					break;
				case R.string.text_user_gender:
					sumString = getString(itemGenderId[mGender]);
					break;
				case R.string.text_user_change_password:
					tvListSummary.setVisibility(View.INVISIBLE);
					break;
				case R.string.text_user_phone_num:
					sumString = mPhoneNum;
					ivListDetails.setVisibility(View.INVISIBLE);
					break;
				case R.string.text_user_business_name:
					if (null != mUser.getCompanyName()) {
						sumString = mUser.getCompanyName();
					} else {
						sumString = getString(R.string.text_not_set);
					}

					if (1 == mUser.getIsAdmin()) {
						ivListDetails.setImageResource(R.mipmap.ic_qrcode_icon);
					} else {
						ivListDetails.setVisibility(View.INVISIBLE);
					}
					break;
				}
				// A null summary, as on the password row, clears text left from a recycled row.
				tvListSummary.setText(sumString);

				view.findViewById(R.id.iv_list_item_divider_line)
						.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
				return view;
			}
		});
	}

	private void setListener() {
		mBtnUserLogout.setOnClickListener(this);
		mLvUserInfo.setOnItemClickListener(mSettingsListListener);
	}

	private void initView(User user) {
		mGender = user.getGender();
		mNickName = user.getNickName();
		mPhoneNum = user.getPhoneNum();
		mBtnUserLogout = (Button) findViewById(R.id.btn_user_logout);
		mLvUserInfo = (ListView) findViewById(R.id.lv_user_info);
		mUserLogoBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.mipmap.ic_user_info_logo);

	}

	private void updateView() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A null uri sends modifyUserInfo with the current nickname, gender and fileId. Otherwise the
	 * waiting dialog opens and the local file is uploaded; if the file is not found, the dialog
	 * closes and nothing is sent.
	 */
	private void saveUserInfo(Uri uri) {
		if (null == uri) {
			NetWorkRequest.modifyUserInfo(getApplicationContext(), mNickName,
					mGender, fileId, mModifyUserInfoHandler);
		} else {
			WaitingDialog.open(this);
			try {
				NetWorkRequest.upLoadFile(getApplicationContext(),
						MyUtils.getLocalFileFromUri(this, uri),
						mUploadFileHandler);
			} catch (FileNotFoundException e) {
				WaitingDialog.close();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	private Handler mPrivHttpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.d(TAG, "msg.what: " + msg.what);
			// Fetched fresh for each message but used only by the upload-success branch.
			User user = AppContext.getInstance().getLoginUser();
			switch (msg.what) {
			case USERINFO_LOGOUT_SUCCESS:
				// Clears the login state, then starts login in a new task that clears the back
				// stack so Back cannot return here.
				AppContext.getInstance().Logout();
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			case USERINFO_LOGOUT_ERR:

				break;
			case USERINFO_UPLOADLOGO_ERR:
				WaitingDialog.close();
				break;
			case USERINFO_UPLOADLOGO_SUCCESS:
				UploadFileInfo fileInfo = (UploadFileInfo) msg.obj;
				// The server URL replaces the local file uri and is stored as the portrait; the
				// new fileId then goes out with the modify request.
				mLogoUri = Uri.parse(fileInfo.getUrl());
				user.setPortrait(mLogoUri.toString());
				AppContext.getInstance().saveUserInfo(user);
				fileId = fileInfo.getFileId();
				WaitingDialog.close();
				saveUserInfo(null);
				break;
			case USERINFO_MODIFYUSERINFO_SUCCESS:
				WaitingDialog.close();
				User u = (User) msg.obj;
				LogUtils.d(TAG, "mPrivHttpHandler user: " + u.toString());

				// The edits are saved, so the flag clears; a logout that was waiting on this save
				// starts now.
				bCanSetInfo = false;
				updateView();
				
				if (bCanLogout) {
					NetWorkRequest.logout(getApplicationContext(),
							mLogoutHandler);
					bCanLogout = false;
				}

				break;
			case USERINFO_MODIFYUSERINFO_ERR:
				WaitingDialog.close();
				MyUtils.showToast(UserInfoActivity.this,
						getString(R.string.text_user_modify_fail));
				break;
			}
		}
	};

	/**
	 * Each of these three handlers forwards its status or error code and payload to
	 * mPrivHttpHandler under its own success or error code.
	 */
	protected CyvoRiaResponseHandler mLogoutHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler, USERINFO_LOGOUT_SUCCESS,
					statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler, USERINFO_LOGOUT_ERR,
					errCode, errMsg);
		}
	};

	protected CyvoRiaResponseHandler mUploadFileHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					USERINFO_UPLOADLOGO_SUCCESS, statusCode, object);
		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					USERINFO_UPLOADLOGO_ERR, errCode, errMsg);
		}
	};

	protected CyvoRiaResponseHandler mModifyUserInfoHandler = new CyvoRiaResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Object object) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					USERINFO_MODIFYUSERINFO_SUCCESS, statusCode, object);

		}

		@Override
		public void onError(int errCode, String errMsg) {
			obtainPrivHandlerMessage(mPrivHttpHandler,
					USERINFO_MODIFYUSERINFO_ERR, errCode, errMsg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_logout:
			// Pending edits are saved first, and the modify-success branch then starts the logout.
			if (bCanSetInfo) {
				bCanLogout = true;
				saveUserInfo(null);
			}else {
				NetWorkRequest.logout(getApplicationContext(),
						mLogoutHandler);
			}
			break;
		}
	}
}
