/*
 * Part of the stand-in backend server (see StandInServer): the start advert and what the home screen
 * shows (adverts, proclamations, company list, counts), the push channel binding, the show-mobile
 * setting and feedback. Adverts, proclamations and companies come from the seed; their images and
 * pages are served from stubs/server-data/www.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.cyvoria.stubserver.StandInServer.map;

public class Content {
    static final int CHANNEL_ID_NULL = 20510, PLATFORM_NULL = 20511, MESSAGE_NULL = 20514;

    /** Feedback as submitted: user (id), phone, content, time (seconds). */
    public final List<Map<String, Object>> feedback = new ArrayList<>();

    Content(final StandInServer s) {
        s.register("getStartAdvert", r -> advert(s, s.seed.get("startAdvert")));
        s.register("getHomeAdvertList", r -> map("adList", adverts(s, "homeAdverts")));
        s.register("getActiveAdvertList", r -> map("adList", adverts(s, "activeAdverts")));
        s.register("getProclamationList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : Seed.list(s.seed, "proclamations")) {
                Map<String, Object> item = new HashMap<>(p);
                item.put("url", s.url((String) p.get("url")));
                item.put("jumpUrl", s.url((String) p.get("jumpUrl")));
                list.add(item);
            }
            return map("list", list);
        });
        s.register("getCompanyList", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (r.user.isCompanyUser == 1) list.add(company(s, r.user));
            return map("companyList", list);
        });
        // The friends are those the friend list shows (Social), counted.
        s.register("getFriendCount", r -> map("total", ((List<?>) s.apis.get("getFriendList").call(r).get("friendList")).size()));
        s.register("getCoinRatio", r -> map("rate", r.user.rate));
        s.register("getAllInviteCoin", r -> map("invitedCoin", r.user.invitedCoin));
        s.register("bindBaiduPush", r -> {
            if (r.get("channelId") == null || r.get("channelId").isEmpty()) throw new Fail(CHANNEL_ID_NULL, "channelId is empty");
            if (r.get("platform") == null || r.get("platform").isEmpty()) throw new Fail(PLATFORM_NULL, "platform is empty");
            r.user.channelId = r.get("channelId");
            return null;
        });
        s.register("getShowMobile", r -> map("showMobile", r.user.showMobile));
        s.register("setShowMobile", r -> {
            int state = r.num("showMobile", -1);
            if (state != 0 && state != 1) throw new Fail(40001, "showMobile must be 0 (show) or 1 (hide)");
            r.user.showMobile = state;
            return null;
        });
        s.register("submitFeedBack", r -> {
            if (r.get("content") == null || r.get("content").trim().isEmpty()) throw new Fail(MESSAGE_NULL, "feedback is empty");
            feedback.add(map("user", r.user.userId, "phone", r.get("phone"), "content", r.get("content"),
                    "time", (int) (System.currentTimeMillis() / 1000)));
            return null;
        });
    }

    /** An advert of the seed with its icon and page made absolute on this server. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> advert(StandInServer s, Object seed) {
        Map<String, Object> ad = new HashMap<>((Map<String, Object>) seed);
        ad.put("icon", s.url((String) ad.get("icon")));
        ad.put("url", s.url((String) ad.get("url")));
        return ad;
    }

    private static List<Map<String, Object>> adverts(StandInServer s, String key) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> ad : Seed.list(s.seed, key)) list.add(advert(s, ad));
        return list;
    }

    /** The user's company: the seed entry with its id (or one named after the account), counting its members. */
    private static Map<String, Object> company(StandInServer s, Account user) {
        Map<String, Object> c = map("companyId", user.companyId, "name", user.companyName.isEmpty() ? "Company " + user.companyId : user.companyName,
                "description", "", "logo", "", "status", "normal", "timestamp", user.createTime);
        for (Map<String, Object> seed : Seed.list(s.seed, "companies")) {
            if (seed.get("companyId").equals(user.companyId)) {
                c.putAll(seed);
                c.put("logo", s.url((String) seed.get("logo")));
            }
        }
        int people = 0;
        for (Account a : s.accountsByPhone.values()) if (a.isCompanyUser == 1 && a.companyId == user.companyId) people++;
        c.put("peopleNum", people);
        return c;
    }
}
