/*
 * Read-only details parsed by Jackson; the field names follow the server's snake_case keys.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Details of one traffic-card recharge. All values are text.
 */
@SuppressWarnings("serial")
public class TrafficCardRechargeDetails extends Entity {
	@JsonProperty("status")
	private String status;
	@JsonProperty("money")
	private String money;
	@JsonProperty("pay_type")
	private String pay_type;
	@JsonProperty("company_name")
	private String company_name;
	@JsonProperty("title")
	private String title;
	@JsonProperty("card_no")
	private String card_no;
	/**
	 * Text, unlike the int second timestamps of Income and MyMessage.
	 */
	@JsonProperty("create_time")
	private String create_time;
	@JsonProperty("transaction_no")
	private String transaction_no;
	/**
	 * The JSON key is spelled "out_tarde_no". The annotation must match the server's key exactly,
	 * or the value stays null.
	 */
	@JsonProperty("out_tarde_no")
	private String out_tarde_no;

	public String getStatus() {
		return status;
	}
	public String getMoney() {
		return money;
	}
	public String getPay_type() {
		return pay_type;
	}
	public String getCompany_name() {
		return company_name;
	}
	public String getTitle() {
		return title;
	}
	public String getCard_no() {
		return card_no;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getTransaction_no() {
		return transaction_no;
	}
	public String getOut_tarde_no() {
		return out_tarde_no;
	}
}
