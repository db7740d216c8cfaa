/*
 * Part of the stand-in backend server (see StandInServer): each user's messages and notices, newest
 * first. A user's list starts with the seed welcome messages (seed key "welcomeMessages"); other
 * areas (and tests) add to it with addMessage, e.g. when a red envelope or a card recharge arrives.
 */
package cn.cyvoria.stubserver;

import cn.cyvoria.stubserver.StandInServer.Fail;
import cn.cyvoria.stubserver.StandInServer.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.cyvoria.stubserver.StandInServer.map;

public class Messages {
    static final int MESSAGE_NOT_EXIST = 20512;

    /** One message as the app's MyMessage bean reads it. */
    public static class Msg {
        public int msgId;
        public String title;
        public String content;
        public int checked;
        public int timestamp;

        Map<String, Object> toMap() {
            return map("msgId", msgId, "title", title, "content", content, "checked", checked, "timestamp", timestamp);
        }
    }

    private final StandInServer s;
    private final Map<Integer, List<Msg>> byUser = new HashMap<>();
    private int nextId = 1;

    Messages(StandInServer server) {
        s = server;
        s.register("getMessageList", r -> {
            List<Msg> all = of(r.user);
            int size = Math.max(1, r.num("pageSize", 10)), from = (Math.max(1, r.num("page", 1)) - 1) * size;
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = from; i < all.size() && i < from + size; i++) page.add(all.get(i).toMap());
            return map("messageList", page);
        });
        s.register("checkMessageByIds", r -> {
            for (Msg m : find(r)) m.checked = 1;
            return map("messageNumber", unread(r.user));
        });
        s.register("deleteMessage", r -> {
            of(r.user).removeAll(find(r));
            return map("messageNumber", unread(r.user));
        });
        s.register("getUnreadMessageCount", r -> map("unReadNumber", unread(r.user)));
    }

    /** Adds a message for a user, unread and stamped now, at the top of its list. */
    public synchronized Msg addMessage(Account a, String title, String content) {
        Msg m = newMsg(title, content, (int) (System.currentTimeMillis() / 1000));
        of(a).add(0, m);
        return m;
    }

    /** The user's messages, newest first; the first look gives a new user the welcome messages. */
    public synchronized List<Msg> of(Account a) {
        List<Msg> list = byUser.get(a.userId);
        if (list == null) {
            list = new ArrayList<>();
            List<Map<String, Object>> welcome = Seed.list(s.seed, "welcomeMessages");
            if (welcome != null) {
                for (Map<String, Object> w : welcome) list.add(newMsg((String) w.get("title"), (String) w.get("content"), a.createTime));
            }
            byUser.put(a.userId, list);
        }
        return list;
    }

    public synchronized int unread(Account a) {
        int n = 0;
        for (Msg m : of(a)) if (m.checked == 0) n++;
        return n;
    }

    private Msg newMsg(String title, String content, int time) {
        Msg m = new Msg();
        m.msgId = nextId++;
        m.title = title;
        m.content = content;
        m.timestamp = time;
        return m;
    }

    /** The user's messages named by the comma-joined `ids`; any id not among them answers 20512. */
    private synchronized List<Msg> find(Request r) throws Fail {
        List<Msg> found = new ArrayList<>();
        for (String id : r.need("ids").split(",")) {
            Msg hit = null;
            for (Msg m : of(r.user)) if (String.valueOf(m.msgId).equals(id.trim())) hit = m;
            if (hit == null) throw new Fail(MESSAGE_NOT_EXIST, "message " + id.trim() + " does not exist");
            found.add(hit);
        }
        return found;
    }
}
