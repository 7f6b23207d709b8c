/*
 * Redirects the app's static camera host and port settings to a local DashcamServer and returns a
 * Runnable that undoes the change. The two-argument pointAt wraps the one-argument form, adding a
 * server stop and removal of the served folder to the undo.
 */
package com.fennera.geometry;

import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.fennera.stubs.dashcam.DashcamServer;

import java.io.File;

/** The app's camera address settings (NetworkContast) pointed at a dashcam stand-in on this machine. */
public final class CameraAddress {
    private CameraAddress() {
    }

    /** Points the settings at cam; running the answer puts the former settings back. */
    public static Runnable pointAt(DashcamServer cam) {
        // All five former values are read before any is changed; the returned Runnable writes them
        // back in one go.
        final String oldHost = NetworkContast.VYOU_DFT_IPADDR;
        final int oldPort = NetworkContast.HTTP_PORT;
        final int oldCtrlPort = NetworkContast.ctrlPort;
        final int oldAvDataPort = NetworkContast.avDataPort;
        final int oldMailPort = NvtContast.MAIL_SOCKET_PORT;
        // The host becomes the loopback address and each port whatever the server bound, including
        // ports the system chose.
        NetworkContast.VYOU_DFT_IPADDR = "127.0.0.1";
        NetworkContast.HTTP_PORT = cam.port();
        NetworkContast.ctrlPort = cam.ctrlPort();
        NetworkContast.avDataPort = cam.avDataPort();
        NvtContast.MAIL_SOCKET_PORT = cam.mailPort();
        return () -> {
            NetworkContast.VYOU_DFT_IPADDR = oldHost;
            NetworkContast.HTTP_PORT = oldPort;
            NetworkContast.ctrlPort = oldCtrlPort;
            NetworkContast.avDataPort = oldAvDataPort;
            NvtContast.MAIL_SOCKET_PORT = oldMailPort;
        };
    }

    /**
     * Points the settings at cam, which serves the test's card folder; running the answer stops cam,
     * puts the former settings back and deletes the folder with its files.
     */
    public static Runnable pointAt(DashcamServer cam, File card) {
        // The undo stops the server first, then restores the settings, then deletes the folder's
        // files and the folder.
        final Runnable restore = pointAt(cam);
        return () -> {
            cam.stop();
            restore.run();
            // listFiles gives only direct entries, so the final folder delete succeeds only when
            // the folder holds no subfolders.
            for (File f : card.listFiles()) {
                f.delete();
            }
            card.delete();
        };
    }
}
