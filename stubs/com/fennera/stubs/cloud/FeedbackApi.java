// Stands in for the vendor's cloud server: its feedback part (a user's feedbacks and the messages under them).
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
 * feedback... as FeedBackNao calls it. A feedback (its description, client, device, log file name)
 * is kept with the session's user; messages under it are kept with it, a reply being new for the
 * feedback's user until marked read (PUT feedback/msg).
 */
class FeedbackApi {
    private final CloudState state;
    private final AccountApi accounts;

    FeedbackApi(CloudState state, AccountApi accounts) {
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
        long myId = me.path("id").asLong();
        String p = req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
        if (p.equals("feedback")) {
            ObjectNode fb = (ObjectNode) req.json();
            long id = state.newId();
            fb.put("id", id).put("userId", myId).put("msgCount", 0);
            section("feedbacks").set(String.valueOf(id), fb);
            state.save();
            return ok(obj().put("id", id));
        }
        if (p.equals("feedback/all")) {
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (JsonNode fb : all("feedbacks")) {
                if (fb.path("userId").asLong() == myId) {
                    out.add(fb);
                }
            }
            return ok(out);
        }
        if (p.equals("feedback/msg/new")) {
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (JsonNode m : all("feedbackMsgs")) {
                JsonNode fb = section("feedbacks").get(m.path("feedbackId").asText());
                if (fb != null && fb.path("userId").asLong() == myId && m.path("isNew").asBoolean()
                        && m.path("fromUserId").asLong() != myId) {
                    out.add(m);
                }
            }
            return ok(out);
        }
        if (p.equals("feedback/msg")) {
            JsonNode in = req.json();
            if (req.method.equals("PUT")) {
                ObjectNode m = (ObjectNode) section("feedbackMsgs").get(in.path("id").asText());
                if (m == null) {
                    return error(404, CloudServer.NOT_FOUND, "no such message");
                }
                m.put("isNew", in.path("isNew").asBoolean());
                state.save();
                return ok(obj());
            }
            ObjectNode fb = (ObjectNode) section("feedbacks").get(in.path("feedbackId").asText());
            if (fb == null) {
                return error(404, CloudServer.NOT_FOUND, "no such feedback");
            }
            long id = state.newId();
            ObjectNode m = ((ObjectNode) in).deepCopy().put("id", id).put("fromUserId", myId)
                    .put("commitDate", System.currentTimeMillis()).put("isNew", true);
            m.set("user", CommunityApi.publicUser(me));
            section("feedbackMsgs").set(String.valueOf(id), m);
            fb.put("msgCount", fb.path("msgCount").asLong() + 1);
            state.save();
            return ok(obj().put("id", id));
        }
        if (p.startsWith("feedback/")) {
            String[] parts = p.substring("feedback/".length()).split("/");
            JsonNode fb = section("feedbacks").get(parts[0]);
            if (fb == null || fb.path("userId").asLong() != myId) {
                return error(404, CloudServer.NOT_FOUND, "no such feedback");
            }
            if (parts.length == 1) {
                return ok(fb);
            }
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (JsonNode m : all("feedbackMsgs")) {
                if (m.path("feedbackId").asText().equals(parts[0])) {
                    out.add(m);
                }
            }
            return ok(out);
        }
        return error(404, CloudServer.UNKNOWN_ERR, "no such api: " + p);
    }

    private List<JsonNode> all(String name) {
        List<JsonNode> out = new ArrayList<JsonNode>();
        section(name).elements().forEachRemaining(out::add);
        return out;
    }

    private ObjectNode section(String name) {
        ObjectNode s = state.section(name);
        return s != null ? s : state.root.putObject(name);
    }
}
