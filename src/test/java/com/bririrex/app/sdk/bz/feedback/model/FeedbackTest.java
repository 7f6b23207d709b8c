/*
 * Checks that Feedback maps to and from the server's JSON through the app's shared ObjectMapper.
 * The test covers the date format, the status enum, the empty message list and the fields left out
 * on writing.
 */
package com.bririrex.app.sdk.bz.feedback.model;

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
public class FeedbackTest {

    @Test
    public void serverListReadsItsBeijingTimeDatesAndWritesThemBack() {
        // as FeedBackNao maps the answer of the feedback query
        String body = "[{\"id\":7,\"feedbackDes\":\"no picture\",\"feedbackDate\":\"2026-01-02 11:04:05\","
                + "\"status\":\"refuse\",\"msgCount\":2,\"newKey\":1}]";
        // The list is built with ArrayList as the container and Feedback as the element type, as
        // the server answer is a JSON array.
        List<Feedback> list = JsonUtils.toObjectList(JsonUtils.getObjectMapper(), body, ArrayList.class, Feedback.class);

        Feedback f = list.get(0);
        assertEquals(7, f.id);
        assertEquals(Feedback.FEEDBACK_STATUS.refuse, f.status);
        // The date string is read as Beijing time, UTC+8, so the epoch value is eight hours
        // earlier than the same wall-clock reading taken as UTC.
        assertEquals(1767323045000L, f.feedbackDate.getTime());
        assertTrue(f.msgList.isEmpty());

        String json = JsonUtils.toString(f);
        // Writing gives back the identical date string, so reading and writing use the same zone
        // and pattern.
        assertTrue(json, json.contains("\"feedbackDate\":\"2026-01-02 11:04:05\""));
        // msgList reads as an empty list but is not written out, and no user field is written
        // either.
        assertFalse(json.contains("msgList"));
        assertFalse(json.contains("\"user\""));
    }
}
