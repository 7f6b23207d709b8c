/*
 * Constants for talking to the device over its HTTP and mail-socket interfaces, chiefly the
 * numeric status codes it returns, plus a helper that reads the status code out of an XML
 * response. Zero means success, values from -1 to -21 name specific failures, and a separate value
 * marks an unsupported command.
 */
package com.bririrex.app.sdk.third.nvt;

import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;

import org.w3c.dom.NodeList;

public class NvtContast {
    public final static String HTTP_URL_PRE = "/?";
    public final static String PROTOL_SUFF = ":554/xxx.mov";

    /**
     * 服务器默认IP地址
     */
    public final static String DFT_IPADDR = NetworkContast.devIp("192.168.1.254");
    /**
     * Unlike the other constants this port is not final and can be reassigned at runtime.
     */
    public static int MAIL_SOCKET_PORT = 3333;
    /**
     * 1000 * 20 = 20000 ms, twenty seconds.
     */
    public final static int MAIL_SOCKET_TIME_OUT = 1000 * 20;
    //当前功能不支持
    public final static int UNSUPPORT_FUNCTION = 999;

    /**
     * 命令正常
     */
    public static final int WIFIAPP_RET_OK = (0);
    /**
     * 文件不存在
     */
    public static final int WIFIAPP_RET_NOFILE = (-1);
    /**
     * EXIF解析错误
     */
    public static final int WIFIAPP_RET_EXIF_ERR = (-2);
    /**
     * Buffer 空间不足
     */
    public static final int WIFIAPP_RET_NOBUF = (-3);
    /**
     * 文件被锁定
     */
    public static final int WIFIAPP_RET_FILE_LOCKED = (-4);
    /**
     * 文件操作错误
     */
    public static final int WIFIAPP_RET_FILE_ERROR = (-5);
    /**
     * 删除失败
     */
    public static final int WIFIAPP_RET_DELETE_FAILED = (-6);
    /**
     * Movie buffer full
     */
    public static final int WIFIAPP_RET_MOVIE_FULL = (-7);
    /**
     * Movie write error
     */
    public static final int WIFIAPP_RET_MOVIE_WR_ERROR = (-8);

    /**
     * Movie write buffer slow
     */
    public static final int WIFIAPP_RET_MOVIE_SLOW = (-9);
    /**
     * 电池电量低
     */
    public static final int WIFIAPP_RET_BATTERY_LOW = (-10);
    /**
     * 存储卡满、读卡错、没有卡
     */
    public static final int WIFIAPP_RET_STORAGE_FULL = (-11);
    /**
     * 文件夹满，无法建立文件夹
     */
    public static final int WIFIAPP_RET_FOLDER_FULL = (-12);


    /**
     * 执行错误
     */
    public static final int WIFIAPP_RET_FAIL = (-13);
    /**
     * Firmware 烧录比较错误
     */
    public static final int WIFIAPP_RET_FW_WRITE_CHK_ERR = (-14);
    /**
     * Firmware 第二次烧录 读取错误
     */
    public static final int WIFIAPP_RET_FW_READ2_ERR = (-15);
    /**
     * Firmware 烧录错误
     */
    public static final int WIFIAPP_RET_FW_WRITE_ERR = (-16);
    /**
     * Firmware 读取比较错误
     */
    public static final int WIFIAPP_RET_FW_READ_CHK_ERR = (-17);
    /**
     * Firmware 读取错误
     */
    public static final int WIFIAPP_RET_FW_READ_ERR = (-18);
    /**
     * Firmware 不支持此储存装置
     */
    public static final int WIFIAPP_RET_FW_INVALID_STG = (-19);
    /**
     * 不支持此位移
     */
    public static final int WIFIAPP_RET_FW_OFFSET = (-20);
    /**
     * 参数错误
     */
    public static final int WIFIAPP_RET_PAR_ERR = (-21);
    /**
     * 指令不支持
     */
    public static final int WIFIAPP_RET_CMD_NOTFOUND = 0xFFFFFF00;

    /**
     * Parses the text of the first Status element, so "<Status>-11</Status>" returns -11, the
     * storage-full code.
     */
    public static int getFaultNo(XmlRspMsg rspMsg) {
        NodeList statLst = rspMsg.rstDom.getElementsByTagName("Status");
        try {
            if (statLst.getLength() > 0) {
                return Integer.parseInt(statLst.item(0).getTextContent());
            }
        } catch (Exception e) {
        }
        // A missing Status element or text that is not an integer both return 0, which is
        // indistinguishable from WIFIAPP_RET_OK.
        return 0;
    }
}
