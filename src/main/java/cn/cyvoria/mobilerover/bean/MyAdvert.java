/*
 * Describes one advertisement with an id, an icon URL and a target URL. The static helpers store
 * and read the whole ad list as a JSON string through AppContext's cookie storage.
 */
package cn.cyvoria.mobilerover.bean;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.utils.JsonUtils;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@SuppressWarnings("serial")
public class MyAdvert extends Entity {

	@JsonProperty("adId")
	private int adId;
	@JsonProperty("icon")
	private String iconUrl;
	@JsonProperty("url")
	private String adUrl;
	
	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
    
    /**
     * Reads the saved cookie string, turns it into bytes with the platform charset and passes them
     * to JsonUtils.getList with the MyAdvert array class, so the stored value has to be a JSON
     * array of ad objects.
     */
    public static List<MyAdvert> getCookieAd() {
        return JsonUtils.getList(MyAdvert[].class, AppContext.getInstance().getCookie().getBytes());
    }
    
    /**
     * Overwrites the saved cookie with the given string exactly as passed.
     */
    public static void setCookieAd(String cookiead) {
    	AppContext.getInstance().saveCookie(cookiead);
    }

	@Override
	public String toString() {
		return "MyAdvert{" +
				"adId=" + adId +
				", iconUrl='" + iconUrl + '\'' +
				", adUrl='" + adUrl + '\'' +
				'}';
	}
}
