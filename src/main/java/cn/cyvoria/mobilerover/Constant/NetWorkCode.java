/*
 * Holds two separate families of int constants and no code of its own. The first family is result
 * codes: 0 for no error, 10xxx and 30xxx for routing and token problems, 20xxx for business
 * failures grouped under service headings, and 40000 and 100000 for server and network failure.
 * The second family is the REQUEST_* identifiers, which start again at 0 and run to 64. Because
 * both families reuse small ints, a value only has meaning together with the family it was taken
 * from.
 */
package cn.cyvoria.mobilerover.Constant;

public class NetWorkCode {
	/**
	 * 0 is also the value of REQUEST_GET_ALL_COIN below, so a bare 0 cannot tell a success code
	 * from that request id; compare only within one family.
	 */
	public static final int NO_ERROR = 0; // 无错误
	public static final int SERVER_ERROR = 40000; // 出错了，服务器走神了
	public static final int NETWORK_ERROR = 100000;// 网络不给力哦

	/**
	 * These two and the 300xx token codes sit outside the 20xxx business ranges below; the two
	 * token-expiry codes are distinct stages, so code that reacts to expiry may need to test both
	 * 30016 and 30017.
	 */
	public static final int ROUTER_NOT_FOUND = 10404; // 无路由
	public static final int METHOD_NOT_ALLOWED = 10405; // 请求方法不允许
	public static final int TOKEN_ERROR = 30015; // TOKEN 错误
	public static final int TOKEN_OUT_DATE = 30016; // TOKEN 过期：第一次提醒
	public static final int TOKEN_SERIOUS_TIMEOUT = 30017; // TOKEN 过期：最后被踢下线
	
	/*Company*/
	public static final int PHONE_ALREADY_REGISTERED = 20401; // 手机号已经注册
	/**
	 * Account codes run consecutively from 20401 to 20412, so the next free value in this block is
	 * 20413.
	 */
	public static final int PHONE_NOT_EXIST = 20402; // 手机号不存在
	public static final int PASSWD_NOT_CORRECT = 20403; // 密码不正确
	public static final int USER_NOT_LOGINED = 20404; // 用户未登陆
	public static final int VERIFYCODE_NOT_CORRECT = 20405; // 验证码不正确
	public static final int PASSWD_NOT_CONSISTENT = 20406; // 两次输入的密码不一致
	public static final int OLD_PASSWD_NULL = 20407; // 原密码不能为空
	public static final int NEW_PASSED_NULL = 20408; // 新密码不能为空
	public static final int NO_PERMISSION_FOR_USER = 20409; // 没有用户操作权限
	public static final int VERIFY_CODE_NULL = 20410; // 验证码为空
	public static final int LOGIN_IP_DIFFERENT = 20411; // 登录IP与注册IP不一致
	public static final int USER_LOCKED = 20412; // 您的账户已被管理员锁定，请联系软件提供商进行解锁
	
	/*Iresource*/
	public static final int ALREADY_SIGNED = 20513;	/*今日已签到*/
	/**
	 * Location codes are split: 20522 is here, while 20520 and 20521 appear under the province
	 * heading further down, so the headings do not mark numeric ranges.
	 */
	public static final int LOC_DUPLICATE = 20522;	/*位置信息已存在*/
	
	
	/*File*/
	public static final int FILE_NOT_EXIST = 20502;	/*文件不存在*/
	
	/*混合服务*/
	public static final int PHONE_NOT_CORRECT = 20500; // 手机号错误
	/**
	 * The 205xx range is shared by several headings: 20502 for files, 20513 for sign-in, 20520 to
	 * 20522 for locations, and the rest here. For example, 20513 sits between 20512 and 20514.
	 * Check the whole class for an existing value before adding a new 205xx code.
	 */
	public static final int PHONE_QUERY_FAIL = 20501; // 号码归属地查询失败
	public static final int CHANNEL_ID_NULL = 20510; // 渠道编号不能为空
	public static final int PLATFORM_NULL = 20511; // 设备类型不能为空
	public static final int MESSAGE_NOT_EXIST = 20512;	/*消息不存在*/
	public static final int MESSAGE_NULL = 20514;	/*消息内容不能为空*/
	
	/*流量超人账户相关*/
	public static final int RED_NOT_EXIST = 20600;	/*红包不存在*/
	/**
	 * The comments on 20601 and 20604 give them the same meaning, but they are different values,
	 * so a check for too few coins that tests only one will miss the other.
	 */
	public static final int COIN_LESS_NUMBER = 20601;	/*金币数量不足*/
	public static final int RED_ALREADY_GET= 20602;	/*用户已领取红包*/
	public static final int RED_EXPIRED= 20603;	/*红包已过期*/
	public static final int COIN_NOT_ENOUGH= 20604;	/*金币不足*/
	public static final int RED_CREATE_FAIL= 20605;	/*红包创建失败*/
	public static final int CODE_CANNOT_RESEND= 20606;	/*火速邀请码不能重复发送*/
	
	
	/*省份相关*/
	public static final int PROVINCE_NOT_EXIST= 20521;	/*当前省字段不存在*/
	public static final int LOC_NAME_NULL = 20520;	/*位置名称为空*/
	
	//消息推送：
	public static final int FLOW_PARAM_NULL = 20700;	/*请求参数为空*/
	public static final int FLOW_ALREADY_EXIST = 20701;	/*记录已存在*/
	public static final int FLOW_NOT_EXIST = 20702;	/*流量使用记录不存在*/
	public static final int PHONE_IS_NULL = 20703;	/*手机号码不能为空*/
	/*客户端相关*/
	//流量相关
	public static final int REQUEST_GET_ALL_COIN = 0;  // 获取全部金币
	public static final int REQUEST_GET_COMPANY_LIST = 1;  // 获取公司列表
	public static final int REQUEST_GET_FLOW_USAGE = 2;  // 获取流量使用情况
	public static final int REQUEST_GET_FRIEND_COUNT = 3;  // 获取好友数量
	public static final int REQUEST_GET_SYS_TIMESTAMP = 4;	/*获取系统时间*/
	//User相关
	public static final int REQUEST_GET_VERIFY_CODE = 5;	/*获取验证码*/
	public static final int REQUEST_GET_COMPANY_QRCODE = 6;	/*获取公司二维码*/
	public static final int REQUEST_SECURITY_RESIGTER = 7;	/*注册用户*/
	public static final int REQUEST_SECURITY_LOGIN = 8;	/*客户登录*/
	public static final int REQUEST_SECURITY_LOGOUT = 9;	/*客户退出*/
	public static final int REQUEST_SECURITY_AUTO_LOGIN = 10;	/*客户自动登录*/
	public static final int REQUEST_SET_SHOW_MOBILE= 11;	/*客户设置是否显示手机号*/
	public static final int REQUEST_GET_SHOW_MOBILE= 12;	/*客户获取是否显示手机号*/
	public static final int REQUEST_MODIFY_PASSWORD= 13;	/*修改密码*/
	public static final int REQUEST_FORGET_PASSWORD= 14;	/*忘记密码*/
	public static final int REQUEST_VERIFY_PASSWORD= 15;	/*验证旧密码*/
	public static final int REQUEST_GET_USER_INFO= 16;	/*获取用户信息*/
	public static final int REQUEST_IS_USER_EXIST= 17;	/*判断用户是否存在*/
	public static final int REQUEST_MODIFY_USER_INFO= 18;	/*修改用户信息*/
	public static final int REQUEST_SEND_RED_TO_FRIEND= 19;	/*赠送红包*/
	public static final int REQUEST_SEND_MESSAGE_TO_PHONES= 20;	/*发送短信*/
	public static final int REQUEST_GET_INVITE_INFO= 21;	/*获取邀请好友活动信息*/
	public static final int REQUEST_GET_ALL_INVITE_COIN= 22;	/*获取所有好友赠送的金币*/
	public static final int REQUEST_GET_COIN_RATIO= 23;	/*获取金币交换流量的比例*/
	public static final int REQUEST_GET_DISCOUNT_INFO= 24; /*获取优惠信息*/
	public static final int REQUEST_GET_PROCLAMATION_LIST= 25;	/*获取公告列表*/
	public static final int REQUEST_GET_LOCATION_BY_PHONE= 26;	/*根据手机号码获得唯一标识*/
	//文件相关	
	public static final int REQUEST_UPLOAD_FILE= 27;	/*上传文件*/
	public static final int REQUEST_DOWNLOAD_FILE= 28;	/*下载文件*/
	public static final int REQUEST_GET_HOME_ADVERT_LIST= 29;	/*获取首页广告图片列表*/
	public static final int REQUEST_GET_ACTIVE_ADVERT_LIST= 30;	/*获取流量超人活动页广告*/
	public static final int REQUEST_GET_START_ADVERT= 31;	/*获取启动广告页*/
	//Activity相关
	public static final int REQUEST_SIGN_IN= 32;	/*签到领红包*/
	public static final int REQUEST_GET_SIGN_LIST= 33;	/*获取签到列表*/
	public static final int REQUEST_CREATE_RED_PACKAGE= 34;	/*创建红包*/
	//订单相关
	public static final int REQUEST_CREATE_ORDER= 35;	/*创建订单*/
	public static final int REQUEST_GET_ALIPAY_INFO= 36;	/*生成支付宝支付信息*/
	public static final int REQUEST_GET_WXPAY_INFO= 37;	/*生成微信的支付信息*/	
	public static final int REQUEST_GET_ORDER_INFO= 38;	/*获取订单信息*/
	public static final int REQUEST_PAY_ORDER= 39;	/*支付订单*/
	//流量相关
	public static final int REQUEST_GET_FLOW_MEAL= 40;	/*获取流量套餐列表*/
	public static final int REQUEST_GET_FRIEND_LIST= 41;	/*获取好友页面中的好友列表*/
	public static final int REQUEST_GET_COMPANY_FRIEND_LIST= 42;/*获取火速邀请中添加的好友*/
	//公用号
	public static final int REQUEST_GET_PUBLIC_LIST= 43;	/*获取公用号列表*/
	public static final int REQUEST_GET_PUBLIC_KEY= 44;	/*生成公用号的私钥*/
	public static final int REQUEST_SEARCH_PUBLIC= 45;	/*搜索公用号*/
	//反馈
	public static final int REQUEST_SUBMIT_FEED_BACK= 46;	/*意见反馈*/
	//充值
	public static final int REQUEST_GET_INCOME_LIST= 47;	/*获取充值列表*/
	public static final int REQUEST_GET_TRADE_LIST= 48;	/*获取交易列表*/
	public static final int REQUEST_GET_COIN_TRADE_LIST= 49;	/*获取金币交易列表*/
	//消息
	public static final int REQUEST_GET_MESSAGE_LIST= 50;	/*获取消息列表*/
	public static final int REQUEST_CHECK_MESSAGE_BY_ID= 51;	/*消息置为已读*/
	public static final int REQUEST_CHECK_MESSAGES_BY_IDS= 52;	/*批量消息置为已读*/
	public static final int REQUEST_DELETE_MESSAGE= 53;	/*删除消息*/
	public static final int REQUEST_GET_MESSAGE_BY_ID= 54;	/*获取消息*/
	public static final int REQUEST_GET_UNREAD_MESSAGE_COUNT= 55;	/*获取未读消息数量*/
	public static final int REQUEST_BIND_BAIDU_PUSH_MESSAGE= 56;	/*进行消息推送*/
	//充值订单
	public static final int REQUEST_TRAFFIC_CARD_QUERY_MESSAGE= 57;	/*流量卡充值信息*/
	public static final int REQUEST_GET_RECHARGE_INFO= 58;	/*获取充值信息*/
	public static final int REQUEST_CREATE_FLOW_CARD_ORDER= 59;	/*流量卡充值创建新订单*/
	/**
	 * 60 and 61 are separate from 36 and 37 even though both pairs name Alipay and WeChat pay
	 * info; the later pair belongs to the traffic-card recharge group.
	 */
	public static final int REQUEST_CREATE_ALIPAY_INFO= 60;	/*生成支付宝信息*/
	public static final int REQUEST_CREATE_WXPAY_INFO= 61;	/*生成微信充值信息*/
	public static final int REQUEST_TRAFFIC_CARD_RECHARGE_RECORD_MESSAGE= 62;	/*流量卡充值记录情况*/
	public static final int REQUEST_TRAFFIC_CARD_RECHARGE_RECORD_DETAILS= 63;	/*单笔流量卡充值记录详情*/
	/*获取公司邀请链接*/
	public static final int REQUEST_GET_COMPANY_INVITE_URL= 64;	/*获取公司邀请链接*/

}
