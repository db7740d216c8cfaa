/*
 * Holds a user account as received in JSON: each @JsonProperty maps a reply key onto a field whose
 * Java name often differs, such as userId onto uid, telephone onto phoneNum and avatar onto
 * portrait. The accessors are plain reads and writes with no validation, so the object reflects
 * only what was last deserialized or set. Numeric fields are primitives and default to 0, or 0.0
 * for rate, when a key is absent, while string fields stay null.
 */
package cn.cyvoria.mobilerover.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class User extends Entity
{
	@JsonProperty("userId")
	private int uid;
	@JsonProperty("telephone")
	private String phoneNum;
	@JsonProperty("nickname")
	private String nickName;
	@JsonProperty("gender")
	private int gender;
	@JsonProperty("avatar")
	private String portrait;
	@JsonProperty("pwd")
	private String pwd;
	@JsonProperty("coin")
	private int coin;
	@JsonProperty("flow")
	private int flow;
	/**
	 * createTime is a 32-bit int, so whatever unit the reply uses, values above 2147483647 cannot
	 * be held here.
	 */
	@JsonProperty("createTime")
	private int createTime;
	@JsonProperty("messageNumber")
	private int messageNumber;
	@JsonProperty("rate")
	private float rate;
	@JsonProperty("invitedCoin")
	private int invitedCoin;
	@JsonProperty("friendTotal")
	private int friendTotal;
	/**
	 * isCompanyUser and isAdmin are ints rather than booleans, so callers compare them against
	 * numbers; when their keys are missing, both read as 0.
	 */
	@JsonProperty("isCompanyUser")
	private int isCompanyUser;
	
	@JsonProperty("companyId")
	private int companyId;
	/**
	 * Left null for replies that omit companyName even when companyId has a value, since the two
	 * keys are filled independently.
	 */
	@JsonProperty("companyName")
	private String companyName;
	
	
	@JsonProperty("isAdmin")
	private int isAdmin;
	
	@JsonProperty("token")
	private String token;
	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getFlow() {
		return flow;
	}

	public void setFlow(int flow) {
		this.flow = flow;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getInvitedCoin() {
		return invitedCoin;
	}

	public void setInvitedCoin(int invitedCoin) {
		this.invitedCoin = invitedCoin;
	}

	public int getFriendTotal() {
		return friendTotal;
	}

	public void setFriendTotal(int friendTotal) {
		this.friendTotal = friendTotal;
	}
	
	public int getIsCompanyUser()
	{
		return this.isCompanyUser;
	}
	
	public int getCompanyId()
	{
		return this.companyId;
	}
	
	public String getCompanyName()
	{
		return this.companyName;
	}
	
	public void setIsCompanyUser(int isCompanyUser) 
	{
		this.isCompanyUser = isCompanyUser;
	}
	
	public void setCompanyId(int companyId) 
	{
		this.companyId = companyId;
	}
	
	public void setCompanyName(String companyName)
	{
		 this.companyName = companyName;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		// Joins every field into one string under the Java field names rather than the JSON keys,
		// so uid appears where the reply said userId; numbers print bare, strings in single
		// quotes, and a missing nickname shows as nickName='null'.
		return "User{uid=" + uid + ", phoneNum='" + phoneNum + "', nickName='"
				+ nickName + "', gender=" + gender + ", portrait='" + portrait
				+ "', pwd='" + pwd + "', coin=" + coin + ", flow=" + flow
				+ ", createTime=" + createTime + ", messageNumber="
				+ messageNumber + ", rate=" + rate + ", invitedCoin="
				+ invitedCoin + ", friendTotal=" + friendTotal
				+ ", isCompanyUser=" + isCompanyUser + ", companyId="
				+ companyId + ", companyName='" + companyName + "', isAdmin="
				+ isAdmin + ", token='" + token + "'}";
	}
}
