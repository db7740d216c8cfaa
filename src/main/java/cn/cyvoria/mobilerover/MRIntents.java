/*
 * Defines the action strings and extra keys used to pass intents and broadcasts between the app's
 * components, grouped by the screen that uses them. Each value starts with the package name, so it
 * does not clash with other apps' actions. A receiver matches an action by exact string equality,
 * so the sender and the receiver must use the same constant.
 */
package cn.cyvoria.mobilerover;

public class MRIntents {

	/**
	 * The command and normal push actions split incoming push messages into two kinds, so each
	 * kind goes to its own receiver.
	 */
	public static final String ACTION_NEW_COMMAND_PUSH_MESSAGE = "cn.cyvoria.mobilerover.ACTION_NEW_COMMAND_PUSH_MESSAGE";
	public static final String ACTION_NEW_NORMAL_PUSH_MESSAGE = "cn.cyvoria.mobilerover.ACTION_NEW_NORMAL_PUSH_MESSAGE";
	
	//user profile activity broadcast intent
	public static final String ACTION_SHOW_POPUP_USER_LOGO = "cn.cyvoria.mobilerover.ACTION_SHOW_POPUP_USER_LOGO";
	public static final String ACTION_SHOW_INPUT_BUY = "cn.cyvoria.mobilerover.ACTION_SHOW_INPUT_BUY";
	public static final String ACTION_SHOW_POPUP_BUY = "cn.cyvoria.mobilerover.ACTION_SHOW_POPUP_BUY";
	public static final String ACTION_SHOW_POPUP_RED_ENVELOP = "cn.cyvoria.mobilerover.ACTION_SHOW_POPUP_RED_ENVELOP";
	public static final String ACTION_SHOW_POPUP_GENDER = "cn.cyvoria.mobilerover.ACTION_SHOW_POPUP_GENDER";
	public static final String ACTION_SHOW_POPUP_BUY_COIN = "cn.cyvoria.mobilerover.ACTION_SHOW_POPUP_BUY_COIN";
	public static final String ACTION_SHOW_POPUP_RECHARGE_FLOW_CARD = "cn.cyvoria.mobilerover.ACTION_SHOW_POPUP_RECHARGE_FLOW_CARD";
	
	// home activity broadcast intent
	public static final String ACTION_START_FROM_GUIDEACTIVITY = "cn.cyvoria.mobilerover.ACTION_START_FROM_GUIDEACTIVITY";
	public static final String ACTION_OPEN_WEBVIEW = "cn.cyvoria.mobilerover.ACTION_OPEN_WEBVIEW";
	
	// choose one contact activity broadcast intent
	public static final String ACTION_CHOOSE_MR_FRIEND = "cn.cyvoria.mobilerover.ACTION_CHOOSE_MR_FRIEND";

	// invite activity broadcast intent
	public static final String ACTION_INVITE_BY_COMPANY = "cn.cyvoria.mobilerover.ACTION_INVITE_BY_COMPANY";
	public static final String ACTION_INVITE_BY_PERSONAL = "cn.cyvoria.mobilerover.ACTION_INVITE_BY_PERSONAL";
	
	public static final String ACTION_INVITE_CHOOSE_WAY = "cn.cyvoria.mobilerover.ACTION_INVITE_CHOOSE_WAY";
	
	// introduction activity broadcast intent
	public static final String ACTION_INTRODUCTION_AGREE = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_AGREE";
	public static final String ACTION_INTRODUCTION_COIN = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_COIN";
	public static final String ACTION_INTRODUCTION_SIGN = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_SIGN";
	public static final String ACTION_INTRODUCTION_GROUP = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_GROUP";
	public static final String ACTION_INTRODUCTION_PRODUCT = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_PRODUCT";
	public static final String ACTION_INTRODUCTION_SIMCARD = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_SIMCARD";
	public static final String ACTION_INTRODUCTION_PROCLAMATION = "cn.cyvoria.mobilerover.ACTION_INTRODUCTION_PROCLAMATION";
	
	//common intent
	public static final String EXTRA_URL = "cn.cyvoria.mobilerover.EXTRA_URL";
	public static final String EXTRA_TITLE = "cn.cyvoria.mobilerover.EXTRA_TITLE";
	public static final String ACTION_CHOOSE_CONTACT_LIST = "cn.cyvoria.mobilerover.ACTION_CHOOSE_CONTACT_LIST";
	
	/**
	 * A generic notice that a message has arrived, apart from the two push actions at the top of
	 * the class.
	 */
	public static final String ACTION_MESSAGE_ARRIVED = "cn.cyvoria.mobilerover.ACTION_MESSAGE_ARRIVED";
	
	/**
	 * The three shop actions each open a different shop page: the home page, my orders and my
	 * addresses.
	 */
	public static final String ACTION_SHOP_HOMEPAGE ="cn.cyvoria.mobilerover.ACTION_SHOP_HOMEPAGE";
	public static final String ACTION_SHOP_MYORDER ="cn.cyvoria.mobilerover.ACTION_SHOP_MYORDER";
	public static final String ACTION_SHOP_MYADDRESS ="cn.cyvoria.mobilerover.ACTION_SHOP_MYADDRESS";
	
	/**
	 * The string values here do not follow the constant names: TRAIN_TICKET maps to
	 * "ACTION_SERVICE_TICKET" and PLANE_TICKET to "ACTION_PLANE_TICKET". Receivers match on the
	 * value, so renaming a constant changes nothing at run time.
	 */
	public static final String ACTION_SERVICE_TRAIN_TICKET = "cn.cyvoria.mobilerover.ACTION_SERVICE_TICKET";
	public static final String ACTION_SERVICE_PLANE_TICKET = "cn.cyvoria.mobilerover.ACTION_PLANE_TICKET";
	public static final String ACTION_SERVICE_HOTEL = "cn.cyvoria.mobilerover.ACTION_SERVICE_HOTEL";
}
