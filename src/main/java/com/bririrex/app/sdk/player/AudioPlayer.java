/*
 * Plays one audio file at a time through a single MediaPlayer held by a singleton that getInstance
 * creates on first call. play resumes a paused track with the same path and otherwise resets and
 * prepares the new source; stop forgets the path, so the next play prepares again.
 */
package com.bririrex.app.sdk.player;

import android.media.MediaPlayer;

import com.bririrex.app.sdk.utils.VLog;

public class AudioPlayer {

	private static String TAG = "AudioPlayer";
	private static AudioPlayer instance = null;
	private String currentPath = null;
	private int retryCount = 0;
	private MediaPlayer mediaPlayer = null;
	private boolean playing;
	
	private AudioPlayer(){
		mediaPlayer = new MediaPlayer();
	}
	
	public static AudioPlayer getInstance(){
		if(instance == null){
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	public void pause(){
		try {
			if (playing && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playing = false;
			}
		} catch (Exception e) {
			VLog.e(TAG,e);
		}
	}
	
	public void play(String path3gp, boolean looping){
		if(path3gp == null || path3gp.isEmpty()){
			stop();
			currentPath = "";
			return;
		}
		try {
			// The same path while paused skips reset and prepare, so start resumes where pause
			// left off; a new path, or the same one while playing, restarts from the beginning.
			if(!path3gp.equals(currentPath) || playing){
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path3gp);
				mediaPlayer.setLooping(looping);
				mediaPlayer.prepare();
			}
			mediaPlayer.start();
			currentPath = path3gp;
			playing = true;
			retryCount = 0;
		} catch (Exception e) {
			VLog.e(TAG,e);
			// retryCount is cleared only on success, so three failures in a row stop the retries;
			// each retry first releases and replaces the player.
			if(++retryCount < 3){
				VLog.e(TAG,":replay again");
				release();
				mediaPlayer = new MediaPlayer();
				play(path3gp, looping);
			}
		}
	}
	
	public void release(){
		try {
			mediaPlayer.release();
		} catch (Exception e) {
			VLog.e(TAG,e);
		}
		playing = false;
	}
	
	public void stop(){
		try {
			if (playing && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			VLog.e(TAG,e);
		}
		playing = false;
		currentPath = null;
	}
}
