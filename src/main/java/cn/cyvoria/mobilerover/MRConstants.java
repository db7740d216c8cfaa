/*
 * Holds the app-wide constants: a storage key, user and company role codes, push message field
 * names, page sizes, a coin rate and the codes for where a web board jump leads. A few statics are
 * not final: the server scheme and hosts, the flag beside them, and two Handler slots named for
 * pay orders. These are shared global state that any code may reassign at run time.
 */
package cn.cyvoria.mobilerover;

import android.os.Handler;

public class MRConstants {

	public final static String Security_Code_TIME_KEY = "security_code_time_key"; //用于存储验证码发送时间（秒）
	
	public final static float START_LOCATION_LENGTH = 13;
	/**
	 * The user type codes and the company role codes below reuse 0 and 1, so a value only has
	 * meaning together with the field it came from.
	 */
	public final static int USER_TYPE_NORMAL = 0;
	public final static int USER_TYPE_COMPANY = 1;
	
	public final static int COMPANY_USER_TYPE_NORMAL = 0;
	public final static int COMPANY_USER_TYPE_MASTER = 1;
	public final static int COMPANY_USER_TYPE_MANAGER = 2;
	
	public final static String MSG_COMMAND = "COMMAND"; 
	public final static String MSG_TITLE = "title";
	public final static String MSG_DESCRIPTION = "description";
	public final static String MSG_CUSTOMCONTENT = "customcontent";
	
	public final static int GET_PAGE_ITEMS = 10;
	public final static int GET_BIG_PAGE_ITEMS = 50;
	public final static int GET_DYNAMIC_PASSWORD_RPS = 120;
	
	public final static float COIN_RATE = 0.1f;
	
	/**
	 * The jump type codes run from 0 to 8 and are compared as plain ints, so a new type needs a
	 * code none of them uses.
	 */
	public final static int WEBORAD_JUMP_TYPE_NO = 0;//不跳转的类型
	public final static int WEBORAD_JUMP_TYPE_CHARGECOIN = 1;//充值金币界面跳转类型
	public final static int WEBORAD_JUMP_TYPE_CHARGETRAFFIC = 2;//充值流量界面跳转类型
	public final static int WEBORAD_JUMP_TYPE_CHARGEBILL = 3;//充值话费界面跳转类型
	public final static int WEBORAD_JUMP_TYPE_SIGN = 4;//签到界面跳转类型
	public final static int WEBORAD_JUMP_TYPE_BUYM2MCARD = 5;//购买流量卡界面跳转类型
	public final static int WEBORAD_JUMP_TYPE_CHARGEM2M = 6;//充值流量卡界面跳转类型
	public final static int WEBORAD_JUMP_TYPE_REDENVELOP = 7;//分享红包
	public final static int WEBORAD_JUMP_TYPE_OPENURL = 8;//打开一般web界面
	
	/**
	 * A boxed Boolean that holds false by default; because it is not final, it can be changed at
	 * run time like the host fields below.
	 */
	public static Boolean USER_SET_URL = false;
	public static String USER_SET_SCHEME = "http://";
	public static String USER_SET_HOST = "172.16.192.105/";
	public static String USER_SET_SHOPMALL_HOST = "172.16.192.105:85/";
	
	
	/**
	 * Both Handler slots stay null until some code assigns them, so each reader has to check for
	 * null before posting to them.
	 */
	public static Handler NeedByCoins_PayOrder_Handler = null;
	
	public static Handler Shop_WxPayOrder_Handler = null;
}
