// Stands in for the vendor's cloud server: its points part (grade rules, levels, privileges, tasks and their gold, experience and level) and its shop (goods, orders, receiver addresses), which never takes a payment.
package com.fennera.stubs.cloud;

import static com.fennera.stubs.cloud.CloudServer.error;
import static com.fennera.stubs.cloud.CloudServer.obj;
import static com.fennera.stubs.cloud.CloudServer.ok;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fennera.stubs.cloud.CloudServer.Req;
import com.fennera.stubs.cloud.CloudServer.Rsp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * grade/... as GradeNao and TaskNao call it, point/... as AccountService and UserPointNao call it,
 * item/... as GoodsNao and AddressNao call it. The rule, level, privilege and goods tables are
 * records put through /admin: grade/rules (experience rules, an array of {code, rule, maxNumber}),
 * grade/rules-{type} (task rules of a type, an array of {code, rule: gold, maxNumber: times a
 * day}; TaskNao asks type 1), grade/levels (an array of {maxExp}, level 1 first), grade/privilege,
 * goods/{id}, coupon/{id} (a coupon of the user of its userId). A finished task adds its gold to
 * the user's grade and points; the app's reported use time adds experience and sets the level
 * (useTime); an order is made unpaid (status 2) and stays unpaid: no payment is taken here, an
 * update asking for "paid" keeps it unpaid.
 */
class GradeApi {
    static final int ORDER_GENERATE = 2;
    static final int TASK_NOT_ALLOWED = 0x99990;
    /** The experience rule of the app's use time (MyLevelActivity.APP_RULE_CODE). */
    static final int APP_USE_RULE = 21;
    private static final long DAY = 86400000L;

    private final CloudState state;
    private final AccountApi accounts;

    GradeApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    synchronized Rsp handle(Req req) throws IOException {
        ObjectNode me;
        synchronized (accounts) {
            me = accounts.sessionUser(req.session);
        }
        if (me == null) {
            return error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        String p = req.path;
        if (p.equals("grade/rules") || p.startsWith("grade/rules/")) {
            return ok(table(p.equals("grade/rules") ? "rules" : "rules-" + p.substring("grade/rules/".length())));
        }
        if (p.equals("grade/experience/rank")) {
            return ok(table("levels"));
        }
        if (p.equals("grade/privilege")) {
            return ok(table("privilege"));
        }
        if (p.equals("grade/task/list")) {
            ObjectNode out = obj().put("id", me.path("id").asLong()).put("userId", me.path("id").asLong())
                    .put("loginDays", me.path("loginDays").asInt()).put("gold", grade(me).path("gold").asInt());
            // TaskNao reads both lists with optString and parses them again.
            out.set("task", todays(me).deepCopy());
            out.putArray("uniqueTask");
            return ok(out);
        }
        if (p.equals("grade/task/finish")) {
            return finishTask(me, req.json());
        }
        if (p.equals("point/points")) {
            // the user's points (their gold) as AccountService.updateUserPoints reads them
            return ok(obj().put("id", me.path("id").asLong()).put("totalPoints", grade(me).path("totalGold").asInt()));
        }
        if (p.startsWith("point/top/total/")) {
            // {page}/{size}: the users with the most points first
            String[] pageSize = p.substring("point/top/total/".length()).split("/");
            int size = Integer.parseInt(pageSize[1]);
            List<JsonNode> all = new ArrayList<JsonNode>();
            state.section("users").elements().forEachRemaining(all::add);
            all.sort((a, b) -> Integer.compare(b.path("grade").path("totalGold").asInt(), a.path("grade").path("totalGold").asInt()));
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (int i = (Integer.parseInt(pageSize[0]) - 1) * size; i >= 0 && i < all.size() && out.size() < size; i++) {
                out.addObject().put("id", all.get(i).path("id").asLong()).put("totalPoints", all.get(i).path("grade").path("totalGold").asInt());
            }
            return ok(out);
        }
        if (p.equals("item/query/prize")) {
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            JsonNode goods = state.section("records").get("goods");
            if (goods != null) {
                goods.elements().forEachRemaining(out::add);
            }
            return ok(out);
        }
        if (p.startsWith("item/order/coupon/")) {
            // the Mine tab's numbers (AccountService.queryGoldAndCouponNums): the user's gold and coupons
            int coupons = 0;
            for (JsonNode c : state.section("records").path("coupon")) {
                coupons += c.path("userId").asLong() == me.path("id").asLong() ? 1 : 0;
            }
            return ok(obj().put("gold", grade(me).path("gold").asInt()).put("coupon", coupons));
        }
        if (p.startsWith("item/detail/info/")) {
            JsonNode g = state.record("goods", p.substring("item/detail/info/".length()));
            return g != null ? ok(g) : error(404, CloudServer.NOT_FOUND, "no such goods");
        }
        if (p.equals("item/save/order")) {
            return saveOrder(me, (ObjectNode) req.json());
        }
        if (p.equals("item/order/list")) {
            JsonNode in = req.json();
            int size = in.path("pageSize").asInt(20);
            int from = Math.max(0, in.path("pageNum").asInt(1) - 1) * size;
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            int i = 0;
            for (JsonNode o : mine(me, "orders")) {
                if (o.path("type").asInt() == in.path("type").asInt() && i++ >= from && out.size() < size) {
                    out.add(o);
                }
            }
            return ok(out);
        }
        if (p.equals("item/update/address")) {
            ObjectNode a = (ObjectNode) req.json();
            long id = a.path("id").asLong();
            JsonNode known = section("addresses").get(String.valueOf(id));
            if (id <= 0 || known == null || known.path("userId").asLong() != me.path("id").asLong()) {
                id = state.newId();
            }
            a.put("id", id).put("userId", me.path("id").asLong());
            section("addresses").set(String.valueOf(id), a);
            state.save();
            return ok(a);
        }
        if (p.equals("item/receiver/address")) {
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (JsonNode a : mine(me, "addresses")) {
                out.add(a);
            }
            return ok(out);
        }
        if (p.startsWith("item/delete/address/")) {
            String id = p.substring("item/delete/address/".length());
            JsonNode a = section("addresses").get(id);
            if (a == null || a.path("userId").asLong() != me.path("id").asLong()) {
                return error(404, CloudServer.NOT_FOUND, "no such address");
            }
            section("addresses").remove(id);
            state.save();
            return ok(obj());
        }
        return error(404, CloudServer.UNKNOWN_ERR, "no such api: " + p);
    }

    /** {code, encrypt}: encrypt is the time wrapped in the same two digits on both sides (TaskNao). */
    private Rsp finishTask(ObjectNode me, JsonNode in) {
        String enc = in.path("encrypt").asText();
        if (enc.length() < 5 || !enc.substring(0, 2).equals(enc.substring(enc.length() - 2))) {
            return error(400, TASK_NOT_ALLOWED, "bad task request");
        }
        int code = in.path("code").asInt();
        JsonNode rule = null;
        for (JsonNode r : table("rules-1")) {
            rule = r.path("code").asInt() == code ? r : rule;
        }
        if (rule == null) {
            return error(404, TASK_NOT_ALLOWED, "no such task");
        }
        ArrayNode tasks = todays(me);
        ObjectNode done = null;
        for (JsonNode t : tasks) {
            if (t.path("code").asInt() == code) {
                done = (ObjectNode) t;
            }
        }
        if (done == null) {
            long day = System.currentTimeMillis() / DAY * DAY;
            done = tasks.addObject().put("code", code).put("progress", 0).put("startTime", day).put("endTime", day + DAY);
        }
        if (done.path("progress").asInt() >= rule.path("maxNumber").asInt()) {
            return error(403, TASK_NOT_ALLOWED, "task done for today");
        }
        done.put("progress", done.path("progress").asInt() + 1);
        ObjectNode grade = grade(me);
        grade.put("gold", grade.path("gold").asInt() + rule.path("rule").asInt())
                .put("totalGold", grade.path("totalGold").asInt() + rule.path("rule").asInt());
        me.put("points", grade.path("totalGold").asInt());
        state.save();
        return ok(obj());
    }

    /**
     * The app's use time the client reported (termclient/, seconds since its last report): the
     * experience rule of code 21 (seconds a point, at most maxNumber points a day) turns it into
     * experience, kept with the points of the day in extraGradeInfo {time, points of that day};
     * the level is the first whose maxExp the experience has not reached.
     */
    synchronized void useTime(ObjectNode me, long seconds) {
        JsonNode rule = null;
        for (JsonNode r : table("rules")) {
            rule = r.path("code").asInt() == APP_USE_RULE ? r : rule;
        }
        if (me == null || rule == null || rule.path("rule").asInt() <= 0 || seconds <= 0) {
            return;
        }
        ObjectNode grade = grade(me);
        long now = System.currentTimeMillis();
        JsonNode extra = grade.path("extraGradeInfo");
        double today = extra.size() == 2 && extra.get(0).asLong() / DAY == now / DAY ? extra.get(1).asDouble() : 0;
        double gain = Math.min((double) (seconds / rule.path("rule").asInt()), Math.max(0, rule.path("maxNumber").asInt() - today));
        double exp = grade.path("experience").asDouble() + gain;
        grade.put("experience", exp).putArray("extraGradeInfo").add((double) now).add(today + gain);
        ArrayNode levels = table("levels");
        int level = 1;
        while (level < levels.size() && exp >= levels.get(level - 1).path("maxExp").asDouble()) {
            level++;
        }
        grade.put("level", level);
        state.save();
    }

    private Rsp saveOrder(ObjectNode me, ObjectNode in) {
        long id = in.path("id").asLong();
        ObjectNode order = id > 0 ? (ObjectNode) section("orders").get(String.valueOf(id)) : null;
        if (id > 0 && (order == null || order.path("userId").asLong() != me.path("id").asLong())) {
            return error(404, CloudServer.NOT_FOUND, "no such order");
        }
        if (order == null) {
            id = state.newId();
            order = section("orders").putObject(String.valueOf(id));
            order.put("id", id).put("userId", me.path("id").asLong()).put("type", in.path("type").asInt())
                    .put("code", "O" + id).put("createTime", System.currentTimeMillis());
            ArrayNode items = order.putArray("goldItem");
            for (JsonNode g : in.path("goldItem")) {
                JsonNode known = state.record("goods", g.path("id").asText());
                items.add(known != null ? known : g);
            }
        }
        for (String k : new String[]{"receiverAddr", "remark"}) {
            if (in.hasNonNull(k)) {
                order.set(k, in.get(k));
            }
        }
        // No payment is made here: whatever status is asked, the order stays generated, unpaid.
        order.put("status", ORDER_GENERATE);
        state.save();
        return ok(order);
    }

    /** The user's task progress of today (yesterday's is dropped). */
    private ArrayNode todays(ObjectNode me) {
        long day = System.currentTimeMillis() / DAY * DAY;
        ArrayNode tasks = me.has("tasks") ? (ArrayNode) me.get("tasks") : me.putArray("tasks");
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).path("startTime").asLong() != day) {
                tasks.remove(i);
            }
        }
        return tasks;
    }

    private static ObjectNode grade(ObjectNode me) {
        return me.has("grade") ? (ObjectNode) me.get("grade") : me.putObject("grade").put("level", 1).put("gold", 0);
    }

    private ArrayNode table(String key) {
        JsonNode t = state.record("grade", key);
        return t != null && t.isArray() ? (ArrayNode) t : CloudState.MAPPER.createArrayNode();
    }

    private Iterable<JsonNode> mine(ObjectNode me, String name) {
        ArrayNode out = CloudState.MAPPER.createArrayNode();
        section(name).elements().forEachRemaining(e -> {
            if (e.path("userId").asLong() == me.path("id").asLong()) {
                out.add(e);
            }
        });
        return out;
    }

    private ObjectNode section(String name) {
        ObjectNode s = state.section(name);
        return s != null ? s : state.root.putObject(name);
    }
}
