/*
 * Part of the stand-in backend server (see StandInServer): coins, data plans, orders and payment, sign-in
 * and the income/trade lists. Each user has a coin balance (Account.coin); data plans (seed "plans") are
 * priced in coins and offered by the phone's carrier and area (seed "phonePrefixes"). An order's `coin` is
 * what the balance lacks; paying it deducts the coins, records the trade and adds the plan's traffic.
 * Coins bought with money are only credited when the payment-notify path (notifyPaid, POST /notify/pay)
 * says the trade is paid: no app call reaches it. Lists page newest first.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;

import java.security.MessageDigest;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static cn.cyvoria.stubserver.StandInServer.map;

/**
 * Keeps each user's coin records, sign-in times and traffic grants in memory, in maps keyed by
 * user id. getOrderInfo creates an "F" order and reports what the balance lacks. payOrder then
 * spends the coins, failing with 20604 when short, and grants the plan's MB as KB with an expiry.
 * createOrder creates a "C" purchase priced at coins × the user's rate, and only notifyPaid
 * credits it. The handler also wraps the resigter handler registered before it, so an inviter is
 * rewarded after each registration. signIn counts consecutive days back from today: sign-ins
 * yesterday, the day before and today give streak 3 and pay signCoins[2], capped at the table's
 * last entry.
 */
public class Coins {
    static final int COIN_NOT_ENOUGH = 20604, ALREADY_SIGNED = 20513, PHONE_NOT_CORRECT = 20500, BAD_REQUEST = 40001;
    static final int INCOME = 0, MONEY_TRADE = 1, COIN_TRADE = 2;

    /** The clock dates and timestamps come from; a test may replace it to move through days. */
    public Clock clock = Clock.systemDefaultZone();

    private final StandInServer s;
    private final Map<Integer, List<Object[]>> records = new HashMap<>(); // userId -> {kind, coin, description, time}
    private final Map<Integer, List<Integer>> signs = new HashMap<>();
    private final Map<Integer, List<int[]>> traffic = new HashMap<>(); // userId -> {KB, expiry seconds}
    private final Map<String, Order> orders = new HashMap<>();
    private int nextTrade = 1;

    /** A plan order (paid in coins) or a coin purchase (paid with money through a pay provider). */
    public static class Order {
        public String tradeNo;
        public int userId, coins, payType;
        public String money, phone;
        public Map<String, Object> plan;
        public boolean paid;
    }

    Coins(StandInServer server) {
        s = server;
        s.register("getAllCoin", r -> map("coin", r.user.coin));
        s.register("getFlowUsage", r -> {
            int left = 0, all = 0;
            for (int[] t : list(traffic, r.user.userId)) {
                all += t[0];
                if (t[1] > now()) left += t[0];
            }
            r.user.flow = left;
            return map("leftFlowCount", left, "allFlowCount", all);
        });
        s.register("getLocationByPhone", r -> location(r.get("phone")));
        s.register("getFlowMeal", r -> {
            Map<String, Object> loc = location(r.get("phone"));
            List<Map<String, Object>> city = new ArrayList<>(), province = new ArrayList<>(), country = new ArrayList<>();
            for (Map<String, Object> p : Seed.list(s.seed, "plans")) {
                if (!offered(p, loc, r.user)) continue;
                Map<String, Object> flow = map("flowId", p.get("flowId"), "flow", p.get("flow"), "coin", p.get("coin"),
                        "money", p.get("money"), "desc", p.get("desc"), "isCompanyUser", p.get("isCompanyUser"));
                ("city".equals(p.get("scope")) ? city : "province".equals(p.get("scope")) ? province : country).add(flow);
            }
            return map("cityFlowList", city, "provinceFlowList", province, "countryFlowList", country, "phoneBelong", loc);
        });
        s.register("getOrderInfo", r -> {
            String phone = r.need("phone").replace(" ", "");
            Map<String, Object> loc = location(phone);
            Map<String, Object> plan = null;
            for (Map<String, Object> p : Seed.list(s.seed, "plans")) {
                if (p.get("flowId").equals(r.num("flowId", -1)) && offered(p, loc, r.user)) plan = p;
            }
            if (plan == null) throw new Fail(BAD_REQUEST, "no such plan for " + phone);
            Order o = order("F", r.user);
            o.plan = plan;
            o.phone = phone;
            o.coins = (Integer) plan.get("coin");
            return map("coin", Math.max(0, o.coins - r.user.coin), "tradeNo", o.tradeNo);
        });
        s.register("payOrder", r -> {
            Order o = orders.get(r.need("tradeNo"));
            if (o == null || o.plan == null || o.userId != r.user.userId || o.paid) throw new Fail(BAD_REQUEST, "no unpaid plan order");
            spend(r.user, o.coins, "Data plan " + o.plan.get("flow") + "MB for " + o.phone);
            o.paid = true;
            int kb = (Integer) o.plan.get("flow") * 1024;
            list(traffic, r.user.userId).add(new int[]{kb, now() + (Integer) o.plan.get("days") * 86400});
            r.user.flow += kb;
            return null;
        });
        s.register("createOrder", r -> {
            int coins = r.num("coin", 0);
            if (coins <= 0) throw new Fail(BAD_REQUEST, "coin must be positive");
            Order o = order("C", r.user);
            o.coins = coins;
            o.money = String.format(Locale.US, "%.2f", coins * r.user.rate);
            return map("tradeNo", o.tradeNo);
        });
        s.register("getAliPayInfo", r -> {
            Order o = coinOrder(r);
            String info = "partner=\"" + pay("alipayPartner") + "\"&out_trade_no=\"" + o.tradeNo + "\"&subject=\""
                    + o.coins + " " + pay("subject") + "\"&total_fee=\"" + o.money + "\"&notify_url=\"" + s.url("notify/pay") + "\"";
            return map("payInfo", info + "&sign=\"" + digest(info) + "\"&sign_type=\"MD5\"");
        });
        s.register("getWxPayInfo", r -> {
            Order o = coinOrder(r);
            Map<String, Object> wx = map("appid", pay("wxAppid"), "noncestr", digest(o.tradeNo).substring(0, 16), "package", "Sign=WXPay",
                    "partnerid", pay("wxPartnerid"), "prepayid", "wx" + o.tradeNo, "timestamp", String.valueOf(now()));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : wx.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            wx.put("sign", digest(sb.toString()).toUpperCase(Locale.US));
            return map("result", wx);
        });
        s.register("notify/pay", r -> {
            if (!notifyPaid(r.need("tradeNo"))) throw new Fail(BAD_REQUEST, "no unpaid coin trade " + r.get("tradeNo"));
            return map("tradeNo", r.get("tradeNo"));
        });
        s.register("getDiscountInfo", r -> map("tip", s.seed.get("discountTip")));
        s.register("signIn", r -> {
            List<Integer> mine = list(signs, r.user.userId);
            LocalDate today = LocalDate.now(clock);
            if (!mine.isEmpty() && day(mine.get(mine.size() - 1)).equals(today)) throw new Fail(ALREADY_SIGNED, "already signed today");
            mine.add(now());
            int streak = 0;
            for (int i = mine.size() - 1; i >= 0 && day(mine.get(i)).equals(today.minusDays(streak)); i--) streak++;
            @SuppressWarnings("unchecked") List<Integer> table = (List<Integer>) s.seed.get("signCoins");
            int coin = table.get(Math.min(streak, table.size()) - 1);
            income(r.user, coin, "Sign-in, day " + streak);
            return map("coin", coin, "coinTotal", r.user.coin, "currentDay", streak);
        });
        s.register("getSignList", r -> {
            LocalDate today = LocalDate.now(clock);
            int year = r.num("year", 0) > 0 ? r.num("year", 0) : today.getYear();
            int month = r.num("month", 0) > 0 ? r.num("month", 0) : today.getMonthValue();
            List<Integer> out = new ArrayList<>();
            for (int t : list(signs, r.user.userId)) {
                if (day(t).getYear() == year && day(t).getMonthValue() == month) out.add(t);
            }
            return map("recordList", out);
        });
        s.register("getIncomeList", r -> map("profitList", page(r, INCOME)));
        s.register("getTradeList", r -> map("tradeList", page(r, MONEY_TRADE)));
        s.register("getCoinTransactionList", r -> map("tradeList", page(r, COIN_TRADE)));
        // An invitation earns the inviter coins: wrap the account's registration to credit it.
        final StandInServer.Api register = s.apis.get("resigter");
        s.register("resigter", r -> {
            Map<String, Object> user = register.call(r);
            rewardInviter(s.account(r.get("phone")));
            return user;
        });
    }

    /**
     * What a pay provider's notify does: marks the coin purchase paid, credits its coins and records the
     * money trade. False when no unpaid coin purchase has this trade number.
     */
    public boolean notifyPaid(String tradeNo) {
        synchronized (s) {
            Order o = orders.get(tradeNo);
            if (o == null || o.plan != null || o.paid) return false;
            o.paid = true;
            Account a = byId(o.userId);
            a.coin += o.coins;
            record(a, MONEY_TRADE, o.coins, "Bought " + o.coins + " coins for " + o.money + " yuan");
            return true;
        }
    }

    /** An order by its trade number (tests read what the app created), or null. */
    public Order order(String tradeNo) {
        return orders.get(tradeNo);
    }

    /** Credits the inviter of a new account (seed "inviteCoin"); does nothing without one. */
    public void rewardInviter(Account invitee) {
        Account inviter = invitee == null || invitee.invitedBy == null ? null : byId(invitee.invitedBy);
        if (inviter == null) return;
        int coin = ((Number) s.seed.get("inviteCoin")).intValue();
        inviter.invitedCoin += coin;
        income(inviter, coin, "Invited " + invitee.nickname);
    }

    /** Adds earned coins to a balance and records the income. */
    public void income(Account a, int coin, String description) {
        a.coin += coin;
        record(a, INCOME, coin, description);
    }

    /** Takes coins from a balance (20604 when short) and records the coin trade. */
    public void spend(Account a, int coin, String description) throws Fail {
        if (a.coin < coin) throw new Fail(COIN_NOT_ENOUGH, "not enough coins");
        a.coin -= coin;
        record(a, COIN_TRADE, -coin, description);
    }

    Account byId(int userId) {
        for (Account a : s.accountsByPhone.values()) if (a.userId == userId) return a;
        return null;
    }

    int now() {
        return (int) (clock.millis() / 1000);
    }

    private LocalDate day(int seconds) {
        return Instant.ofEpochSecond(seconds).atZone(clock.getZone()).toLocalDate();
    }

    private void record(Account a, int kind, int coin, String description) {
        list(records, a.userId).add(new Object[]{kind, coin, description, now()});
    }

    private List<Map<String, Object>> page(StandInServer.Request r, int kind) {
        List<Map<String, Object>> all = new ArrayList<>();
        List<Object[]> mine = list(records, r.user.userId);
        for (int i = mine.size() - 1; i >= 0; i--) {
            Object[] e = mine.get(i);
            if (e[0].equals(kind)) all.add(map("coin", e[1], "description", e[2], "timestamp", e[3]));
        }
        int size = Math.max(1, r.num("pageSize", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static <T> List<T> list(Map<Integer, List<T>> m, int userId) {
        List<T> l = m.get(userId);
        if (l == null) m.put(userId, l = new ArrayList<>());
        return l;
    }

    private Order order(String prefix, Account a) {
        Order o = new Order();
        o.tradeNo = prefix + now() + String.format("%05d", nextTrade++);
        o.userId = a.userId;
        orders.put(o.tradeNo, o);
        return o;
    }

    private Order coinOrder(StandInServer.Request r) throws Fail {
        Order o = orders.get(r.need("tradeNo"));
        if (o == null || o.plan != null || o.userId != r.user.userId || o.paid) throw new Fail(BAD_REQUEST, "no unpaid coin trade");
        o.payType = r.num("payType", 0);
        return o;
    }

    private Object pay(String key) {
        return ((Map<?, ?>) s.seed.get("pay")).get(key);
    }

    /** The carrier from the number's prefix, province and city from a longer one (seed "phonePrefixes"). */
    Map<String, Object> location(String phone) throws Fail {
        phone = phone == null ? "" : phone.replace(" ", "");
        if (!phone.matches("^1\\d{10}$")) throw new Fail(PHONE_NOT_CORRECT, "bad phone number");
        Map<String, Object> loc = map("carrier", "", "province", "", "city", "");
        for (int len = 1; len <= phone.length(); len++) {
            for (Map<String, Object> p : Seed.list(s.seed, "phonePrefixes")) {
                if (p.get("prefix").equals(phone.substring(0, len))) {
                    for (String k : new String[]{"carrier", "province", "city"}) if (p.containsKey(k)) loc.put(k, p.get(k));
                }
            }
        }
        return loc;
    }

    /** A plan is offered for the phone's carrier, in its area (city or province plans), to company users if so marked. */
    private static boolean offered(Map<String, Object> p, Map<String, Object> loc, Account user) {
        if (!p.get("carrier").equals(loc.get("carrier"))) return false;
        if (p.get("isCompanyUser").equals(1) && user.isCompanyUser != 1) return false;
        if ("city".equals(p.get("scope"))) return p.get("area").equals(loc.get("city"));
        return !"province".equals(p.get("scope")) || p.get("area").equals(loc.get("province"));
    }

    static String digest(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
