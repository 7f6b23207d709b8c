/*
 * Checks how MotionTrack reads a track list from the server and decides whether a track's points
 * still need fetching. Fields the phone keeps for itself are not taken from the answer. A track
 * without trackPointDatas asks for its points, while one that came with points does not. The
 * points themselves do not take the device BSSID they were sent with.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotionTrackTest {

    @Test
    public void serverTracksKeepTheirLocalFieldsAndAskForPointsOnlyWhenNoneCame() {
        // as TrackDao.queryTracks maps the answer; gpsType and remoteSvrId are the phone's own
        String body = "[{\"id\":3,\"gpsType\":1,\"remoteSvrId\":99,\"totalMileage\":1200,\"avgSpeed\":40,"
                + "\"startPos\":\"2237.09170////11404.26460\",\"gpsDataPath\":\"http://cdn.example.com/t/3.json\",\"extra\":0},"
                + "{\"id\":4,\"totalMileage\":800,\"gpsDataPath\":\"http://cdn.example.com/t/4.json\","
                + "\"trackPointDatas\":[{\"type\":2,\"latitude\":22.6,\"longitude\":114.1,\"speed\":36,\"devBssid\":\"x\"}]}]";
        // toObjectList reads the array into an ArrayList of MotionTrack through the shared mapper.
        List<MotionTrack> tracks = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), body, ArrayList.class, MotionTrack.class);

        MotionTrack first = tracks.get(0);
        // gpsType 1 and remoteSvrId 99 in the answer end up as 0 and -1.
        assertEquals(0, first.gpsType);
        assertEquals(-1, first.remoteSvrId);
        assertEquals(40, first.avgSpeed);
        // No trackPointDatas came with the first track, so its points must be fetched from the
        // server; it still counts as a GPS track.
        assertTrue(first.isNeedQueryFromSvr());
        assertTrue(first.isGpsTrack());

        MotionTrack second = tracks.get(1);
        assertFalse(second.isNeedQueryFromSvr());
        // The second track came with its points, so nothing is fetched, yet isGpsTrackLack holds
        // for it.
        assertTrue(second.isGpsTrackLack());
        TrackPointData p = second.trackPointDatas.get(0);
        assertEquals(36, p.speed);
        // The point's devBssid of "x" is not read, so the field stays null.
        assertEquals(null, p.devBssid);
    }
}
