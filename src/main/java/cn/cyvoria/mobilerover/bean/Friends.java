/*
 * Holds two lists of Friend objects, the user's own friends and the system friends, with getters,
 * setters and a toString that prints both lists.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.List;

public class Friends extends Entity {
	/**
	 * Both list fields are package-private and start as null.
	 */
	List<Friend> friendList;
	List<Friend> systemFriendList;
	public List<Friend> getFriendList() {
		return friendList;
	}
	public void setFriendList(List<Friend> friendList) {
		this.friendList = friendList;
	}
	public List<Friend> getSystemFriendList() {
		return systemFriendList;
	}
	public void setSystemFriendList(List<Friend> systemFriendList) {
		this.systemFriendList = systemFriendList;
	}
	
	@Override
	public String toString() {
		return "Friends{" +
				"friendList=" + friendList +
				", systemFriendList=" + systemFriendList +
				'}';
	}
}
