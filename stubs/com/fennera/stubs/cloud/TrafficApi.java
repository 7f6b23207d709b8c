// Stands in for the vendor's cloud server: its traffic part (report rules by city, the cities that can be queried, a user's cars and their violations, the car brand file) as TrafficService uses it.
package com.fennera.stubs.cloud;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * traffic/wfrule/{code}: the report rules of a city (record "trafficrule" by city code, a JSON
 * array); codes from 0x1000 up ask for the compressed list of city code - 0x1000, the same rules
 * here. traffic/province and traffic/city {"provinceId"}: the provinces (records
 * "trafficprovince" by id: {id, province, prepro, probreif}) and a province's cities (records
 * "trafficcity" by id: {id, cityname, provinceid, enginenumlen, framenumlen}) whose violations can
 * be queried, as {"status":"OK","data":[...]}. traffic/all/car/info: the car brand file named by
 * record "carbrand/app" {"url"}, with the MD5 of the file this server stores at that path.
 * For a logged-on user: traffic/car/add stores a car (a CarInfo; a new one without an id, a plate
 * is needed: 10014), traffic/detail lists the user's cars, traffic/car/delete {"carinfoId"}
 * removes one, traffic/record {"carinfoId"} answers the car with its violations not yet handled;
 * traffic/car/handle a page of the violations known for a plate, {"plate","pageNum" from 1,
 * "pageSize"}. The violations of a plate are the record "violation" by plate, a JSON array of
 * ViolationInfo; handled ones have handleStatus 5. Cars are kept in the state's "cars" by id.
 */
class TrafficApi {
    /** ViolationInfo.ERROR_CODE_PLATE_INVAIL. */
    static final int PLATE_INVALID = 10014;
    private static final int HANDLE_STATUS_HANDLED = 5;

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
        if (req.path.equals("traffic/province") || req.path.equals("traffic/city")) {
            boolean cities = req.path.equals("traffic/city");
            int province = req.json().path("provinceId").asInt();
            ArrayNode data = CloudState.MAPPER.createArrayNode();
            JsonNode all = state.section("records").get(cities ? "trafficcity" : "trafficprovince");
            if (all != null) {
                all.elements().forEachRemaining(e -> {
                    if (!cities || e.path("provinceid").asInt() == province) {
                        data.add(e);
                    }
                });
            }
            ObjectNode rsp = CloudServer.obj().put("status", "OK");
            rsp.set("data", data);
            return CloudServer.ok(rsp);
        }
        if (req.path.equals("traffic/all/car/info")) {
            JsonNode brand = state.record("carbrand", "app");
            byte[] file = brand == null ? null : state.file(URI.create(brand.path("url").asText()).getPath());
            return CloudServer.ok(file == null ? CloudServer.obj()
                    : CloudServer.obj().put("md5", md5(file)).put("url", brand.path("url").asText()));
        }
        ObjectNode me;
        synchronized (accounts) {
            me = accounts.sessionUser(req.session);
        }
        if (me == null) {
            return CloudServer.error(401, AccountApi.SESSION_OUT, "session expired, log on again");
        }
        long myId = me.path("id").asLong();
        ObjectNode cars = state.root.has("cars") ? (ObjectNode) state.root.get("cars") : state.root.putObject("cars");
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
        if (req.path.equals("traffic/car/add")) {
            ObjectNode car = (ObjectNode) req.json();
            if (car.path("plate").asText().trim().isEmpty()) {
                return CloudServer.error(400, PLATE_INVALID, "a car needs its plate");
            }
            JsonNode known = cars.get(car.path("id").asText());
            if (known == null || known.path("userId").asLong() != myId) {
                car.put("id", state.newId());
            }
            car.put("userId", myId);
            cars.set(car.path("id").asText(), car);
            state.save();
            return CloudServer.ok(car);
        }
        if (req.path.equals("traffic/detail")) {
            ArrayNode mine = CloudState.MAPPER.createArrayNode();
            cars.elements().forEachRemaining(c -> {
                if (c.path("userId").asLong() == myId) {
                    mine.add(c);
                }
            });
            return CloudServer.ok(mine);
        }
        if (req.path.equals("traffic/record") || req.path.equals("traffic/car/delete")) {
            JsonNode car = cars.get(req.json().path("carinfoId").asText());
            if (car == null || car.path("userId").asLong() != myId) {
                return CloudServer.error(404, CloudServer.NOT_FOUND, "no such car");
            }
            if (req.path.equals("traffic/car/delete")) {
                cars.remove(car.path("id").asText());
                state.save();
                return CloudServer.ok(CloudServer.obj());
            }
            ObjectNode withViolations = ((ObjectNode) car).deepCopy();
            ArrayNode open = withViolations.putArray("trafficInfo");
            JsonNode all = state.record("violation", car.path("plate").asText());
            for (int i = 0; all != null && i < all.size(); i++) {
                if (all.get(i).path("handleStatus").asInt() != HANDLE_STATUS_HANDLED) {
                    open.add(all.get(i));
                }
            }
            return CloudServer.ok(withViolations);
        }
        return CloudServer.error(404, CloudServer.UNKNOWN_ERR, "no such api: " + req.path);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
