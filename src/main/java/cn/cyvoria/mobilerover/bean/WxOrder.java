/*
 * Read-only set of pay parameters parsed by Jackson; every value, timestamp included, is text and
 * is passed on unchanged.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * WeChat app-pay parameters, copied as given into the WeChat pay request.
 */
@SuppressWarnings("serial")
public class WxOrder extends Entity {
	@JsonProperty("appid")
	private String appid;
	@JsonProperty("partnerid")
	private String partnerid;
	@JsonProperty("prepayid")
	private String prepayid;
	/**
	 * The JSON key "package" is a Java keyword, so the field and its getter use the _package name.
	 */
	@JsonProperty("package")
	private String _package;
	@JsonProperty("noncestr")
	private String noncestr;
	@JsonProperty("timestamp")
	private String timestamp;
	@JsonProperty("sign")
	private String sign;

	public String getAppid() {
		return appid;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public String getPrepayid() {
		return prepayid;
	}
	public String get_package() {
		return _package;
	}
	public String getNoncestr() {
		return noncestr;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getSign() {
		return sign;
	}
	@Override
	public String toString() {
		return "WxOrder{appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid + ", package="
				+ _package + ", noncestr=" + noncestr + ", timestamp=" + timestamp + ", sign=" + sign + '}';
	}
}
