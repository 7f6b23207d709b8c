/*
 * Reassembles length-prefixed video frames from a byte stream and hands each complete payload to
 * decodeFrame. A producer thread pushes chunks through add2buffer into recvBuf, and a consumer
 * calling decode or decodeBytes moves them under the shared lock into decodeBuf behind any
 * leftover partial frame. The consumer then scans for headers and decides per frame whether to
 * decode or drop it. Unconsumed bytes are shifted to the front of decodeBuf for the next pass.
 * Payloads can optionally be saved to rotating files, and a timer can log decode and drop counts;
 * destory resets the parser state.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.os.Environment;
import android.util.Log;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimerTask;

/**
 * 
 * 不同处理器的解码流程
 */
public abstract class AbsH264Decoder implements IDecoder {
    
    private static final String TAG = "AbsH264Decoder";
    /**
     * Upper limit for buffer growth in getBufferSize: doubling stops once four times the size
     * would reach this value.
     */
    private static int MAX_BUFFER = 1024 * 1024 * 5;
    public static final int FRAME_TYPE_I = 0;
    public static final int TRANSPORT_TCP = 0;
    public static final int TRANSPORT_UDP = 1;

    /**
     * A frame header is 8 bytes: marker bytes 10, 11, 12 at offsets 0 to 2, a type byte at offset
     * 3, then a big-endian payload length at offsets 4 to 7.
     */
    public static final int HEAD_DATA_LEGTH_OFFSET = 4;
    public static final int HEAD_LENGTH = 8;
    
    public static final int AV_PIX_FMT_YUV420P = 0;
    public static final int AV_PIX_FMT_YUYV422 = 1;
    public static final int AV_PIX_FMT_NV12 = 25;
    public static final int AV_PIX_FMT_RGBA = 28;
    public static final int AV_PIX_FMT_NV21 = 26;
    public static final int AV_PIX_FMT_BGRA = 30;
    public static final int AV_PIX_FMT_RGB565LE = 44;
    
    public static final int ENC_H264 = 0;
    public static final int ENC_HEVC = 1;
    
    private final static char[] HEX_CHAR = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private final static String PREVIEW_SAVE_FILE =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/ddpFile/";
    private VTimer countDropFrameTimer;
    private int decodeNum;
    private int dropNum;
    private FileOutputStream fos ;
    private File saveFile ;
    protected IDecoderListener mDecodeListener;
    /**
     * Holds any bytes not yet parsed, followed by the newest data from recvBuf; decodeBytes
     * replaces it with a larger array when a frame would not fit.
     */
    private byte[] decodeBuf = new byte[1024 * 512 * 1];// 直接空间换效率
    /**
     * Filled by add2buffer and drained by decodeBytes, always under lock; recvPos counts the bytes
     * it holds.
     */
    private byte[] recvBuf = new byte[1024 * 512 * 1];//直接空间换效率
    /**
     * Backlog threshold used after each non-I frame is decoded, and also the last size passed to
     * getBufferSize; destory puts it back to 64 KiB.
     */
    public int iframeMaxSize = 1024 * 64;
    protected int decodePos = 0;
    /**
     * Read without the lock by decode to skip empty polls, so it is volatile.
     */
    protected volatile int recvPos = 0;
    /**
     * Set when the receive side runs short of room or the backlog grows too large; the next
     * droppable non-I frame is then skipped, and every drop clears it again.
     */
    protected boolean isNeedDrop = false;
    public boolean isNeedDropImage = false;
    public int refrshBitmapSlowNum = 0;
    /**
     * Guards recvBuf and recvPos; add2buffer waits on it when recvBuf is full, and decodeBytes
     * notifies it after draining or discarding data.
     */
    private Object lock = new Object();
    /**
     * Payload length of the frame being parsed; it survives between calls so that a later call can
     * return early until enough bytes for that frame have arrived.
     */
    protected int frame_length = 0;
    private long cameraFrameTime = -1L;
    private long curTime = -1L;
    public boolean isInited = false;
    protected int dropFrameStatic = 0;
    protected boolean isFirstFrameDecoded = false;
    protected boolean isFirstIFrameCome = false;
    public int validCacheBitmapNum = -1;
    
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss.SSS", Locale.getDefault()); 
    private int fileNum = 1;
    private String fileName = "previewSaveFile";
    //编解码器初始化参数
    public int encodeType = -1;//编码格式参数
    public int transport = TRANSPORT_TCP; //TCP & UDP
    public int decodeType = 0;//是软解还是硬解类型参数
    public int rgbToType = AV_PIX_FMT_RGB565LE ;//对应avformate.h
    /**
     * In the code, 1 sends every frame down the decode path whatever its type, and 2 also drops
     * non-I frames whose type byte has the 2 bit set.
     */
    public int dropFrameType = 0 ;// 0应用层默认、1底层解码库方式、2丢视频跳帧
    public int tcpPort = 0;
    
    /**
     * Reads the first four bytes as a big-endian int, for example {0, 0, 1, 2} gives 258; the
     * array needs at least four bytes.
     */
    public static int byteToInt(byte[] b) {
        return   b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16|
                (b[0] & 0xFF) << 24;
    }
    
    /**
     * Emits two lowercase hex digits per byte, high nibble first; masking with 0xf after the shift
     * removes the sign extension of negative bytes, so (byte) -91 becomes "a5".
     */
    public static String bytesToHexFun2(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        int index = 0;
        for (byte b : bytes) {
            buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
            buf[index++] = HEX_CHAR[b & 0xf];
        }
 
        return new String(buf);
    }

    /**
     * Builds a big-endian long from the first eight bytes; masking each byte with 0xff stops
     * negative bytes from setting the high bits.
     */
    public static long bytesToLong(byte[] bytes) {
        long value = 0L;
        for(int i = 0; i < 8; i++){
            value = ( value << 8 ) | ( bytes[i] & 0xff );
        }
        
        return value;
    }

    /**
     * Doubles bufferSize until it covers framSize or until four times it would reach MAX_BUFFER,
     * and records framSize in iframeMaxSize. For example, 300000 starting from 65536 gives 524288,
     * and starting from 64 KiB the result never goes past 2 MiB.
     */
    private int getBufferSize(int framSize, int bufferSize) {
        iframeMaxSize = framSize;
        while (bufferSize < iframeMaxSize && bufferSize * 4 < MAX_BUFFER) {
            bufferSize *= 2;
        }
        return bufferSize;
    }
    
    /**
     * Opens the first save file when none exists, and rolls over to the next number once the
     * current file passes 10 MiB. Whenever the number goes above 10, the file ten numbers back is
     * deleted; for example, moving to file 11 deletes file 1, so at most ten files are kept.
     */
    private void getSaveFile(){
        if(saveFile == null){
            newSaveFile(PREVIEW_SAVE_FILE + fileName + fileNum + ".h264");
        }else if(saveFile.length() > 10 * 1024 * 1024){
            fileNum++;
            if(fileNum > 10){
                String deleteFile = PREVIEW_SAVE_FILE + fileName + (fileNum - 10) + ".h264";
                File file = new File(deleteFile);
                file.delete();
            }
            newSaveFile(PREVIEW_SAVE_FILE + fileName + fileNum + ".h264");
        }
    }
    
    /**
     * Inverse of bytesToLong: shifts s right by 56, 48, down to 0 bits, so the most significant
     * byte ends up at index 0.
     */
    public static byte[] longToBytes(final long s) {
        byte[] targets = new byte[8];
        for (int i = 0; i < 8; i++) {
            targets[i] = (byte) ((s >> 64 - (i + 1) * 8) & 0xFF);
        }

        return targets;
    }

    /**
     * Ensures the directory exists and deletes any old file of the same name before opening it, so
     * the stream always starts writing an empty file.
     */
    private void newSaveFile(String name){
        VLog.v(TAG, "newSaveFile:" + name);
        FileUtils.createIfNoExists(PREVIEW_SAVE_FILE);
        saveFile = new File(name);
        if(saveFile.exists())
            saveFile.delete();
        
        saveFile = new File(name);
        try {
            fos = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    private void showCameraFrameData(int length, byte[] bytes) {
        if(VPlayerConfig.IS_SHOW_DECODER_LOG && VPlayerConfig.isSavePriviewH264){
            byte[] time = new byte[8];
            int offset = length + 4;
            time[0] = bytes[offset + 4];
            time[1] = bytes[offset + 5];
            time[2] = bytes[offset + 6];
            time[3] = bytes[offset + 7];
            time[4] = bytes[offset + 8];
            time[5] = bytes[offset + 9];
            time[6] = bytes[offset + 10];
            time[7] = bytes[offset + 11];
            
            byte[] frameCount = new byte[4];
            offset = length + 8;
            frameCount[0] = bytes[offset + 0];
            frameCount[1] = bytes[offset + 1];
            frameCount[2] = bytes[offset + 2];
            frameCount[3] = bytes[offset + 3];
            
            int count = byteToInt(frameCount);
            long cameraTime = bytesToLong(time) - 1000l/*ms*/ * 60/*m*/ * 60/*h*/ * 8/*时区*/;
            long cameraCost = 0;
            long costTime = 0;
            
            if(cameraFrameTime == 0){
                cameraFrameTime = cameraTime;
                return;
            }
            
            curTime = System.currentTimeMillis();
            costTime = curTime - cameraFrameTime;
            cameraCost = cameraTime - cameraFrameTime;
            VLog.v(TAG, "cameraFrameTime = " + cameraFrameTime + ", camera frame time = " + sdf.format(cameraFrameTime) + 
                    ", cur time = " + curTime + ", " + sdf.format(curTime) + ", SystemCost = " + costTime + " cameraFrameCost=" + cameraCost +
                    " frameCountNum:" + count + " " + bytesToHexFun2(frameCount));
            
            cameraFrameTime = cameraTime;
        }
    }
    
    /**
     * Does nothing unless saving is enabled in VPlayerConfig; before writing, it checks whether
     * the file must be rotated.
     */
    private void writeFile(byte[] bytes, int offset, int length) {
        if(!VPlayerConfig.isSavePriviewH264)
            return;
        
        getSaveFile();
        long startTime = System.currentTimeMillis();
        try {
            if(fos == null){
                fos = new FileOutputStream(saveFile);                
            }
            fos.write(bytes, offset, length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
           Log.v(TAG, "write file cost = " + (System.currentTimeMillis() - startTime));
        }
    }
    
    @Override
    public void add2buffer(byte[] buffer, int buflen){
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            Log.v(TAG, "add2buffer begin--wait lock port--> " + tcpPort);
        }
        synchronized(lock) {
        	// Signals the consumer to start dropping frames once a chunk would reach two thirds of
        	// recvBuf. With the default 524288-byte buffer, that happens at 349525 bytes.
        	if(recvPos + buflen >= recvBuf.length * 2/3){
        		isNeedDrop = true;
        		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
	                Log.v(TAG, "add2buffer is full，isNeedDrop: port:" + tcpPort);
	            }
        	}
        	
        	// Uses >= so that the buffer is never filled to its last byte; the wait ends when
        	// decodeBytes drains recvBuf, or grows it, and calls notify.
        	while(recvPos + buflen >= recvBuf.length){
        		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
        			Log.v(TAG, "sectmpBuf is full，isNeedDrop:" + (recvPos + buflen) + " port:" + tcpPort);
                }
        		try {
        			isNeedDrop = true;
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and drops this chunk, so the caller can see that
                    // the thread was interrupted.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            System.arraycopy(buffer, 0, recvBuf, recvPos, buflen);
            recvPos += buflen;
        }
        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            Log.v(TAG, "add2buffer--own lock....recvPos：" + recvPos + " port:" + tcpPort);
        }
    }
    
    @Override
    public void decode(){
        if(recvPos > 0){
            decodeBytes(null);
        }
    }
    
    /**
     * Synchronized on the instance so only one parse runs at a time; lock is held only while bytes
     * move out of recvBuf, so the producer can keep filling it during parsing.
     */
    public synchronized void decodeBytes(IDecoderListener decodeListener) {
    	if(decodeListener != null) mDecodeListener = decodeListener;
        if(VPlayerConfig.IS_SHOW_DECODER_LOG)
           Log.v(TAG, "decodeBytes begin--wait lock -->");
        int startPos = 0;
        int totalLength;
        int profff;
        synchronized(lock) {
        	// When leftover plus new data would overflow decodeBuf, everything buffered is
        	// discarded and parsing restarts from an empty state, waking a producer that may be
        	// blocked.
        	if (decodePos + recvPos > decodeBuf.length) {
        	    if(VPlayerConfig.IS_SHOW_DECODER_LOG)
        	       Log.v(TAG, "decodeBytes is full:" + decodePos + " " + recvPos);
        		decodePos = 0;
                recvPos = 0;
                frame_length = 0;
                lock.notify();
                return;
            }
            // 合并解码前后两次未解码的数据
            System.arraycopy(recvBuf, 0, decodeBuf, decodePos, recvPos);
            totalLength = decodePos + recvPos;
            recvPos = 0;
            lock.notify();
		}
        if(VPlayerConfig.IS_SHOW_DECODER_LOG) Log.v(TAG, "decodeBytes--own lock....");
        
        // When the length of a pending frame is known, this waits without scanning until enough
        // bytes arrive. For example, a 1000-byte frame needs at least 1008 bytes buffered.
        if(totalLength < frame_length + HEAD_LENGTH){
            // 数据不全
            decodePos = totalLength;
            
            if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                Log.v(TAG, "data destitute,cur:" + totalLength + ",need:" + (frame_length + HEAD_LENGTH));
            }
            return;
        }
        int i = 0;
        // Stops 8 bytes before the end so that a full header can always be read at i.
        while (i < totalLength - HEAD_LENGTH && i >= 0) {
            if ((decodeBuf[i] == 10 && decodeBuf[i + 1] == 11 && decodeBuf[i + 2] == 12)) {
                // 发现头
                frame_length = 0;
                for(int j = 0;j < 4;j++){
                    int pos = i + HEAD_DATA_LEGTH_OFFSET + j;
                    int m = 24 - 8 * j;
                    // Masks each shifted byte to its own 8-bit slot, because the byte is
                    // sign-extended before the shift.
                    frame_length |= ((decodeBuf[pos] << m) & (0xff << m));
                }
                profff = decodeBuf[i + 3] & 0xff;

                // A length with the high bit set comes out negative; such a match is treated as a
                // false marker and the scan moves on by one byte.
                if (frame_length < 0 || frame_length > Integer.MAX_VALUE - HEAD_LENGTH) {
                    if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
                        Log.e(TAG, "invalid frame_length:" + frame_length + " port:" + tcpPort);
                    }
                    frame_length = 0;
                    i++;
                    continue;
                }

               // The frame is incomplete, so the scan stops here. startPos still points to the end
               // of the last consumed frame, which keeps this header for the next call.
               if(frame_length > totalLength - i - HEAD_LENGTH){
					if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
						Log.v(TAG, "i:" + i + "，tmpbufLeng：" + totalLength + ",i + frame_length:" + (i + frame_length));
					}
					
					// Grows both buffers when the frame cannot fit in recvBuf. For example, a
					// 600000-byte payload needs 600008 bytes, which gives dataLen 1048576, so
					// recvBuf becomes 2 MiB and decodeBuf 4 MiB; existing contents are copied
					// across.
					if(frame_length + 8 > recvBuf.length) {
	                	int dataLen = getBufferSize(frame_length + 8 , 1024 * 64);
	                	byte[] tmpRecvBuf = new byte[dataLen * 2];
	                    byte[] tempBuf = new byte[dataLen * 4];
	                	
	                	System.arraycopy(decodeBuf, 0, tempBuf, 0, decodeBuf.length);
	                	decodeBuf = tempBuf;
	                	
	                	if(VPlayerConfig.IS_SHOW_DECODER_LOG) 
	                	    Log.v(TAG, "decodeBuf is full，add decodeBuf:" + decodeBuf.length);
	                	// recvBuf is swapped under lock because add2buffer may be writing into it
	                	// at the same moment.
	                	synchronized(lock) {
	                		System.arraycopy(recvBuf, 0, tmpRecvBuf, 0, recvBuf.length);
	                		recvBuf = tmpRecvBuf;
	                	}
	                	if(VPlayerConfig.IS_SHOW_DECODER_LOG) 
	                	    Log.v(TAG, "recvBuf is full，add recvBuf:" + recvBuf.length);
	                }
	    			break;
				}
               
                if(profff != FRAME_TYPE_I && dropFrameType != 1) {
                	if(!isFirstIFrameCome){
                		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                			Log.e(TAG, "drop --,profff:" + profff + " isFirstIFrameCome = false");
                		}
                		dropNum++;
                		isNeedDrop = false;
                	} else if (dropFrameType == 2 && (profff & 2) != 0) {
                		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                			Log.e(TAG, "drop --,profff:" + profff + "  dropFrameType=2 port:" + tcpPort);
                		}
                		dropNum++;
                		isNeedDrop = false;
                	} else if(!isNeedDrop && !VPlayerConfig.isForceDropProfff3 || (profff & 2) == 0){
                		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                			Log.e(TAG, "decodeFrame profff:" + profff + " length=" + (frame_length + 8) + " port:" + tcpPort);
                			writeFile(decodeBuf, (i + HEAD_LENGTH), frame_length);
                		}
						decodeNum++;
                		decodeFrame(profff, decodeBuf, (i + HEAD_LENGTH), (i + HEAD_LENGTH + frame_length));
                		// Pending bytes are those still in recvBuf plus the unparsed rest of
                		// decodeBuf after this frame; if they exceed iframeMaxSize, the next
                		// droppable frame is skipped.
                		if(recvPos + (totalLength - HEAD_LENGTH - i - frame_length) > iframeMaxSize){
                			isNeedDrop = true;
                			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                	            Log.e(TAG, "decodeFrame isNeedDrop profff:" + profff + " port:" + tcpPort);
                	        }
                		}
                	} else {
                		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
            				Log.e(TAG, "drop --,profff:" + profff + " port:" + tcpPort);
            			}
            			dropNum++;
            			isNeedDrop = false;
                	}
                } else {
                	if(!isFirstIFrameCome){
						isFirstIFrameCome = true;
						VLog.i(TAG, "isFirstIFrameCome = true;");
					}
                	decodeNum++;
                	if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                		Log.w(TAG, "decodeFrame profff--0, decodeBuf.length=" + (frame_length + 8) + " port:" + tcpPort);
                		writeFile(decodeBuf, (i + HEAD_LENGTH), frame_length);
					}
                	decodeFrame(profff, decodeBuf, (i + HEAD_LENGTH), (i + HEAD_LENGTH + frame_length));
                }
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    Log.v(TAG, "profff:" + profff + ",tmpPos:" + decodePos + ",sectmpPos:" + recvPos + ",startPos:" + startPos + ",tmpbufLeng:" + totalLength + " port:" + tcpPort);
                }
                // Moves past the header and payload; startPos marks the first byte that has not
                // been consumed.
                i += HEAD_LENGTH + frame_length;
                startPos = i;
                frame_length = 0;
            } else {
                i++;
                if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                    Log.e(TAG, "@@@@@@@@");
                }
            }
        }
        // Shifts what remains, whether a partial frame or unmatched bytes, to the start of
        // decodeBuf so the next merge appends right after it.
        decodePos = totalLength - startPos;
        
        if (startPos != 0) {
            System.arraycopy(decodeBuf, startPos, decodeBuf, 0, decodePos);
        }
        // Created only once per decoder; every second it logs the counters and resets them to
        // zero, so they show per-second rates.
        if(VPlayerConfig.isShowDropFrameNum && countDropFrameTimer == null){
            countDropFrameTimer = new VTimer("log_decode_and_drop_num");
            countDropFrameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                        Log.e(TAG, "decode num:" + decodeNum + ", drop num:" + dropNum + ",validCacheBitmapNum:" + validCacheBitmapNum + ",port:" + tcpPort);
                    }
                    decodeNum = 0;
                    dropNum = 0;
                }
            }, 1000, 1000);
        }
    }
    
    @Override
    public void destory() {
        
        decodePos = 0;
        recvPos = 0;
        isNeedDrop = false;
        frame_length = 0;
        dropFrameStatic = 0;
        iframeMaxSize = 1024 * 64;
        isInited = false;
        isFirstFrameDecoded = false;
        if(VPlayerConfig.isShowDropFrameNum && countDropFrameTimer != null){
            VLog.v(TAG, "destory countDropFrameTimer.cancel() ");
            countDropFrameTimer.cancel();
            countDropFrameTimer = null;
        }
        OutputStream out = fos;
        if(out!=null){
        	try {
        		out.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    public void setDecoderListener(IDecoderListener decodeListener) {
        this.mDecodeListener = decodeListener;
    }
    
    /**
     * Empty hook that subclasses may override.
     */
    public void initData(){
    };
    
    /**
     * Empty hook that subclasses may override.
     */
    public void resetBitmapBuff(){
    };

    @Override
    public abstract void init();

    @Override
    public abstract boolean isHwDecode();
}
