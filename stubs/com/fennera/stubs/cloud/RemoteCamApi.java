// Stands in for the vendor's cloud server: what it knows of a 4G camera (heart, event list, live address) and of the cameras a user keeps (their list, who may watch them) as VodService reads it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * For a logged-on user, by camera id (record "remotecam" by cid, which the camera's own reports
 * would keep; fed through /admin here): yaccount/checkHeart/{cid} its last heart (latitude,
 * longitude, speed, isOnline, workStatus, onlinePerson, totalWatcher), yaccount/listEventFlow/{cid}
 * its events and status changes, yaccount/qiniu/liveUrl/{cid} its live address. The last two
 * answer in the app's {"error_code":0,"error_info":"{json}"} form; an unknown camera answers the
 * app's error form, an error status with {"error_code":...}, which every parser reads as an error
 * (an HTTP 200 heart is read as the camera's).
 * termdev/authorityMgr/...: bindDevs {"devList":[CloudDevice]} keeps the user's cameras by uuid,
 * queryUserDevs lists them (the card's iccid as simIccid), deleteDevs {"uuids":[{"uuid"}]} drops
 * them, userAndDevAuthorization {"uuids"} makes the user the one who may watch them remotely,
 * checkDevAuthority {"uuid"} answers {"error_code":0} for that user, 629143 with the other user in
 * error_info, or not found where nobody may (VodService.queryDevAuthorityStatus reads these in an
 * HTTP 200), editDevsPushId {"pushId"} gives the user's cameras the phone's push id. Kept in the
 * state's "userDevs" by user id and "devAuthority" by uuid.
 */
class RemoteCamApi {
    /** Another user may watch the camera (VodService.queryDevAuthorityStatus). */
    static final int AUTHORIZED_TO_OTHER = 629143;

    private final CloudState state;
    private final AccountApi accounts;

    RemoteCamApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    CloudServer.Rsp handle(CloudServer.Req req) throws IOException {
        ObjectNode me;
        synchronized (accounts) {
            me = accounts.sessionUser(req.session);
        }
        if (me == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        String p = req.path;
        if (p.startsWith("termdev/authorityMgr/")) {
            synchronized (state) {
                return authority(p.substring("termdev/authorityMgr/".length()), req.json(), me);
            }
        }
        JsonNode cam = state.record("remotecam", p.substring(p.lastIndexOf('/') + 1));
        if (cam == null) {
            return CloudServer.error(404, CloudServer.NOT_FOUND, "no such camera");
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

    private CloudServer.Rsp authority(String op, JsonNode in, ObjectNode me) {
        long myId = me.path("id").asLong();
        ObjectNode userDevs = section("userDevs");
        ObjectNode mine = userDevs.has(String.valueOf(myId)) ? (ObjectNode) userDevs.get(String.valueOf(myId))
                : userDevs.putObject(String.valueOf(myId));
        ObjectNode holders = section("devAuthority");
        ObjectNode done = CloudServer.obj().put("error_code", 0);
        if (op.equals("bindDevs")) {
            for (JsonNode dev : in.path("devList")) {
                mine.set(dev.path("uuid").asText(), dev);
            }
        } else if (op.equals("queryUserDevs")) {
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            mine.elements().forEachRemaining(d -> out.add(((ObjectNode) d).deepCopy().put("simIccid", d.path("iccid").asText(""))));
            return CloudServer.ok(out);
        } else if (op.equals("deleteDevs") || op.equals("userAndDevAuthorization")) {
            for (JsonNode u : in.path("uuids")) {
                if (op.equals("deleteDevs")) {
                    mine.remove(u.path("uuid").asText());
                } else {
                    holders.put(u.path("uuid").asText(), myId);
                }
            }
        } else if (op.equals("checkDevAuthority")) {
            ObjectNode holder = holders.has(in.path("uuid").asText()) ? state.user(holders.get(in.path("uuid").asText()).asLong()) : null;
            if (holder == null) {
                return CloudServer.ok(CloudServer.obj().put("error_code", CloudServer.NOT_FOUND).put("error_info", "nobody may watch it"));
            }
            if (holder.path("id").asLong() != myId) {
                ObjectNode other = CloudServer.obj().put("preAuthUserId", holder.path("id").asLong())
                        .put("preAuthUserNickName", holder.path("name").asText());
                return CloudServer.ok(CloudServer.obj().put("error_code", AUTHORIZED_TO_OTHER).put("error_info", other.toString()));
            }
        } else if (op.equals("editDevsPushId")) {
            mine.elements().forEachRemaining(d -> ((ObjectNode) d).put("pushId", in.path("pushId").asText()));
        } else {
            return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: termdev/authorityMgr/" + op);
        }
        state.save();
        return CloudServer.ok(done);
    }

    private ObjectNode section(String name) {
        ObjectNode s = state.section(name);
        return s != null ? s : state.root.putObject(name);
    }
}
