/*
 * Keeps one sign-in record: an id, the sign-in date, and the type and amount of the reward.
 */
package cn.cyvoria.mobilerover.bean;

import java.util.Date;

public class SignIn extends Entity{
	
	private int idSign;
    private Date dateSign;
    private int typeReward;
    private int countReward;
	
    /**
     * The constructor is package-private and there is no no-argument constructor, so only classes
     * in this package can build one, and Jackson cannot create it without extra configuration.
     */
    SignIn(int id, Date date, int type, int count){
    	idSign = id;
    	dateSign = date;
    	typeReward = type;
    	countReward =count;
    }
    
	public int getIdSign() {
		return idSign;
	}
	public void setIdSign(int idSign) {
		this.idSign = idSign;
	}
	
	public Date getDateSign() {
		return dateSign;
	}
	public void setDateSign(Date dateSign) {
		this.dateSign = dateSign;
	}
	
	public int getTypeReward() {
		return typeReward;
	}
	public void setTypeReward(int typeReward) {
		this.typeReward = typeReward;
	}
	public int getCountReward() {
		return countReward;
	}
	public void setCountReward(int countReward) {
		this.countReward = countReward;
	}
	
}
