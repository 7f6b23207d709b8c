/*
 * Static helpers pick the app locale from a supported list, build the selectable language entries
 * and switch the current locale. A switch writes GlobalConfig.curLocale and then broadcasts
 * language and time-format change messages through the singleton's inherited AbsService observer
 * bus. UI code therefore registers with getInstance() to react to a change.
 */
package com.bririrex.app.sdk.framework.language;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.LanguageUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 语言管理
 */
public class LanguageMgr extends AbsService {
    /**
     * Used by the static methods, which have no instance; it hides the inherited instance TAG.
     */
    private static final String TAG = "LanguageMgr";

    private static LanguageMgr instance;
    private LanguageMgr(Context context){
        super(context);
    }

    public static String getAppLanStr() {
        Locale loc = GlobalConfig.curLocale;
        // Gives language and country joined by "_", for example "en_US" for US English.
        return loc.getLanguage() + "_" + loc.getCountry();
    }

    /**
     * The instance is created lazily under the class lock, using the application context.
     */
    public static LanguageMgr getInstance(){
        synchronized (LanguageMgr.class) {
            if(instance == null)
                instance = new LanguageMgr(AppLib.getInstance().appContext);
        }
        return instance;
    }

    /**
     * 获取本地语言入口: 语言管理器对象
     */
    public static Locale getLocaleByLanStr(ArrayList<String> finalLanStrs) {
        Locale local = Locale.getDefault();
        // A null or empty list yields the system default locale.
        if (finalLanStrs == null || finalLanStrs.isEmpty()) return local;
        String systemLanStr = local.getLanguage() + "_" + local.getCountry();

        for (String lanStr : finalLanStrs) {
            // The system locale is kept when it is in the list. Otherwise the first entry is split
            // on "_" and needs both parts, for example "de_DE" gives Locale("de","DE").
            if (lanStr.equalsIgnoreCase(systemLanStr)) {
                return new Locale(local.getLanguage(), local.getCountry());
            }
        }
        String lanStr = finalLanStrs.get(0);
        String[] s = lanStr.split("_");
        return new Locale(s[0], s[1]);
    }

    /**
     * 获取应用支持的国际设置以供人选择
     */
    public static ArrayList<LocaleInfo> getSupportLanInfo(HashMap<String,String> _languageLabelMap) {
        String[] languageList = GlobalConfig.appMode.languageList;
        ArrayList<LocaleInfo> localeList = new ArrayList<LocaleInfo>();

        for (String countryTag : languageList) {
            // Only tags shaped like "xx_YY" are used; others are skipped. The label comes from the
            // caller's map first, then the fixed Korean and US English labels, then the locale's
            // name in its own language.
            if (countryTag.length() == 5) {
                Locale t = new Locale(countryTag.substring(0, 2), countryTag.substring(3, 5));
                if (_languageLabelMap != null && _languageLabelMap.containsKey(countryTag)) {
                    localeList.add(new LocaleInfo(_languageLabelMap.get(countryTag), t));
                }else if(countryTag.equalsIgnoreCase("ko_KR")){
                    localeList.add(new LocaleInfo("한국(대한민국)", t));
                }else if(countryTag.equalsIgnoreCase("en_US")){
                    localeList.add(new LocaleInfo("English", t));
                }else {
                    localeList.add(new LocaleInfo(t.getDisplayName(t), t));
                }
            }
        }
        return localeList;
    }

    /**
     * @return ArrayList<String> 语言集合
     */
    public static ArrayList<String> getSupportLanguages() {
        ArrayList<String> languageList = new ArrayList<String>();
        languageList.add("en_US");//默认美国
        // The Locale constants give "zh_CN" and "zh_TW".
        languageList.add(Locale.SIMPLIFIED_CHINESE.getLanguage()+"_"+Locale.SIMPLIFIED_CHINESE.getCountry());//简体中文
        languageList.add(Locale.TRADITIONAL_CHINESE.getLanguage()+"_"+Locale.TRADITIONAL_CHINESE.getCountry());//中文繁體
        languageList.add("ru_RU");
        languageList.add("pt_PT");
        languageList.add("es_ES");
        languageList.add("de_DE");
        languageList.add("it_IT");
        languageList.add("ko_KR");
        languageList.add("fr_FR");
        return languageList;
    }

    /**
     * @param curLocale 设定的语言
     * @return 异常时返回false
     */
    public static boolean setCurLocal(Context context, Locale curLocale) {
        if (curLocale == null) {
            VLog.e(TAG, "setting language Locale instance can not find.");
            return false;
        }
        // curLocale must be set before setDefault(""), because automatic format selection reads it
        // through getAppLanStr.
        LanguageUtils.applyApplicationLanguage(context, curLocale);
        GlobalConfig.curLocale = curLocale;
        // When the user has not chosen a time format, the format follows the new language.
        if(StringUtils.isEmpty(VTimeFormat.getUserFull())) {//如果为空值，使用系统
            VTimeFormat.setDefault("");
        }
        //刷新app语言
        LanguageMgr.getInstance().notifyMessage(GlobalMsgID.LANGUAGE_CHANGE, curLocale);
        //刷新时间格式
        LanguageMgr.getInstance().notifyMessage(GlobalMsgID.LANGUAGE_TIME_FORMAT_CHANGE, VTimeFormat.getCurrent());
        return true;
    }
    @Override
    public void preInit() {

    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void destroy() {
        super.destroy();
    }


    public static class LocaleInfo implements Comparable<LocaleInfo> {
        /**
         * The Collator uses the default locale at class load, so labels sort by that locale's
         * rules.
         */
        static final Collator collator = Collator.getInstance();
        String label;
        Locale locale;

        public LocaleInfo(String label, Locale locale) {
            // The label must not be null. Its first character is upper-cased, for example
            // "español" becomes "Español", and an empty label stays empty.
            this.label = label.length() > 0 ? Character.toUpperCase(label.charAt(0)) + label.substring(1) : label;
            this.locale = locale;
        }

        public String getLabel() {
            return label;
        }

        public Locale getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return this.label;
        }

        @Override
        public int compareTo(LocaleInfo another) {
            return collator.compare(this.label, another.label);
        }
    }
}
