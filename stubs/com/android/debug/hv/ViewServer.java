// Stand-in for Romain Guy's ViewServer (a debugging aid that serves the window list to the
// Hierarchy Viewer): like the original in a non-debuggable build, it keeps the windows and opens
// no socket.
package com.android.debug.hv;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

public class ViewServer {

    private static ViewServer server;
    private final List<Activity> windows = new ArrayList<Activity>();
    private Activity focused;

    /**
     * The context is ignored, and unlike ViewServer in a debuggable build, this never opens its
     * socket; it only records windows.
     */
    public static synchronized ViewServer get(Context context) {
        if (server == null) server = new ViewServer();
        return server;
    }

    public synchronized void addWindow(Activity activity) {
        windows.add(activity);
    }

    public synchronized void removeWindow(Activity activity) {
        windows.remove(activity);
        if (focused == activity) focused = null;
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focused = activity;
    }
}
