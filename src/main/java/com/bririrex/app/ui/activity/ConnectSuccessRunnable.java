/*
 * Success callback from ConnectDevTask; it uploads at once when the listener's uploadDirectly flag
 * is set, otherwise it checks the version first.
 */
package com.bririrex.app.ui.activity;

class ConnectSuccessRunnable implements Runnable{
    final ConnectDevTask task;
    ConnectSuccessRunnable(ConnectDevTask task){
        this.task = task;
    }
    
    @Override
    public void run() {
        if(task.listener.uploadDirectly){
            task.listener.upload();
        }else{
            task.listener.checkVersion();
        }
    }
}
