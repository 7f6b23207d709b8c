// Stands in for the Wi-Fi dashcam (a device): its JSON command API, /vcam/cmd.cgi?cmd=NAME (the geometry camera's family).
package com.fennera.stubs.dashcam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers as the app's VYRawRspHandler reads them: HTTP 200 and a JSON body on success, otherwise
 * another status and a JSON body with "error_code". Field names are those the app's handlers read.
 */
public class VyApi {
    /** 0x7700003D: no or unknown session id (NORMAL_SESSION_TIMEOUT); the app logs in again */
    public static final int ERR_SESSION = 0x7700003D;
    /** 0x77000050: login refused (wrong user or password) */
    public static final int ERR_LOGIN_REJECTED = 0x77000050;
    /** 0x7700005D: the camera does not allow the operation now */
    public static final int ERR_NOT_ALLOWED = 0x7700005D;

    /** Commands the camera accepts without anything to report or keep here. */
    private static final Set<String> ACCEPTED = new HashSet<>(Arrays.asList(
            "API_SyncDate", "APP_AvCapSet", "APP_PlaybackLiveSwitch", "API_SetAppLiveState", "API_UserRec",
            "API_AppSnap", "API_CameraCapture", "API_RestartWifi", "API_SpeakerTurn", "API_UpdFileMd5",
            "API_SetLogonInfo", "API_SuperDownload", "APP_StopDownload", "API_ButtonMatch", "API_SetUuid",
            "API_S3_AuthSet", "API_SetRouterAuth", "API_UnbindWifiNetWork", "API_SetCamSimState",
            "API_StopTopvdnLive", "API_SetTopvdnMediaCallQeq", "APP_ParkingEventListClear", "API_SetClipRegion",
            "API_SetGpsDownloadInfo", "API_TrackDivideTime", "API_BanMaSync", "API_BanMaUnbind", "API_AuthQuery ",
            "API_GetModuleState", "API_GetRouterStatus", "API_GetTestdate",
            "API_GetDataNetInfo", "API_GetCameraState", "API_GetTopvdnStat",
            "API_S3_AuthGet", "API_GetGpsState", "API_GetRearCamBaseInfo", "API_TrackInfoQuery",
            "API_GetClipRegion"));

    private final ObjectMapper json = new ObjectMapper();
    private final DashcamServer cam;

    public VyApi(DashcamServer cam) {
        this.cam = cam;
    }

    /** One answer: HTTP status and body. */
    public static class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private Answer ok(JsonNode body) {
        return new Answer(200, body.toString());
    }

    private Answer error(int status, int code) {
        return new Answer(status, json.createObjectNode().put("error_code", code).toString());
    }

    /** query_devinfo, asked before the app knows the camera's family (always answered in JSON). */
    public Answer devInfo() {
        return ok(json.createObjectNode().put("mfr", cam.mfr).put("type", 1).put("model", cam.model)
                .put("p2p_uuid", ""));
    }

    public Answer command(String cmd, String session, String body) {
        JsonNode req;
        try {
            req = body == null || body.trim().isEmpty() ? json.createObjectNode() : json.readTree(body);
        } catch (Exception e) {
            return error(400, 400);
        }
        if (cmd.equals("API_RequestSessionID")) {
            return ok(json.createObjectNode().put("acSessionId", cam.newSession()));
        }
        if (!cam.isSession(session)) {
            return error(401, ERR_SESSION);
        }
        ObjectNode rsp = json.createObjectNode();
        switch (cmd) {
            case "API_RequestCertificate":
                if (!cam.login(req.path("user").asText(), req.path("password").asText())) {
                    return error(403, ERR_LOGIN_REJECTED);
                }
                return ok(rsp.put("level", req.path("level").asInt()));
            case "API_UpdFileMd5":
                cam.firmware.announce(req.path("filename").asText(), req.path("md5").asText());
                return ok(rsp);
            case "API_Logout":
                cam.logout(session);
                return ok(rsp);
            case "API_Reboot":
                // after a restart no session is valid any more
                cam.logout(null);
                return ok(rsp);
            case "API_GetMailboxData":
                ArrayNode msgs = rsp.putArray("msg");
                for (String m : cam.takeMail()) {
                    msgs.add(readOrNull(m));
                }
                return ok(rsp);
            case "API_GetBaseInfo":
                return ok(baseInfo(rsp));
            case "API_GetStorageInfo":
                return ok(storage(rsp));
            case "API_GetEachFileSize":
                return ok(rsp.put("video", averageKb(true)).put("photo", averageKb(false)));
            case "API_GeneralQuery":
                return ok(cam.settings.query(req, json, cam.runSeconds()));
            case "API_GeneralSave":
                cam.settings.save(req);
                return ok(rsp);
            case "API_AuthModify":
                cam.setWifi(req.path("username").asText(cam.ssid), req.path("password").asText(cam.wifiPwd));
                return ok(rsp);
            case "API_ResetDvr":
                cam.settings.reset();
                return ok(rsp);
            case "API_MmcFormat":
                if (!cam.card.format()) {
                    return error(400, ERR_NOT_ALLOWED);
                }
                cam.mail("MSG_MMCWarning", json.createObjectNode().put("error", 5));
                return ok(rsp);
            case "APP_EventListReq":
                return ok(events(rsp));
            case "APP_EventListReq_RearCam":
                rsp.put("num", 0).putArray("event");
                return ok(rsp);
            case "APP_DeleteEvent":
                return delete(req, rsp);
            case "APP_PlaybackListReq":
                return ok(playbackList(rsp));
            case "APP_PlaybackListReq_RearCam":
                rsp.put("num", 0).putArray("file");
                return ok(rsp);
            case "APP_AvCapReq":
                // the stream itself goes out on the AV data port (LiveStream)
                return ok(rsp.put("aud_pt", "AAC").put("bs_bitrat", 2048).put("bs_frmrate", 30)
                        .put("bs_pixel", "1280x720").put("aud_samplerate", 16000));
            case "API_PlayModeQuery":
                return ok(rsp.put("playmode", "live").put("stream_type", 0).put("frmrate", 30));
            case "API_RecordOpt":
                cam.settings.put("record_status", req.path("record_status").asText("on"));
                cam.mail("MSG_RecordStatusChanged", json.createObjectNode()
                        .put("record_status", String.valueOf(cam.settings.get("record_status"))));
                return ok(rsp);
            case "API_SetLockFile":
                if (!cam.card.setLocked(req.path("filename").asText(), "lock".equals(req.path("switch").asText()))) {
                    return error(404, 404);
                }
                return ok(rsp);
            case "APP_LockedListReq":
                ArrayNode locked = rsp.putArray("file");
                for (String n : cam.card.lockedNames()) {
                    locked.addObject().put("filename", n);
                }
                return ok(rsp);
            case "API_GetLogonRecord":
                rsp.putArray("info");
                return ok(rsp);
            case "API_GetCamWifiCapacity": // access point only
                return ok(rsp.put("wifi", "na"));
            case "API_GetWifiNetWorkInfo": // not associated with another camera
                rsp.putObject("own").put("relationship", "na");
                rsp.putArray("other");
                return ok(rsp);
            case "API_GetRearCamConnectInfo": // no rear camera
                return ok(rsp.put("state", 0));
            case "API_GpsGsensorRefresh":
                return ok(rsp.put("gpsrefresh", 1).put("gsensorrefresh", 1));
            case "APP_ParkingEventListReq":
                rsp.putArray("event");
                return ok(rsp);
            case "API_TrackList": // the track total files, names only (TrackMsgHandlerHelper.unpackTrackList)
                for (File f : cam.card.trackFiles(".txt")) {
                    rsp.withArray("files").add(f.getName());
                }
                return ok(rsp);
            case "API_GpsFileListReq": // GPS track tars and files
                return ok(nameList(rsp, cam.card.trackFiles(".git", ".gpx")));
            case "API_GsensorFileListReq": // G-sensor tars and files
                return ok(nameList(rsp, cam.card.trackFiles(".gst", ".gsx")));
            case "API_GetCamSimState": // the SIM card the camera holds: settings "simccid", "simstate", ...
                Object ccid = cam.settings.get("simccid");
                rsp.put("supportsimcard", ccid == null ? 0 : 1).put("simccid", ccid == null ? "" : ccid.toString());
                for (String k : new String[]{"state", "date", "assistantflag", "simnetwork", "category", "plugstatus"}) {
                    Object v = cam.settings.get("sim" + k);
                    rsp.put(k, v == null ? "" : v.toString());
                }
                return ok(rsp);
            case "API_QueryFlow": // the card's data use as the camera counts it, in settings "totalFlow" ...
                if (cam.settings.get("simccid") == null) {
                    return error(400, ERR_NOT_ALLOWED);
                }
                for (String k : new String[]{"totalFlow", "usedFlow", "remainFlow", "usedMonth", "planStatus"}) {
                    Object v = cam.settings.get(k);
                    rsp.put(k, v == null ? 0 : ((Number) v).longValue());
                }
                return ok(rsp);
            case "API_GetGpsStarAlmanac": // the almanac the GPS module holds, "NA" when it has none
                Object almanac = cam.settings.get("GpsStarAlmanac");
                return ok(rsp.put("GpsStarAlmanac", almanac == null ? "NA" : almanac.toString()));
            default:
                return ACCEPTED.contains(cmd) ? ok(rsp) : error(404, 404);
        }
    }

    private ObjectNode nameList(ObjectNode rsp, List<File> files) {
        ArrayNode list = rsp.putArray("file");
        for (File f : files) {
            list.addObject().put("name", f.getName()).put("size", f.length());
        }
        rsp.put("num", list.size());
        return rsp;
    }

    private JsonNode readOrNull(String s) {
        try {
            return json.readTree(s);
        } catch (Exception e) {
            return json.nullNode();
        }
    }

    private ObjectNode baseInfo(ObjectNode rsp) {
        long kb = cam.card.totalBytes() / 1024;
        rsp.put("nickname", cam.ssid).put("password", cam.wifiPwd).put("model", cam.model)
                .put("version", cam.version).put("hardware version", "v1.0").put("uuid", cam.uuid)
                .put("sn", cam.uuid).put("cid", "").put("default_user", " ")
                .put("totalruntime", cam.runSeconds()).put("is_neeed_update", 0)
                .put("sdcapacity", cam.card.state() == 0 ? (int) Math.min(kb, Integer.MAX_VALUE) : 0)
                .put("sdspare", freeKb()).put("preview_enc_type", 0);
        return rsp;
    }

    private int freeKb() {
        long free = cam.card.totalBytes() - cam.card.usedBytes();
        return (int) Math.max(0, Math.min(free / 1024, Integer.MAX_VALUE));
    }

    private ObjectNode storage(ObjectNode rsp) {
        int videos = 0;
        int images = 0;
        for (File f : cam.card.files()) {
            if (CameraCard.isVideo(f.getName())) {
                videos++;
            } else {
                images++;
            }
        }
        rsp.put("sdcapacity", (int) Math.min(cam.card.totalBytes() / 1024, Integer.MAX_VALUE))
                .put("sdspare", freeKb()).put("n_num", videos).put("g_num", images)
                .put("totalruntime", cam.runSeconds());
        return rsp;
    }

    private long averageKb(boolean video) {
        long sum = 0;
        int n = 0;
        for (File f : cam.card.files()) {
            if (CameraCard.isVideo(f.getName()) == video) {
                sum += f.length();
                n++;
            }
        }
        return n == 0 ? 0 : sum / n / 1024;
    }

    /**
     * One event per video (with its cover image of the same base name), one per lone image; normal
     * recordings are no events (they are the playback list's).
     */
    private ObjectNode events(ObjectNode rsp) {
        ArrayNode list = rsp.putArray("event");
        List<File> files = cam.card.files();
        for (File f : files) {
            String name = f.getName();
            if (CameraCard.isNormal(name)) {
                continue;
            }
            if (CameraCard.isVideo(name)) {
                long end = f.lastModified() / 1000;
                ObjectNode ev = list.addObject().put("bvideoname", name).put("bvideosize", f.length())
                        .put("bstarttime", end - CameraCard.durationSec(f)).put("bendtime", end);
                File cover = cam.card.coverOf(f);
                if (cover != null) {
                    ev.put("imgname", cover.getName()).put("imgsize", cover.length());
                }
            } else if (!hasVideo(files, name)) {
                list.addObject().put("imgname", name).put("imgsize", f.length());
            }
        }
        rsp.put("num", list.size());
        return rsp;
    }

    private static boolean hasVideo(List<File> files, String image) {
        for (File f : files) {
            if (CameraCard.isVideo(f.getName())
                    && CameraCard.baseName(f.getName()).equals(CameraCard.baseName(image))) {
                return true;
            }
        }
        return false;
    }

    private Answer delete(JsonNode req, ObjectNode rsp) {
        ArrayNode gone = json.createArrayNode();
        for (JsonNode n : req.path("file")) {
            if (cam.card.delete(n.asText())) {
                gone.add(n.asText());
            }
        }
        if (gone.size() == 0 && req.path("file").size() > 0) {
            return error(404, 404);
        }
        ObjectNode data = json.createObjectNode();
        data.set("file", gone);
        cam.mail("MSG_DeleteEvent", data);
        return ok(rsp);
    }

    private ObjectNode playbackList(ObjectNode rsp) {
        ArrayNode list = rsp.putArray("file");
        for (File f : cam.card.files()) {
            if (CameraCard.isVideo(f.getName())) {
                long end = f.lastModified() / 1000;
                list.addObject().put("name", f.getName())
                        .put("starttime", String.valueOf(end - CameraCard.durationSec(f)))
                        .put("endtime", String.valueOf(end)).put("matchval", 1);
            }
        }
        rsp.put("num", list.size());
        return rsp;
    }
}
