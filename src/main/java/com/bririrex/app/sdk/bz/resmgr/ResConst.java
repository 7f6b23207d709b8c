/*
 * Collects directory and file names for the app's png image resources, plus IMEI_ALL and
 * RESOURCE_TYPE. Directory constants end in a slash and file-name constants are bare names, so a
 * full path is built by joining one of each. iconNames gathers every image file name into one
 * array for code that needs the whole set.
 */
package com.bririrex.app.sdk.bz.resmgr;

/**
 * 资源管理常量
 */
public class ResConst {

    /**
     * With the trailing slash, RESOURCE_DIR + SPLASH_PIC_NAME gives
     * beltetix_resource/launchImage.png.
     */
    public static final String RESOURCE_DIR = "beltetix_resource/";
    public static final String SPLASH_PIC_NAME = "launchImage.png";   //启动页图标名称
    /**
     * Tab icons come in pairs: a _normal name for the unselected state and a _select name for the
     * selected one. The NEW variants form separate pairs of their own.
     */
    public static final String TAB_ON_ROAD_NOR_NAME = "tab_onTheRoad_normal.png";   //tab在路上图标未选中状态
    public static final String TAB_ON_ROAD_PRE_NAME = "tab_onTheRoad_select.png";   //tab在路上图标选中状态
    public static final String TAB_ON_ROAD_NEW_NOR_NAME = "tab_onTheRoad_new_normal.png";   //tab在路上图标未选中状态
    public static final String TAB_ON_ROAD_NEW_PRE_NAME = "tab_onTheRoad_new_select.png";   //tab在路上图标选中状态
    public static final String TAB_CAM_NOR_NAME = "tab_camera_normal.png";              //tab相机模式图标未选中状态
    public static final String TAB_CAM_PRE_NAME = "tab_camera_select.png";             //tab相机模式图标选中状态
    public static final String TAB_SHARE_NOR_NAME = "tab_share_normal.png";            //tab分享图标未选中状态
    public static final String TAB_SHARE_PRE_NAME = "tab_share_select.png";            //tab分享图标选中状态
    public static final String TAB_ALBUM_NOR_NAME = "tab_album_normal.png";             //tab相册图标未选中状态
    public static final String TAB_ALBUM_PRE_NAME = "tab_album_select.png";            //tab相册图标选中状态
    public static final String TAB_ME_NOR_NAME = "tab_me_normal.png";                  //tab我的图标未选中状态
    public static final String TAB_ME_PRE_NAME = "tab_me_select.png";                   //tab我的图标选中状态
    public static final String TAB_ME_NEW_NOR_NAME = "tab_me_new_normal.png";                  //tab我的图标未选中状态
    public static final String TAB_ME_NEW_PRE_NAME = "tab_me_new_select.png";                   //tab我的图标选中状态
    /**
     * Like RESOURCE_DIR, this and NEW_RESOURCE_TEMP_DIR end in a slash and join with the same bare
     * file names.
     */
    public static final String OLD_RESOURCE_DIR = "old_resource/";
    public static final String MINE_MESSAGE_NAME = "mine_message.png";
    public static final String MINE_RANKING_NAME = "mine_rankingList.png";//排行榜
    public static final String MINE_ORDER_NAME = "mine_my_order.png";
    public static final String MINE_SIMCARD_NAME = "mine_simcard_flow.png";//流量卡
    public static final String MINE_SETTING_NAME = "mine_setting.png";
    public static final String MINE_HELP_NAME = "mine_help.png";
    public static final String MINE_ABOUT_NAME = "mine_about.png";
    public static final String NEW_RESOURCE_TEMP_DIR = "new_resource/";

    public static final String ILLEGAL_QUERY = "onTheRoad_illegal_query.png";//违章查询图标名字
    public static final String OFFICIAL_VIDEO = "onTheRoad_official_video.png";//官方案例
    public static final String QUICK_ENTRY_BG_NAME = "onTheRoad_quick_entry_background.png"; //在路上的快捷入口背景图片
    public static final String BANNER_MASK_NAME = "onTheRoad_banner_mask.png"; //主页banner图片的阴影图片
    public static final String FESTIVAL_MASK_BG_NAME = "navBar_background.png";    //主页节日模式导航阴影的图片
    public static final String AVATAR_DECORATE_NAME = "avatar_crown.png";    //头像上方的皇冠
    /**
     * Lists all 28 png name constants of this class and none of the directories, so a new image
     * constant must be added here as well to join the set. The array is public, static and not
     * final, so other code can replace it or change its entries.
     */
    public static String[] iconNames = new String[] {
            SPLASH_PIC_NAME, TAB_ON_ROAD_NOR_NAME, TAB_ON_ROAD_PRE_NAME, TAB_ON_ROAD_NEW_NOR_NAME, TAB_ON_ROAD_NEW_PRE_NAME,
            TAB_CAM_NOR_NAME, TAB_CAM_PRE_NAME, TAB_SHARE_NOR_NAME, TAB_SHARE_PRE_NAME, TAB_ALBUM_NOR_NAME,
            TAB_ALBUM_PRE_NAME, TAB_ME_NOR_NAME, TAB_ME_PRE_NAME, TAB_ME_NEW_NOR_NAME, TAB_ME_NEW_PRE_NAME, ILLEGAL_QUERY,
            OFFICIAL_VIDEO, MINE_MESSAGE_NAME, MINE_RANKING_NAME, MINE_ORDER_NAME,
            MINE_SIMCARD_NAME, MINE_SETTING_NAME, MINE_HELP_NAME, MINE_ABOUT_NAME, QUICK_ENTRY_BG_NAME,FESTIVAL_MASK_BG_NAME,BANNER_MASK_NAME,AVATAR_DECORATE_NAME
    };

    public static final String IMEI_ALL = "all";//资源更新时IMEI_ALL 表示所有类型用户
    public static final int RESOURCE_TYPE = 1;
}
