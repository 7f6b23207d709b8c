/*
 * Exposes a tool's current target and a finish call that takes a failure flag.
 */
package com.bririrex.app.ui.util.widget;

public interface IWeakTool<WeakTool> {
    WeakTool getT();
    
    void finish(boolean failed);
}
