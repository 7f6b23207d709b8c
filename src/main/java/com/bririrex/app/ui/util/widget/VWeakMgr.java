/*
 * Keeps registered tools in a set and, on destroy, calls finish on each one. Exceptions from
 * finish are swallowed, and the set is emptied afterwards. Once destroyed, add and remove return
 * at once. The set is its own lock for add, remove and the finish loop.
 */
package com.bririrex.app.ui.util.widget;

import java.util.HashSet;

public class VWeakMgr implements IWeakMgr {

    /**
     * A HashSet, so registering the same tool twice leaves one entry.
     */
    private HashSet<IWeakTool> weakTools = new HashSet<IWeakTool>();
    
    private boolean isDestroy = false;
    @Override
    public void addWeakTool(IWeakTool weakTask) {
        if(isDestroy||weakTask==null) {
            return;
        }

        synchronized (weakTools) {
            weakTools.add(weakTask);
        }
    }

    public void destroy(boolean fail){
        if(isDestroy) {
            return;
        }
        isDestroy = true;
        synchronized (weakTools) {
            // A tool that throws does not stop the loop from finishing the rest.
            for (IWeakTool temp : weakTools) {
                try {
                    temp.finish(fail);
                } catch (Exception e) {

                }
            }
        }
        weakTools.clear();
    }

    @Override
    public void removeWeakTool(IWeakTool weakTask) {
        if(isDestroy) {
            return;
        }

        synchronized (weakTools) {
            weakTools.remove(weakTask);
        }
    }
    
}
