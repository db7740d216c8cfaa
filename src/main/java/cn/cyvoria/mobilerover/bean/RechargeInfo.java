/*
 * One titled group of recharge packages inside RechargeEntity, mapping the JSON keys title and
 * package_list.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 卡服务(流量卡)-获取用于充值的流量包列表请求返回Json
 */
public class RechargeInfo extends Entity {
	@JsonProperty("title")
	private String title;
	/**
	 * This list stays null unless the JSON supplies package_list, so a group with an empty list
	 * and a group with no list are different states.
	 */
	@JsonProperty("package_list")
	private List<Recharge> package_list = null;
	public List<Recharge> getPackage_list() {
		return package_list;
	}
	public void setPackage_list(List<Recharge> package_list) {
		this.package_list = package_list;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String toString() {
		return "RechargeEntity{" +
				"package_list=" + package_list +
				", title='" + title + '\'' +
				'}';
	}
}
