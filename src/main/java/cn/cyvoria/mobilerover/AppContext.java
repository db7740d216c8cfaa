/*
 * Acts as the process-wide application object. On creation it stores itself in a static instance
 * and restores any saved login. It then configures the update and analytics agents, DIOpenSDK, the
 * image loader and a crash handler. Login state lives in two in-memory fields and in "user.*"
 * properties kept through AppConfig; saveUserInfo and cleanLoginInfo change both together, while
 * getLoginUser rebuilds a User from the properties alone. Simple flags such as first start,
 * location and the new-message mark go through the static set/get inherited from BaseApplication.
 */
package cn.cyvoria.mobilerover;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.cyvoria.mobilerover.activity.BaseActivity;
import cn.cyvoria.mobilerover.base.BaseApplication;
import cn.cyvoria.mobilerover.bean.User;
import cn.cyvoria.mobilerover.utils.CyptoUtils;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sdu.didi.openapi.DIOpenSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Properties;
import java.util.UUID;

public class AppContext extends BaseApplication {

	public static final int PAGE_SIZE = 20;

	/**
	 * Null until onCreate runs; getInstance, saveCookie, getCookie and hasNetWork all read it.
	 */
	private static AppContext instance;
	private DisplayImageOptions mImgLoaderOptions;
	
	/**
	 * getActivityArray returns this live list, not a copy, so changes made by any caller are seen
	 * by every other caller.
	 */
	private ArrayList<BaseActivity> mActivityArray = new ArrayList<BaseActivity>();
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before init() so that anything reached from init can already use getInstance().
		instance = this;
		
		init();

		// 捕获异常
		AppCrashHandler appCrashHandler = AppCrashHandler.getInstance();
		appCrashHandler.init(getApplicationContext());

	}
	
	private void init(){
		// With no saved uid, toInt falls back to 0, so initLogin treats the user as logged out and
		// clears leftover login keys.
		User user = getLoginUser();
		initLogin(user);
		initUmeng();
		initDidi();
		initImageLoader(getApplicationContext());
	}
	
	private void initUmeng(){
		// Update checks run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.setDebugMode(true);
	}
	
	private void initDidi(){
		DIOpenSDK.registerApp("YOUR_DIDI_APP_ID", "YOUR_DIDI_APP_SECRET");
	}
	
	private void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// NORM_PRIORITY is 5, so loader threads run at 3, below normal, and decoding yields to the
		// UI thread.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps only one decoded size per image URI in the memory cache, instead of one per view
		// size.
		config.denyCacheImageMultipleSizesInMemory();
		// Disk cache files are named by the MD5 hash of the image URI, which gives fixed-length
		// names that are safe to use as file names.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// The newest request is served first, so images for rows that have just scrolled into view
		// load before older ones.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
		
		
		// Shared through getImgLoaderOptions. RGB_565 uses 2 bytes per pixel instead of 4 and
		// drops alpha; a 100x100 image takes 20,000 bytes instead of 40,000.
		mImgLoaderOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}
	
	public DisplayImageOptions getImgLoaderOptions() {
		return mImgLoaderOptions;
	}

	/**
	 * In-memory mirror of the stored "user.uid" property; isLogin and getLoginUid read these
	 * fields, not the properties.
	 */
	private boolean login;
	private int loginUid;

	/**
	 * Acts only while not logged in. A user with a uid above 0 becomes the logged-in user; a null
	 * user or a uid of 0 or less wipes the stored login instead.
	 */
	public void initLogin(User user) {
		LogUtils.d("AppContext", "@@ initLogin isLogin: " + login + ", user: " + user);
		if (!login) {
			if (user != null && user.getUid() > 0){
				login = true;
				loginUid = user.getUid();
			} else {
				cleanLoginInfo();
			}
		}
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static AppContext getInstance() {
		return instance;
	}

	public boolean containsProperty(String key) {
		Properties props = getProperties();
		return props.containsKey(key);
	}

	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(this).set(ps);
	}

	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	/**
	 * Takes any number of keys, so one call can remove a whole group of keys.
	 */
	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}

	/**
	 * 获取App唯一标识，首次调用时生成并保存
	 * 
	 * @return
	 */
	public String getAppId() {
		// The first call makes a random UUID and stores it under APP_UNIQUEID; later calls return
		// the same value. cleanLoginInfo does not remove this key.
		String uniqueID = getProperty("APP_UNIQUEID");
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/**
	 * 获取App安装包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// On NameNotFoundException an empty PackageInfo is returned, so callers never get null,
		// but its fields keep their defaults, such as a versionCode of 0.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * 保存登录信息
	 * 
	 * @param user
	 */
	public void saveUserInfo(final User user) {
		// The in-memory login is set before the properties are written.
		this.loginUid = user.getUid();
		this.login = true;
		// The anonymous Properties subclass fills itself in its initializer, so these setProperty
		// calls go to the new Properties object, not to AppContext.setProperty. Properties rejects
		// null values, so the fields without a fallback, such as the phone number, must be
		// non-null.
		setProperties(new Properties() {
			{
				setProperty("user.uid", String.valueOf(user.getUid()));
				setProperty("user.nickname", user.getNickName() != null ? user.getNickName() : user.getPhoneNum());
				setProperty("user.face", user.getPortrait() != null ? user.getPortrait() : "");
				setProperty("user.phone", user.getPhoneNum());
				// Stored encoded with a fixed key; getLoginUser decodes it with the same key.
				setProperty("user.pwd", CyptoUtils.encode("mobilerover", user.getPwd()));
				setProperty("user.gender", String.valueOf(user.getGender()));
				setProperty("user.coin", String.valueOf(user.getCoin()));
				setProperty("user.flow", String.valueOf(user.getFlow()));
				setProperty("user.messageNumber", String.valueOf(user.getMessageNumber()));
				setProperty("user.rate", String.valueOf(user.getRate()));
				setProperty("user.invitedCoin", String.valueOf(user.getInvitedCoin()));
				setProperty("user.friendTotal", String.valueOf(user.getFriendTotal()));
				setProperty("user.isCompanyUser", String.valueOf(user.getIsCompanyUser()));
				setProperty("user.companyId", String.valueOf(user.getCompanyId()));
				setProperty("user.isAdmin", String.valueOf(user.getIsAdmin()));
				setProperty("user.companyName", user.getCompanyName() != null ? user.getCompanyName() : "");
				setProperty("user.token", user.getToken() != null ? user.getToken() : "");
			}
		});
	}

	public void updateUserCoinInfo(final int coins) {
		setProperties(new Properties() {
			{
				setProperty("user.coin", String.valueOf(coins));
			}
		});
	}

	/**
	 * 获得登录用户的信息
	 * 
	 * @return
	 */
	public User getLoginUser() {
		// Always returns a new User, even when logged out; missing keys fall back to the
		// StringUtils defaults and to null strings.
		User user = new User();
		user.setUid(StringUtils.toInt(getProperty("user.uid"), 0));
		user.setNickName(getProperty("user.nickname"));
		user.setPortrait(getProperty("user.face"));
		user.setPhoneNum(getProperty("user.phone"));
		user.setPwd(CyptoUtils.decode("mobilerover", getProperty("user.pwd")));
		user.setGender(StringUtils.toInt(getProperty("user.gender")));
		user.setFlow(StringUtils.toInt(getProperty("user.flow")));
		user.setCoin(StringUtils.toInt(getProperty("user.coin")));
		user.setMessageNumber(StringUtils.toInt(getProperty("user.messageNumber")));
		user.setRate(StringUtils.toFloat(getProperty("user.rate")));
		user.setInvitedCoin(StringUtils.toInt(getProperty("user.invitedCoin")));
		user.setFriendTotal(StringUtils.toInt(getProperty("user.friendTotal")));
		user.setIsCompanyUser(StringUtils.toInt(getProperty("user.isCompanyUser")));
		user.setCompanyId(StringUtils.toInt(getProperty("user.companyId")));
		user.setCompanyName(getProperty("user.companyName"));
		user.setIsAdmin(StringUtils.toInt(getProperty("user.isAdmin")));
		user.setToken(getProperty("user.token"));
		return user;
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		this.loginUid = 0;
		this.login = false;
		removeProperty("user.uid", "user.nickname", "user.gender", "user.pwd", "user.flow", "user.coin",
				"user.messageNumber", "user.rate", "user.invitedCoin", "user.friendTotal", "user.isCompanyUser",
				"user.companyId", "user.isAdmin", "user.companyName", "user.token");
		set("KEY_USER_LOCATION", "");
		removeProperty("KEY_INVITE_COMPANY_QRCODE", "KEY_INVITE_PERSONAL_QRCODE");
	}

	public int getLoginUid() {
		return loginUid;
	}

	public boolean isLogin() {
		return login;
	}

	/**
	 * 用户注销
	 */
	public void Logout() {
		// Clears the stored user keys and the saved cookie along with the in-memory login.
		cleanLoginInfo();
		cleanCookie();
		this.login = false;
		this.loginUid = 0;
	}

	public void saveCookie(String cookies) {
		getInstance().setProperty("cookie", cookies);
	}

	public String getCookie() {
		return getInstance().getProperty("cookie");
	}

	public void cleanCookie() {
		removeProperty("cookie");
	}

	public void clearAppCache() {
	}

	public ArrayList<BaseActivity> getActivityArray() {
		return mActivityArray;
	}

	public static void setLoadImage(boolean flag) {
		set("KEY_LOAD_IMAGE", flag);
	}

	/**
	 * 判断当前版本是否兼容目标版本的方法
	 * 
	 * @param VersionCode
	 * @return
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// Compares the device API level with the level given; for example, asking for 19 on a
		// level 21 device returns true.
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}

	/**
	 * 判断是否第一次启动
	 * 
	 * @param currentVersion
	 * @return
	 */
	public static boolean isFristStart(int currentVersion) {
		// A stored version of 0 means none saved yet. If the stored value is 3, a call with 4
		// saves 4, sets the start flag and returns true; a second call with 4 returns false. This
		// method only ever sets the flag to true.
		int lastVersion = get("KEY_FRITST_VERSION", 0);
		if (currentVersion > lastVersion) {
			set("KEY_FRITST_VERSION", currentVersion);
			set("KEY_FRIST_START", true);
			return true;
		}
		return false;
	}
	

	/**
	 * 检查网络是否可用
	 * 
	 * @return
	 */
	public boolean hasNetWork() {

		ConnectivityManager connManager = (ConnectivityManager) instance
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		// There is no active network when getActiveNetworkInfo returns null, so it counts as
		// offline.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否第一次启动APP 
	 * @return
	 */
	public static boolean isFristStart(){
		// Reads the flag set by isFristStart(int); it is false until that method has found a newer
		// version.
		return get("KEY_FRIST_START", false);
	}
	
	public static void setBaiduChannelId(String channelId){
		set("KEY_BAIDU_CHANNELID", channelId);
	}
	
	public static String getBaiduChannelId(){
		// Returns "0" when no channel id has been saved.
		return get("KEY_BAIDU_CHANNELID", "0");
	}
	
	public static void setUsetLocation(String location){
		set("KEY_USER_LOCATION", location);
	}
	
	public static String getUserLocation(){
		// Returns "" when no location is set; cleanLoginInfo also resets it to "".
		return get("KEY_USER_LOCATION", "");
	}
	
	public static void setNewMsgFlag(boolean flag){
		set("KEY_NEW_MSG", flag);
	}
	
	public static boolean getNewMsgFlag(){
		return get("KEY_NEW_MSG", false);
	}
}
