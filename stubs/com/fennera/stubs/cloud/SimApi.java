// Stands in for the vendor's cloud server: its SIM data-plan part (card life state, data use) as VodService uses it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * For a logged-on user, by {"iccid"}: sim/checkStatus/ answers the card's life state (category,
 * status, flag, activated_date, deactivated_date, half_deactivated_date, hasSimMsg, expiryDate),
 * sim/queryFlow/ its data use (totalFlow, usedFlow, remainFlow, usedMonth, planStatus, expiryDate),
 * both from the carrier's record "sim" by iccid. An unknown card answers {"error_code":...}. No
 * plan is ever bought here: plans stay unpaid.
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
        if (accounts.sessionUser(req.session) == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        JsonNode card = state.record("sim", req.json().path("iccid").asText());
        String[] fields = req.path.startsWith("sim/checkStatus") ? STATE : req.path.startsWith("sim/queryFlow") ? FLOW : null;
        if (fields == null) {
            return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + req.path);
        }
        if (card == null) {
            return CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.NOT_FOUND).put("error_info", "no such card"));
        }
        ObjectNode rsp = CloudServer.obj();
        for (String k : fields) {
            if (card.has(k)) {
                rsp.set(k, card.get(k));
            }
        }
        return CloudServer.ok(rsp);
    }
}
