/*
 * Holds a list of tracks and a list of track ids, kept together for Java serialization.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import java.io.Serializable;
import java.util.List;

public class MotionTrackList implements Serializable {
	private static final long serialVersionUID = -6797640447442291214L;
	
	//for list
	public List<MotionTrack> motionTrackList;
	
	//for crash save id
	public List<Long> trackIdList;

}
