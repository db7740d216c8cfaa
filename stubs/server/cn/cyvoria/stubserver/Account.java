/*
 * Part of the stand-in backend server (see StandInServer): one user account as the server keeps it.
 */
package cn.cyvoria.stubserver;

import java.util.Map;

public class Account {
    public int userId;
    public String telephone;
    public String nickname;
    public String pwd;
    public int gender;
    public String avatar = "";
    public int avatarFileId;
    public int coin;
    public int flow;
    public int createTime;
    public int isCompanyUser;
    public int companyId;
    public String companyName = "";
    public int isAdmin;
    public int invitedCoin;
    public int showMobile;
    public float rate = 0.1f;
    public String token;
    public long tokenTime;
    public Integer invitedBy;
    /** The push channel the app bound (bindBaiduPush). */
    public String channelId;

    /** The fields of the app's User bean. */
    public Map<String, Object> toUser() {
        return StandInServer.map("userId", userId, "telephone", telephone, "nickname", nickname, "gender", gender,
                "avatar", avatar, "coin", coin, "flow", flow, "createTime", createTime, "rate", rate,
                "invitedCoin", invitedCoin, "isCompanyUser", isCompanyUser, "companyId", companyId,
                "companyName", companyName, "isAdmin", isAdmin, "token", token);
    }
}
