/*
 * Read-only; fileId is the value that modifyUserInfo sends as its fileId field.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of upLoadFile: the stored file's id and the address it is served at.
 */
@SuppressWarnings("serial")
public class UploadFileInfo extends Entity {
	@JsonProperty("fileId")
	private int fileId;
	@JsonProperty("url")
	private String url;

	public int getFileId() {
		return fileId;
	}
	public String getUrl() {
		return url;
	}
}
