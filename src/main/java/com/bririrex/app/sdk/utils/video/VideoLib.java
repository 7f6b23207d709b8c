/*
 * Wraps a native media library behind one shared instance: each editing method (crop, compress,
 * mute, audio replace or mix, split, cut, concatenate, frame extraction) fills a command template
 * with MessageFormat and passes the text to optVideo(String). That method splits the text into
 * arguments and calls the native optVideo(String[], boolean). Before each run it waits up to two
 * seconds for any earlier native conversion to stop, and it sets isOprating while the native call
 * runs. Static state shared by all callers holds the temporary directory and the isShowLog flag.
 * Duration and audio checks go to a VideoLib4Java helper, and a separate group of native methods
 * exposes a frame decoder.
 */
package com.bririrex.app.sdk.utils.video;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoLib{

	private static final String TAG = "VideoLib";

	/**
	 * Created lazily by getInstance and shared by every caller afterwards.
	 */
	private static VideoLib sInstance;

	private int cdata;
	private long cdata64;
	/**
	 * True only while optVideo(String) is inside the native call; it is reset to false as soon as
	 * that call returns.
	 */
	public boolean isOprating = false;

	//初始化采用的颜色
	private static final int initColor = 0;
	/**
	 * Assigned only when the native library loads, because it is created after loadLibrary inside
	 * the same try; getDuraion and isContainAudio call it directly.
	 */
	private VideoLib4Java libJ;

	//JNI错误码定义
	public static final int ERR_JNI_NO_INPUT = -1;                            //没有合适输入文件
	public static final int ERR_JNI_NO_OUTPUT = -2;                           //没有合适输出文件
	public static final int ERR_JNI_ERR_PARAM = -3;                           //传递的参数有错误
	public static final int ERR_JNI_ERR_CONVERT = -4;                             //格式转换错误
	public static final int ERR_JNI_STOP_CONVERT = -5;                                 //停止转换
	public static final int ERR_JNI_UNSUPPORT = -6;                             //不支持的功能



	/**
	 * Placeholders: {0} input, {1} output, {2} to {5} crop width, height, x and y, {6} frame rate,
	 * and {7} bitrate, which gets a k appended to it.
	 */
	private static final String VIDEO_CROP = "vv -threads 8 -y -i {0} -vf crop={2}:{3}:{4}:{5} -preset ultrafast -tune zerolatency -r {6} -b:v {7}k -vcodec libx264 -acodec copy {1}";

	//视频压缩音频不变
	private static final String ZIP_VIDEO = "vv -i {0} " +
			"-r 15 " +
			"-b:v 1024k " +
			"-sws_flags neighbor " +
			"-c:v libx264 " +
			"-g 15 " +
			"-bf 0 " +
			"-s 960x540 " +
			"{2} -c:a copy -strict -2 -movflags faststart -f mp4 -y {1}";
	//视频压缩为960x540，码率2000k，音频不变
	private static final String ZIP_VIDEO_SAME_RD = "vv -i {0} -s 960x540 -sws_flags gauss -c:v libx264 -bf 0 -g 120 -b:v 2000k -c:a copy -strict -2 -movflags faststart -f mp4 -y {1}";
	//视频静音
	private static final String AUDIO_REMOVE = "vv -i {0} -an -c:v copy {2} -strict -2 -movflags faststart -y -f mp4 {1}";
	/**
	 * Used by splitVideo as the value after -f, so split output is always written as mp4 whatever
	 * the output file name.
	 */
	private static final String DFT_FILE_FORMATE = "mp4";
	//视频静音并压缩
	private static final String AUDIO_REMOVE_WITH_ZIP = "vv -i {0} -an -r 15 -b:v 1024k -sws_flags neighbor -c:v libx264 -s 960x540 {2} -strict -2 -movflags faststart -y -f mp4 {1}";
	//替换音频
	private static final String AUDIO_REPLACE = "vv -i {0} -i {1} -t {3} -map 0:v -c:v copy -map 1:a -strict -2 -movflags faststart -f mp4 -y {2}";
	private static final String AUDIO_REPLACE_WITH_ZIP = "vv -i {0} -i {1} -t {3} -map 0:v -r 15 -b:v 1024k -s 960x540 -sws_flags neighbor -c:v libx264 -map 1:a -strict -2 -movflags faststart -f mp4 -y {2}";
	//混合音频
	private static final String VIDEO_AUDIO_MIX = "vv -i {0} -i {1} -t {3} -filter_complex amix=inputs=2:duration=shortest:dropout_transition=2 -strict -2 -movflags faststart -f mp4 -y {2}";
	private static final String VIDEO_AUDIO_MIX_ZIP = "vv -i {0} -i {1} -t {3} -filter_complex amix=inputs=2:duration=shortest:dropout_transition=2 -r 15 -b:v 1024k -sws_flags neighbor -c:v libx264 -vf scale=960x540 -strict -2 -movflags faststart -f mp4  -y {2}";
	//视频切割
	private static final String VIDEO_SPLIT = "vv -ss {0} -i {2} -c copy -t {1} -movflags faststart -f {4} -y {3}";
	private static final String VIDEO_DEL = "vv -i {2} -filter_complex \"[0]trim=duration={0},setpts=PTS-STARTPTS[a]; [0]trim=start={1}:10,setpts=PTS-STARTPTS[b];[a][b]concat[c]\" -map [c] -strict -2 -movflags faststart -f mp4 -y {3}";
	//视频拼接
	private static final String VIDEO_CONCAT = "vv -i {0} -i {1} -filter_complex \"'[0:0] [0:1] [1:0] [1:1] concat=n=2:v=1:a=1 [v] [a]'\" -map '[v]' -map '[a]' -strict -2 -movflags faststart -f mp4 -y {2}";

	//视频拼接,same type,相同类型的视频合并
	private static final String VIDEO_CONCAT_SAME_TYPE = "vv -f concat -i {0} -c copy -strict -2 -movflags faststart -f mp4 -y {1}";

	//音频切割
	private static String Audio_SPLIT = "vv -ss {0} -t {1} -i {2} -strict -2 {3}";

	//音频。PCM转AAC
	private static String Audio_PCM_TO_ACC = "vv -y -f s16le -ac 1 -ar {0} -acodec pcm_s16le -i {1} -strict -2 {2}";
	/**
	 * {3} is the seek time, placed before -i, and {2} is the frame size such as 960x540; only one
	 * frame is written, to {1}.
	 */
	private static final String VIDEO_IMG = "vv -ss {3} -i {0} -vframes 1 -sws_flags neighbor -s {2} -f image2 -y {1}";
	/**
	 * {2} is a path prefix followed by %03d, so with prefix dir/ the frames are written as
	 * dir/001.jpeg, dir/002.jpeg and so on.
	 */
	private static final String VIDEO_IMGS = "vv -i {1} -r {0} -sws_flags neighbor -s 96x54 -f image2 {2}%03d.jpeg";

	//缓存目录，视频相关缓存可存放此
	private static String CACHE_PATH_TEMP = Environment.getExternalStorageDirectory().getAbsolutePath()
			+"/Android/data/com.bririrex.vcameraclient/tmp/";

	/**
	 * Throwable also catches UnsatisfiedLinkError, so the object is still created and only the log
	 * shows that loading failed.
	 */
	public VideoLib() {
		try {
			System.loadLibrary("vvediojni");
			libJ = new VideoLib4Java();
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private String checkFileExtension(String fileName) {
		if(TextUtils.isEmpty(fileName) || !FileUtils.isVideoExt(fileName.toLowerCase())) {
			return DFT_FILE_FORMATE;
		}
		return fileName;
	}

	public static VideoLib getInstance() {
		if (sInstance == null) {
			synchronized (VideoLib.class) {
				if (sInstance == null) {
					sInstance = new VideoLib();
				}
			}
		}
		return sInstance;
	}

	/**
	 * 返回默认的临时目录
	 */
	public static String getTemPath() {
		return CACHE_PATH_TEMP;
	}

	/**
	 * 修改默认的临时目录
	 */
	public static void updateTemPath(String tempPath) {
		// Callers such as delVideo append file names directly to this path, so a new path needs a
		// trailing separator.
		CACHE_PATH_TEMP = tempPath;
	}

	public int concatVideo(String inputFile1, String inputFile2, String outputFile) {
		// MessageFormat treats single quotes as quoting and drops them, so '[v]' becomes [v]. The
		// filter graph stays wrapped in double quotes, which optVideo(String) merges back into one
		// argument.
		return optVideo(new MessageFormat(VIDEO_CONCAT).format(new Object[]{inputFile1, inputFile2, outputFile}));
	}

	//裁剪视频
	public int cropVideo(String inputFile, String outputFile, String w, String h, String x, String y, String rate, String bitrate) {
		return optVideo(new MessageFormat(VIDEO_CROP).format(new Object[]{inputFile, outputFile, w, h, x, y, rate, bitrate}));
	}
	/**
	 * Cuts out the span from time1 to time2 in seconds. It copies [0, time1] and [time2, end] into
	 * two temporary files, lists both in a text file, and joins them with the concat input. A
	 * nonzero code from either split is returned as is.
	 */
	public int delVideo(float time1, float time2, String inputFile, String outputFile) {
		String startFile = getTemPath()+"231233231S.mp4";
		String endFile = getTemPath()+"234234234E.mp4";
		String tmpFile = getTemPath()+"tmp_conf.txt";

		FileUtils.deleteFile(startFile);
		FileUtils.deleteFile(endFile);
		FileUtils.deleteFile(tmpFile);
		int ret = 0;
		FileWriter dst = null;
		try {
			// This local template shadows the VIDEO_SPLIT field and copies from 0 for time1
			// seconds.
			String VIDEO_SPLIT = "vv -ss 0 -i {0} -c copy -t {1} -f mp4 -y {2}";
			ret = optVideo(new MessageFormat(VIDEO_SPLIT, Locale.ENGLISH).format(new Object[]{inputFile, "" + time1, startFile}));
			if(ret!=0){
				throw new Exception("split start failed.");
			}
			// With no -t, this part runs from time2 to the end of the input.
			VIDEO_SPLIT = "vv -ss {0} -i {1} -c copy -f mp4 -y {2}";
			ret = optVideo(new MessageFormat(VIDEO_SPLIT, Locale.ENGLISH).format(new Object[]{"" + time2, inputFile, endFile}));
			if(ret!=0){
				throw new Exception("split end failed.");
			}
			File f = new File(tmpFile);
			if(f.exists()){
				f.delete();
			}
			f.createNewFile();
			// Each line uses the file 'path' form read by -f concat, and the start part is listed
			// first so it plays first.
			dst = new FileWriter(tmpFile);
			dst.write("file '" +startFile +"'\n");
			dst.write("file '" +endFile +"'\n");
			dst.flush();
			dst.close();

			// The concat step copies streams without re-encoding, so both parts need matching
			// codecs; its code becomes the result.
			ret = optVideo(new MessageFormat(VIDEO_CONCAT_SAME_TYPE).format(new Object[]{tmpFile, outputFile}));
		}catch(Exception e){
			// 出错时返回当前的错误码
		}finally{
			// The temporary files are removed on success, failure and exception alike, so each
			// call starts from an empty slot.
			FileUtils.deleteFile(startFile);
			FileUtils.deleteFile(endFile);
			FileUtils.deleteFile(tmpFile);
			if (dst != null) {
				try {
					dst.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public int extractImgFromVideo(String inFile, String outFile, String framesize, float time){
		VLog.v(TAG, "extractImgFromVideo begin");
		long beginTime = System.currentTimeMillis();
		int ret = optVideo(new MessageFormat(VIDEO_IMG, Locale.ENGLISH).format(new Object[]{inFile, outFile, framesize, "" + time}));
		long endTime = System.currentTimeMillis();
		VLog.v(TAG, "extractImgFromVideo end :cost=" + (endTime-beginTime));
		return ret;
	}

	//每秒几帧
	public int extractImgsFromVideo(float fps, String inFile, String outFileDir) {
		// The value passed to -r is the reciprocal: fps = 2 gives rate 0.5, and fps = 0.5 gives
		// rate 2.0.
		float rate = 1f/fps;
		return optVideo(new MessageFormat(VIDEO_IMGS).format(new Object[]{""+rate, inFile, outFileDir}));
	}

	//获取视频时长
	public long getDuraion(String inFile) {
		return libJ.getDuration(inFile);
	}

	//是否包含音频
	public boolean isContainAudio(String inFile) {
		return libJ.isContainAudio(inFile);
	}


	//混合两个音轨
	public int mixAudio(String inFile1, String inFile2, String outFile, float time) {
		// If the video has its own audio, both tracks are mixed with amix. Otherwise the second
		// file's audio is mapped in as the only track. In both cases -t caps the output at time.
		return optVideo(isContainAudio(inFile1) ? new MessageFormat(VIDEO_AUDIO_MIX, Locale.ENGLISH).format(new Object[]{inFile1, inFile2, outFile, "" + time})
				: new MessageFormat(AUDIO_REPLACE, Locale.ENGLISH).format(new Object[]{inFile1, inFile2, outFile, "" + time}));
	}

	public int muteAndZipVideoPlusFilter(String inFile, String outFile, String filter){
		return optVideo(new MessageFormat(AUDIO_REMOVE_WITH_ZIP).format(new Object[]{inFile, outFile, filter}));
	}

	public int splitAudio(float start, float end, String inFile, String outFile) {
		// The value named end is the one placed after -t, and both times come before -i.
		return optVideo(new MessageFormat(Audio_SPLIT, Locale.ENGLISH).format(new Object[]{"" + start, "" + end, inFile, outFile}));
	}

	//替换音频
	public int replaceAudio(String inFile, String audioFile, String outFile, float time){
		return optVideo(new MessageFormat(AUDIO_REPLACE, Locale.ENGLISH).format(new Object[]{inFile, audioFile, outFile, "" + time}));
	}

	public int pcmToAac(int sameRate, String inFile, String outFile) {
		// The input is read as raw mono signed 16-bit little-endian PCM at sameRate samples per
		// second.
		return optVideo(new MessageFormat(Audio_PCM_TO_ACC, Locale.ENGLISH).format(new Object[]{"" + sameRate, inFile, outFile}));
	}

	public int splitVideo(float start, float duration, String inFile, String outFile) {
		VLog.v(TAG, "start:"+start+" duration:"+duration + " inputFile:"+inFile);
		// The start time goes before -i, and duration fills -t; streams are copied with -c copy.
		return optVideo(new MessageFormat(VIDEO_SPLIT, Locale.ENGLISH).format(new Object[]{"" + start, "" + duration, inFile, outFile, DFT_FILE_FORMATE}));
	}

	public void stopAsync(){
		Log.v("","stopAsync");
		stopConvert();
	}

	public void stopSync(int timeout){
		Log.v("","stopSync");
		stopConvert();
		// Timeout is in seconds and is polled every 100 ms: timeout 2 gives 2000 ms, or at most 20
		// checks. The method simply returns when time runs out, even if the conversion is still
		// running.
		int ms = timeout*1000;
		int time = 100;
		while(ms > 0 && !isStoppedConvert()){
			VLog.v(TAG, "isStoppedConvert="+isStoppedConvert());
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ms -= time;
		}
	}

	public void setPrintJniLog(boolean bPrint){
		isShowLog = bPrint;
	}

	/**
	 * Static, so one setting applies to all callers; it is passed as filterLog on every native
	 * run.
	 */
	public static boolean isShowLog;

	/**
	 * Receives the already split argument array; optVideo(String) forwards its return value
	 * unchanged, and delVideo treats any nonzero value as failure.
	 */
	public native int optVideo(String[] s, boolean filterLog);

	public native void stopConvert();

	public native boolean isStoppedConvert();

	public native void nativeDecoderInit(int w, int h, int hwType);
	public native void nativeDecoderDestroy();
	public native void nalUnitsFromDirectBuffer(ByteBuffer nalUnitsBuff, int size, long timeToDecode);
	public native long decodeFrameToDirectBuffer(ByteBuffer mOutputBuff);
	public native boolean isFrameReady();
	public native int getOutputByteSize();
	public native int getFrameWidth();
	public native int getFrameHeight();

	public int optVideo(String command) {
		// Gives any running conversion up to two seconds to stop before starting a new one.
		stopSync(2);
		VLog.v(TAG, "start convert...(isShowLog:true)\n["+command+"]");
		String[] splitStrs = null;
		long begintime = System.currentTimeMillis();
		List<String> list = new ArrayList<>();
		// Splits on runs of whitespace, so an empty filter slot that leaves two spaces does not
		// produce an empty argument.
		splitStrs = command.split("\\s{1,}");

		// 将引号括起来的参数合并为一个参数
		StringBuilder sb = new StringBuilder();
		// A start of 0 means no quoted token has been seen, which works because index 0 holds vv
		// in every template here.
		int start = 0;
		int end = 0;
		int x = 0;
		boolean iscontain = false;
		for(String str : splitStrs) {
			if (str.startsWith("\"") || str.startsWith("'")) {
				start = x;
			}
			if (str.endsWith("\"") || str.endsWith("'")) {
				end = x;
				sb.append(str);
				sb.append(" ");
				iscontain = true ;
			}
			// Tokens before a quote, or after its closing token, go to list. Tokens inside the
			// quote collect in sb, and the closing token itself is dropped from list once through
			// iscontain.
			if(start == 0)
				list.add(str);
			else if(end != 0) {
				if(iscontain == false)
					list.add(str);
				else{
					iscontain = false;
				}
			}
			else {
				sb.append(str);
				sb.append(" ");
			}
			x ++;
		}

		if(sb.length() >= 2) {
			// The substring drops the opening quote and the trailing quote plus space. For
			// example, tokens a, "b, c", d leave list [a, d] and sb "b c" followed by a space; "b
			// c" is then inserted at index 1, giving [a, b c, d].
			list.add(start, sb.substring(1, sb.length() - 2).toString());
		}

		isOprating = true;
		int errcode = optVideo(list.toArray(new String[list.size()]), isShowLog);
		isOprating = false;
		long endtime = System.currentTimeMillis();
		long costTime = (endtime - begintime);
		VLog.v(TAG, "end convert,cost:"+costTime+",errcode:"+errcode);

		return errcode;
	}

	public int zipAndMuteVideo(String inFile, String outFile){
		return zipAndMuteVideoPlusFilter(inFile, outFile, "");
	}
	public int zipAndMuteVideoPlusFilter(String inFile, String outFile, String filter){
		// Builds the same command as muteAndZipVideoPlusFilter, with filter placed into the {2}
		// slot before the output options.
		return optVideo(new MessageFormat(AUDIO_REMOVE_WITH_ZIP).format(new Object[]{inFile, outFile, filter}));
	}

	public int zipVideo(String inFile, String outFile){
		return zipVideoPlusFilter(inFile, outFile, "");
	}
	public int zipVideoPlusFilter(String inFile, String outFile, String filter){
		// {2} carries optional extra arguments; zipVideo passes an empty string, and the extra
		// space it leaves is absorbed by the whitespace split.
		return optVideo(new MessageFormat(ZIP_VIDEO).format(new Object[]{inFile, outFile, filter}));
	}
	public int zipVideoPlusFilterSameRd(String inFile, String outFile, String filter){
		return optVideo(new MessageFormat(ZIP_VIDEO_SAME_RD).format(new Object[]{inFile, outFile, filter}));
	}
	public int zipByMediacodec(){
		return 1;
	}

	public int zipAndReplaceAudio(String inFile, String audioFile, String outFile, float time) {
		return optVideo(new MessageFormat(AUDIO_REPLACE_WITH_ZIP, Locale.ENGLISH).format(new Object[]{inFile, audioFile, outFile, ""+time}));
	}

    public int zipAndMixAudio(String inFile1, String inFile2, String outFile, float time) {
        // Uses the same choice as mixAudio, but both templates also re-encode the video at 15 fps,
        // 1024k and 960x540.
        String cmd = isContainAudio(inFile1) ? new MessageFormat(VIDEO_AUDIO_MIX_ZIP, Locale.ENGLISH).format(new Object[]{inFile1, inFile2, outFile, ""+time})
				: new MessageFormat(AUDIO_REPLACE_WITH_ZIP, Locale.ENGLISH).format(new Object[]{inFile1, inFile2, outFile, ""+time});
        return optVideo(cmd);
    }

	public int muteVideo(String inFile, String outFile){
		return muteVideoPlusFilter(inFile, outFile, "");
	}
	public int muteVideoPlusFilter(String inFile, String outFile, String filter){
		// Audio is dropped with -an and the video stream is copied, so only the container is
		// rewritten.
		return optVideo(new MessageFormat(AUDIO_REMOVE).format(new Object[]{inFile, outFile, filter}));
	}
}
