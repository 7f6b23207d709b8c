/*
 * Carries fifteen per-function usage totals as a plain mutable bean: callers set each counter, and
 * Jackson reads the getters to build the upload JSON. Nothing checks the values, so negative or
 * overflowing totals are sent as they are. A counter that was never set goes out as 0, because
 * long fields start at zero.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 功能使用次数统计，按 Jackson 写成上报的 JSON（键名与 FunctionCountDao 中的计数键相同）
 */
public class FunctionCount {
    /**
     * The counters are private, so Jackson sees them only through the getters and setters below.
     * Each pair's name gives the JSON key; for example, getWeixinVideo and setWeixinVideo map to
     * "weixinVideo".
     */
    private long weixinVideo;
    private long weixinImg;
    private long weixinLive;
    private long weixinLink;
    private long weiboLink;
    private long weiboImg;
    private long weiboVideo;
    private long weiboLive;
    private long devPicture;
    private long appPicture;
    private long cut;
    private long link;
    private long vidicon;
    private long download;
    private long playback;

    /**
     * Renaming a getter or setter renames the JSON key, and the key would then no longer match the
     * counter key used when the totals were gathered.
     */
    public long getWeixinVideo() {
        return weixinVideo;
    }

    public void setWeixinVideo(long weixinVideo) {
        this.weixinVideo = weixinVideo;
    }

    public long getWeixinImg() {
        return weixinImg;
    }

    public void setWeixinImg(long weixinImg) {
        this.weixinImg = weixinImg;
    }

    public long getWeixinLive() {
        return weixinLive;
    }

    public void setWeixinLive(long weixinLive) {
        this.weixinLive = weixinLive;
    }

    public long getWeixinLink() {
        return weixinLink;
    }

    public void setWeixinLink(long weixinLink) {
        this.weixinLink = weixinLink;
    }

    public long getWeiboLink() {
        return weiboLink;
    }

    public void setWeiboLink(long weiboLink) {
        this.weiboLink = weiboLink;
    }

    public long getWeiboImg() {
        return weiboImg;
    }

    public void setWeiboImg(long weiboImg) {
        this.weiboImg = weiboImg;
    }

    public long getWeiboVideo() {
        return weiboVideo;
    }

    public void setWeiboVideo(long weiboVideo) {
        this.weiboVideo = weiboVideo;
    }

    public long getWeiboLive() {
        return weiboLive;
    }

    public void setWeiboLive(long weiboLive) {
        this.weiboLive = weiboLive;
    }

    public long getDevPicture() {
        return devPicture;
    }

    public void setDevPicture(long devPicture) {
        this.devPicture = devPicture;
    }

    public long getAppPicture() {
        return appPicture;
    }

    public void setAppPicture(long appPicture) {
        this.appPicture = appPicture;
    }

    public long getCut() {
        return cut;
    }

    public void setCut(long cut) {
        this.cut = cut;
    }

    public long getLink() {
        return link;
    }

    public void setLink(long link) {
        this.link = link;
    }

    public long getVidicon() {
        return vidicon;
    }

    public void setVidicon(long vidicon) {
        this.vidicon = vidicon;
    }

    public long getDownload() {
        return download;
    }

    public void setDownload(long download) {
        this.download = download;
    }

    /**
     * playback is the last property; a new counter needs a field plus a get/set pair named the
     * same way, or Jackson will not write it.
     */
    public long getPlayback() {
        return playback;
    }

    public void setPlayback(long playback) {
        this.playback = playback;
    }
}
