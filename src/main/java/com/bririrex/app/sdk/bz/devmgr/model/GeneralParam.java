/*
 * Two open maps, one with string values and one with integer values, carry named settings for
 * generic get and set calls.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

import java.util.HashMap;

/**
 * 用于参数get、set各种配置的通用类
 * strParam和intParam的定义也是比较灵活的
 *
 */
public class GeneralParam {
    public HashMap<String, String> strParam = new HashMap<String, String>();
    public HashMap<String, Integer> intParam = new HashMap<String, Integer>();
}
