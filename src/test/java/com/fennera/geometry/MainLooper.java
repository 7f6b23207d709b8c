/*
 * Lets a test advance Robolectric's paused main looper while real background threads keep running.
 * idle only runs the tasks already due; runClock also moves the looper's clock, so delayed tasks
 * become due.
 */
package com.fennera.geometry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** The app's main thread run for a while, as time passes on a phone, while its other threads go on. */
public final class MainLooper {
    private MainLooper() {
    }

    /** For ms of real time, the main looper's tasks run as they come due. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // A do-while loop, so idle(0) still runs the due tasks once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The main looper's clock moves on by ms, 20 ms at a time with as much real time, for threads that
     * wait on that clock (ExoPlayer's) and for the main thread's delayed tasks.
     */
    public static void runClock(long ms) throws InterruptedException {
        // The time is rounded up to whole 20 ms steps: runClock(50) takes steps at t = 0, 20 and
        // 40, so the clock advances 60 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
