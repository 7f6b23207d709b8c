// Stands in for the vendor's cloud server: its traffic part (report rules by city, violations by plate) as TrafficService uses it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;

/**
 * traffic/wfrule/{code}: the report rules of a city (record "trafficrule" by city code, a JSON
 * array); codes from 0x1000 up ask for the compressed list of city code - 0x1000, the same rules
 * here. traffic/car/handle: a logged-on user's page of the violations known for a plate (record
 * "violation" by plate, a JSON array of ViolationInfo), {"plate","pageNum" from 1,"pageSize"}.
 */
class TrafficApi {
    private final CloudState state;
    private final AccountApi accounts;

    TrafficApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    CloudServer.Rsp handle(CloudServer.Req req) throws IOException {
        if (req.path.startsWith("traffic/wfrule/")) {
            int code = Integer.parseInt(req.path.substring("traffic/wfrule/".length()));
            JsonNode rules = state.record("trafficrule", String.valueOf(code >= 0x1000 ? code - 0x1000 : code));
            return CloudServer.ok(rules != null ? rules : CloudState.MAPPER.createArrayNode());
        }
        if (accounts.sessionUser(req.session) == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        if (req.path.equals("traffic/car/handle")) {
            JsonNode in = req.json();
            JsonNode all = state.record("violation", in.path("plate").asText());
            int size = in.path("pageSize").asInt(10);
            int from = Math.max(0, in.path("pageNum").asInt(1) - 1) * size;
            ArrayNode page = CloudState.MAPPER.createArrayNode();
            for (int i = from; all != null && i < all.size() && i < from + size; i++) {
                page.add(all.get(i));
            }
            return CloudServer.ok(page);
        }
        return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + req.path);
    }
}
