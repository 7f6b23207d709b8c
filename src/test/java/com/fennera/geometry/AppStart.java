/*
 * Starts the app end to end under Robolectric with native graphics and records each screen it
 * reaches. The start method runs the local cloud and dashcam servers, points the camera settings
 * at the dashcam and fakes the phone's Wi-Fi, then walks SplashActivity through its privacy dialog
 * and permission prompt into the activity it starts, waiting for the camera connection. show,
 * showDialog, save and collect print the visible texts and write PNG screenshots under out; both
 * servers are stopped in a finally block whatever happens.
 */
package com.fennera.geometry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.app.ui.widget.dialog.PrivacyTipsDialog;
import com.fennera.stubs.cloud.CloudServer;
import com.fennera.stubs.dashcam.DashcamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: does the host's part of starting the app under Robolectric, as Android
 * would. The stand-ins the start needs run on this machine (the cloud replacement on the port the
 * app's server settings name, the dashcam with a folder of media files, the phone on the camera's
 * Wi-Fi); then the manifest's Application, the launcher SplashActivity (privacy dialog and
 * permission prompt passed as a user would) and the screen it leads to, once the camera is
 * connected. Each screen's visible texts are printed and a screenshot is saved to target/start/.
 * Not part of the test run (see the pom's surefire excludes). External storage is mounted for it
 * and every test by Host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Upper bound, in wall-clock milliseconds, on waiting for the splash to start its next
     * activity and, separately, for the camera to connect.
     */
    private static final long WAIT_MS = 60000;
    /**
     * A relative path, so the output lands under target/start in the working directory of the run.
     */
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // the native graphics library fills its table of JNI classes on first use without a lock:
        // a first use by two of the app's threads at once (covers decoded in the background) aborts
        // the JVM ("Class not found: java/nio/FloatBuffer"), so the host makes the first use here
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        CloudServer cloud = new CloudServer();
        // Started before the dashcam and any activity, and stopped only in the finally block, so
        // it runs for the whole walk through the app.
        cloud.start(18080);
        // The media folder can be chosen with the start.media system property, defaulting to card
        // under out; an existing folder is served as it is and never overwritten, only a missing
        // one is filled below.
        File card = new File(System.getProperty("start.media", new File(out, "card").getPath()));
        if (!card.isDirectory()) {
            card.mkdirs();
            // named as the camera names them: a normal recording (the camera's live stream plays it),
            // an event with its cover, a snapshot
            try (InputStream in = AppStart.class.getResourceAsStream("/dashcam/recording.mp4")) {
                // Files.copy fails if the target exists, which cannot happen here because the
                // folder has only just been created.
                Files.copy(in, new File(card, "N_20240101120000_B_3.mp4").toPath());
            }
            // 4096 zero bytes: a file with the camera's naming but no playable content.
            writeFile(new File(card, "G_20240101121000_B.mp4"), 4096);
            // the event's cover and the snapshot: small one-colour JPEGs
            Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            // One bitmap is compressed twice at quality 90, so both JPEGs get the same picture.
            picture.eraseColor(Color.rgb(255, 160, 0));
            for (String name : new String[] {"G_20240101121000_B.jpg", "A_20240101122000.jpg"}) {
                try (FileOutputStream fos = new FileOutputStream(new File(card, name))) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                }
            }
        }
        // Port 0 lets the system pick a free port; pointAt then copies the ports the server
        // reports into the app's settings, and its restore Runnable is not kept, so the settings
        // stay on this server.
        DashcamServer cam = DashcamServer.start(card, "127.0.0.1", 0);
        CameraAddress.pointAt(cam);
        // Set before any activity is built, so the app's first network checks already see the
        // camera's Wi-Fi.
        joinCameraWifi("geometry_start", "02:00:00:00:00:01");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("1-splash", splash);
            // getLatestDialog gives the most recently created dialog or null; the instanceof test
            // turns both null and any other dialog into a plain continue, so a start without the
            // privacy prompt goes straight on.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof PrivacyTipsDialog && dialog.isShowing()) {
                showDialog("2-privacy", dialog);
                ((PrivacyTipsDialog) dialog).getSimpleConfirmButton().performClick();
            }
            // the permission prompt: granted as a user would
            shadowOf(splash.getApplication()).grantPermissions(shadowOf(splash).getLastRequestedPermission() == null
                    ? new String[0] : shadowOf(splash).getLastRequestedPermission().requestedPermissions);
            // The grant above covers exactly the permissions of the splash's last request, or
            // nothing if it asked for none; then the splash's next activity is awaited.
            Intent next = waitForNext(splash);
            // The class comes from the intent's component, so whichever screen the splash chose is
            // built with that same intent.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(cls, next).setup().get();
            // Lets the new screen settle for 2000 ms before waiting on the connection.
            MainLooper.idle(2000);
            // the main screen connects to the camera whose Wi-Fi the phone is on
            long end = System.currentTimeMillis() + WAIT_MS;
            // Polls every 100 ms until the device manager reports a connected device or WAIT_MS
            // pass; a timeout does not fail the run, it is only printed below.
            while (AppLib.getInstance().devMgr.getCurConnectDev() == null && System.currentTimeMillis() < end) {
                MainLooper.idle(100);
            }
            System.out.println("== camera connected: " + (AppLib.getInstance().devMgr.getCurConnectDev() != null));
            // A further settle after the connection, so the screenshot shows the screen as it is
            // once connected.
            MainLooper.idle(2000);
            show("3-" + cls.getSimpleName(), main);
        } finally {
            cam.stop();
            cloud.stop();
        }
    }

    /** the phone's Wi-Fi, as after joining the camera's network in the phone's settings */
    private static void joinCameraWifi(String ssid, String bssid) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A shadow WifiInfo carrying SSID, BSSID and the loopback address becomes the connection
        // info WifiManager reports.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiMgr).setConnectionInfo(info);
        // The same connected Wi-Fi NetworkInfo is both the TYPE_WIFI entry and the active network,
        // so checks by type and checks of the active network agree.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connMgr).setActiveNetworkInfo(wifi);
    }

    /**
     * Returns the first activity started from the given one, idling the looper 50 ms between
     * looks, and throws an AssertionError after WAIT_MS of wall-clock time; getNextStartedActivity
     * removes the intent it returns, so each is seen once.
     */
    private static Intent waitForNext(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the splash screen led nowhere in " + WAIT_MS + " ms");
            }
            MainLooper.idle(50);
        }
        return next;
    }

    private void show(String name, Activity activity) throws Exception {
        System.out.println("== screen " + name + " (" + activity.getClass().getName() + ") title: " + activity.getTitle());
        save(name, activity.getWindow().getDecorView());
    }

    private void showDialog(String name, Dialog dialog) throws Exception {
        System.out.println("== dialog " + name + " (" + dialog.getClass().getName() + ")");
        save(name, dialog.getWindow().getDecorView());
    }

    private void save(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String t : texts) {
            System.out.println("   " + t);
        }
        // A root that has not been laid out reports 0, and that side then falls back to 1080 by
        // 1920.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Renders the view tree into the bitmap; the class's native graphics mode makes the
        // drawing produce real pixels.
        root.draw(new Canvas(bitmap));
        File png = new File(out, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("   screenshot: " + png.getPath());
    }

    private static void collect(View v, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees
        // contribute no text.
        if (!v.isShown()) {
            return;
        }
        // Depth-first in child order, so texts print in layout tree order; empty texts are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private static void writeFile(File f, int size) throws Exception {
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // A new byte array is all zeros, so the file holds size zero bytes.
            fos.write(new byte[size]);
        }
    }
}
