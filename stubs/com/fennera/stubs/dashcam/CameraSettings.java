// Stands in for the Wi-Fi dashcam (a device): the settings it keeps (in memory), in the app's general-parameter form.
package com.fennera.stubs.dashcam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query body {"keys":[{"key":K},...]}; save body and query answer
 * {"int_params":[{"key":K,"value":int}],"string_params":[{"key":K,"value":"text"}]}. A key keeps the
 * type it was saved with; keys the camera doesn't know are left out of an answer.
 */
public class CameraSettings {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CameraSettings() {
        reset();
    }

    /** Factory settings: the keys the app's device screens query. */
    public synchronized void reset() {
        values.clear();
        values.put("image_quality", "high");
        values.put("hibernate_switch", "off");
        values.put("mic_switch", "on");
        values.put("wdr_enable", "on");
        values.put("record_status", "on");
        values.put("ifcan_set_eventTime", 1);
        values.put("video_download_mode", "single");
        values.put("tar_download_mode", "na");
        values.put("video_codec", "h264");
        values.put("record_resolution", "1080P");
        values.put("ai_algorithm_sensitivity", "na");
        values.put("wifi_relationship", "na");
        values.put("wifi_location", "na");
        values.put("display_mode", 0);
        values.put("start_sound_switch", "on");
        values.put("osd_switch", "on");
        values.put("event_before_time", 10);
        values.put("event_after_time", 10);
        values.put("default_user", " ");
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void save(JsonNode req) {
        for (JsonNode p : req.path("int_params")) {
            values.put(p.path("key").asText(), p.path("value").asInt());
        }
        for (JsonNode p : req.path("string_params")) {
            values.put(p.path("key").asText(), p.path("value").asText());
        }
    }

    public synchronized ObjectNode query(JsonNode req, ObjectMapper json, int runSeconds) {
        ObjectNode rsp = json.createObjectNode();
        ArrayNode ints = rsp.putArray("int_params");
        ArrayNode strs = rsp.putArray("string_params");
        for (JsonNode k : req.path("keys")) {
            String key = k.path("key").asText();
            Object v = "system_run_time".equals(key) ? (Object) runSeconds : values.get(key);
            if (v instanceof Integer) {
                ints.addObject().put("key", key).put("value", (Integer) v);
            } else if (v != null) {
                strs.addObject().put("key", key).put("value", v.toString());
            }
        }
        return rsp;
    }
}
