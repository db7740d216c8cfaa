/*
 * Groups the packages on offer into city, province and country lists, alongside the user's
 * Location. Unlike the other beans, it neither extends Entity nor carries Jackson annotations, so
 * any JSON binding goes by the bean property names.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

/**
 * 购买流量包 查询JavaBean
 */
@SuppressWarnings("serial")
public class FlowInfo{
	
	private Location loc;//用户所在附近信息，包含所属地理位置信息
	/**
	 * Each of the three lists stays null until it is set.
	 */
	private List<Flow> cityFlowList;
	private List<Flow> provinceFlowList;
	private List<Flow> countryFlowList;
	public Location getLoc() {
		return loc;
	}
	public void setLoc(Location loc) {
		this.loc = loc;
	}
	public List<Flow> getCityFlowList() {
		return cityFlowList;
	}
	public void setCityFlowList(List<Flow> cityFlowList) {
		this.cityFlowList = cityFlowList;
	}
	public List<Flow> getProvinceFlowList() {
		return provinceFlowList;
	}
	public void setProvinceFlowList(List<Flow> provinceFlowList) {
		this.provinceFlowList = provinceFlowList;
	}
	public List<Flow> getCountryFlowList() {
		return countryFlowList;
	}
	public void setCountryFlowList(List<Flow> countryFlowList) {
		this.countryFlowList = countryFlowList;
	}
	@Override
	public String toString() {
		return "FlowInfo{" +
				"loc=" + loc +
				", cityFlowList=" + cityFlowList +
				", provinceFlowList=" + provinceFlowList +
				", countryFlowList=" + countryFlowList +
				'}';
	}
}
