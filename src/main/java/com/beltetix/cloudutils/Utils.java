/*
 * Sleeps the current thread and returns early, silently, if interrupted.
 */
package com.beltetix.cloudutils;

public class Utils {

    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }
}
