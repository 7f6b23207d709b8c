/*
 * A response whose body has been parsed into an XML DOM document.
 */
package com.bririrex.app.sdk.transport.model;

import org.w3c.dom.Document;

public class XmlRspMsg extends RspMsg {
    public Document rstDom;
}
