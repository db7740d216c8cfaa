/*
 * Holds one company record read from JSON: its id, name, description, head count, logo, status and
 * a timestamp, each field bound to its JSON key by a Jackson annotation. Apart from plain getters
 * and setters, it has only a toString that prints every field.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

@SuppressWarnings("serial")
public class Company extends Entity {

	@JsonProperty("companyId")
	private int companyId;
	@JsonProperty("name")
	private String name;
	@JsonProperty("description")
	private String description;
	@JsonProperty("peopleNum")
	private int peopleNum;
	@JsonProperty("logo")
    private String logo;
	@JsonProperty("status")
    private String status;
	/**
	 * The timestamp is held as a 32-bit int, so a value above Integer.MAX_VALUE, such as an epoch
	 * time in milliseconds, does not fit.
	 */
	@JsonProperty("timestamp")
    private int timestamp;
	
	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setLogo(String logo){
		this .logo = logo;
	}
	
    public int getCompanyId() {
    	return companyId;
    }
    public String getName() {
    	return name;
    }
    public String getDescription() {
    	return description;
    }
    public int getPeopleNum() {
    	return peopleNum;
    }
	public String getLogo() {
		return logo;
	}
	public String getStatus() {
		return status;
	}
	public int getTimestamp() {
		return timestamp;
	}
	@Override
	public String toString() {
		return "Company{" +
				"companyId=" + companyId +
				", name='" + name + '\'' +
				", description='" + description + '\'' +
				", peopleNum=" + peopleNum +
				", logo='" + logo + '\'' +
				", status='" + status + '\'' +
				", timestamp=" + timestamp +
				'}';
	}
}
