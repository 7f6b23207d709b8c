/*
 * Failure callback from ConnectDevTask; it calls updateOperating(false) on the update activity.
 */
package com.bririrex.app.ui.activity;

class ConnectFailRunnable implements Runnable{
    final ConnectDevTask task;
    ConnectFailRunnable(ConnectDevTask task){
        this.task = task;
    }
    
    @Override
    public void run() {
        task.listener.updateActivity.updateOperating(false);
    }
}
