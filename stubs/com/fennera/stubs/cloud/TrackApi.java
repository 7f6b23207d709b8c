// Stands in for the vendor's cloud server: its driving-track part (a user's journeys, their totals, day scores and the ranks among friends) as TrackDao and TrackRankNao use it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * For a logged-on user: track/save stores the journey sent (a MotionTrack) under a new id and
 * answers {"trackId":id}; track/list/info {"createTime","pageSize"} answers the user's journeys
 * created before createTime, newest first, at most pageSize, each with its "id"; track/find/{id}
 * one journey; track/update/list {"motionTrackList"} replaces the journeys of the same ids;
 * track/delete/{id} and track/delete/list {"trackIdList"} remove them (an unknown id: 196609).
 * track/total/info {"startTime","endTime"} (-1: no bound) sums the journeys of the range (time in
 * seconds, mileage, sudden speed-ups, brakes and turns, the average score); track/day/score
 * {"startTime","endTime"} gives {"data":[{time,score}]}, the average score of each day (this
 * machine's time zone); track/query/grade the scoring rules stored as record "track/grades" (an
 * array of {type, score, isUse, des}); track/rank the ranks by average score, mileage and driving
 * time among the user and the users they follow, each list led by the user's own entry, "code"
 * telling that they follow nobody. Kept in the state's "tracks" by user id.
 */
class TrackApi {
    /** SErrCode: the journey no longer exists (TrackDao.deleteTrack reads it as deleted). */
    static final int TRACK_NONE_EXIST = 196609;

    private final CloudState state;
    private final AccountApi accounts;

    TrackApi(CloudState state, AccountApi accounts) {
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
        synchronized (state) {
            return handle(req, me);
        }
    }

    private CloudServer.Rsp handle(CloudServer.Req req, ObjectNode me) throws IOException {
        ArrayNode mine = tracks(me.path("id").asLong());
        JsonNode in = req.json();
        String p = req.path;
        if (p.equals("track/save")) {
            long id = state.newId();
            mine.add(((ObjectNode) in.deepCopy()).put("id", id));
            state.save();
            return CloudServer.ok(CloudServer.obj().put("trackId", id));
        }
        if (p.equals("track/list/info")) {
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
        if (p.startsWith("track/find/") || p.startsWith("track/delete/") && !p.equals("track/delete/list")) {
            int at = indexOf(mine, p.substring(p.lastIndexOf('/') + 1));
            if (at < 0) {
                return CloudServer.error(404, TRACK_NONE_EXIST, "no such journey");
            }
            if (p.startsWith("track/find/")) {
                return CloudServer.ok(mine.get(at));
            }
            mine.remove(at);
            state.save();
            return CloudServer.ok(CloudServer.obj());
        }
        if (p.equals("track/delete/list")) {
            for (JsonNode id : in.path("trackIdList")) {
                int at = indexOf(mine, id.asText());
                if (at >= 0) {
                    mine.remove(at);
                }
            }
            state.save();
            return CloudServer.ok(CloudServer.obj());
        }
        if (p.equals("track/update/list")) {
            for (JsonNode t : in.path("motionTrackList")) {
                int at = indexOf(mine, t.path("id").asText());
                if (at < 0) {
                    return CloudServer.error(404, TRACK_NONE_EXIST, "no such journey");
                }
                mine.set(at, t);
            }
            state.save();
            return CloudServer.ok(CloudServer.obj());
        }
        if (p.equals("track/total/info")) {
            return CloudServer.ok(total(inRange(mine, in)));
        }
        if (p.equals("track/day/score")) {
            Map<Long, List<JsonNode>> days = new TreeMap<Long, List<JsonNode>>();
            for (JsonNode t : inRange(mine, in)) {
                long day = Instant.ofEpochMilli(t.path("createTime").asLong()).atZone(ZoneId.systemDefault())
                        .toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                days.computeIfAbsent(day, k -> new ArrayList<JsonNode>()).add(t);
            }
            ObjectNode rsp = CloudServer.obj();
            ArrayNode data = rsp.putArray("data");
            for (Map.Entry<Long, List<JsonNode>> day : days.entrySet()) {
                data.addObject().put("time", day.getKey()).put("score", total(day.getValue()).path("driveScore").asInt());
            }
            return CloudServer.ok(rsp);
        }
        if (p.equals("track/query/grade")) {
            JsonNode grades = state.record("track", "grades");
            return CloudServer.ok(grades != null ? grades : CloudState.MAPPER.createArrayNode());
        }
        if (p.equals("track/rank")) {
            return CloudServer.ok(ranks(me));
        }
        return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + p);
    }

    /** The user's journeys, oldest first. */
    private ArrayNode tracks(long userId) {
        ObjectNode all = state.root.has("tracks") ? (ObjectNode) state.root.get("tracks") : state.root.putObject("tracks");
        String key = String.valueOf(userId);
        return all.has(key) ? (ArrayNode) all.get(key) : all.putArray(key);
    }

    private static int indexOf(ArrayNode tracks, String id) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).path("id").asText().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The journeys created in [startTime, endTime]; a negative bound is no bound. */
    private static List<JsonNode> inRange(ArrayNode tracks, JsonNode in) {
        long start = in.path("startTime").asLong(-1);
        long end = in.path("endTime").asLong(-1);
        List<JsonNode> out = new ArrayList<JsonNode>();
        for (JsonNode t : tracks) {
            long at = t.path("createTime").asLong();
            if ((start < 0 || at >= start) && (end < 0 || at <= end)) {
                out.add(t);
            }
        }
        return out;
    }

    /** The sums of the journeys, their first and last start and their average score. */
    private static ObjectNode total(List<JsonNode> tracks) {
        long time = 0, mileage = 0, speedUps = 0, brakes = 0, turns = 0, score = 0;
        long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
        for (JsonNode t : tracks) {
            time += t.path("totalTime").asLong();
            mileage += t.path("totalMileage").asLong();
            speedUps += t.path("accelerationNum").asLong();
            brakes += t.path("brakesNum").asLong();
            turns += t.path("turnNum").asLong();
            score += t.path("score").asLong();
            first = Math.min(first, t.path("createTime").asLong());
            last = Math.max(last, t.path("createTime").asLong());
        }
        ObjectNode out = CloudServer.obj().put("totalTime", time).put("totalMileage", mileage)
                .put("totalAccelerationNum", speedUps).put("totalBrakesNum", brakes).put("totalTurnNum", turns)
                .put("driveScore", tracks.isEmpty() ? 0 : score / tracks.size());
        if (!tracks.isEmpty()) {
            out.put("startTime", first).put("endTime", last);
        }
        return out;
    }

    /** {code: follows nobody, scoreRank, mileageRank, timeRank}, each led by the user's own entry. */
    private ObjectNode ranks(ObjectNode me) {
        List<ObjectNode> users = new ArrayList<ObjectNode>();
        users.add(me);
        for (long id : CommunityApi.followed(state, me.path("id").asLong())) {
            if (state.user(id) != null) {
                users.add(state.user(id));
            }
        }
        ObjectNode rsp = CloudServer.obj().put("code", users.size() == 1);
        String[][] kinds = {{"scoreRank", "score", "driveScore"}, {"mileageRank", "mileage", "totalMileage"},
                {"timeRank", "time", "totalTime"}};
        for (String[] kind : kinds) {
            List<ObjectNode> ranked = new ArrayList<ObjectNode>();
            for (ObjectNode u : users) {
                ObjectNode entry = CloudServer.obj().put(kind[1],
                        total(inRange(tracks(u.path("id").asLong()), CloudServer.obj())).path(kind[2]).asLong());
                entry.set("user", CommunityApi.publicUser(u));
                ranked.add(entry);
            }
            ranked.sort((a, b) -> Long.compare(b.path(kind[1]).asLong(), a.path(kind[1]).asLong()));
            ArrayNode list = rsp.putArray(kind[0]);
            for (int i = 0; i < ranked.size(); i++) {
                ranked.get(i).put("rank", i + 1);
                if (ranked.get(i).path("user").path("id").asLong() == me.path("id").asLong()) {
                    list.insert(0, ranked.get(i).deepCopy());
                }
            }
            list.addAll(ranked);
        }
        return rsp;
    }
}
