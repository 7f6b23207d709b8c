/*
 * Feeds NVTRawRspHandler XML replies with HTTP statuses and checks the XmlRspMsg it returns. For
 * well-formed XML on a 200, faultNo is COMN_OK, dataStr keeps the raw text and rstDom holds the
 * parsed document. The device's own result is separate: NvtContast.getFaultNo reads it from the
 * parsed reply.
 */
package com.bririrex.app.sdk.transport.phraser.third.nvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bririrex.app.sdk.third.nvt.NvtContast;
import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NVTRawRspHandlerTest {
    private final NVTRawRspHandler phraser = new NVTRawRspHandler();

    @Test
    public void goodResponseGivesDomWithStatusOk() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                + "<Function>\n<Cmd>3014</Cmd>\n<Status>0</Status>\n<String>NT96660</String>\n</Function>";
        XmlRspMsg msg = (XmlRspMsg) phraser.phrase(xml, 200);
        assertEquals(ErrCode.COMN_OK, msg.faultNo);
        // The raw reply is kept unchanged next to the parsed document.
        assertEquals(xml, msg.dataStr);
        assertEquals("NT96660", msg.rstDom.getElementsByTagName("String").item(0).getTextContent());
        assertEquals(NvtContast.WIFIAPP_RET_OK, NvtContast.getFaultNo(msg));
    }

    @Test
    public void errorResponses() {
        // the device refuses the command: the status is read by NvtContast.getFaultNo
        XmlRspMsg refused = (XmlRspMsg) phraser.phrase(
                "<?xml version=\"1.0\"?><Function><Cmd>2001</Cmd><Status>-21</Status></Function>", 200);
        // The reply parsed, so faultNo stays COMN_OK even though the device refused the command.
        // Only getFaultNo reports WIFIAPP_RET_PAR_ERR, from the nonzero Status.
        assertEquals(ErrCode.COMN_OK, refused.faultNo);
        assertEquals(NvtContast.WIFIAPP_RET_PAR_ERR, NvtContast.getFaultNo(refused));

        XmlRspMsg notFound = (XmlRspMsg) phraser.phrase("<html>404</html>", 404);
        // An HTTP 404 gives HTTP_RSP_ERR.
        assertEquals(ErrCode.HTTP_RSP_ERR, notFound.faultNo);

        XmlRspMsg broken = (XmlRspMsg) phraser.phrase("<Function><Status>0", 200);
        assertEquals(ErrCode.COMN_PHRASE_XML_ERR, broken.faultNo);
        // Unclosed XML gives COMN_PHRASE_XML_ERR and leaves rstDom null, so faultNo has to be
        // checked before the document is used.
        assertNull(broken.rstDom);
    }
}
