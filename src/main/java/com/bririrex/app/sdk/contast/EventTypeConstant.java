/*
 * Integer codes for event categories, numbered 0 through 5, where 0 is the catch-all "other" type.
 */
package com.bririrex.app.sdk.contast;

public class EventTypeConstant {

    /*** 其他  */
    public static final int EVENT_TYPE_OTHER = 0;
    /*** 自驾游  */
    public static final int EVENT_TYPE_SELF_DRIVING_TOUR = 1;
    /*** 同城约车  */
    public static final int EVENT_TYPE_CITY_WIDE = 2;
    /*** 拼车  */
    public static final int EVENT_TYPE_CAR_SHARING = 3;
    /*** 跑步  */
    public static final int EVENT_TYPE_RUN = 4;
    /*** 旅游  */
    public static final int EVENT_TYPE_EXCURSION = 5;
}
