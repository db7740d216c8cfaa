/*
 * Part of the stand-in backend server (see StandInServer): traffic (IoT data) cards and the recharge
 * orders made on them. Cards and their plans come from seed key "cards" (validity given in days
 * relative to the server's start), recharge packages from "cardPackages", the merchant name from
 * "merchantName". Data amounts are in MB, times in unix seconds. An order is created unpaid and is
 * completed only by notifyCardPaid, the path a pay provider's notify would take; that adds the
 * package's data to the card as a new plan starting then.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;
import cn.cyvoria.stubserver.StandInServer.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static cn.cyvoria.stubserver.StandInServer.map;

/**
 * Builds cards and their plans from the seed at construction, then registers card query, package
 * listing, order, payment-info and recharge-record handlers. It also wraps whatever notify/pay
 * handler is already registered: card trade numbers are settled here and all others are passed on,
 * or fail when nothing was registered before. The payment-info handlers only record the pay type;
 * only notifyCardPaid marks an order paid and adds its plan. query totals only plans with start ≤
 * now < end, and daysLeft rounds up, so an end 1.5 days away shows 2. Records group by month,
 * newest first, and a page counts month groups, not orders.
 */
public class Cards {
    static final int NOT_EXIST = 20702, ALREADY_PAID = 20701;
    static final long DAY = 86400;

    public static class Plan {
        public String name;
        public int total;
        public double used;
        public long start, end;
    }

    public static class Card {
        public String cardNo, carrier, location;
        public long activated;
        public final List<Plan> plans = new ArrayList<>();
    }

    public static class Order {
        public int id;
        public String tradeNo, title, money, payType = "", transactionNo = "", status = "unpaid";
        public Account user;
        public Card card;
        public Map<String, Object> pkg;
        public long time;
    }

    private final StandInServer s;
    public final Map<String, Card> cards = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    private int nextOrderId = 1;

    @SuppressWarnings("unchecked")
    Cards(StandInServer server) {
        s = server;
        long now = now();
        for (Map<String, Object> c : Seed.list(s.seed, "cards")) {
            Card card = new Card();
            card.cardNo = (String) c.get("cardNo");
            card.carrier = (String) c.get("carrier");
            card.location = (String) c.get("location");
            card.activated = now - ((Number) c.get("activatedDaysAgo")).longValue() * DAY;
            for (Map<String, Object> p : (List<Map<String, Object>>) c.get("plans")) {
                Plan plan = new Plan();
                plan.name = (String) p.get("name");
                plan.total = ((Number) p.get("total")).intValue();
                plan.used = ((Number) p.get("used")).doubleValue();
                plan.start = now - ((Number) p.get("startDaysAgo")).longValue() * DAY;
                plan.end = plan.start + ((Number) p.get("days")).longValue() * DAY;
                card.plans.add(plan);
            }
            cards.put(card.cardNo, card);
        }
        // The payment notify completes card orders here and hands other trades to the coins' notify.
        final StandInServer.Api otherNotify = s.apis.get("notify/pay");
        s.register("notify/pay", r -> {
            if (notifyCardPaid(r.need("tradeNo"))) return map("tradeNo", r.get("tradeNo"));
            if (otherNotify == null) throw new Fail(40001, "no unpaid trade " + r.get("tradeNo"));
            return otherNotify.call(r);
        });
        s.register("getTrafficCardQuery", r -> query(card(r)));
        s.register("getTrafficCardRecharge", r -> {
            Card card = card(r);
            Map<String, List<Object>> byType = new LinkedHashMap<>();
            for (Map<String, Object> p : Seed.list(s.seed, "cardPackages")) {
                if (!byType.containsKey(p.get("type"))) byType.put((String) p.get("type"), new ArrayList<>());
                byType.get(p.get("type")).add(map("id", p.get("id"), "title", p.get("title"),
                        "description", p.get("description"), "money", p.get("money")));
            }
            List<Object> types = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byType.entrySet()) types.add(map("title", e.getKey(), "package_list", e.getValue()));
            return map("card_no", card.cardNo, "carrier", card.carrier, "package_type", types);
        });
        s.register("createFlowCardOrder", r -> {
            Card card = card(r);
            Map<String, Object> pkg = null;
            for (Map<String, Object> p : Seed.list(s.seed, "cardPackages")) if (String.valueOf(p.get("id")).equals(r.get("packageId"))) pkg = p;
            if (pkg == null) throw new Fail(NOT_EXIST, "no recharge package " + r.get("packageId"));
            Order o = new Order();
            o.id = nextOrderId++;
            o.time = now();
            o.tradeNo = String.format("FC%d%04d", o.time, o.id);
            o.user = r.user;
            o.card = card;
            o.pkg = pkg;
            o.title = (String) pkg.get("title");
            o.money = (String) pkg.get("money");
            orders.add(o);
            return map("tradeNo", o.tradeNo);
        });
        s.register("createAliPayInfo", r -> {
            Order o = payable(r, "Alipay");
            return map("payInfo", aliPayInfo(s, o.tradeNo, o.title, o.money));
        });
        s.register("createWxPayInfo", r -> map("result", wxOrder(s, payable(r, "WeChat Pay").tradeNo)));
        s.register("getTrafficCardRechargeRecord", r -> {
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.user != r.user) continue;
                String tag = format("yyyy-MM", o.time);
                if (!groups.containsKey(tag)) groups.put(tag, new ArrayList<>());
                groups.get(tag).add(map("id", o.id, "title", o.title, "money", o.money, "week", format("EEE", o.time),
                        "create_time", format("MM-dd HH:mm", o.time), "status", o.status));
            }
            int size = Math.max(1, r.num("pageSize", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * size, i = 0;
            List<Object> page = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : groups.entrySet()) {
                if (i >= from && i < from + size) page.add(map("tag", e.getKey(), "recharge_list", e.getValue()));
                i++;
            }
            return map("list", page);
        });
        s.register("getTrafficCardRechargeDetails", r -> {
            for (Order o : orders) {
                if (o.user == r.user && String.valueOf(o.id).equals(r.get("id"))) {
                    return map("status", o.status, "money", o.money, "pay_type", o.payType,
                            "company_name", String.valueOf(s.seed.get("merchantName")), "title", o.title,
                            "card_no", o.card.cardNo, "create_time", format("yyyy-MM-dd HH:mm:ss", o.time),
                            "transaction_no", o.transactionNo, "out_tarde_no", o.tradeNo);
                }
            }
            throw new Fail(NOT_EXIST, "no recharge record " + r.get("id"));
        });
    }

    /**
     * What a pay provider's notify does for a card order: marks it paid and adds its package to the card
     * as a new plan. False when no unpaid card order has this trade number.
     */
    public boolean notifyCardPaid(String tradeNo) {
        synchronized (s) {
            Order o = order(tradeNo);
            if (o == null || "paid".equals(o.status)) return false;
            o.status = "paid";
            o.transactionNo = "TX" + o.tradeNo.substring(2);
            Plan plan = new Plan();
            plan.name = o.title;
            plan.total = ((Number) o.pkg.get("flow")).intValue();
            plan.start = now();
            plan.end = plan.start + ((Number) o.pkg.get("days")).longValue() * DAY;
            o.card.plans.add(plan);
            s.messages.addMessage(o.user, "Card recharged", o.title + " (" + plan.total + " MB) was added to card " + o.card.cardNo + ".");
            return true;
        }
    }

    public Order order(String tradeNo) {
        for (Order o : orders) if (o.tradeNo.equals(tradeNo)) return o;
        return null;
    }

    /** The body of a card query: totals over the plans in force, every plan latest-ending first. */
    Map<String, Object> query(Card card) {
        long now = now(), start = Long.MAX_VALUE, end = 0;
        double used = 0, rest = 0;
        List<Plan> plans = new ArrayList<>(card.plans);
        plans.sort((a, b) -> Long.compare(b.end, a.end));
        List<Object> items = new ArrayList<>();
        for (Plan p : plans) {
            if (p.start <= now && p.end > now) {
                used += p.used;
                rest += p.total - p.used;
                start = Math.min(start, p.start);
                end = Math.max(end, p.end);
            }
            long months = Math.max(1, Math.round((p.end - p.start) / (30.0 * DAY)));
            items.add(map("data_plan", p.name, "data_used", num(p.used), "data_rest", num(p.end > now ? p.total - p.used : 0),
                    "surplus_date", String.valueOf(daysLeft(p.end)), "traffic_monthly", num((double) p.total / months),
                    "valid_start", String.valueOf(p.start), "valid_end", String.valueOf(p.end)));
        }
        boolean inForce = end > 0;
        return map("card_no", card.cardNo, "carrier", card.carrier, "location", card.location,
                "activate_date", String.valueOf(card.activated), "data_used", num(used), "data_rest", num(rest),
                "valid_start", inForce ? String.valueOf(start) : "", "valid_end", inForce ? String.valueOf(end) : "",
                "surplus_date", inForce ? String.valueOf(daysLeft(end)) : "", "data_plan_list", items);
    }

    private Card card(Request r) throws Fail {
        String no = r.need("cardNo").replace(" ", "");
        Card card = cards.get(no);
        if (card == null) throw new Fail(NOT_EXIST, "No traffic card with number " + no);
        return card;
    }

    /** The caller's unpaid order named by `tradeNo`, noting how it is to be paid. */
    private Order payable(Request r, String payType) throws Fail {
        Order o = order(r.need("tradeNo"));
        if (o == null || o.user != r.user) throw new Fail(NOT_EXIST, "no order " + r.get("tradeNo"));
        if ("paid".equals(o.status)) throw new Fail(ALREADY_PAID, "order " + o.tradeNo + " is already paid");
        o.payType = payType;
        return o;
    }

    /** An Alipay order string for a trade, signed as the coin orders' are (seed "pay"). */
    static String aliPayInfo(StandInServer s, String tradeNo, String subject, String money) {
        String info = "partner=\"" + pay(s, "alipayPartner") + "\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject
                + "\"&total_fee=\"" + money + "\"&notify_url=\"" + s.url("notify/pay") + "\"";
        return info + "&sign=\"" + Coins.digest(info) + "\"&sign_type=\"MD5\"";
    }

    /** WeChat APP-pay fields for a trade, as the app's WxOrder reads them. */
    static Map<String, Object> wxOrder(StandInServer s, String tradeNo) {
        Map<String, Object> wx = map("appid", pay(s, "wxAppid"), "noncestr", Coins.digest(tradeNo).substring(0, 16), "package", "Sign=WXPay",
                "partnerid", pay(s, "wxPartnerid"), "prepayid", "wx" + tradeNo, "timestamp", String.valueOf(now()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : wx.entrySet()) sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        wx.put("sign", Coins.digest(sb.toString()).toUpperCase(Locale.US));
        return wx;
    }

    private static Object pay(StandInServer s, String key) {
        return ((Map<?, ?>) s.seed.get("pay")).get(key);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    private static long daysLeft(long end) {
        return Math.max(0, (end - now() + DAY - 1) / DAY);
    }

    private static String num(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
