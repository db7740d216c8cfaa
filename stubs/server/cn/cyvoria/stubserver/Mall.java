/*
 * Part of the stand-in backend server (see StandInServer): the mall web site the app's
 * ShoppingMallActivity opens at /mall/?token=T, /mall/site/order-list/?token=T, /mall/site/car/?token=T and
 * /mall/site/address-list/?token=T. Pages are built per request for the token's user; items come from
 * seed "mallItems". Buying an item or the cart makes an unpaid mall order; the page script then asks
 * /mall/site/pay/ for the payment data and hands it to the app's bridge JsPayObj: wxPay(WxOrder JSON) or
 * aliPay({"pay_key": URL-encoded Alipay order string}). The app calls the page's payFinish() afterwards.
 * An order is paid only by notifyMallPaid, the pay provider's notify path.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.cyvoria.stubserver.StandInServer.map;

public class Mall implements HttpHandler {

    public static class Order {
        public String tradeNo, title, money, address, status = "unpaid";
        public Account user;
        public long time;
    }

    private static final String SCRIPT = "<script>var T=document.body.getAttribute('data-token');"
            + "function buy(what,payType){var x=new XMLHttpRequest();x.open('POST','/mall/site/pay/?token='+T);"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.errno){alert(r.errmsg);return;}"
            + "if(payType==2)JsPayObj.wxPay(x.responseText);else JsPayObj.aliPay(x.responseText);};"
            + "x.send(what+'&payType='+payType);}"
            + "function payFinish(){location.reload();}</script>";

    private final StandInServer s;
    public final List<Order> orders = new ArrayList<>();
    private final Map<Integer, Map<Integer, Integer>> carts = new HashMap<>(); // userId -> item id -> count
    private final Map<Integer, List<String>> addresses = new HashMap<>();
    private int nextOrder = 1;

    Mall(StandInServer server) {
        s = server;
        final StandInServer.Api otherNotify = s.apis.get("notify/pay");
        s.register("notify/pay", r -> {
            if (notifyMallPaid(r.need("tradeNo"))) return map("tradeNo", r.get("tradeNo"));
            if (otherNotify == null) throw new Fail(40001, "no unpaid trade " + r.get("tradeNo"));
            return otherNotify.call(r);
        });
    }

    /** What a pay provider's notify does for a mall order: marks it paid. False when no unpaid mall order has this number. */
    public boolean notifyMallPaid(String tradeNo) {
        synchronized (s) {
            for (Order o : orders) {
                if (o.tradeNo.equals(tradeNo) && "unpaid".equals(o.status)) {
                    o.status = "paid";
                    s.messages.addMessage(o.user, "Mall order paid", o.title + " (" + o.money + " yuan) is paid and will be shipped.");
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        StandInServer.parseForm(ex.getRequestURI().getRawQuery(), f);
        StandInServer.parseForm(new String(StandInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), f);
        String path = ex.getRequestURI().getPath().substring("/mall/".length());
        String type = "text/html; charset=utf-8", out;
        int status = 200;
        synchronized (s) {
            Account user;
            try {
                user = s.accounts.token(f.get("token"));
            } catch (Fail e) {
                user = null;
            }
            if (path.equals("site/pay/")) {
                type = "application/json; charset=utf-8";
                out = pay(user, f);
            } else if (user == null) {
                out = page("Mall", null, "<p>Please log in in the app first.</p>");
            } else if (path.isEmpty()) {
                out = home(user);
            } else if (path.equals("site/car/")) {
                out = cart(user, f);
            } else if (path.equals("site/order-list/")) {
                out = orderList(user);
            } else if (path.equals("site/address-list/")) {
                out = addressList(user, f);
            } else {
                status = 404;
                out = page("Not found", user, "<p>No such mall page.</p>");
            }
        }
        byte[] data = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    private String home(Account user) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> item : Seed.list(s.seed, "mallItems")) {
            b.append("<li>").append(esc(item.get("name"))).append(" - ").append(item.get("money")).append(" yuan")
                    .append("<form method='post' action='/mall/site/car/?token=").append(user.token).append("'>")
                    .append("<button name='add' value='").append(item.get("id")).append("'>Add to cart</button></form>")
                    .append(payButtons("item=" + item.get("id"))).append("</li>");
        }
        return page("Mall", user, b.append("</ul>").toString());
    }

    private String cart(Account user, Map<String, String> f) {
        Map<Integer, Integer> cart = cart(user);
        String note = "";
        if (f.containsKey("add")) {
            Map<String, Object> item = item(f.get("add"));
            if (item == null) note = "<p>No such item.</p>";
            else cart.put((Integer) item.get("id"), cart.containsKey(item.get("id")) ? cart.get(item.get("id")) + 1 : 1);
        }
        if (f.containsKey("remove") && item(f.get("remove")) != null) cart.remove(item(f.get("remove")).get("id"));
        if (cart.isEmpty()) return page("Cart", user, note + "<p>Your cart is empty.</p>");
        StringBuilder b = new StringBuilder(note).append("<ul>");
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            Map<String, Object> item = item(String.valueOf(e.getKey()));
            b.append("<li>").append(esc(item.get("name"))).append(" x ").append(e.getValue())
                    .append("<form method='post' action='/mall/site/car/?token=").append(user.token).append("'>")
                    .append("<button name='remove' value='").append(e.getKey()).append("'>Remove</button></form></li>");
        }
        return page("Cart", user, b.append("</ul><p>Total: ").append(cartTotal(cart)).append(" yuan</p>").append(payButtons("cart=1")).toString());
    }

    private String orderList(Account user) {
        StringBuilder b = new StringBuilder("<h2>Mall orders</h2><ul>");
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.user != user) continue;
            b.append("<li>").append(Cards.format("yyyy-MM-dd HH:mm", o.time)).append(" ").append(esc(o.title)).append(" - ")
                    .append(o.money).append(" yuan, ").append(o.status).append(", to: ").append(esc(o.address.isEmpty() ? "no address yet" : o.address))
                    .append("unpaid".equals(o.status) ? payButtons("tradeNo=" + o.tradeNo) : "").append("</li>");
        }
        b.append("</ul><h2>Card recharges</h2><ul>");
        for (int i = s.cards.orders.size() - 1; i >= 0; i--) {
            Cards.Order o = s.cards.orders.get(i);
            if (o.user != user) continue;
            b.append("<li>").append(Cards.format("yyyy-MM-dd HH:mm", o.time)).append(" ").append(esc(o.title)).append(" for card ")
                    .append(o.card.cardNo).append(" - ").append(o.money).append(" yuan, ").append(o.status)
                    .append("unpaid".equals(o.status) ? payButtons("tradeNo=" + o.tradeNo) : "").append("</li>");
        }
        b.append("</ul><h2>Coin purchases</h2><ul>");
        StandInServer.Request r = new StandInServer.Request();
        r.user = user;
        r.fields.put("pageSize", "1000");
        try {
            for (Object t : (List<?>) s.apis.get("getTradeList").call(r).get("tradeList")) {
                Map<?, ?> trade = (Map<?, ?>) t;
                b.append("<li>").append(Cards.format("yyyy-MM-dd HH:mm", ((Number) trade.get("timestamp")).longValue())).append(" ")
                        .append(esc(trade.get("description"))).append("</li>");
            }
        } catch (Fail e) {
            b.append("<li>").append(esc(e.getMessage())).append("</li>");
        }
        return page("My orders", user, b.append("</ul>").toString());
    }

    private String addressList(Account user, Map<String, String> f) {
        List<String> mine = addresses(user);
        String note = "";
        if (f.containsKey("address")) {
            String name = f.get("name"), phone = f.get("phone"), address = f.get("address");
            if (name == null || name.trim().isEmpty() || phone == null || phone.trim().isEmpty() || address.trim().isEmpty()) {
                note = "<p>Fill in name, phone and address.</p>";
            } else {
                mine.add(name.trim() + ", " + phone.trim() + ", " + address.trim());
            }
        }
        StringBuilder b = new StringBuilder(note).append(mine.isEmpty() ? "<p>No address yet.</p>" : "").append("<ul>");
        for (String a : mine) b.append("<li>").append(esc(a)).append("</li>");
        return page("My addresses", user, b.append("</ul><form method='post' action='/mall/site/address-list/?token=").append(user.token)
                .append("'>Name <input name='name'> Phone <input name='phone'> Address <input name='address'>")
                .append("<button>Add address</button></form>").toString());
    }

    /**
     * The payment data for the bridge: a new order for `item` or for the cart (`cart`=1, which empties it),
     * or an unpaid mall or card order by `tradeNo`. payType 2 answers WxOrder's fields, 1 `pay_key`.
     */
    private String pay(Account user, Map<String, String> f) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errno", 0);
        out.put("errmsg", "ok");
        String tradeNo, title, money;
        if (user == null) {
            return json(30015, "please log in");
        } else if (f.containsKey("item") || "1".equals(f.get("cart"))) {
            Map<Integer, Integer> cart = cart(user);
            Map<String, Object> item = item(f.get("item"));
            if (item == null && (f.containsKey("item") || cart.isEmpty())) return json(40001, "nothing to buy");
            Order o = new Order();
            o.user = user;
            o.time = Cards.now();
            o.tradeNo = String.format("MO%d%04d", o.time, nextOrder++);
            o.title = item != null ? (String) item.get("name") : cartTitle(cart);
            o.money = item != null ? (String) item.get("money") : cartTotal(cart);
            o.address = addresses(user).isEmpty() ? "" : addresses(user).get(0);
            if (item == null) cart.clear();
            orders.add(o);
            tradeNo = o.tradeNo;
            title = o.title;
            money = o.money;
        } else {
            tradeNo = f.get("tradeNo");
            Order mo = null;
            for (Order o : orders) if (o.tradeNo.equals(tradeNo) && o.user == user && "unpaid".equals(o.status)) mo = o;
            Cards.Order co = s.cards.order(tradeNo);
            if (co != null && (co.user != user || !"unpaid".equals(co.status))) co = null;
            if (mo == null && co == null) return json(20702, "no unpaid order " + tradeNo);
            if (co != null) co.payType = "2".equals(f.get("payType")) ? "WeChat Pay" : "Alipay";
            title = mo != null ? mo.title : co.title;
            money = mo != null ? mo.money : co.money;
        }
        out.put("tradeNo", tradeNo);
        if ("2".equals(f.get("payType"))) out.putAll(Cards.wxOrder(s, tradeNo));
        else out.put("pay_key", URLEncoder.encode(Cards.aliPayInfo(s, tradeNo, title, money), "UTF-8"));
        return StandInServer.JSON.writeValueAsString(out);
    }

    private static String json(int errno, String errmsg) throws IOException {
        return StandInServer.JSON.writeValueAsString(map("errno", errno, "errmsg", errmsg));
    }

    private String page(String title, Account user, String body) {
        String nav = user == null ? "" : "<p><a href='/mall/?token=" + user.token + "'>Home</a> | <a href='/mall/site/car/?token=" + user.token
                + "'>Cart</a> | <a href='/mall/site/order-list/?token=" + user.token + "'>My orders</a> | <a href='/mall/site/address-list/?token="
                + user.token + "'>Addresses</a></p>";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body data-token='"
                + (user == null ? "" : user.token) + "'><h1>" + title + "</h1>" + nav + body + SCRIPT + "</body></html>";
    }

    private static String payButtons(String what) {
        return " <button onclick=\"buy('" + what + "',2)\">WeChat Pay</button> <button onclick=\"buy('" + what + "',1)\">Alipay</button>";
    }

    private Map<String, Object> item(String id) {
        for (Map<String, Object> item : Seed.list(s.seed, "mallItems")) if (String.valueOf(item.get("id")).equals(id)) return item;
        return null;
    }

    private String cartTitle(Map<Integer, Integer> cart) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            b.append(b.length() > 0 ? ", " : "").append(item(String.valueOf(e.getKey())).get("name")).append(" x ").append(e.getValue());
        }
        return b.toString();
    }

    private String cartTotal(Map<Integer, Integer> cart) {
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        for (Map.Entry<Integer, Integer> e : cart.entrySet()) {
            total = total.add(new java.math.BigDecimal((String) item(String.valueOf(e.getKey())).get("money")).multiply(java.math.BigDecimal.valueOf(e.getValue())));
        }
        return total.toPlainString();
    }

    private Map<Integer, Integer> cart(Account user) {
        if (!carts.containsKey(user.userId)) carts.put(user.userId, new LinkedHashMap<>());
        return carts.get(user.userId);
    }

    private List<String> addresses(Account user) {
        if (!addresses.containsKey(user.userId)) addresses.put(user.userId, new ArrayList<>());
        return addresses.get(user.userId);
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
