/*
 * A response whose body has been parsed into a JSON object.
 */
package com.bririrex.app.sdk.transport.model;

import org.json.JSONObject;

public class JsonRspMsg extends RspMsg {
    public JSONObject jsonRstData;
}
