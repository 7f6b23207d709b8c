// Stand-in for libVLC's old org.videolan.libvlc.EventHandler (the player event bus of the
// native libVLC build, which can't be had): keeps the registered handlers and delivers each
// event to them as a Message (what = event, obj = the Bundle). Only the members the app uses.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {

    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    /** the app's players send 4097 when a source can't be played by the chosen player */
    public static final int MediaPlayUnsupport = 0x1001;

    private static EventHandler instance;

    private final ArrayList<Handler> handlers = new ArrayList<Handler>();

    public static synchronized EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized void callback(int event, Bundle b) {
        for (Handler handler : handlers) {
            // libVLC's EventHandler instead stores the event under the Bundle key "event" and
            // sends the Bundle as the message data.
            Message msg = Message.obtain(handler, event, b);
            handler.sendMessage(msg);
        }
    }
}
