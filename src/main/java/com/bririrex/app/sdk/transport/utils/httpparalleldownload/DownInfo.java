/*
 * Plain holder pairing a block's remote location, id and downloaded size, all as strings.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

public class DownInfo {
    /**文件被分割的块在服务器上的位置*/
    public String remoteUrl;
    /**被分割的块的id*/
    public String blockId;
    /**块下载的大小*/
    public String blockDownSize;

}
