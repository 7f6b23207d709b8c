/*
 * Checks EventInfo's JSON mapping through the shared object mapper, and the link it builds for
 * sharing an event. The answer's userNum is read into userLimitNum and written back under userNum.
 * The nested resfrag, its resource list and its track are read as well.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventInfoTest {

    @Test
    public void eventAnswerNamesItsLimitUserNumAndCarriesItsStory() throws Exception {
        // as EventNao.queryEvent reads the answer
        String body = "{\"id\":12,\"userNum\":50,\"hasJoinUser\":3,\"endTime\":1767323045000,\"isDelete\":true,"
                + "\"resfrag\":{\"title\":\"Night drive\",\"commentCount\":4,\"resobjs\":[{}],"
                + "\"track\":{\"id\":5,\"totalMileage\":900}}}";
        // The body also carries fields the checks don't use, such as hasJoinUser and commentCount,
        // and reading still succeeds.
        EventInfo event = JsonUtils.getObjectMapper().readValue(body, EventInfo.class);

        assertEquals(50, event.userLimitNum);
        assertEquals(340, event.areaCode);
        assertEquals(false, event.isDelete);
        assertEquals("Night drive", event.resfrag.title);
        assertEquals(1, event.resfrag.resobjs.size());
        assertEquals(900, event.resfrag.track.totalMileage);

        String json = JsonUtils.toString(event);
        // Serializing shows the rename works in both directions; the JSON is the failure message.
        assertTrue(json, json.contains("\"userNum\":50"));
    }

    @Test
    public void sharedLinkCarriesTheWholeEventId() {
        EventInfo event = new EventInfo();
        event.id = 1234;

        // The whole four-digit id is written just before the fixed fragment; the link itself is
        // the failure message.
        assertTrue(event.getWebLink(), event.getWebLink().contains("&state=1234#wechat_redirect"));
    }
}
