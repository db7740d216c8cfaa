/*
 * Defines integer status codes as public static final constants. 0 means no error, and the other
 * values are grouped by leading digit: 1 for HTTP routing, 2 for login, channel, message, red
 * packet, location and flow checks, 3 for network and token problems, and 4 for server faults.
 */
package cn.cyvoria.mobilerover.Constant;

/**
 * Every field is a compile-time int constant, so classes that use one copy the value in when they
 * compile, and changing a value means rebuilding those classes.
 */
public class CyvoRiaCode {
    public static final int NETWORK_ERROR=30000;      //网络错误
    public static final int NO_ERROR=0;               //没有错误
    //1**** http相关错误
    public static final int ROUTER_NOT_FOUND=10404;        //方法对应路径未找到
    public static final int METHOD_NOT_ALLOWED=10405;    //方法不被允许
    //3**** token相关错误
    public static final int TOKEN_ERROR=30015;//identify error
    public static final int TOKEN_OUT_DATE=30016;//token out of date
    public static final int TOKEN_SERIOUS_TIMEOUT=30017;

    //2**** 登录相关错误码
    public static final int PHONE_ALREADY_REGISTERED=20401;       //给定手机号码已被注册
    public static final int PHONE_NOT_EXIST=20402;                //给定手机号码不存在
    public static final int PASSWD_NOT_CORRECT=20403;             //用户名或密码不正确
    public static final int USER_NOT_LOGINED=20404;               //用户未登录
    public static final int VERIFYCODE_NOT_CORRECT=20405;         //验证码不匹配
    public static final int PASSWD_NOT_CONSISTENT=20406;          //两次密码不一致
    public static final int OLD_PASSWD_NULL=20407;                //旧密码为空
    public static final int NEW_PASSED_NULL=20408;                //新密码为空
    public static final int NO_PERMISSION_FOR_USER=20409;         //用户没有权限


    public static final int VERIFY_CODE_NULL=20410;               //验证码为空
    public static final int LOGIN_IP_DIFFERENT=20411;               //异地登陆

    /**
     * Every value in the file is distinct, so a new code should take an unused number to keep each
     * code tied to one condition.
     */
    public static final int USER_LOCKED=20412;    //用户已被锁定

    /*channel相关错误*/
    public static final int CHANNEL_ID_NULL=20510;         //channel_id为空

    public static final int PHONE_IS_NULL=20703;           //手机号为空

    /*2**** 消息相关错误*/
    public static final int MESSAGE_NULL=20514;         //消息为空


    /*红包相关错误*/
    public static final int RED_NOT_EXIST=20600;         //红包不存在
    /**
     * This is a separate value from COIN_NOT_ENOUGH (20604), so a comparison against one does not
     * match the other.
     */
    public static final int COIN_LESS_NUMBER=20601;      //红叶币数量不足
    public static final int RED_ALREADY_GET=20602;       //红包已经领取
    public static final int RED_EXPIRED=20603;            //红包已经过期
    public static final int COIN_NOT_ENOUGH=20604;        //叶子币不足
    public static final int RED_CREATE_FAIL=20605;        //红包创建失败
    public static final int CODE_CANNOT_RESEND=20606;     //验证码暂不能重发

    /**
     * The 205xx codes are not declared in numeric order (20500 and 20501 come after 20510 to 20514
     * above), so check by value before assigning a new one.
     */
    public static final int PHONE_QUERY_FAIL=20501;    // 查询手机号失败
    public static final int PHONE_NOT_CORRECT=20500;        //手机号格式不正确
    public static final int FILE_NOT_EXIST=20502;        //file not exist

    public static final int ALREADY_SIGNED=20513;        //已经签到
    public static final int MESSAGE_NOT_EXIST=20512;  //消息不存在
    public static final int PLATFORM_NULL=20511;        //参数platform为空

    public static final int LOC_NAME_NULL=20520;        //参数Loc为空
    public static final int PROVINCE_NOT_EXIST=20521;        //参数省份在数据库中不存在
    public static final int LOC_DUPLICATE=20522;        //参数县名重复

    /**
     * 20700 to 20702 cover flow records, and 20703 (PHONE_IS_NULL), declared earlier, falls in the
     * same numeric block.
     */
    public static final int FLOW_PARAM_NULL=20700;      //参数为空,用来通用
    public static final int FLOW_ALREADY_EXIST=20701;   //流量记录已经存在
    public static final int FLOW_NOT_EXIST=20702;       //流量记录不存在


    /**
     * 40000 is the only code in the 4**** range.
     */
    public static final int SERVER_ERROR=40000;      //服务器错误
}
