/*
 * Holds one parsed traffic-card query reply: Jackson fills each private field from the JSON key
 * named in its @JsonProperty, and the getters and setters only read and write those fields without
 * checks. The card-wide totals sit beside data_plan_list, whose TrafficCardQueryItem entries carry
 * the same kinds of per-plan fields. Every value other than errno is kept as the raw string the
 * reply held, so no parsing or unit conversion happens here.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class TrafficCardQuery extends Entity {
	@JsonProperty("activate_date")
	private String activate_date;
	@JsonProperty("card_no")
	private String card_no;
	@JsonProperty("carrier")
	private String carrier;
	@JsonProperty("data_plan_list")
	private List<TrafficCardQueryItem> data_plan_list;
	@JsonProperty("data_rest")
	private String data_rest;
	@JsonProperty("data_used")
	private String data_used;
	@JsonProperty("errmsg")
	private String errmsg;
	@JsonProperty("errno")
	private int errno;
	@JsonProperty("location")
	private String location;
	@JsonProperty("surplus_date")
	private String surplus_date;
	@JsonProperty("valid_end")
	private String valid_end;
	@JsonProperty("valid_start")
	private String valid_start;
	public int getErrno() {
		return errno;
	}
	public void setErrno(int errno) {
		this.errno = errno;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	public String getCard_no() {
		return card_no;
	}
	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}
	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getActivate_date() {
		return activate_date;
	}
	public void setActivate_date(String activate_date) {
		this.activate_date = activate_date;
	}
	public String getData_rest() {
		return data_rest;
	}
	public void setData_rest(String data_rest) {
		this.data_rest = data_rest;
	}
	public String getData_used() {
		return data_used;
	}
	public void setData_used(String data_used) {
		this.data_used = data_used;
	}
	public String getValid_start() {
		return valid_start;
	}
	public void setValid_start(String valid_start) {
		this.valid_start = valid_start;
	}
	public String getValid_end() {
		return valid_end;
	}
	public void setSurplus_date(String surplus_date) {
		this.surplus_date = surplus_date;
	}
	public String getSurplus_date() {
		return surplus_date;
	}
	public void setValid_end(String valid_end) {
		this.valid_end = valid_end;
	}
	public List<TrafficCardQueryItem> getData_plan_list() {
		return data_plan_list;
	}
	public void setData_plan_list(List<TrafficCardQueryItem> data_plan_list) {
		this.data_plan_list = data_plan_list;
	}
	@Override
	public String toString() {
		// Builds a debug string from every field: string fields are wrapped in single quotes, a
		// null prints as the word null, and the plan list prints through each item's own toString.
		return "TrafficCardQuery{errno=" + errno + ", errmsg='" + errmsg
				+ "', card_no='" + card_no + "', carrier='" + carrier
				+ "', location='" + location + "', activate_date='" + activate_date
				+ "', data_rest='" + data_rest + "', data_used='" + data_used
				+ "', valid_start='" + valid_start + "', valid_end='" + valid_end
				+ "', surplus_date='" + surplus_date + "', data_plan_list="
				+ data_plan_list + "}";
	}
}
