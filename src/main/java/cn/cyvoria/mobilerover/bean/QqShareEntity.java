/*
 * Immutable share request: all values are set once in the constructor and only read afterwards. It
 * has no JSON mapping.
 */
package cn.cyvoria.mobilerover.bean;

/**
 * What to share to QQ: a web page link with title, description and an image (an address or a
 * local file path).
 */
public class QqShareEntity {
	private String url;
	private String title;
	private String desc;
	/**
	 * Either form is kept as given; the class does not check which one it holds.
	 */
	private String imageUrl;
	/**
	 * Share type as the caller gives it (every caller passes 0).
	 */
	private int type;

	public QqShareEntity(String url, String title, String desc, String imageUrl, int type) {
		this.url = url;
		this.title = title;
		this.desc = desc;
		this.imageUrl = imageUrl;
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
	public String getImageUrl() {
		return imageUrl;
	}
	public int getType() {
		return type;
	}
}
