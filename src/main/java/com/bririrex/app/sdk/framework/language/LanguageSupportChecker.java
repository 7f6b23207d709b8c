/*
 * Static feature gates that combine global config flags with the locale. Each locale-gated check
 * returns false on abroad phones or when its feature flag is off. It then requires the given
 * locale, or GlobalConfig.curLocale when that argument is null, to equal
 * Locale.SIMPLIFIED_CHINESE. Other checks ignore the locale and depend on flags alone, and the
 * last two return fixed values.
 */
package com.bririrex.app.sdk.framework.language;

import com.bririrex.app.sdk.GlobalConfig;

import java.util.Locale;

/**
 * 会调用GlobalConfig里面的参数，作用时筛选支持的语言
 */

public class LanguageSupportChecker {

    /**
     * 是否支持曝光
     */
    public static boolean isSupportExposure(Locale locale) {
        if(GlobalConfig.IS_ABROAD_PHONE)return false;
        if(!GlobalConfig.isSupportExposure())return false;

        if (locale == null) {
            locale = GlobalConfig.curLocale;
        }
        // Locale.equals compares language, country and variant, so zh_TW or a bare "zh" locale
        // fails.
        return locale.equals(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * 是否支持新手引导
     */
    public static boolean isSupportFunctionWizard(Locale locale) {
        if(GlobalConfig.IS_ABROAD_PHONE)return false;
        if(!GlobalConfig.isSupportNewGuide())return false;

        if (locale == null) {
            locale = GlobalConfig.curLocale;
        }
        return locale.equals(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * 是否支持帮助信息
     */
    public static boolean isSupportHelp(Locale locale) {
        // The locale argument is not used; the result is just the help flag.
        if(!GlobalConfig.isSupportHelp())return false;
        return true;
    }

    /**
     * 是否支持图片美图
     */
    public static boolean isSupportImageBeautify(Locale locale) {
        // The locale argument is not used; the result is just the beautify flag.
        if(!GlobalConfig.isSupportBeatuify())return false;
        return true;
    }

    /**
     * 是否支持图片文字翻译
     */
    public static boolean isSupportImageLetterTrans(Locale locale) {
        if(GlobalConfig.IS_ABROAD_PHONE)return false;
        if(!GlobalConfig.isSupportBeatuifyTranslate())return false;

        if (locale == null) {
            locale = GlobalConfig.curLocale;
        }
        return locale.equals(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * 是否支持精彩分数，始终返回false
     */
    public static boolean isSupportMotorScore(Locale locale) {
        if(GlobalConfig.IS_ABROAD_PHONE)return false;
        if(!GlobalConfig.isSupportMotorScore())return false;

        if (locale == null) {
            locale = GlobalConfig.curLocale;
        }
        locale.equals(Locale.SIMPLIFIED_CHINESE);
        return false;
    }

    /**
     * 是否支持商店
     */
    public static boolean isSupportStore(Locale locale) {
        if(GlobalConfig.IS_ABROAD_PHONE)return false;
        if(!GlobalConfig.isSupportStore())return false;

        if (locale == null) {
            locale = GlobalConfig.curLocale;
        }
        return locale.equals(Locale.SIMPLIFIED_CHINESE);
    }

    /**
     * 是否支持第三方登录验证
     */
    public static boolean isSupportThirdAuth(Locale locale) {
        // The locale argument is not used; the result is just the third-party auth flag.
        if(!GlobalConfig.isSupportThirdAuth())return false;
        return true;
    }

    /**
     * 是否支持轨迹分享
     */
    public static boolean isSupportTrackShare(Locale locale) {
        // The Volvo custom app mode blocks track sharing before any flag is read. Otherwise both
        // the share flag and GPS support must be on.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_volvo)return false;//volvo app
        if(!GlobalConfig.isSupportTrackShare())return false;

        return GlobalConfig.IS_SUPPORT_GPS;
    }

    /**
     * 是否支持消息推送
     */
    public static boolean isSupportMsgPush(Locale locale) {

        return false;
    }

    /**
     * 是否支持精确地图
     */
    public static boolean isSupportPrecisionMap(Locale locale) {
        return true;
    }
}
