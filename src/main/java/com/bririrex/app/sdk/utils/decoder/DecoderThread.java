/*
 * Runs a polling loop that calls decode, sleeps 1 ms, and repeats until stopDecode is called, then
 * calls decodeEnd(0) once before the thread ends.
 */
package com.bririrex.app.sdk.utils.decoder;

import com.bririrex.app.sdk.utils.VLog;

public class DecoderThread extends Thread {
    
    private IDecoder decoder;
    public boolean isStop = false;
    public DecoderThread(String name, IDecoder decoder) {
        super(name);
        this.decoder = decoder;
    }
    
    @Override
    public void run() {
        VLog.v("DecoderThread", "DecoderThread start");
        while (!isStop) {
            decoder.decode();
            try {
                // Sleeps 1 ms so the loop does not spin when no data has arrived; an interrupt
                // here is only printed and does not end the loop.
                Thread.sleep(1l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        decoder.decodeEnd(0);
        VLog.v("DecoderThread", "DecoderThread exist");
    }
    
    public void stopDecode(){
        VLog.v("DecoderThread", "set isStop true.");
        isStop = true;
    }
}
