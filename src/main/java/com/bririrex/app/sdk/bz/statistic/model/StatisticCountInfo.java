/*
 * Builds one day's count row for a count item: it takes name and code from the enum, stamps the
 * current date, and uses a count of one unless another count is given.
 */
package com.bririrex.app.sdk.bz.statistic.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计数类统计：某项功能在某天使用的次数（或时长）
 * <p>
 * date is the day as a number, e.g. 20180402, so each day counts in its own row.
 */
public class StatisticCountInfo extends AbsStatisticInfo {
    public long count;
    public long date;

    public StatisticCountInfo() {
    }

    /** 计数一次 */
    public StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO info) {
        this(info, 1);
    }

    /** 计入 count 次（或秒） */
    public StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO info, long count) {
        this.name = info.getStatisticName();
        this.code = info.getCode();
        this.count = count;
        // Formats today in the default time zone as yyyyMMdd and parses the result. Locale.US
        // keeps the digits ASCII so parseLong succeeds; for example, 31 December 2019 becomes
        // 20191231.
        this.date = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    @Override
    public String toString() {
        return "StatisticCountInfo{name='" + name + "', code=" + code + ", count=" + count + ", date=" + date + "}";
    }
}
