/*
 * Reads the MP4 box tree straight from a file stream to list track handler types and the movie
 * duration, and uses mp4parser to keep or remove a time range of a file. Both editing methods
 * first move the cut times to sync samples through correctTimeToSyncSample. They then walk each
 * track's sample durations to turn seconds into sample indices, wrap tracks in CroppedTrack
 * (joined by AppendTrack when deleting) and write a new file with DefaultMp4Builder. Edit failures
 * come back as int codes, and read failures as null or zero.
 */
package com.bririrex.app.sdk.utils.video;

import android.text.TextUtils;

import com.coremedia.iso.IsoTypeReader;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.utils.video.utils.VideoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoLib4Java {

	/**
	 * Tag passed to every VLog call in this class.
	 */
	private final String logTag  = "VideoLib4Java";

	/**
	 * A box header is 8 bytes (4 for the size, 4 for the type), so the body is the size minus 8; a
	 * box of 108 bytes has a 100-byte body. Sizes larger than the bytes the stream reports as
	 * available are rejected, so a corrupt size cannot allocate a huge buffer.
	 */
	private static int readBoxBodySize(InputStream file, long boxSize) throws IOException {
		long bodySize = boxSize - 8;
		if (bodySize < 0 || bodySize > file.available()) {
			throw new IOException("Invalid box size: " + boxSize);
		}
		return (int) bodySize;
	}

	/**
	 * Walks boxes at the current stream position and descends into moov, trak and mdia. The
	 * recursive call reads until the stream is exhausted, not until the parent box ends, so boxes
	 * after a container are read by the inner call.
	 */
	private void collectHandlerTypes(InputStream file, List<String> handlerTypes)
			throws IOException {
		while (file.available() > 0) {
			byte[] headerBuf = new byte[8];
			file.read(headerBuf);
			long boxSize = VideoUtil.readUint32(headerBuf, 0);
			String boxType = new String(headerBuf, 4, 4, "utf-8");
			// A size under the header length cannot be valid, and rejecting it also stops the loop
			// from reading without moving forward.
			if (boxSize < 8) {
				throw new IOException("Invalid box size: " + boxSize);
			}
			if (boxType.equals("moov") || boxType.equals("mdia")
					|| boxType.equals("trak")) {
				collectHandlerTypes(file, handlerTypes);
			} else if (boxType.equals("hdlr")) {
				byte[] buf = new byte[readBoxBodySize(file, boxSize)];
				// In the hdlr body, the bytes before offset 8 hold version, flags and a predefined
				// field, and the 4-byte handler type such as "vide" or "soun" starts at offset 8;
				// this is why at least 12 bytes are needed.
				if (buf.length < 12) {
					throw new IOException("Invalid hdlr box size: " + boxSize);
				}
				file.read(buf);
				handlerTypes.add(new String(buf, 8, 4));
			} else {
				// Bodies of other boxes are skipped so the next read lands on the following
				// header.
				file.skip(boxSize - 8);
			}
		}
	}

	/**
	 * 获取指定媒体文件的轨道信息
	 * @param mediaFile   - 目标文件全路径
	 * @return
	 */
	public String[] getTrackInfo(String mediaFile) {
		// Returns null on any IOException, including a missing file, and an empty array when no
		// hdlr box is found.
		File file = new File(mediaFile);
		List<String> handlerTypes = new ArrayList<String>();
		InputStream fs = null;
		try {
			fs = new FileInputStream(file);
			collectHandlerTypes(fs, handlerTypes);
		} catch (IOException e) { return null; }
		finally { IoUtils.closeSilently(fs); }
		return handlerTypes.toArray(new String[handlerTypes.size()]);
	}
	
	/**
	 * 判断视频文件是否包含音频
	 * @param mediaFile  - 判断的视频文件全路径
	 * @return
	 */
	public boolean isContainAudio(String mediaFile) {
		String[] tracks = getTrackInfo(mediaFile);
		// A null or empty result counts as having no audio.
		if (tracks != null && tracks.length>0) {
			for (String type : tracks) {
				if (type.equals("soun")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks top-level boxes, enters moov only, and returns whole seconds from the first mvhd
	 * found, or 0 when none is found.
	 */
	private long readMovieDurationSeconds(InputStream file) throws IOException {
		while (file.available() > 0) {
			byte[] headerBuf = new byte[8];
			file.read(headerBuf);
			long boxSize = VideoUtil.readUint32(headerBuf, 0);
			String boxType = new String(headerBuf, 4, 4, "utf-8");
			if (boxSize < 8) {
				throw new IOException("Invalid box size: " + boxSize);
			}
			if (boxType.equals("moov")) {
				return readMovieDurationSeconds(file);
			} else if (boxType.equals("mvhd")) {
				byte[] mvhdBuf = new byte[readBoxBodySize(file, boxSize)];
				// Version 0 needs 20 bytes: 12 for version, flags and two 32-bit times, then a
				// 4-byte timescale and a 4-byte duration. Version 1 uses 64-bit times and
				// duration, so it needs 1+3+8+8+4+8 = 32 bytes.
				if (mvhdBuf.length < 20) {
					throw new IOException("Invalid mvhd box size: " + boxSize);
				}
				file.read(mvhdBuf);
				ByteBuffer mvhd = ByteBuffer.wrap(mvhdBuf);
				long timescale;
				long duration;
				int version = IsoTypeReader.readUInt8(mvhd);
				if (version == 1 && mvhdBuf.length < 32) {
					throw new IOException("Invalid mvhd box size: " + boxSize);
				}
				if (version == 1) {
					// skip 20 bytes: 4 flags, 8 creation time,
					// 8 modified time
					mvhd.position(20);
					timescale = IsoTypeReader.readUInt32(mvhd);
					duration = mvhd.getLong();
				} else {
					// skip 12 bytes: 4 flags, 4 creation time,
					// 4 modified time
					mvhd.position(12);
					timescale = IsoTypeReader.readUInt32(mvhd);
					duration = mvhd.getInt();
				}
				// A zero timescale would divide by zero below.
				if (timescale == 0) {
					throw new IOException("Invalid mvhd timescale");
				}
				// Integer division truncates, so a duration of 9500 at timescale 1000 gives 9
				// seconds.
				return duration / timescale;
			}else{
				file.skip(boxSize - 8);
			}
		}
		return 0;
	}

	/**
	 * 获取媒体文件播放时间，毫秒
	 * @param fileName  - 目标文件全路径
	 */
	public long getDuration(String fileName){
		InputStream file = null;
		// Errors leave sec at 0, and the result is whole seconds times 1000, so a 9.5 s file
		// reports 9000 ms.
		long sec = 0;
		try {
			file = new FileInputStream(new File(fileName));
			sec = readMovieDurationSeconds(file);
		} catch (IOException e) { }
		finally { IoUtils.closeSilently(file); }
		return sec * 1000;
	}

	/**
	 * 视频、音频的剪切
	 *
	 * @param startTime  - 开始剪切的时间点，毫秒
	 * @param endTime    - 终止剪切的时间点，毫秒
	 * @param srcFile    - 原视频文件全路径
	 * @param dstFile    - 剪切完后存储的视频文件全路径
	 */
	public int fetchVideo(String srcFile, String dstFile, double startTime, double endTime){
		// Bad arguments throw instead of returning a code; -1 is returned only when parsing,
		// cutting or writing fails.
		if(TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(dstFile)){
			throw new IllegalArgumentException("file path can't be null!!!!");
		}

		File srcFileExist = new File(srcFile);
		if(!srcFileExist.exists()){
			throw new IllegalArgumentException("the source file is not exist!!!!");
		}

		if(startTime >= endTime){
			throw new IllegalArgumentException("the startTimeMs is larger than endTimeMs!!!!");
		}

		// 首先检查目标文件是否存在
		File file = new File(dstFile);
		if (file.exists())
			file.delete();

		String dstDir = FileUtils.getFileUrlNoName(dstFile);
		FileUtils.createIfNoExists(dstDir);

		FileChannel fc = null;
		FileOutputStream fos = null;
		try {
			Movie movie = MovieCreator.build(srcFile);// 影片信息
			List<Track> track = movie.getTracks();
			movie.setTracks(new LinkedList<Track>());// 清空track，等待把剪切后的东西放进去

			// Adjusts the range using each track that has sync samples, up to and including the
			// first video track. The start moves back to a sync sample and the end moves forward
			// to one, and each later track starts from the values already adjusted.
			double beginTime = startTime/1000;        //开始剪切时间，单位s
			double finalTime = endTime/1000;        //终止剪切时间，单位s

			Iterator<Track> it = track.iterator();
			while (it.hasNext()) {
				Track trackTemp = it.next();
				if (trackTemp.getSyncSamples() == null
						|| trackTemp.getSyncSamples().length <= 0)
					continue;
				beginTime = correctTimeToSyncSample(trackTemp, beginTime,
						false);
				finalTime = correctTimeToSyncSample(trackTemp, finalTime,
						true);
				if (trackTemp.getHandler().equals("vide")) //视频类型
					break;
			}

			Iterator<Track> it2 = track.iterator();
			while (it2.hasNext()) {
				Track trackTemp = it2.next();
				// The PCM check looks at the whole source file, so every sound track is dropped
				// when it reports PCM.
				boolean wavAudio = trackTemp.getHandler().equals("soun") && MediaHelper.isAudioPcm(srcFile);
				//获取真正需要剪切的起始点
				long currentSample = 0;
				double currentTime = 0;
				double lastTime = -1;

				long startSample1 = -1;
				long endSample1 = -1;
				for (int i = 0; i < trackTemp.getSampleDurations().length; i++) {
					long delta = trackTemp.getSampleDurations()[i];

					if (currentTime > lastTime && currentTime <= beginTime) {
						// current sample is still before the new starttime
						startSample1 = currentSample;
					}

					if (currentTime > lastTime && currentTime <= finalTime) {
						// current sample is after the new start time and still before the new endtime
						endSample1 = currentSample;
					}
					lastTime = currentTime;
					currentTime += (double) delta
							/ (double) trackTemp.getTrackMetaData().getTimescale();
					currentSample++;
				}
				// PCM 音轨和没有可剪切区间的轨道不写入目标文件
				if ((startSample1 <= 0 && endSample1 <= 0) || wavAudio) {
					VLog.v(logTag, "fetchVideo: " + trackTemp.getHandler() + " " + startSample1 + " " + endSample1);
					continue;
				}

				movie.addTrack(new CroppedTrack(trackTemp, startSample1,
						endSample1));
			}
			// 创建目标Mp4文件的外部
			Container container = new DefaultMp4Builder().build(movie);
			fos = new FileOutputStream(dstFile);
			fc = fos.getChannel();
			// 将影片数据输出到创建好的文件中
			container.writeContainer(fc);
			return 0;
		} catch (Exception e) {
			VLog.e(logTag, e.getMessage(), e);
			return -1;
		} finally {
			IoUtils.closeSilently(fc);
			IoUtils.closeSilently(fos);
		}
	}
	
	/**
	 * 视频、音频的删除
	 *
	 * @param startTime  - 开始删除的时间点，秒
	 * @param endTime    - 终止删除的时间点，秒
	 * @param srcFile    - 原视频文件全路径
	 * @param dstFile    - 删除完后存储的视频文件全路径
	 */
	public int delVideo(float startTime, float endTime, String srcFile, String dstFile){
		// 首先检查目标文件是否存在
		File file = new File(dstFile);
		if (file.exists())
			file.delete();

		FileChannel fc = null;
		FileOutputStream fos = null;
		try {
			Movie movie = MovieCreator.build(srcFile);// 影片信息
			List<Track> track = movie.getTracks();
			movie.setTracks(new LinkedList<Track>());// 清空track，等待把剪切后的东西放进去

			double beginTime = startTime;        //开始删除时间，单位s
			double finalTime = endTime;        //终止删除时间, 单位s
			boolean timeCorrected = false;

			//这里对开始时间做了调整
			for (Track trackTemp : track) {
				if (trackTemp.getSyncSamples() != null
						&& trackTemp.getSyncSamples().length > 0) {
					// Only one track with sync samples is allowed; a second one throws, and that
					// exception becomes the -4 return.
					if (timeCorrected) { throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported."); }
					beginTime = correctTimeToSyncSample(trackTemp, beginTime,
							false);
					finalTime = correctTimeToSyncSample(trackTemp, finalTime,
							true);
					timeCorrected = true;
				}
			}

			for (Track trackTemp : track) {
				// 获取真正需要剪切的起始点
				long currentSample = 0;
				double currentTime = 0;

				long startSample1 = -1;
				long endSample1 = -1;

				for (int i = 0; i < trackTemp.getSampleDurations().length; i++) {
					long delta = trackTemp.getSampleDurations()[i];

					// current time is before begintime, which mean we can
					// delete following
					if (currentTime <= beginTime) {
						startSample1 = currentSample;
					}

					// current time is before endtime, which mean we can delete
					// before
					if (currentTime <= finalTime) {
						endSample1 = currentSample;
					} else {
						break;
					}

					currentTime += (double) delta
							/ (double) trackTemp.getTrackMetaData().getTimescale();
					currentSample++;
				}

				// the length of track time array
				long sampleSize = trackTemp.getSampleDurations().length;

				// append head and tail
				movie.addTrack(new AppendTrack(new CroppedTrack(trackTemp, 0,
						startSample1), new CroppedTrack(trackTemp,
						endSample1, sampleSize - 1)));
			}
			// 创建目标Mp4文件的外部
			Container container = new DefaultMp4Builder().build(movie);
			// The file was deleted at the start, so it is created again before it is opened for
			// writing.
			file.createNewFile();
			fos = new FileOutputStream(file);
			fc = fos.getChannel();
			// 将影片数据输出到创建好的文件中
			container.writeContainer(fc);
			return 0;
		} catch (Exception e) {
			VLog.e(logTag, e.getMessage(), e);
			return -4;
		} finally {
			IoUtils.closeSilently(fc);
			IoUtils.closeSilently(fos);
		}
	}

	/**
	 * Records the start time of every sync sample, then picks one around cutHere. Sync sample
	 * numbers start at 1, hence currentSample + 1, and binarySearch relies on the sync sample
	 * array being sorted. With sync samples at 0, 2.0 and 4.0 s and cutHere 3.0, next gives 4.0
	 * and otherwise 2.0.
	 */
	public static double correctTimeToSyncSample(Track track,
			double cutHere, boolean next) {
		// 每个同步帧对应的时间
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		// 记录下当前帧的时间值（单位s）
		for (int i = 0; i < track.getSampleDurations().length; i++) {
			// 获取每个样例的时间信息
			long delta = track.getSampleDurations()[i];
			// 若该帧是同步帧
			if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
				// 则记录下该同步帧的时间数
				timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
			}
			// 计算轨道中的当前时间
			currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
			currentSample++;
		}
		// Stays 0 when the first sync sample is already later than cutHere, so a backward move
		// then goes to the track start.
		double previous = 0;
		// 循环记录的 同步帧对应的时间，目的是找到 cutHere 对应的同步帧
		for (double timeOfSyncSample : timeOfSyncSamples) {
			// 同步帧时间晚于 cutHere 时，按 next 返回该帧或前一帧的时间
			if (timeOfSyncSample > cutHere) {
				if (next) {
					return timeOfSyncSample;
				} else {
					return previous;
				}
			}
			previous = timeOfSyncSample;
		}
		// With no sync sample later than cutHere, next returns the track's end time; otherwise
		// the last sync sample's time is returned.
		if (next) {
			return currentTime;
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}
}
