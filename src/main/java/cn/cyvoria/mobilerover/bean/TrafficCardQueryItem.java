/*
 * One entry of a traffic card's plan list, filled by Jackson from the JSON key in each
 * @JsonProperty. It repeats the card-level data_rest, data_used and validity fields for a single
 * plan and adds data_plan and traffic_monthly. All seven values are stored as unparsed strings,
 * and each accessor simply reads or writes one field.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class TrafficCardQueryItem extends Entity
{
	@JsonProperty("data_plan")
	private String data_plan;
	@JsonProperty("data_rest")
	private String data_rest;
	@JsonProperty("data_used")
	private String data_used;
	@JsonProperty("surplus_date")
	private String surplus_date;
	/**
	 * traffic_monthly has no counterpart in TrafficCardQuery, so a monthly figure is only
	 * available per plan.
	 */
	@JsonProperty("traffic_monthly")
	private String traffic_monthly;
	@JsonProperty("valid_end")
	private String valid_end;
	@JsonProperty("valid_start")
	private String valid_start;

	public String getValid_start() {
		return valid_start;
	}

	public void setValid_start(String valid_start) {
		this.valid_start = valid_start;
	}

	public String getValid_end() {
		return valid_end;
	}

	public void setValid_end(String valid_end) {
		this.valid_end = valid_end;
	}

	public String getSurplus_date() {
		return surplus_date;
	}

	public void setSurplus_date(String surplus_date) {
		this.surplus_date = surplus_date;
	}

	public String getTraffic_monthly() {
		return traffic_monthly;
	}

	public void setTraffic_monthly(String traffic_monthly) {
		this.traffic_monthly = traffic_monthly;
	}

	public String getData_plan() {
		return data_plan;
	}

	public void setData_plan(String data_plan) {
		this.data_plan = data_plan;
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

	@Override
	public String toString() {
		// Lists the fields in a different order from their declarations, starting with the
		// validity dates; a null field prints inside its quotes, for example valid_start='null'.
		return "TrafficCardQueryItem{" +
				"valid_start='" + valid_start + '\'' +
				", valid_end='" + valid_end + '\'' +
				", surplus_date='" + surplus_date + '\'' +
				", traffic_monthly='" + traffic_monthly + '\'' +
				", data_plan='" + data_plan + '\'' +
				", data_rest='" + data_rest + '\'' +
				", data_used='" + data_used + '\'' +
				'}';
	}
}
