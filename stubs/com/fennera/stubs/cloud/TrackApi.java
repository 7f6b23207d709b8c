// Stands in for the vendor's cloud server: its driving-track part (save a journey, list a user's journeys) as LocalStoryService uses it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * For a logged-on user: track/save stores the journey sent (a MotionTrack) under a new id and
 * answers {"trackId":id}; track/list/info {"createTime","pageSize"} answers the user's journeys
 * created before createTime, newest first, at most pageSize, each with its "id". Kept in the
 * state's "tracks" by user id.
 */
class TrackApi {
    private final CloudState state;
    private final AccountApi accounts;

    TrackApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    CloudServer.Rsp handle(CloudServer.Req req) throws IOException {
        ObjectNode me = accounts.sessionUser(req.session);
        if (me == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        ObjectNode all = state.root.has("tracks") ? (ObjectNode) state.root.get("tracks") : state.root.putObject("tracks");
        String userId = me.path("id").asText();
        ArrayNode mine = all.has(userId) ? (ArrayNode) all.get(userId) : all.putArray(userId);
        JsonNode in = req.json();
        if (req.path.equals("track/save")) {
            long id = state.newId();
            mine.add(((ObjectNode) in.deepCopy()).put("id", id));
            state.save();
            return CloudServer.ok(CloudServer.obj().put("trackId", id));
        }
        if (req.path.equals("track/list/info")) {
            long before = in.path("createTime").asLong(Long.MAX_VALUE);
            int size = in.path("pageSize").asInt(10);
            ArrayNode page = CloudState.MAPPER.createArrayNode();
            for (int i = mine.size() - 1; i >= 0 && page.size() < size; i--) {
                if (mine.get(i).path("createTime").asLong() < before) {
                    page.add(mine.get(i));
                }
            }
            return CloudServer.ok(page);
        }
        return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + req.path);
    }
}
