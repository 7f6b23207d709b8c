/*
 * Drives the H.264 decoders through feed, which passes the bytes to add2buffer and then calls
 * decode once, and watches formatChanged for the picture size. Test input is built in layers:
 * BitWriter writes SPS fields as fixed bits and Exp-Golomb codes, nal wraps the RBSP after a start
 * code with emulation prevention, and frame adds the camera's 8-byte header. The shared format
 * field stays null until a decoder reports a size, which is how the tests tell that no decoding
 * has started.
 */
package com.bririrex.app.sdk.utils.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The live stream's frames (head 0A 0B 0C, frame type, 4-byte length) through AbsH264Decoder's
 * parser into the MediaCodec decoder, which takes the picture size from the key frame's SPS.
 */
@RunWith(RobolectricTestRunner.class)
public class MdCodecH264Test {

    private VMediaVideoFormater format;

    private final IDecoderListener listener = new IDecoderListener() {
        @Override
        public void formatChanged(VMediaVideoFormater f) {
            format = f;
        }

        @Override
        public void onDecodeFristFrame(CacheBitmap cbmap) {
        }

        @Override
        public void decodeEnd(int state) {
        }
    };

    @Test
    public void keyFrameSplitOverTwoReadsGivesCroppedSizeFromSps() {
        MdCodecH264 decoder = new MdCodecH264();
        // init comes before the listener and before any bytes are fed; each test ends with
        // destory.
        decoder.init();
        decoder.setDecoderListener(listener);

        // 1920x1088 in macroblocks, cropped by 4 (x2 lines in 4:2:0) at the bottom
        BitWriter sps = new BitWriter().bits(66, 8).bits(0, 8).bits(40, 8).ue(0).ue(0).ue(2).ue(1).bits(0, 1)
                .ue(119).ue(67).bits(1, 1).bits(1, 1).bits(1, 1).ue(0).ue(0).ue(0).ue(4).bits(0, 1);
        // This is SPS (0x67), PPS (0x68) and IDR slice (0x65) in one type-0 frame. Width is
        // (119+1) x 16 = 1920. Height is (67+1) x 16 = 1088 because frame_mbs_only is 1; the
        // bottom crop of 4 counts 2 lines each, 8 lines, which gives 1080.
        byte[] keyFrame = frame(0, nal(0x67, sps.rbsp()), nal(0x68, new byte[]{(byte) 0xce, 0x38, (byte) 0x80}),
                nal(0x65, new byte[]{(byte) 0x88, 0x10, 0x20}));

        // a P frame before any key frame can't start the codec
        feed(decoder, frame(1, nal(0x41, new byte[]{(byte) 0x9a, 0x01})));
        // A null format here shows the decoder did not start on a P frame alone.
        assertNull(format);

        // The first 12 bytes are only the 8-byte header plus the SPS start code. The parser must
        // keep this partial frame and report nothing until the rest arrives.
        feed(decoder, java.util.Arrays.copyOfRange(keyFrame, 0, 12));
        assertNull(format);
        feed(decoder, java.util.Arrays.copyOfRange(keyFrame, 12, keyFrame.length));
        assertEquals(1920, format.width);
        assertEquals(1080, format.height);
        decoder.destory();
    }

    @Test
    public void highProfileSpsWithScalingListsAndInterlace() {
        // H264Decoder is fed through the same AbsH264Decoder path as MdCodecH264.
        H264Decoder decoder = new H264Decoder();
        decoder.init();
        decoder.setDecoderListener(listener);

        // High profile 4:2:0 with one 4x4 scaling list, 1280 wide, 23 map units of 2 fields
        // (736 lines) cropped by 8 (x4 lines) at the bottom
        BitWriter sps = new BitWriter().bits(100, 8).bits(0, 8).bits(31, 8).ue(0).ue(1).ue(0).ue(0).bits(0, 1)
                .bits(1, 1).bits(1, 1).se(2).se(-1);
        // A 4x4 list has 16 entries. Deltas 2 and -1 leave the next scale non-zero, so all 14
        // remaining deltas (here 0) are read as well.
        for (int i = 2; i < 16; i++) {
            sps.se(0);
        }
        // These are the present flags for the other seven of the eight lists, all 0.
        for (int i = 1; i < 8; i++) {
            sps.bits(0, 1);
        }
        // Width is (79+1) x 16 = 1280. With frame_mbs_only 0, each of the 23 map units is two
        // fields, so 23 x 2 x 16 = 736 lines. The bottom crop of 4 counts 4 lines each, 16 lines,
        // which gives 720.
        sps.ue(0).ue(0).ue(4).ue(1).bits(0, 1).ue(79).ue(22).bits(0, 1).bits(0, 1).bits(1, 1).bits(1, 1)
                .ue(0).ue(0).ue(0).ue(4).bits(0, 1);
        // There is no PPS here, so the size must come from the SPS alone.
        feed(decoder, frame(0, nal(0x67, sps.rbsp()), nal(0x65, new byte[]{(byte) 0x88, 0x00, 0x00, 0x01})));

        assertEquals(1280, format.width);
        assertEquals(720, format.height);
        decoder.destory();
    }

    private static void feed(AbsH264Decoder decoder, byte[] bytes) {
        decoder.add2buffer(bytes, bytes.length);
        decoder.decode();
    }

    /** a frame as the camera sends it: 0A 0B 0C, type, big-endian length, payload */
    private static byte[] frame(int type, byte[]... nals) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] n : nals) {
            payload.write(n, 0, n.length);
        }
        int len = payload.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length is big-endian over four bytes, so a 300-byte payload gives 00 00 01 2C.
        out.write(new byte[]{0x0a, 0x0b, 0x0c, (byte) type, (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 8);
        out.write(payload.toByteArray(), 0, len);
        return out.toByteArray();
    }

    /** an Annex-B NAL unit, with emulation prevention bytes put in */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 1, (byte) header}, 0, 5);
        int zeros = 0;
        for (byte b : rbsp) {
            // After two zero bytes, any byte from 0 to 3 gets a 03 written first, so 00 00 01 goes
            // out as 00 00 03 01 and cannot look like a start code. The zero count restarts after
            // the inserted byte.
            if (zeros >= 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Holds the bits of the byte in progress, most significant first; n counts them from 0 to
         * 7.
         */
        private int cur;
        private int n;

        BitWriter bits(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                cur = (cur << 1) | ((value >> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
            return this;
        }

        BitWriter ue(int value) {
            // Exp-Golomb writes value+1 in len bits after len-1 zeros. ue(4) writes 5 as 00101,
            // and ue(0) writes a single 1.
            int v = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(v);
            return bits(0, len - 1).bits(v, len);
        }

        BitWriter se(int value) {
            // Positive k maps to 2k-1 and others map to -2k, so se(2) writes ue(3) and se(-1)
            // writes ue(2).
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        byte[] rbsp() {
            bits(1, 1); // stop bit
            // Pads with zeros to a byte boundary. Nothing is added when the stop bit filled a
            // byte.
            while (n != 0) {
                bits(0, 1);
            }
            return out.toByteArray();
        }
    }
}
