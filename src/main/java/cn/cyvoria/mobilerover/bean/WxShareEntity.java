/*
 * Immutable share request: values are set once in the constructor and read through getters. It has
 * no JSON mapping.
 */
package cn.cyvoria.mobilerover.bean;

import android.graphics.Bitmap;

/**
 * What to share to WeChat: a web page link with title, description and thumbnail.
 */
public class WxShareEntity {
	private String url;
	private String title;
	private String desc;
	/**
	 * Held by reference; the entity neither copies nor recycles the bitmap.
	 */
	private Bitmap thumb;
	/**
	 * 0 = a chat, 1 = moments.
	 */
	private int type;

	public WxShareEntity(String url, String title, String desc, Bitmap thumb, int type) {
		this.url = url;
		this.title = title;
		this.desc = desc;
		this.thumb = thumb;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}
	public String getTitle() {
		return title;
	}
	public String getDesc() {
		return desc;
	}
	public Bitmap getThumb() {
		return thumb;
	}
	public int getType() {
		return type;
	}
}
