/*
 * Passes data from the transport layer into an IDecoder supplied at construction: byte chunks go
 * to add2buffer, an exception type ends decoding through decodeEnd, and AsynRspMsg messages are
 * dropped.
 */
package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.IDecoder;

public class AVDataHandler implements IDataHandler {
    private IDecoder decoder;

    public AVDataHandler(IDecoder decoder){
        this.decoder=decoder;
        VLog.d("AVDataHandler", "decodeThread stsart");
    }
    public void handleData(byte[] data, int len) {
        decoder.add2buffer(data, len);
    }

    public void handleDataException(int type) {
        decoder.decodeEnd(type);
    }

    public void handleData(AsynRspMsg msg) {
    }
}
