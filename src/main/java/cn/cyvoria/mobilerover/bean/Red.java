/*
 * Read-only; both values come straight from the answer and stay null when missing.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A red envelope just made: its code (for the send requests) and its share link.
 */
@SuppressWarnings("serial")
public class Red extends Entity {
	@JsonProperty("code")
	private String code;
	@JsonProperty("redUrl")
	private String redUrl;

	public String getCode() {
		return code;
	}
	public String getRedUrl() {
		return redUrl;
	}
}
