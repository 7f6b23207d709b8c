/*
 * Carries one record per network request. collect only logs the record at verbose level through
 * VLog and keeps nothing.
 */
package com.bririrex.app.sdk.utils;

/**
 * 网络请求统计：PhoneMgr 为每个请求记一条，结束时交给 collect
 */
public class Statistical {
    private static final String TAG = "Statistical";

    public static class CollectInfo {
        /** 0 业务服务器，1 其他地址 */
        public int collectType;
        public String requestUrl;
        public long requestStart;
        public long requestTime;
        public int requestCode;
        public int isSuccess;
        public int isNetMatch;

        @Override
        public String toString() {
            // requestStart is left out of the text.
            return "CollectInfo [collectType=" + collectType + ", requestUrl=" + requestUrl + ", requestTime=" + requestTime
                    + ", requestCode=" + requestCode + ", isSuccess=" + isSuccess + ", isNetMatch=" + isNetMatch + "]";
        }
    }

    public static void collect(CollectInfo info) {
        if (info != null) {
            VLog.v(TAG, info.toString());
        }
    }
}
