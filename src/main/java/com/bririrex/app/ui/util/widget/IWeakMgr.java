/*
 * Contract for an owner that lets tools register and unregister with it.
 */
package com.bririrex.app.ui.util.widget;

public interface IWeakMgr {
    void addWeakTool(IWeakTool weakTask);
    
    void removeWeakTool(IWeakTool weakTask);
}
