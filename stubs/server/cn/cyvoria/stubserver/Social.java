/*
 * Part of the stand-in backend server (see StandInServer): friends, red envelopes, invitations, SMS and
 * the official accounts. Friends are the users linked by invitation either way (and, for company users,
 * the users of the same company). A red envelope takes its coins from the balance when made and splits
 * them among the friends it is sent to. The SMS a gateway would send are kept in server.sentSms and printed.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static cn.cyvoria.stubserver.StandInServer.map;

public class Social {
    static final int RED_NOT_EXIST = 20600, COIN_LESS_NUMBER = 20601, RED_ALREADY_GET = 20602;

    /** A red envelope: its maker, coins, number of parts, and whether it has been handed out. */
    public static class Red {
        public String code;
        public int userId, coin, count;
        public boolean sent;
    }

    private final StandInServer s;
    private final Coins coins;
    private final Map<String, Red> reds = new HashMap<>();
    private int nextRed = 1;
    /** The official accounts getPublicList pages through (seed "officialAccounts"); tests may add to it. */
    public final List<Map<String, Object>> officialAccounts;

    Social(StandInServer server, Coins c) {
        s = server;
        coins = c;
        officialAccounts = new ArrayList<>(Seed.list(s.seed, "officialAccounts"));
        s.register("getFriendList", r -> {
            List<Map<String, Object>> friends = new ArrayList<>();
            for (Account a : s.accountsByPhone.values()) {
                boolean invited = a.invitedBy != null && a.invitedBy == r.user.userId
                        || r.user.invitedBy != null && r.user.invitedBy == a.userId;
                if (a != r.user && (invited || colleague(r.user, a))) friends.add(friend(a));
            }
            @SuppressWarnings("unchecked") Map<String, Object> official = new HashMap<>((Map<String, Object>) s.seed.get("officialFriend"));
            official.put("avatar", s.url((String) official.get("avatar")));
            List<Map<String, Object>> system = new ArrayList<>();
            system.add(official);
            return map("friendList", friends, "friendSystemList", system);
        });
        s.register("getCompanyFriendList", r -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Account a : s.accountsByPhone.values()) if (a != r.user && colleague(r.user, a)) users.add(friend(a));
            return map("userList", users);
        });
        s.register("createRedPackage", r -> {
            int coin = r.num("coin", 0), count = r.num("count", 0);
            if (count < 1 || coin < count) throw new Fail(COIN_LESS_NUMBER, "fewer coins than envelopes");
            coins.spend(r.user, coin, "Red envelope, " + coin + " coins in " + count);
            Red red = new Red();
            red.code = String.format(Locale.US, "R%d%04d", r.user.userId, nextRed++);
            red.userId = r.user.userId;
            red.coin = coin;
            red.count = count;
            reds.put(red.code, red);
            return map("code", red.code, "redUrl", redUrl(red));
        });
        s.register("sendRedPackageToFriends", r -> {
            Red red = red(r);
            if (red.sent) throw new Fail(RED_ALREADY_GET, "red envelope already handed out");
            List<Account> to = new ArrayList<>();
            for (String id : r.need("userIds").split(",")) {
                Account a = id.trim().matches("\\d+") ? coins.byId(Integer.parseInt(id.trim())) : null;
                if (a != null && a != r.user && !to.contains(a)) to.add(a);
            }
            if (to.isEmpty()) throw new Fail(40001, "no such friend");
            if (to.size() > red.count) throw new Fail(COIN_LESS_NUMBER, "more friends than envelopes");
            red.sent = true;
            for (int i = 0; i < to.size(); i++) {
                int share = red.coin / to.size() + (i < red.coin % to.size() ? 1 : 0);
                coins.income(to.get(i), share, "Red envelope from " + r.user.nickname);
                s.messages.addMessage(to.get(i), "Red envelope", share + " coins from " + r.user.nickname);
            }
            return map("total", to.size());
        });
        s.register("sendMessageToPhoneList", r -> {
            String text = r.num("type", 0) == 2 ? r.user.nickname + " sent you a red envelope: " + redUrl(red(r))
                    : r.user.nickname + " invites you: " + inviteUrl(r.user);
            int total = 0;
            for (String phone : r.need("phones").split(",")) {
                if (phone.trim().isEmpty()) continue;
                String sms = "to " + phone.replace(" ", "").trim() + ": " + text;
                s.sentSms.add(sms);
                System.out.println("[stand-in SMS] " + sms);
                total++;
            }
            return map("total", total);
        });
        s.register("getInviteInfo", r -> map("invitationUrl", inviteUrl(r.user)));
        s.register("getCompanyInviteUrl", r -> {
            if (r.user.isCompanyUser != 1) throw new Fail(40001, "not a company user");
            return map("links", s.url("html/invite.html?company=" + r.user.companyId));
        });
        s.register("getPublicList", r -> {
            String key = r.get("key") == null ? "" : r.get("key").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : officialAccounts) {
                if ((p.get("name") + " " + p.get("description")).toLowerCase(Locale.ROOT).contains(key)) {
                    Map<String, Object> pub = new HashMap<>(p);
                    pub.put("icon", s.url((String) p.get("icon")));
                    found.add(pub);
                }
            }
            int size = Math.max(1, r.num("pageSize", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * size;
            return map("publicList", from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + size)));
        });
    }

    /** A red envelope by its code (tests read what the app made), or null. */
    public Red red(String code) {
        return reds.get(code);
    }

    private Red red(StandInServer.Request r) throws Fail {
        Red red = reds.get(r.need("code"));
        if (red == null || red.userId != r.user.userId) throw new Fail(RED_NOT_EXIST, "no such red envelope");
        return red;
    }

    private String redUrl(Red red) {
        return s.url("html/red_envelop_desc.html?code=" + red.code);
    }

    private String inviteUrl(Account a) {
        return s.url("html/invite.html?code=" + a.userId);
    }

    private static boolean colleague(Account me, Account a) {
        return me.isCompanyUser == 1 && a.isCompanyUser == 1 && a.companyId == me.companyId;
    }

    /** The app's Friend bean; the phone is left out when the user hides it (showMobile 1). */
    private static Map<String, Object> friend(Account a) {
        return map("userId", a.userId, "nickname", a.nickname, "telephone", a.showMobile == 1 ? "" : a.telephone,
                "avatar", a.avatar, "isAdmin", a.isAdmin);
    }
}
