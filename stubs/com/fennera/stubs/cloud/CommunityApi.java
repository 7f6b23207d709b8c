// Stands in for the vendor's cloud server: its community part (shared stories, likes, comments, collections, user messages, follows).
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
import java.util.Iterator;
import java.util.List;

/**
 * storage/res/... as StorageService's DAOs (ResFragDao, ResFavDao, ResCommentDao, ResEnshrineDao)
 * call it, msg/... (CommonMsgNao), attention/... (AttentionNao: follow, stop following, count) and
 * storage/qiniuuptoken (TokenMgr: the session's upload tokens). The OnRoad tab's categories are
 * records category/{type}; its story-message log (ResFragMsgDao) is the user's messages until deleted
 * from it; attention/share lists the stories of the users followed, attention/referrer users to
 * follow, storage/res/fragment/count/{user} counts a user's stories and collections. Stories
 * ("frags"), comments, likes ("favs"), collections ("enshrines"), messages ("msgs") and follows
 * ("follows") are sections of CloudState; a comment or like on someone else's story leaves a new
 * message for its owner. Lists are newest first, pages start at 1, start_id asks for older entries
 * than it.
 */
class CommunityApi {
    /** SErrCode: the story no longer exists (ResFragDao.isResFragmentExist). */
    static final int FRAG_NONE_EXIST = 196609;
    static final int MSG_TYPE_COM = 0;

    private final CloudState state;
    private final AccountApi accounts;

    CommunityApi(CloudState state, AccountApi accounts) {
        this.state = state;
        this.accounts = accounts;
    }

    synchronized Rsp handle(Req req) throws IOException {
        ObjectNode me;
        synchronized (accounts) {
            me = accounts.sessionUser(req.session);
        }
        String p = req.path;
        // the public stories, their comments and likers, the categories and the users to follow
        // (OnRoad tab) are read without logging on too
        boolean isPublic = p.startsWith("storage/res/hot/") || p.startsWith("storage/res/top/")
                || p.startsWith("storage/res/category") || p.matches("attention/(share|referrer)|storage/res/resfav/user")
                || p.matches("storage/res/fragment/\\d+(/comments)?") && !req.method.equals("DELETE");
        if (me == null && !isPublic) {
            return error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        long myId = me == null ? 0 : me.path("id").asLong();
        if (p.equals("storage/res/fragment") && req.method.equals("POST")) {
            ObjectNode frag = (ObjectNode) req.json();
            long id = state.newId();
            frag.put("id", id).put("commitDate", System.currentTimeMillis()).put("remoteLink", "/res/" + id)
                    .put("favCount", 0).put("commentCount", 0).put("enshrineCount", 0).put("viewedCount", 0)
                    .put("userId", myId);
            frag.remove("user");
            section("frags").set(String.valueOf(id), frag);
            state.save();
            return ok(obj().put("id", id).put("remoteLink", "/res/" + id));
        }
        if (p.equals("storage/res/hot/fragments") || p.equals("storage/res/top/fragments")) {
            JsonNode in = req.json();
            long userId = in.path("user_id").asLong(-1);
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode f : newestFirst(section("frags"))) {
                if (userId > 0 ? f.path("userId").asLong() == userId
                        : visible(f, myId)) {
                    found.add(f);
                }
            }
            int num = in.path("num").asInt(0);
            return ok(num > 0 ? page(found, -1, 1, num, myId) : page(found, in, myId));
        }
        if (p.equals("storage/res/category")) {
            // the categories stored as records category/{type} ({title, des, weight}, optional fragIds:
            // the editor's picks), each with its story count and newest stories (ResfragCategory)
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (Iterator<java.util.Map.Entry<String, JsonNode>> it = state.section("records").path("category").fields(); it.hasNext(); ) {
                java.util.Map.Entry<String, JsonNode> c = it.next();
                List<JsonNode> found = inCategory(c.getKey(), myId);
                ObjectNode one = ((ObjectNode) c.getValue()).deepCopy().put("id", Long.parseLong(c.getKey()))
                        .put("type", Integer.parseInt(c.getKey())).put("count", found.size());
                one.remove("fragIds");
                one.set("topResFrag", page(found, -1, 1, 10, myId));
                out.add(one);
            }
            return ok(out);
        }
        if (p.equals("storage/res/category/fragments")) {
            JsonNode in = req.json();
            return ok(page(inCategory(in.path("category_id").asText(), myId), in, myId));
        }
        if (p.equals("attention/share")) {
            // the stories of the users that userId follows
            JsonNode in = req.json();
            List<Long> followed = followed(state, in.path("userId").asLong(myId));
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode f : newestFirst(section("frags"))) {
                if (followed.contains(f.path("userId").asLong()) && f.path("permissionType").asInt() == 0) {
                    found.add(f);
                }
            }
            return ok(page(found, in, myId));
        }
        if (p.equals("attention/referrer")) {
            // users to follow (AttentionNao.queryAttentonRecommendList): those userId does not follow yet, most followed first
            long userId = req.json().path("userId").asLong(myId);
            List<Long> followed = followed(state, userId);
            java.util.Map<Long, Integer> fans = new java.util.HashMap<Long, Integer>();
            for (JsonNode f : section("follows")) {
                fans.merge(f.path("followedId").asLong(), 1, Integer::sum);
            }
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode u : state.section("users")) {
                if (u.path("id").asLong() != userId && !followed.contains(u.path("id").asLong())) {
                    found.add(publicUser((ObjectNode) u).put("attentionType", 0));
                }
            }
            found.sort((a, b) -> fans.getOrDefault(b.path("id").asLong(), 0) - fans.getOrDefault(a.path("id").asLong(), 0));
            return ok(CloudState.MAPPER.createArrayNode().addAll(found.subList(0, Math.min(10, found.size()))));
        }
        if (p.startsWith("storage/res/msg/resfrag")) {
            // the story messages (comments, likes) left for the user and not yet deleted from this log
            List<JsonNode> mine = new ArrayList<JsonNode>();
            for (JsonNode m : newestFirst(section("msgs"))) {
                if (m.path("userId").asLong() == myId && !m.path("logDeleted").asBoolean()) {
                    mine.add(m);
                }
            }
            if (p.endsWith("/count")) {
                return ok(obj().put("count", mine.size()));
            }
            if (p.endsWith("/del")) {
                mine.forEach(m -> ((ObjectNode) m).put("logDeleted", true));
                state.save();
                return ok(obj());
            }
            JsonNode in = req.json();
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (JsonNode m : slice(mine, in)) {
                // ResfragMsg: who did it, to which story
                JsonNode frag = section("frags").get(m.path("extend").asText());
                ObjectNode from = state.user(m.path("fromUserId").asLong());
                ObjectNode one = out.addObject().put("id", m.path("id").asLong()).put("msg", m.path("msg").asText())
                        .put("fragId", m.path("extend").asLong()).put("fragTitle", frag != null ? frag.path("title").asText() : "")
                        .put("ownerUserId", myId).put("commitDate", m.path("commitDate").asLong());
                if (from != null) {
                    one.set("occurUser", publicUser(from));
                }
            }
            return ok(out);
        }
        if (p.equals("storage/res/enshrine/fragments")) {
            JsonNode in = req.json();
            long userId = in.path("user_id").asLong(myId);
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode e : newestFirst(section("enshrines"))) {
                JsonNode f = section("frags").get(e.path("fragId").asText());
                if (e.path("userId").asLong() == userId && f != null) {
                    found.add(f);
                }
            }
            return ok(page(found, -1, in.path("page_num").asInt(1), in.path("page_size").asInt(20), myId));
        }
        if (p.startsWith("storage/res/fragment/count/")) {
            // a user's stories that the asking user may see, and the user's collections
            // (ResFragDao.queryUserFragCount, queryUserEnshriseCount: the personal home page)
            long userId = Long.parseLong(p.substring("storage/res/fragment/count/".length()));
            int shares = 0, kept = 0;
            for (JsonNode f : section("frags")) {
                shares += f.path("userId").asLong() == userId && visible(f, myId) ? 1 : 0;
            }
            for (JsonNode e : section("enshrines")) {
                kept += e.path("userId").asLong() == userId && section("frags").has(e.path("fragId").asText()) ? 1 : 0;
            }
            return ok(obj().put("count_share", shares).put("count_enshrise", kept));
        }
        if (p.startsWith("storage/res/fragment/")) {
            String[] parts = p.substring("storage/res/fragment/".length()).split("/");
            ObjectNode frag = (ObjectNode) section("frags").get(parts[0]);
            if (frag == null || !visible(frag, myId)) {
                return error(404, FRAG_NONE_EXIST, "no such story");
            }
            if (parts.length > 1 && parts[1].equals("comments")) {
                JsonNode in = req.json();
                List<JsonNode> found = new ArrayList<JsonNode>();
                for (JsonNode c : newestFirst(section("comments"))) {
                    if (c.path("fragId").asLong() == frag.path("id").asLong()) {
                        found.add(withUser((ObjectNode) c));
                    }
                }
                return ok(slice(found, in));
            }
            if (parts.length > 1) {
                return ok(obj());
            }
            if (req.method.equals("DELETE")) {
                if (frag.path("userId").asLong() != myId) {
                    return error(403, CloudServer.UNKNOWN_ERR, "not your story");
                }
                section("frags").remove(parts[0]);
                state.save();
                return ok(obj());
            }
            return ok(view(frag, myId));
        }
        if (p.equals("storage/res/comment")) {
            ObjectNode c = (ObjectNode) req.json();
            ObjectNode frag = (ObjectNode) section("frags").get(c.path("fragId").asText());
            if (frag == null) {
                return error(404, FRAG_NONE_EXIST, "no such story");
            }
            long id = state.newId();
            c.put("id", id).put("commitDate", System.currentTimeMillis()).put("userId", myId);
            c.remove("user");
            section("comments").set(String.valueOf(id), c);
            frag.put("commentCount", frag.path("commentCount").asLong() + 1);
            tell(frag, me, me.path("name").asText() + ": " + c.path("comment").asText());
            state.save();
            return ok(obj().put("id", id));
        }
        if (p.equals("storage/res/resfav") || p.equals("storage/res/enshrine")) {
            boolean fav = p.endsWith("resfav");
            long fragId = req.json().path("fragId").asLong();
            ObjectNode frag = (ObjectNode) section("frags").get(String.valueOf(fragId));
            if (frag == null) {
                return error(404, FRAG_NONE_EXIST, "no such story");
            }
            ObjectNode marks = section(fav ? "favs" : "enshrines");
            String key = fragId + "|" + myId;
            if (!marks.has(key)) {
                marks.putObject(key).put("id", state.newId()).put("fragId", fragId).put("userId", myId);
                String count = fav ? "favCount" : "enshrineCount";
                frag.put(count, frag.path(count).asLong() + 1);
                if (fav) {
                    tell(frag, me, me.path("name").asText() + " likes your story");
                }
                state.save();
            }
            return ok(mark(marks.get(key)));
        }
        if (p.equals("storage/res/resfav/user")) {
            // who liked a story, newest first
            JsonNode in = req.json();
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode m : newestFirst(section("favs"))) {
                ObjectNode u = state.user(m.path("userId").asLong());
                if (m.path("fragId").asLong() == in.path("fragId").asLong(-1) && u != null) {
                    found.add(publicUser(u));
                }
            }
            return ok(slice(found, -1, in.path("page_num").asInt(1), in.path("page_size").asInt(20)));
        }
        if (req.method.equals("DELETE") && (p.startsWith("storage/res/resfav/") || p.startsWith("storage/res/enshrine/"))) {
            boolean fav = p.startsWith("storage/res/resfav/");
            String fragId = p.substring(p.lastIndexOf('/') + 1);
            return unmark(fav, fragId, myId);
        }
        if (p.startsWith("storage/res/fav/") || p.startsWith("storage/res/enshrine/")) {
            // GET storage/res/fav|enshrine/{fragId}/fragment: the asking user's mark, or 404
            boolean fav = p.startsWith("storage/res/fav/");
            JsonNode m = section(fav ? "favs" : "enshrines").get(p.split("/")[3] + "|" + myId);
            return m != null ? ok(mark(m)) : error(404, CloudServer.NOT_FOUND, "not marked");
        }
        if (p.equals("msg/all/new")) {
            ArrayNode out = CloudState.MAPPER.createArrayNode();
            for (JsonNode m : newestFirst(section("msgs"))) {
                if (m.path("userId").asLong() == myId && m.path("isNew").asBoolean()) {
                    out.add(withUser(((ObjectNode) m).deepCopy()));
                }
            }
            return ok(out);
        }
        if (p.equals("msg/") && req.method.equals("PUT")) {
            JsonNode in = req.json();
            ObjectNode m = (ObjectNode) section("msgs").get(in.path("id").asText());
            if (m == null || m.path("userId").asLong() != myId) {
                return error(404, CloudServer.NOT_FOUND, "no such message");
            }
            m.put("isNew", in.path("isNew").asBoolean());
            state.save();
            return ok(obj());
        }
        // The tokens are plain strings built from the user id and the session, not real Qiniu
        // upload tokens. A real token carries an access key, a signature and an encoded upload
        // policy, so Qiniu itself would not accept uploads made with these.
        if (p.equals("storage/qiniuuptoken")) {
            // the session's upload tokens, in the shape TokenMgr reads
            return ok(obj().put("other_uptoken", "stub-" + myId + ":other:" + req.session)
                    .put("video_uptoken", "stub-" + myId + ":video:" + req.session));
        }
        if (p.equals("attention/add") || p.equals("attention/cancel")) {
            // the session's user follows (or no longer follows) byAttentionId
            ObjectNode followed = state.user(req.json().path("byAttentionId").asLong());
            if (followed == null) {
                return error(404, AccountApi.USER_NONE_EXIST, "no such user");
            }
            String key = myId + "|" + followed.path("id").asLong();
            if (p.equals("attention/add")) {
                section("follows").putObject(key).put("userId", myId).put("followedId", followed.path("id").asLong());
            } else if (section("follows").remove(key) == null) {
                return error(404, CloudServer.NOT_FOUND, "not followed");
            }
            state.save();
            return ok(obj());
        }
        if (p.equals("attention/count")) {
            long userId = req.json().path("userId").asLong(myId);
            int fans = 0;
            for (JsonNode f : section("follows")) {
                fans += f.path("followedId").asLong() == userId ? 1 : 0;
            }
            return ok(obj().put("fans", fans).put("attention", followed(state, userId).size()));
        }
        return error(404, CloudServer.UNKNOWN_ERR, "no such api: " + p);
    }

    /** The stories of a category, newest first: the record's fragIds, else the visible stories of its type (0: all). */
    private List<JsonNode> inCategory(String type, long myId) {
        JsonNode c = state.record("category", type);
        List<Long> picks = new ArrayList<Long>();
        for (JsonNode id : c != null ? c.path("fragIds") : obj()) {
            picks.add(id.asLong());
        }
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode f : c == null ? new ArrayList<JsonNode>() : newestFirst(section("frags"))) {
            boolean picked = c.has("fragIds") ? picks.contains(f.path("id").asLong())
                    : type.equals("0") || f.path("typeId").asText().equals(type);
            if (picked && visible(f, myId)) {
                found.add(f);
            }
        }
        return found;
    }

    /** The ids of the users that userId follows. */
    static List<Long> followed(CloudState state, long userId) {
        List<Long> out = new ArrayList<Long>();
        JsonNode follows = state.root.path("follows");
        follows.elements().forEachRemaining(f -> {
            if (f.path("userId").asLong() == userId) {
                out.add(f.path("followedId").asLong());
            }
        });
        return out;
    }

    private Rsp unmark(boolean fav, String fragId, long myId) {
        ObjectNode marks = section(fav ? "favs" : "enshrines");
        if (marks.remove(fragId + "|" + myId) == null) {
            return error(404, CloudServer.NOT_FOUND, "not marked");
        }
        ObjectNode frag = (ObjectNode) section("frags").get(fragId);
        if (frag != null) {
            String count = fav ? "favCount" : "enshrineCount";
            frag.put(count, Math.max(0, frag.path(count).asLong() - 1));
        }
        state.save();
        return ok(obj());
    }

    /** A new message to the story's owner about what another user did to it. */
    private void tell(JsonNode frag, ObjectNode from, String text) {
        long owner = frag.path("userId").asLong();
        if (owner == from.path("id").asLong()) {
            return;
        }
        long id = state.newId();
        // the message's user is the one it is for (StorageService.queryNewComMsgs stores it under that user)
        section("msgs").putObject(String.valueOf(id)).put("id", id).put("userId", owner)
                .put("fromUserId", from.path("id").asLong()).put("msg", text).put("type", MSG_TYPE_COM)
                .put("extend", String.valueOf(frag.path("id").asLong())).put("commitDate", System.currentTimeMillis())
                .put("isNew", true);
    }

    /** A story as the asking user sees it: its author, and whether the user liked or collected it. */
    private ObjectNode view(JsonNode frag, long myId) {
        ObjectNode out = withUser(((ObjectNode) frag).deepCopy());
        String key = frag.path("id").asLong() + "|" + myId;
        out.put("favByMe", section("favs").has(key)).put("enshrineByMe", section("enshrines").has(key));
        return out;
    }

    /** A story that anybody may see, or the asking user's own. */
    private static boolean visible(JsonNode frag, long myId) {
        return frag.path("permissionType").asInt() == 0 || frag.path("userId").asLong() == myId;
    }

    /** The page that the request's start_id, page_num and page_size ask for. */
    private ArrayNode page(List<JsonNode> frags, JsonNode in, long myId) {
        return page(frags, in.path("start_id").asLong(-1), in.path("page_num").asInt(1), in.path("page_size").asInt(20), myId);
    }

    private static ArrayNode slice(List<JsonNode> items, JsonNode in) {
        return slice(items, in.path("start_id").asLong(-1), in.path("page_num").asInt(1), in.path("page_size").asInt(20));
    }

    private ArrayNode page(List<JsonNode> frags, long startId, int pageNum, int pageSize, long myId) {
        ArrayNode out = CloudState.MAPPER.createArrayNode();
        for (JsonNode f : slice(frags, startId, pageNum, pageSize)) {
            out.add(view(f, myId));
        }
        return out;
    }

    private static ArrayNode slice(List<JsonNode> items, long startId, int pageNum, int pageSize) {
        List<JsonNode> older = new ArrayList<JsonNode>();
        for (JsonNode i : items) {
            if (startId < 0 || i.path("id").asLong() < startId) {
                older.add(i);
            }
        }
        ArrayNode out = CloudState.MAPPER.createArrayNode();
        int from = startId >= 0 ? 0 : Math.max(0, pageNum - 1) * pageSize;
        for (int i = from; i < older.size() && i < from + pageSize; i++) {
            out.add(older.get(i));
        }
        return out;
    }

    /** A like or collection in the app's ResFav/ResEnshrine shape. */
    private ObjectNode mark(JsonNode m) {
        ObjectNode out = obj().put("id", m.path("id").asLong()).put("fragId", m.path("fragId").asLong());
        ObjectNode u = state.user(m.path("userId").asLong());
        if (u != null) {
            out.set("user", publicUser(u));
        }
        return out;
    }

    /** Replaces the stored userId by the user's public profile. */
    private ObjectNode withUser(ObjectNode item) {
        ObjectNode u = state.user(item.path("userId").asLong());
        if (u != null) {
            item.set("user", publicUser(u));
        }
        return item;
    }

    static ObjectNode publicUser(ObjectNode u) {
        ObjectNode out = obj();
        for (String k : new String[]{"id", "loginName", "name", "des", "coverPath", "sex", "location"}) {
            if (u.has(k)) {
                out.set(k, u.get(k));
            }
        }
        return out;
    }

    /** The average colour of a picture as "0xRRGGBB" (black when it can't be read). */
    static String averageColour(byte[] picture) throws IOException {
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; img != null && y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++, n++) {
                int rgb = img.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        }
        return n == 0 ? "0x000000" : String.format("0x%02x%02x%02x", r / n, g / n, b / n);
    }

    private static List<JsonNode> newestFirst(ObjectNode section) {
        List<JsonNode> all = new ArrayList<JsonNode>();
        Iterator<JsonNode> it = section.elements();
        while (it.hasNext()) {
            all.add(it.next());
        }
        all.sort((a, b) -> Long.compare(b.path("id").asLong(), a.path("id").asLong()));
        return all;
    }

    private ObjectNode section(String name) {
        ObjectNode s = state.section(name);
        return s != null ? s : state.root.putObject(name);
    }
}
