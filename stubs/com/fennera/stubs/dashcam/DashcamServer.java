// Stands in for the Wi-Fi dashcam (a device): a small server on this machine that answers what the app sends to the camera.
package com.fennera.stubs.dashcam;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The camera as the app reaches it:
 * <ul>
 * <li>HTTP: /?query_devinfo (the camera's family: "mfr"), /vcam/cmd.cgi?cmd=NAME with a JSON body
 * (VyApi, the geometry camera's family), /?custom=1&amp;cmd=NNNN (NvtApi), a POST to /UploadFile (a
 * firmware package, FirmwareSlot), and any other path: the
 * card file named by its last segment, its thumbnail "&lt;base&gt;_T.jpg" or small stream "&lt;base&gt;_S.mp4"
 * (Range requests answered), a timeline thumbnail package "&lt;yyyyMMddHHmmss&gt;.tar", a picture
 * taken at its capture address "A_&lt;yyyyMMddHHmmss&gt;.jpg" (CameraCard.capture) or a clip
 * "L_&lt;yyyyMMddHHmmss&gt;_&lt;seconds&gt;.mp4" cut from the recordings (CameraClips);</li>
 * <li>TCP control port (the app's quick transport): the camera pushes its notices there as JSON
 * {"msgid","data"} messages ended by a NUL byte; with no client connected they wait in the mailbox
 * (API_GetMailboxData).</li>
 * <li>UDP discovery port: "hello|vyou" is answered with "hello|vyou:&lt;address&gt;" (the app's IOV
 * camera search).</li>
 * <li>TCP AV data port: the live stream, replayed from the card's recordings (LiveStream).</li>
 * <li>TCP mail port (a Novatek camera's 3333): a Novatek-family camera keeps the app's connection open (it
 * sends no notices there).</li>
 * </ul>
 */
public class DashcamServer {
    /** vYou family (JSON API); "nvt" makes the camera a Novatek-family one */
    public volatile String mfr = "vYou Technology";
    public volatile String model = "BelteTix M6";
    public volatile String version = "v3.2.0.0";
    public final String uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    /** the camera's Wi-Fi name and password (shown as nickname and password in its base info) */
    public volatile String ssid = "geometry_dashcam";
    public volatile String wifiPwd = "1234567890";
    /** login account checked by API_RequestCertificate */
    public volatile String user = "admin";
    public volatile String password = "admin";

    final CameraCard card;
    public final CameraSettings settings = new CameraSettings();
    public final FirmwareSlot firmware = new FirmwareSlot();
    private final CameraClips clips;
    private final VyApi vy = new VyApi(this);
    public final NvtApi nvt = new NvtApi(this);
    private final ObjectMapper json = new ObjectMapper();
    private final Set<String> sessions = new HashSet<>();
    private final List<String> mailbox = new ArrayList<>();
    private final List<Socket> ctrlClients = new CopyOnWriteArrayList<>();
    private final List<Socket> mailClients = new CopyOnWriteArrayList<>();
    private final long bootTime = System.currentTimeMillis();
    private HttpServer http;
    private ServerSocket ctrl;
    private ServerSocket mail;
    private DatagramSocket discovery;
    private LiveStream live;

    public DashcamServer(File mediaDir) {
        this.card = new CameraCard(mediaDir);
        this.clips = new CameraClips(card);
    }

    /**
     * Starts a camera on host; a port 0 takes a free port, see port(), ctrlPort(),
     * discoveryPort(), avDataPort() and mailPort().
     */
    public static DashcamServer start(File mediaDir, String host, int port, int ctrlPort, int discoveryPort,
            int avDataPort, int mailPort) throws IOException {
        DashcamServer cam = new DashcamServer(mediaDir);
        InetAddress addr = InetAddress.getByName(host);
        cam.http = HttpServer.create(new InetSocketAddress(addr, port), 0);
        cam.http.createContext("/", cam::handle);
        cam.http.setExecutor(Executors.newCachedThreadPool());
        cam.http.start();
        cam.ctrl = new ServerSocket(ctrlPort, 5, addr);
        Thread t = new Thread(cam::acceptCtrl, "dashcam-ctrl");
        t.setDaemon(true);
        t.start();
        cam.discovery = new DatagramSocket(new InetSocketAddress(addr, discoveryPort));
        Thread d = new Thread(cam::answerDiscovery, "dashcam-discovery");
        d.setDaemon(true);
        d.start();
        cam.live = new LiveStream(cam.card, addr, avDataPort);
        cam.mail = new ServerSocket(mailPort, 5, addr);
        Thread m = new Thread(cam::acceptMail, "dashcam-mail");
        m.setDaemon(true);
        m.start();
        return cam;
    }

    public static DashcamServer start(File mediaDir, String host, int port) throws IOException {
        return start(mediaDir, host, port, 0, 0, 0, 0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int ctrlPort() {
        return ctrl.getLocalPort();
    }

    public int discoveryPort() {
        return discovery.getLocalPort();
    }

    public int avDataPort() {
        return live.port();
    }

    public int mailPort() {
        return mail.getLocalPort();
    }

    /** Connections the live stream has taken, and the frames it has sent on them. */
    public int liveConnections() {
        return live.connections.get();
    }

    public long liveFramesSent() {
        return live.framesSent.get();
    }

    public void stop() {
        http.stop(0);
        discovery.close();
        live.stop();
        try {
            ctrl.close();
            mail.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (List<Socket> clients : List.of(ctrlClients, mailClients)) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /**
     * args: media folder, listen address (127.0.0.1), HTTP port (8192), control port (6100),
     * discovery UDP port (3702), family (vy|nvt), AV data port (6200), mail port (3333)
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: DashcamServer <media dir> [address] [http port] [control port]"
                    + " [discovery port] [vy|nvt] [AV data port] [mail port]");
            System.exit(2);
        }
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8192;
        int ctrlPort = args.length > 3 ? Integer.parseInt(args[3]) : 6100;
        int discoveryPort = args.length > 4 ? Integer.parseInt(args[4]) : 3702;
        int avDataPort = args.length > 6 ? Integer.parseInt(args[6]) : 6200;
        int mailPort = args.length > 7 ? Integer.parseInt(args[7]) : 3333;
        DashcamServer cam = start(new File(args[0]), host, port, ctrlPort, discoveryPort, avDataPort, mailPort);
        if (args.length > 5 && args[5].equalsIgnoreCase("nvt")) {
            cam.mfr = "nvt";
            cam.model = "";
        }
        System.out.println("dashcam stand-in (" + cam.mfr + ") on http://" + host + ":" + cam.port()
                + ", control port " + cam.ctrlPort() + ", discovery port " + cam.discoveryPort()
                + ", AV data port " + cam.avDataPort() + ", mail port " + cam.mailPort() + ", card: " + new File(args[0]).getAbsolutePath()
                + " (" + cam.card.files().size() + " files)");
    }

    // ---- camera state used by the APIs ----

    synchronized String newSession() {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.add(s);
        return s;
    }

    synchronized boolean isSession(String s) {
        return s != null && sessions.contains(s);
    }

    synchronized boolean login(String u, String p) {
        return user.equals(u) && password.equals(p);
    }

    /** Ends one session, or all (null). */
    synchronized void logout(String session) {
        if (session == null) {
            sessions.clear();
        } else {
            sessions.remove(session);
        }
    }

    synchronized void setWifi(String name, String pwd) {
        ssid = name;
        wifiPwd = pwd;
    }

    int runSeconds() {
        return (int) ((System.currentTimeMillis() - bootTime) / 1000);
    }

    /** A notice from the camera: pushed to control-port clients, else kept for the mailbox. */
    void mail(String msgid, JsonNode data) {
        String msg = json.createObjectNode().put("msgid", msgid).put("data", data.toString()).toString();
        boolean pushed = false;
        for (Socket s : ctrlClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(msg.getBytes(StandardCharsets.UTF_8));
                out.write(0);
                out.flush();
                pushed = true;
            } catch (IOException e) {
                ctrlClients.remove(s);
            }
        }
        if (!pushed) {
            synchronized (mailbox) {
                mailbox.add(msg);
            }
        }
    }

    List<String> takeMail() {
        synchronized (mailbox) {
            List<String> all = new ArrayList<>(mailbox);
            mailbox.clear();
            return all;
        }
    }

    /** The picture at a capture address, of the live stream (CameraCard.capture); null if none. */
    byte[] capture(String name) throws IOException {
        return card.capture(name, live.playing, live.playedPart);
    }

    private void acceptCtrl() {
        while (!ctrl.isClosed()) {
            try {
                ctrlClients.add(ctrl.accept());
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A Novatek-family camera keeps the connection; the other family serves nothing there and closes it. */
    private void acceptMail() {
        while (!mail.isClosed()) {
            try {
                Socket s = mail.accept();
                if ("nvt".equals(mfr)) {
                    mailClients.add(s);
                } else {
                    s.close();
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answerDiscovery() {
        byte[] buf = new byte[256];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                discovery.receive(p);
                if (new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).startsWith("hello|vyou")) {
                    byte[] rsp = ("hello|vyou:" + discovery.getLocalAddress().getHostAddress())
                            .getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(rsp, rsp.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] in = readAll(ex.getRequestBody());
            if (path.equals("/vcam/cmd.cgi") && query != null && query.startsWith("cmd=")) {
                String cmd = URLDecoder.decode(query.substring(4), "UTF-8");
                VyApi.Answer a = vy.command(cmd, ex.getRequestHeaders().getFirst("sessionid"),
                        new String(in, StandardCharsets.UTF_8));
                send(ex, a.status, "application/json", a.body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/") && "query_devinfo".equals(query)) {
                send(ex, 200, "application/json", vy.devInfo().body.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/") && query != null && query.startsWith("custom=1&cmd=")) {
                nvtCommand(ex, query);
            } else if (path.equals("/UploadFile") && ex.getRequestMethod().equals("POST")) {
                boolean taken = firmware.upload(ex.getRequestHeaders().getFirst("Content-Type"), in);
                send(ex, taken ? 200 : 400, "text/plain", new byte[0]);
            } else {
                serveFile(ex, path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void nvtCommand(HttpExchange ex, String query) throws IOException {
        int cmd = 0;
        String par = null;
        String str = null;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            if (k.equals("cmd")) {
                cmd = Integer.parseInt(v);
            } else if (k.equals("par")) {
                par = v;
            } else if (k.equals("str")) {
                str = v;
            }
        }
        send(ex, 200, "text/xml", nvt.command(cmd, par, str).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        name = URLDecoder.decode(name, "UTF-8");
        byte[] thumb = card.thumbnail(name);
        if (thumb != null) {
            send(ex, 200, "image/jpeg", thumb);
            return;
        }
        byte[] thumbs = card.thumbPackage(name);
        if (thumbs != null) {
            send(ex, 200, "application/x-tar", thumbs);
            return;
        }
        File f = card.served(name);
        byte[] shot = f == null ? capture(name) : null;
        if (shot != null) {
            send(ex, 200, "image/jpeg", shot);
            return;
        }
        f = f == null ? clips.clip(name) : f;
        if (f == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long len = f.length();
        long from = 0;
        long to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", 2);
            from = r[0].isEmpty() ? 0 : Long.parseLong(r[0].trim());
            to = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Long.parseLong(r[1].trim()), len - 1) : len - 1;
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", CameraCard.isVideo(name) ? "video/mp4" : "image/jpeg");
        long count = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        if ("HEAD".equals(ex.getRequestMethod()) || count == 0) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            raf.seek(from);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = raf.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
