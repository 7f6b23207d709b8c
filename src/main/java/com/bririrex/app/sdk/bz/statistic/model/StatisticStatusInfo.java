/*
 * Holds one configuration value for the app or a device, stamped with name, code and type taken
 * from a STATISTIC_STATUS_INFO item.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 状态类统计：app 或某台设备的一项配置的当前值
 * <p>
 * uuid is "app_uuid" for the app's own settings, else the device uuid.
 */
public class StatisticStatusInfo extends AbsStatisticInfo {
    public String uuid;
    public String configValue;
    /** 0 数字值 1 字符串值 */
    public int type;

    public StatisticStatusInfo() {
    }

    /**
     * uuid and configValue are stored as given, with no null or format check, while name, code and
     * type always come from the item.
     */
    public StatisticStatusInfo(StatisticConstant.STATISTIC_STATUS_INFO info, String uuid, String configValue) {
        this.name = info.getStatisticName();
        this.code = info.getCode();
        this.type = info.getType();
        this.uuid = uuid;
        this.configValue = configValue;
    }

    @Override
    public String toString() {
        return "StatisticStatusInfo{name='" + name + "', code=" + code + ", uuid='" + uuid + "', configValue='"
                + configValue + "', type=" + type + "}";
    }
}
