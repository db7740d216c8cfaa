/*
 * Read-only notice parsed by Jackson; text fields stay null and ints stay 0 when the JSON lacks
 * them.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One notice of the proclamation list.
 */
@SuppressWarnings("serial")
public class Proclamation extends Entity {
	@JsonProperty("title")
	private String title;
	/**
	 * Passed on as the server sends it; nothing here gives its values a meaning.
	 */
	@JsonProperty("special")
	private int special;
	@JsonProperty("content")
	private String content;
	@JsonProperty("remark")
	private String remark;
	/**
	 * Banner image address.
	 */
	@JsonProperty("url")
	private String url;
	/**
	 * One of MRConstants.WEBORAD_JUMP_TYPE_*.
	 */
	@JsonProperty("jumpType")
	private int jumpType;
	@JsonProperty("jumpUrl")
	private String jumpUrl;
	/**
	 * jumpUrl and jumpButton are kept as text and are not checked against jumpType here.
	 */
	@JsonProperty("jumpButton")
	private String jumpButton;

	public String getTitle() {
		return title;
	}
	public int getSpecial() {
		return special;
	}
	public String getContent() {
		return content;
	}
	public String getRemark() {
		return remark;
	}
	public String getUrl() {
		return url;
	}
	public int getJumpType() {
		return jumpType;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public String getJumpButton() {
		return jumpButton;
	}
}
