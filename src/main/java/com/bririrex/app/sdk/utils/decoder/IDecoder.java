package com.bririrex.app.sdk.utils.decoder;

import android.view.Surface;

/**
 * A live-stream decoder: the transport adds received bytes, a DecoderThread calls decode() in a
 * loop, and decodeEnd() ends decoding with an error code (0 = normal end).
 */
public interface IDecoder {

    void add2buffer(byte[] buffer, int buflen);

    void decode();

    void decodeEnd(int state);

    /** decodes one frame: data[start, end) without the frame head; profff is the frame type */
    void decodeFrame(int profff, byte[] data, int start, int end);

    void destory();

    void init();

    boolean isHwDecode();

    void setSurface(Surface surface);

    /** the next decoded picture to draw, or null (hardware decoders draw on their surface) */
    CacheBitmap getShowCacheBitmap();
}
