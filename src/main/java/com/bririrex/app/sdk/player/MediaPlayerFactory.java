/*
 * Maps a numeric player type code to a new AbsMediaPlayerLib subclass bound to the caller's
 * SurfaceView and Context, and returns null for any code that has no case in the switch.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.view.SurfaceView;

public class MediaPlayerFactory {
	/**androidmediaplayer**/
	public static final int MP_TYPE_RTSP = 0x1;
	public static final int MP_TYPE_NATIVE = 0x2;
	public static final int MP_TYPE_TCP = 0x3;
	public static final int MP_TYPE_IJK = 0x4;
	/**组合**/
	public static final int MP_TYPE_TCP_AND_RTSP = 0x5;
	public static final int MP_TYPE_TCP_AND_NATIVE = 0x6;
	public static final int MP_TYPE_TCP_AND_IJK = 0x7;

	public static final int MP_TYPE_RTSPIJK_AND_IJK = 0x8;

	public static final int MP_TYPE_RTSPDECOD_AND_IJK = 0x9;

	/**组合tcp exo**/
	public static final int MP_TYPE_TCP_AND_EXO = 0x11;

	/**exo**/
	public static final int MP_TYPE_GOOGLE_EXO = 0x10;
	/**组合rtsp拉流 exo解码**/
	public static final int MP_TYPE_RTSPDECOD_AND_EXO = 0x12;

	/**
	 * Each call constructs a new player instance and keeps no reference to it, so asking twice for
	 * the same type gives two separate players.
	 */
	public static AbsMediaPlayerLib getMediaPlayerLib(SurfaceView surfaceView, Context context, int playerType,boolean isUseMediaCodec){
		AbsMediaPlayerLib player = null;
		switch (playerType) {
		case MP_TYPE_RTSP:
			player = new RtspDirectMediaPlayer(surfaceView, context);
			break;
		case MP_TYPE_NATIVE:
			player = new NativeMediaPlayerLib(surfaceView, context);
			break;
		case MP_TYPE_TCP:
			// isUseMediaCodec reaches only the three TCP-based players (MP_TYPE_TCP,
			// MP_TYPE_TCP_AND_NATIVE, MP_TYPE_TCP_AND_IJK); every other branch, including
			// MP_TYPE_TCP_AND_EXO, ignores it.
			player = new TcpDirectMediaPlayer(surfaceView, context,isUseMediaCodec);
			break;
        case MP_TYPE_TCP_AND_NATIVE:
            player = new TcpAndMediaPlayerLib(surfaceView, context,isUseMediaCodec);
            break;
		case MP_TYPE_TCP_AND_IJK:
			player = new TcpAndIjkPlayerLib(surfaceView, context,isUseMediaCodec);
			break;
		case MP_TYPE_IJK:
			player = new IjkMediaPlayerLib(surfaceView, context);
			break;
			case MP_TYPE_RTSPIJK_AND_IJK:
				player = new RtspAndIjkPlayerLib(surfaceView, context);
				break;
			case MP_TYPE_RTSPDECOD_AND_IJK:
				player = new RtspDecodAndIjkPlayerLib(surfaceView, context);
				break;
			case MP_TYPE_TCP_AND_EXO:
				player = new TcpAndExoPlayerLib(surfaceView, context);
				break;
			case MP_TYPE_GOOGLE_EXO:
				player = new ExoMediaPlayerLib(surfaceView, context);
				break;
			case MP_TYPE_RTSPDECOD_AND_EXO:
				player = new RtspDecodAndExoPlayerLib(surfaceView, context);
				break;

		// MP_TYPE_TCP_AND_RTSP (0x5) has no case of its own, so it ends up here along with any
		// unknown code, and the method returns null.
		default:
			break;
		}
		return player;
	}
}
