// Stands in for the vendor's cloud server: what it knows of a 4G camera (heart, event list, live address) as VodService reads it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * For a logged-on user, by camera id (record "remotecam" by cid, which the camera's own reports
 * would keep; fed through /admin here): yaccount/checkHeart/{cid} its last heart (latitude,
 * longitude, speed, isOnline, workStatus, onlinePerson, totalWatcher), yaccount/listEventFlow/{cid}
 * its events and status changes, yaccount/qiniu/liveUrl/{cid} its live address. The last two
 * answer in the app's {"error_code":0,"error_info":"{json}"} form; an unknown camera answers an
 * error_code.
 */
class RemoteCamApi {
    private final CloudState state;
    private final AccountApi accounts;

    RemoteCamApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    CloudServer.Rsp handle(CloudServer.Req req) throws IOException {
        if (accounts.sessionUser(req.session) == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        String p = req.path;
        JsonNode cam = state.record("remotecam", p.substring(p.lastIndexOf('/') + 1));
        if (cam == null) {
            return CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.NOT_FOUND).put("error_info", "no such camera"));
        }
        if (p.startsWith("yaccount/checkHeart/")) {
            return CloudServer.ok(cam.path("heart"));
        }
        ObjectNode info = CloudServer.obj();
        if (p.startsWith("yaccount/listEventFlow/")) {
            info.set("eventAndStatusList", cam.has("events") ? cam.get("events") : CloudState.MAPPER.createArrayNode());
        } else if (p.startsWith("yaccount/qiniu/liveUrl/") && cam.has("liveUrl")) {
            info.set("liveUrl", cam.get("liveUrl"));
        } else {
            return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + p);
        }
        return CloudServer.ok(CloudServer.obj().put("error_code", 0).put("error_info", info.toString()));
    }
}
