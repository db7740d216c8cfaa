/*
 * Carries the figures for the sign-in page: the coins just earned, the coin total and the current
 * streak of consecutive sign-in days.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 签到页面签到，收益信息
 */
public class SignIncome extends Entity {
	
	@JsonProperty("coin")
	private int coin;//实时收益金币
	@JsonProperty("coinTotal")
	private int coinTotal;//总金币数
	/**
	 * The streak is read from the JSON key currentDay, although the Java field and its accessors
	 * are named continueSignDays.
	 */
	@JsonProperty("currentDay")
	private int continueSignDays;//当前进行到的连续签到几天了
	
	public int getCoin() {
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getCoinTotal() {
		return coinTotal;
	}
	public void setCoinTotal(int coinTotal) {
		this.coinTotal = coinTotal;
	}
	
	public int getContinueSignDays() {
		return continueSignDays;
	}
	public void setContinueSignDays(int continueSignDays) {
		this.continueSignDays = continueSignDays;
	}
	

	@Override
	public String toString() {
		return "SignIncome{" +
				"coin=" + coin +
				", coinTotal=" + coinTotal +
				", continueSignDays=" + continueSignDays +
				'}';
	}
}
