// Stands in for the Wi-Fi dashcam (a device): the Novatek-form command API, /?custom=1&cmd=NNNN[&par=N|&str=S], XML answers.
package com.fennera.stubs.dashcam;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers as the app's NVTRawRspHandler and Nvt*MsgHelper read them: an XML document whose Status
 * is 0 on success; values in Value or String; 3014 lists the settings as Cmd/Status pairs; 3015
 * lists the card's files; 1001 takes a picture of the live stream (DashcamServer.capture). Files are addressed as A:\CARDV\MOVIE\name (videos) and A:\CARDV\PHOTO\name.
 */
public class NvtApi {
    /** WIFIAPP_RET_CMD_NOTFOUND */
    public static final int NOT_FOUND = 0xFFFFFF00;
    /** WIFIAPP_RET_NOFILE */
    public static final int NO_FILE = -1;
    /** WIFIAPP_RET_FAIL */
    public static final int FAIL = -13;

    private final DashcamServer cam;
    /** settings kept by command number: 2002 quality ... 2016 recording */
    private final Map<Integer, String> cfg = new TreeMap<>();

    public NvtApi(DashcamServer cam) {
        this.cam = cam;
        reset();
    }

    private synchronized void reset() {
        cfg.clear();
        String[][] dft = {{"1002", "0"}, {"2002", "0"}, {"2003", "1"}, {"2004", "1"}, {"2006", "0"},
                {"2007", "1"}, {"2008", "1"}, {"2010", "0"}, {"2011", "2"}, {"2012", "1"}, {"2016", "1"},
                {"3001", "1"}, {"3009", "0"}};
        for (String[] d : dft) {
            cfg.put(Integer.valueOf(d[0]), d[1]);
        }
    }

    /** the setting kept for a command number (1002 picture size, 2016 recording ...) */
    public synchronized String get(int cmd) {
        return cfg.get(cmd);
    }

    private static String fn(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>"
                + status + "</Status>\n" + extra + "</Function>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static String fpath(File f) {
        return "A:\\CARDV\\" + (CameraCard.isVideo(f.getName()) ? "MOVIE" : "PHOTO") + "\\" + f.getName();
    }

    /** @param par the par= value, str the str= value (decoded), either may be null */
    public synchronized String command(int cmd, String par, String str) {
        switch (cmd) {
            case 3023: // session
                return fn(cmd, 0, "<String>" + cam.newSession() + "</String>\n");
            case 3016: // heartbeat
            case 3005: // date
            case 3006: // time
            case 3013: // firmware update start
            case 3018: // restart Wi-Fi
            case 2015: // live view on/off: no video is sent
                return fn(cmd, 0, "");
            case 3003:
                cam.setWifi(str == null ? cam.ssid : str, cam.wifiPwd);
                return fn(cmd, 0, "");
            case 3004:
                cam.setWifi(cam.ssid, str == null ? cam.wifiPwd : str);
                return fn(cmd, 0, "");
            case 3012:
                return fn(cmd, 0, "<String>" + esc(cam.version) + "</String>\n");
            case 3019: // battery: on car power
                return fn(cmd, 0, "<Value>5</Value>\n");
            case 3024: // card: 1 inserted, 0 removed
                return fn(cmd, 0, "<Value>" + (cam.card.state() == 0 ? 1 : 0) + "</Value>\n");
            case 3025:
            case 3026:
                return fn(cmd, 0, "<String></String>\n");
            case 3010:
                return fn(cmd, cam.card.format() ? 0 : FAIL, "");
            case 3011:
                reset();
                return fn(cmd, 0, "");
            case 2016: // seconds recorded, 0 when stopped
                return fn(cmd, 0, "<Value>" + ("0".equals(cfg.get(2016)) ? 0 : cam.runSeconds()) + "</Value>\n");
            case 3014:
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
                for (Map.Entry<Integer, String> e : cfg.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue())
                            .append("</Status>\n");
                }
                return sb.append("</LIST>").toString();
            case 3015:
                return fileList();
            case 1001: // take a picture of the live stream, kept on the card at its capture address
                String shot = "A_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                try {
                    return cam.capture(shot) == null ? fn(cmd, FAIL, "") : fn(cmd, 0, "<File>\n<NAME>" + shot
                            + "</NAME>\n<FPATH>A:\\CARDV\\PHOTO\\" + shot + "</FPATH>\n</File>\n");
                } catch (IOException e) {
                    return fn(cmd, FAIL, "");
                }
            case 4003:
                String name = str == null ? "" : str.substring(str.replace('/', '\\').lastIndexOf('\\') + 1);
                return fn(cmd, cam.card.delete(name) ? 0 : NO_FILE, "");
            default:
                // settings set with par=: 1002, 2002 ... 2012, 2001 recording, 3001 mode, 3009 TV mode
                if (par != null && (cfg.containsKey(cmd) || cmd == 2001)) {
                    cfg.put(cmd == 2001 ? 2016 : cmd, par);
                    return fn(cmd, 0, "");
                }
                return fn(cmd, NOT_FOUND, "");
        }
    }

    private String fileList() {
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : cam.card.files()) {
            sb.append("<ALLFile><File>\n<NAME>").append(esc(f.getName())).append("</NAME>\n<FPATH>")
                    .append(esc(fpath(f))).append("</FPATH>\n<SIZE>").append(f.length())
                    .append("</SIZE>\n<TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                    .append(time.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                    .append(cam.card.lockedNames().contains(f.getName()) ? "21" : "20")
                    .append("</ATTR></File>\n</ALLFile>\n");
        }
        return sb.append("</LIST>").toString();
    }
}
