/*
 * Read-only answer; its tradeNo is the value that payOrder, getAliPayInfo and getWxPayInfo send.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of getOrderInfo.
 */
@SuppressWarnings("serial")
public class Order extends Entity {
	/**
	 * Coins still missing to pay the order: 0 means it can be paid with payOrder at once.
	 */
	@JsonProperty("coin")
	private int coin;
	@JsonProperty("tradeNo")
	private String tradeNo;

	public int getCoin() {
		return coin;
	}
	public String getTradeNo() {
		return tradeNo;
	}
}
