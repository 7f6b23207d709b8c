package com.bririrex.app.sdk.utils.decoder;

/**
 * Told by a decoder about the stream: its picture size, its first decoded frame and its end.
 */
public interface IDecoderListener {

    void formatChanged(VMediaVideoFormater format);

    void onDecodeFristFrame(CacheBitmap cbmap);

    /** state 0 is a normal end, any other value an error */
    void decodeEnd(int state);
}
