/*
 * Read-only list row parsed by Jackson; every value is kept as the server sent it, with no
 * formatting here.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One traffic-card recharge of a record group. Its id (from Entity) opens the details. All shown
 * values are text.
 */
@SuppressWarnings("serial")
public class TrafficCardRechargeRecordItem extends Entity {
	@JsonProperty("title")
	private String title;
	@JsonProperty("money")
	private String money;
	/**
	 * Text as sent, next to create_time; nothing here derives one from the other.
	 */
	@JsonProperty("week")
	private String week;
	@JsonProperty("create_time")
	private String create_time;
	@JsonProperty("status")
	private String status;

	public String getTitle() {
		return title;
	}
	public String getMoney() {
		return money;
	}
	public String getWeek() {
		return week;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getStatus() {
		return status;
	}
}
