/*
 * Wraps a message's title, description and custom content, together with a checked flag that can
 * be toggled; it carries no JSON annotations.
 */
package cn.cyvoria.mobilerover.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Message extends Entity{
    private String title;
    private String description;
    private String customContent;
    private boolean checked;
    
    public Message(String title, String description, String customContent) {
        super();
        this.title = title;
        this.description = description;
        this.customContent = customContent;
    }

    @Override
	public String toString() {
		return "SubmitPdu: title = " + title + ", description = " + description + ", customContent = " + customContent;
	}
	
	/**
	 * Always returns 1, whatever the message holds.
	 */
	public int getType(){
		return 1;
	}
	
	public String getTitle() {
		return title;
	}

	/**
	 * The content returned is the description field.
	 */
	public String getContent() {
		return description;
	}

	public String getDateString() {
		// A new formatter is built on every call, and the result is the current time in the
		// GMT+08:00 zone at the moment of the call, not a time stored in the message.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		
		Date now = new Date();
		return dateFormat.format(now);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
