/*
 * A Handler that holds its owner only through a WeakReference, so getOwner returns null once the
 * owner is collected and subclasses must check for that. It records the what of each message
 * passed to sendMessageAtTime or dispatchMessage, and destroy removes queued messages of every
 * recorded type plus type 0.
 */
package com.bririrex.app.sdk.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> ownerRef;
    HashSet<Integer> messageTypes = new HashSet<Integer>();

    public WeakHandler(T owner) {
        this.ownerRef = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }

    public void destroy() {
        removeMessages(0);
        for (int msg : messageTypes) {
            removeMessages(msg);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        messageTypes.add(msg.what);
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        messageTypes.add(msg.what);
        super.dispatchMessage(msg);
    }
}
