/*
 * Integer tags, 0 to 5, naming the kinds of image the app handles: own portrait, three advert
 * slots, friend portraits and public-account icons.
 */
package cn.cyvoria.mobilerover.Constant;

public class CyvoRiaImageType {
	public static final int MY_PORTRAIT = 0;	//我的头像
	public static final int START_ADVERT = 1;	//启动广告页
	public static final int INDEX_ADVERT = 2;	//首页推荐广告
	public static final int ACTIVITY_ADVERT = 3;	//流量超人活动页
	public static final int FRIEND_PORTRAIT = 4;	//好友头像
	public static final int PUBLIC_ICON = 5;	//公共号图标

}
