/*
 * Lets the user pick the app language from the locales LanguageMgr reports as supported, shown as
 * a single-choice list with the current locale checked. Tapping a different locale saves it
 * through configMgr, and the activity is recreated when that save succeeds.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.LanguageMgr.LocaleInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * App 语言设置：列出本版本支持的语言，选中后保存并以新语言重建页面
 */
public class SettingAppLanguageFragment extends AbsFragment {
    private ListView listView;
    private ArrayList<LocaleInfo> localeList;

    @Override
    public String getTitle() {
        return getStrings(R.string.setting_title_app_language);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        localeList = LanguageMgr.getSupportLanInfo(null);
        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // ArrayAdapter shows each LocaleInfo using its toString() text.
        listView.setAdapter(new ArrayAdapter<LocaleInfo>(getActivity(), android.R.layout.simple_list_item_single_choice, localeList));
        // Checks the row whose locale equals GlobalConfig.curLocale. If none matches, no row
        // starts checked.
        for (int i = 0; i < localeList.size(); i++) {
            if (localeList.get(i).getLocale().equals(GlobalConfig.curLocale)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Locale locale = localeList.get(position).getLocale();
                // Tapping the language already in use does nothing.
                if (locale.equals(GlobalConfig.curLocale)) {
                    return;
                }
                // Saved in the config and applied to the application; the screen is rebuilt in the new language
                if (AppLib.getInstance().configMgr.setCurLocal(locale)) {
                    // When setCurLocal returns false, the screen is left as it is and no
                    // recreation happens.
                    activity.recreate();
                }
            }
        });
        return listView;
    }
}
