package cn.cyvoria.mobilerover.pay.alipay;

/**
 * Outcome of an Alipay payment started by MobilePay. Called on MobilePay's worker thread, not on
 * the UI thread.
 */
public interface ResultListener {

	/**
	 * @param state 0 paid, 1 paid but not yet confirmed, -1 failed or cancelled
	 * @param reason Alipay's memo text
	 */
	public void onPayResult(int state, String reason);

	/**
	 * @param isExist whether an Alipay account is present on the device
	 */
	public void onCheckResult(boolean isExist);
}
