/*
 * Service that owns the single app-wide VConfig and keeps it in sync with the vconfig table
 * through VConfigDao. preInit must run first: it loads the first stored row or creates one, counts
 * one more app use and hands the config to phoneMgr. The other methods change fields on that
 * shared config and call update to persist them, covering locale, crash count and the
 * data-collection switches.
 */
package com.bririrex.app.sdk.bz.confmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.confmgr.db.VConfigDao;
import com.bririrex.app.sdk.bz.confmgr.model.VConfig;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.Locale;

public class ConfigMgr extends AbsService {
    private static final String TAG = "ConfigMgr";

    public VConfigDao configDao;
    public VConfig    config;

    public ConfigMgr(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void preInit() {
        configDao = new VConfigDao(context);

        try {
            List<VConfig> configs = configDao.queryAll();
            if (configs.size() > 0) {
                config = configs.get(0);
            }else{
                // The new object keeps id -1 after insert, so the table is queried again to pick
                // up the row with its assigned id. Without that id, the update below would match
                // no row.
                config = new VConfig();
                configDao.insert(config);
                configs = configDao.queryAll();
                if(!configs.isEmpty()){
                    config = configs.get(0);
                }
            }

            // Runs on every preInit. For example, a stored count of 4 becomes 5 and is written
            // back.
            config.appUseTimes++;
            configDao.update(config);
        }catch (Exception e){
            VLog.e(TAG,e);
        }

        // Runs even when loading failed inside the try block, in which case config may still be
        // null.
        AppLib.getInstance().phoneMgr.setConfig(config);
    }

    public Locale getCurLocale() {
        if (config == null || config.language == null) {
            // Falls back to the current app mode's default locale when no language has been
            // stored.
            return GlobalConfig.appMode.defaultLocale;
        }
        return new Locale(config.language, config.country);
    }

    public void recordCrashNum(){
        if (config != null){
            config.crashNum++;
            configDao.update(config);
        }
    }

    public boolean isAllowCollectDriveData(){

       // Requires config to be loaded. When both switches agree, their shared value is returned
       // without checking device support.
       if(config.allowCollectBainianData == config.allowCollectDriveData ){
           return config.allowCollectBainianData;
       }else {
           // The two switches differ: pick one based on device support
           if(FeatureSupportChecker.isSupportCollectDriveData(null)){
               return config.allowCollectBainianData;
           }else{
               return config.allowCollectDriveData;
           }
       }
    }

    public void setAllowCollectDriveData(boolean isEnable) {

        // Setting both switches to the same value makes later reads take the first branch of
        // isAllowCollectDriveData.
        config.allowCollectBainianData = isEnable;
        config.allowCollectDriveData = isEnable;
        configDao.update(config);
    }

    public boolean setCurLocal(Locale lc) {
        // The config is changed and saved only if LanguageMgr accepts the locale; otherwise the
        // method returns false and nothing is stored.
        if (LanguageMgr.setCurLocal(context, lc)) {
            if (config != null) {
                config.language = lc.getLanguage();
                config.country = lc.getCountry();
                configDao.update(config);
            } else {
                config = new VConfig();
                config.language = lc.getLanguage();
                config.country = lc.getCountry();
                configDao.insert(config);
            }
            return true;
        }
        return false;
    }

    public void updateAppLocale() {
        String curLanguage = context.getResources().getConfiguration().locale.getLanguage();
        String curCountry = context.getResources().getConfiguration().locale.getCountry();
        // Compares the locale in GlobalConfig.curLocale with the one in the resources. For
        // example, zh/CN against en/US differs, so setCurLocal applies zh/CN. When curLocale is
        // null, nothing happens.
        if (GlobalConfig.curLocale != null) {
            if (!GlobalConfig.curLocale.getLanguage().equals(curLanguage) || !GlobalConfig.curLocale.getCountry().equals(curCountry)) {
                setCurLocal(GlobalConfig.curLocale);
            }
        }
    }
}
