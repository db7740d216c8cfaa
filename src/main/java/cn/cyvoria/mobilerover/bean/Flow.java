/*
 * Describes one traffic package that can be bought: its id, traffic amount, price in traffic
 * coins, price in yuan, promotion text and a company-user flag. Jackson binds each field to the
 * JSON key named in its annotation.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 购买流量包 JavaBean
 */
@SuppressWarnings("serial")
public class Flow extends Entity{
	@JsonProperty("flowId")   
	private int flowId;//流量包id
	@JsonProperty("flow")
	private int flow;//流量包流量
	@JsonProperty("coin")
	private int coin;//流量包价格(流量币)
	/**
	 * The yuan price is a float, so a price such as 0.1 is held only approximately.
	 */
	@JsonProperty("money")
	private float money;//人民币价格
	@JsonProperty("desc")
	private String desc;//流量包活动介绍
    @JsonProperty("isCompanyUser")
	private int isCompanyUser;//是否是企业用户
	
	public int getFlowId() {
		return flowId;
	}
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}
	public int getFlow() {
		return flow;
	}
	public void setFlow(int flow) {
		this.flow = flow;
	}
	public int getCoin() {
		return coin;
	}
	public void setCoin(int coin) {
		this.coin = coin;
	}
	public float getMoney() {
		return money;
	}
	public String getDesc() {
		return desc;
	}
	public int getIsCompanyUser() {
		return isCompanyUser;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setIsCompanyUser(int isCompanyUser) {
		this.isCompanyUser = isCompanyUser;
	}
	/**
	 * toString prints desc without quotes, unlike the string fields in the other beans.
	 */
	@Override
	public String toString() {
		return "Flow{" +
				"flowId=" + flowId +
				", flow=" + flow +
				", coin=" + coin +
				", money=" + money +
				", desc=" + desc +
				", isCompanyUser=" + isCompanyUser +
				'}';
	}
}
