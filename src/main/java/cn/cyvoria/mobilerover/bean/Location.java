/*
 * Read-only; Jackson fills the three text fields, any missing one stays null, and toString prints
 * all three.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Where a phone number belongs: its carrier, province and city.
 */
@SuppressWarnings("serial")
public class Location extends Entity {
	@JsonProperty("carrier")
	private String carrier;
	@JsonProperty("province")
	private String province;
	@JsonProperty("city")
	private String city;

	public String getCarrier() {
		return carrier;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	@Override
	public String toString() {
		return "Location{carrier=" + carrier + ", province=" + province + ", city=" + city + '}';
	}
}
