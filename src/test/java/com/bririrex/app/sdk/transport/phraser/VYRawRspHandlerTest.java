/*
 * Feeds VYRawRspHandler raw response text with an HTTP status and checks the faultNo of the
 * JsonRspMsg. A good reply gives COMN_OK with the parsed JSON, and an empty 200 body gives an
 * empty JSON object.
 */
package com.bririrex.app.sdk.transport.phraser;

import static org.junit.Assert.assertEquals;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VYRawRspHandlerTest {
    private final VYRawRspHandler phraser = new VYRawRspHandler();

    @Test
    public void goodResponseGivesJsonData() {
        JsonRspMsg msg = (JsonRspMsg) phraser.phrase("{\"acSessionId\":\"5f2a\"}", 200);
        assertEquals(ErrCode.COMN_OK, msg.faultNo);
        assertEquals("5f2a", msg.jsonRstData.optString("acSessionId"));

        JsonRspMsg empty = (JsonRspMsg) phraser.phrase("", 200);
        assertEquals(ErrCode.COMN_OK, empty.faultNo);
        assertEquals(0, empty.jsonRstData.length());
    }

    @Test
    public void errorResponses() {
        // A JSON error body sets faultNo from its own error_code even on a 400. A non-JSON 502
        // gives HTTP_RSP_ERR, and broken JSON on a 200 gives COMN_PHRASE_JSON_ERR.
        assertEquals(ErrCode.NORMAL_SESSION_TIMEOUT,
                phraser.phrase("{\"error_code\":" + ErrCode.NORMAL_SESSION_TIMEOUT + "}", 400).faultNo);
        assertEquals(ErrCode.HTTP_RSP_ERR, phraser.phrase("<html>Bad Gateway</html>", 502).faultNo);
        assertEquals(ErrCode.COMN_PHRASE_JSON_ERR, phraser.phrase("{\"msg\":[", 200).faultNo);
    }
}
