/*
 * Read-only package entry parsed by Jackson.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One traffic-card package of a RechargeInfo group. Its id (from Entity) is the packageId of
 * createFlowCardOrder.
 */
@SuppressWarnings("serial")
public class Recharge extends Entity {
	@JsonProperty("title")
	private String title;
	@JsonProperty("description")
	private String description;
	/**
	 * Price in yuan, shown as is.
	 */
	@JsonProperty("money")
	private String money;

	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Kept as text, so no rounding happens here; parse it before any arithmetic.
	 */
	public String getMoney() {
		return money;
	}
}
