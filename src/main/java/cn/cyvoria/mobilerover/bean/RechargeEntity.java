/*
 * Top-level reply for the recharge package list: the card number, the carrier and a list of
 * RechargeInfo groups, each group holding its own packages.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/** 卡服务(流量卡)-获取用于充值的流量包列表请求返回Json
 * 
 */
@SuppressWarnings("serial")
public class RechargeEntity extends Entity {
	@JsonProperty("card_no")
	private String card_no;
	@JsonProperty("carrier")
	private String carrier;
	/**
	 * Starts as null and stays null when the JSON has no package_type key, so callers must check
	 * it before iterating.
	 */
	@JsonProperty("package_type")
	private List<RechargeInfo> package_type = null;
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
	public List<RechargeInfo> getPackage_type() {
		return package_type;
	}
	public void setPackage_type(List<RechargeInfo> package_type) {
		this.package_type = package_type;
	}
	@Override
	public String toString() {
		return "RechargeEntity{" +
				"card_no='" + card_no + '\'' +
				", carrier='" + carrier + '\'' +
				", package_type=" + package_type +
				'}';
	}
}
