// Stand-in for the Baidu Map SDK's BaiduMapAppNotSupportNaviException: the Baidu Map app is missing
// or too old to navigate.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
