// Stands in for the vendor's cloud server: its SIM data-plan part (card life state, data use, plans for sale, bought plans, plan orders) as VodService uses it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * For a logged-on user, by {"iccid"}, from the carrier's record "sim" by iccid: sim/checkStatus/
 * answers the card's life state (category, status, flag, activated_date, deactivated_date,
 * half_deactivated_date, hasSimMsg, expiryDate), sim/queryFlow/ its data use (totalFlow, usedFlow,
 * remainFlow, usedMonth, planStatus, expiryDate); sim/querySalesRatePlan {"iccid","ratePlanType"}
 * the card's plans for sale of that type (the record's "ratePlans", packages {packageId,
 * ratePlanType, renewals: [{id, ratePlanCode, flow, price, originPrice, duration ...}]}) with its
 * "buyMonthsLimit"; sim/queryPurchasedRatePlan the plans it has bought (the record's "boughtPlans",
 * {effectiveDate, expiryDate in ms, price, flow, type}) in effect now (usingPlans) and to come
 * (standbyPlans); sim/perMonthFlow {"iccid","page"} its months, 12 a page, latest first (see months). An
 * unknown card answers {"error_code":...}. sim/queryDiscount and
 * sim/queryLimitFlow answer the rules of record "simrules/app" (pointsDiscountRate, limitFlow).
 * sim/createOrder {"iccid","ratePlanCode"} keeps an order of a plan for sale (record "simorder" by
 * tradeId) and answers its tradeId and totalFee; sim/orderEnsure {"tradeId"} its audit state. No
 * payment reaches this server (the payment stand-in answers unpaid): orders stay unpaid
 * (auditStatus 0) and sim/buyRatePlan refuses them.
 */
class SimApi {
    private static final String[] STATE = {"category", "status", "flag", "activated_date", "deactivated_date",
            "half_deactivated_date", "hasSimMsg", "expiryDate"};
    private static final String[] FLOW = {"totalFlow", "usedFlow", "remainFlow", "usedMonth", "planStatus", "expiryDate"};

    private final CloudState state;
    private final AccountApi accounts;

    SimApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    CloudServer.Rsp handle(CloudServer.Req req) throws IOException {
        ObjectNode me = accounts.sessionUser(req.session);
        if (me == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        String api = req.path.substring("sim/".length()).replaceAll("/$", "");
        JsonNode body = req.json();
        JsonNode rules = state.record("simrules", "app");
        if (api.equals("queryDiscount")) {
            return CloudServer.ok(CloudServer.obj().put("pointsDiscountRate", rules == null ? 0 : rules.path("pointsDiscountRate").asDouble()));
        }
        if (api.equals("queryLimitFlow")) {
            return rules != null && rules.has("limitFlow") ? CloudServer.ok(CloudServer.obj().put("limitFlow", rules.get("limitFlow").asDouble()))
                    : CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.NOT_FOUND).put("error_info", "no purchase limit"));
        }
        if (api.equals("orderEnsure") || api.equals("buyRatePlan")) {
            JsonNode order = state.record("simorder", body.path("tradeId").asText());
            if (order == null) {
                return CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.NOT_FOUND).put("error_info", "no such order"));
            }
            return api.equals("orderEnsure") ? CloudServer.ok(CloudServer.obj().put("auditStatus", order.path("auditStatus").asInt()))
                    : CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.UNKNOWN_ERR).put("error_info", "the order is not paid"));
        }
        JsonNode card = state.record("sim", body.path("iccid").asText());
        String[] fields = api.equals("checkStatus") ? STATE : api.equals("queryFlow") ? FLOW : null;
        if (fields == null && !api.matches("querySalesRatePlan|queryPurchasedRatePlan|createOrder|perMonthFlow")) {
            return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + req.path);
        }
        if (card == null) {
            // VodService.preBuyRateplanOrder reads error_info of an answer with error_code as JSON: an error status there
            return api.equals("createOrder") ? CloudServer.error(404, CloudServer.NOT_FOUND, "no such card")
                    : CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.NOT_FOUND).put("error_info", "no such card"));
        }
        if (api.equals("perMonthFlow")) {
            return CloudServer.ok(months(card, body.path("page").asInt(1)));
        }
        ObjectNode rsp = CloudServer.obj();
        if (api.equals("querySalesRatePlan")) {
            ArrayNode plans = rsp.put("buyMonthsLimit", card.path("buyMonthsLimit").asInt()).putArray("ratePlans");
            for (JsonNode pkg : card.path("ratePlans")) {
                if (pkg.path("ratePlanType").asInt() == body.path("ratePlanType").asInt()) {
                    plans.add(pkg);
                }
            }
        } else if (api.equals("queryPurchasedRatePlan")) {
            long now = System.currentTimeMillis();
            ArrayNode using = rsp.putArray("usingPlans"), standby = rsp.putArray("standbyPlans");
            for (JsonNode plan : card.path("boughtPlans")) {
                if (plan.path("expiryDate").asLong() > now) {
                    (plan.path("effectiveDate").asLong() <= now ? using : standby).add(plan);
                }
            }
        } else if (api.equals("createOrder")) {
            JsonNode plan = null;
            for (JsonNode pkg : card.path("ratePlans")) {
                for (JsonNode r : pkg.path("renewals")) {
                    plan = r.path("ratePlanCode").asText().equals(body.path("ratePlanCode").asText()) ? r : plan;
                }
            }
            if (plan == null) {
                return CloudServer.error(404, CloudServer.NOT_FOUND, "the card has no such plan for sale");
            }
            String tradeId = String.valueOf(state.newId());
            state.putRecord("simorder", tradeId, CloudServer.obj().put("iccid", body.path("iccid").asText())
                    .put("ratePlanCode", plan.path("ratePlanCode").asText()).put("totalFee", plan.path("price").asDouble())
                    .put("userId", me.path("id").asLong()).put("auditStatus", 0));
            rsp.put("error_code", 0).put("error_info", CloudServer.obj().put("tradeId", tradeId)
                    .put("totalFee", plan.path("price").asDouble()).toString());
        } else {
            for (String k : fields) {
                if (card.has(k)) {
                    rsp.set(k, card.get(k));
                }
            }
        }
        return CloudServer.ok(rsp);
    }

    /**
     * The card's months, a month running from the 27th to the 26th as VodService.queryPurchasedRatePlan splits
     * bought plans, from the one in progress back to the first that a bought plan reaches, those that a plan
     * reaches: month (of its 26th), dateRange, the plans in effect in it (ratePlanType the plan's type,
     * ratePlanFlow its flow, ratePlanDate for extra data, type 2, the day it took effect), totalFlow their sum and
     * usageFlow the data used: the card's usedMonth in the month in progress; a month gone by has no reading kept, 0.
     */
    private static ArrayNode months(JsonNode card, int page) {
        ArrayNode months = CloudState.MAPPER.createArrayNode();
        long first = Long.MAX_VALUE, now = System.currentTimeMillis();
        for (JsonNode plan : card.path("boughtPlans")) {
            first = Math.min(first, plan.path("effectiveDate").asLong());
        }
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, end.get(Calendar.DAY_OF_MONTH) >= 27 ? 1 : 0);
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), 27, 0, 0, 0);
        end.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), month = new SimpleDateFormat("yyyy-MM");
        for (int n = 0; end.getTimeInMillis() > first && months.size() < 12; ) {
            Calendar start = (Calendar) end.clone();
            start.add(Calendar.MONTH, -1);
            ObjectNode m = CloudServer.obj();
            ArrayNode plans = m.putArray("ratePlan");
            double total = 0;
            for (JsonNode plan : card.path("boughtPlans")) {
                if (plan.path("effectiveDate").asLong() < end.getTimeInMillis() && plan.path("expiryDate").asLong() > start.getTimeInMillis()) {
                    ObjectNode p = plans.addObject().put("ratePlanType", plan.path("type").asInt()).put("ratePlanFlow", plan.path("flow").asDouble());
                    if (plan.path("type").asInt() == 2) {
                        p.put("ratePlanDate", plan.path("effectiveDate").asLong());
                    }
                    total += plan.path("flow").asDouble();
                }
            }
            long last = end.getTimeInMillis() - 1;
            m.put("month", month.format(last)).put("dateRange", day.format(start.getTime()) + " - " + day.format(last))
                    .put("totalFlow", total).put("usageFlow", end.getTimeInMillis() > now ? card.path("usedMonth").asDouble() : 0);
            if (plans.size() > 0 && n++ >= (page - 1) * 12) {
                months.add(m);
            }
            end = start;
        }
        return months;
    }
}
