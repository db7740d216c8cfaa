/*
 * Carries the remaining and total traffic counts shown after authentication, read from the JSON
 * keys leftFlowCount and allFlowCount.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 认证成功页面流量使用情况
 */
@SuppressWarnings("serial")
public class FlowUsage extends Entity {

	/**
	 * Both counts are ints, and no unit is recorded here; a key missing from the JSON leaves its
	 * value at 0.
	 */
	@JsonProperty("leftFlowCount")
	private int leftFlowCount;//剩余流量
	@JsonProperty("allFlowCount")
	private int allFlowCount;//流量总统计
	
	public int getLeftFlowCount() {
		return leftFlowCount;
	}
	public void setLeftFlowCount(int leftFlowCount) {
		this.leftFlowCount = leftFlowCount;
	}
	public int getAllFlowCount() {
		return allFlowCount;
	}
	public void setAllFlowCount(int allFlowCount) {
		this.allFlowCount = allFlowCount;
	}
	@Override
	public String toString() {
		return "FlowUsage{" +
				"leftFlowCount=" + leftFlowCount +
				", allFlowCount=" + allFlowCount +
				'}';
	}
}
