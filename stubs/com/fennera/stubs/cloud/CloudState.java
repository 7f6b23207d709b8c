// Stands in for the vendor's cloud server: the data it holds (users, records, files), in memory and optionally in a data folder.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One JSON tree: "users" by id, "records" by kind and key (release, bootscreen, resource, config,
 * terms, cdn, alarm ...), "clients", "devices", "secrecy", "statistics", "nextId". Stored files by
 * path. With a data folder the tree is kept in state.json and the files under files/.
 */
class CloudState {
    static final ObjectMapper MAPPER = new ObjectMapper();

    final ObjectNode root;
    private final File dataDir;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    CloudState(File dataDir) throws IOException {
        this.dataDir = dataDir;
        File state = dataDir == null ? null : new File(dataDir, "state.json");
        root = state != null && state.isFile() ? (ObjectNode) MAPPER.readTree(state) : MAPPER.createObjectNode();
        for (String name : new String[]{"users", "records", "clients", "devices", "secrecy", "statistics"}) {
            if (!root.has(name)) {
                root.putObject(name);
            }
        }
        if (!root.has("nextId")) {
            root.put("nextId", 10001L);
        }
    }

    synchronized void save() {
        if (dataDir == null) {
            return;
        }
        try {
            dataDir.mkdirs();
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(new File(dataDir, "state.json"), root);
        } catch (IOException e) {
            System.err.println("cloud server: state not saved: " + e);
        }
    }

    ObjectNode section(String name) {
        return (ObjectNode) root.get(name);
    }

    /** The record of a kind under key, or null. */
    JsonNode record(String kind, String key) {
        JsonNode byKind = section("records").get(kind);
        return byKind == null || key == null ? null : byKind.get(key.toLowerCase());
    }

    void putRecord(String kind, String key, JsonNode value) {
        ObjectNode byKind = section("records").has(kind) ? (ObjectNode) section("records").get(kind)
                : section("records").putObject(kind);
        byKind.set(key.toLowerCase(), value);
        save();
    }

    boolean removeRecord(String kind, String key) {
        JsonNode byKind = section("records").get(kind);
        boolean had = byKind != null && ((ObjectNode) byKind).remove(key.toLowerCase()) != null;
        save();
        return had;
    }

    long newId() {
        long id = root.get("nextId").asLong();
        root.put("nextId", id + 1);
        return id;
    }

    ObjectNode user(long id) {
        return (ObjectNode) section("users").get(String.valueOf(id));
    }

    /** The user whose login name, phone number or email is name, or null. */
    ObjectNode findUser(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        Iterator<JsonNode> it = section("users").elements();
        while (it.hasNext()) {
            ObjectNode u = (ObjectNode) it.next();
            if (name.equalsIgnoreCase(u.path("loginName").asText()) || name.equals(u.path("phoneNo").asText())
                    || name.equalsIgnoreCase(u.path("email").asText())) {
                return u;
            }
        }
        return null;
    }

    synchronized void putFile(String path, byte[] data) throws IOException {
        if (dataDir == null) {
            files.put(path, data);
            return;
        }
        File f = fileOf(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    synchronized byte[] file(String path) throws IOException {
        if (dataDir == null) {
            return files.get(path);
        }
        File f = fileOf(path);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private File fileOf(String path) throws IOException {
        File base = new File(dataDir, "files").getCanonicalFile();
        File f = new File(base, path).getCanonicalFile();
        if (!f.toPath().startsWith(base.toPath())) {
            throw new IOException("outside the data folder: " + path);
        }
        return f;
    }
}
