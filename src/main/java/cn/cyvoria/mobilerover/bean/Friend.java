/*
 * Jackson fills the private fields through their JSON names. There are no setters, so a Friend is
 * read-only after parsing.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of the friend lists (friendList, friendSystemList, userList). Same JSON names as User.
 */
@SuppressWarnings("serial")
public class Friend extends Entity {
	/**
	 * The user's own id, separate from the id inherited from Entity.
	 */
	@JsonProperty("userId")
	private int uid;
	@JsonProperty("nickname")
	private String nickName;
	@JsonProperty("telephone")
	private String phoneNum;
	@JsonProperty("avatar")
	private String portrait;
	/**
	 * 1 pins the entry to the top of a company's list.
	 */
	@JsonProperty("isAdmin")
	private int isadmin;

	public int getUid() {
		return uid;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public String getPortrait() {
		return portrait;
	}
	public int getIsadmin() {
		return isadmin;
	}
	/**
	 * Lists every field except the inherited id.
	 */
	@Override
	public String toString() {
		return "Friend{uid=" + uid + ", nickName=" + nickName + ", phoneNum=" + phoneNum
				+ ", portrait=" + portrait + ", isadmin=" + isadmin + '}';
	}
}
