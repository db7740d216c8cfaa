/*
 * Jackson fills the fields from the message JSON. The read flag is the only field with a setter,
 * so it is the one value that can change after parsing.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One message of the server message list.
 */
@SuppressWarnings("serial")
public class MyMessage extends Entity {
	/**
	 * The message's own id, separate from the inherited Entity id.
	 */
	@JsonProperty("msgId")
	private int msgId;
	@JsonProperty("title")
	private String title;
	@JsonProperty("content")
	private String content;
	/**
	 * 1 = read, 0 = unread.
	 */
	@JsonProperty("checked")
	private int checked;
	/**
	 * Unix time in seconds.
	 */
	@JsonProperty("timestamp")
	private int timestamp;

	public int getMsgId() {
		return msgId;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public int getChecked() {
		return checked;
	}
	public void setChecked(int checked) {
		this.checked = checked;
	}
	/**
	 * Multiply by 1000L for Java milliseconds; as int arithmetic it would overflow.
	 */
	public int getTimestamp() {
		return timestamp;
	}
}
