/*
 * Lets the user browse, search, download, pause, update and delete Baidu offline map packages for
 * cities, split over an all-cities tab and a downloaded tab. MKOfflineMap holds the real download
 * state. downloadedList mirrors its getAllUpdateInfo, and each CityInfo in cityList takes its
 * status and percent from the matching entry of downloadedList through getUpdateMkByCityId.
 * Progress arrives through the listener registered in initOfflineMap and is pushed into the live
 * rows of all three adapters without rebuilding any list. Button taps in the adapters call
 * startDownload, stopDownload or mOffline, then reload downloadedList and re-derive the city
 * statuses from it.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fennera.geometry.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class MapOfflineActivity extends AbsActionbarActivity {
    @SuppressWarnings("unused")
    public static final String TAG = "MapOfflineMrgActivity";
    /**
     * Created in initOfflineMap and released in onDestroy. Every list refresh and button action
     * goes through it, so it must exist before updateList or updateCitys run.
     */
    private MKOfflineMap mOffline = null;
    private EditText searchEdit;
    private ListView searchListView;
    /**
     * Backing list for searchAdapter; searchEditTW clears it when the search text becomes empty.
     */
    private ArrayList<CityInfo> searchList;
    private CityAdapter searchAdapter;
    private ListView cityListView;
    /**
     * Rows for the all-cities tab. They are either header rows with cityID -6688, each followed by
     * its cities, or the plain results of onSearch.
     */
    private ArrayList<CityInfo> cityList;
    private CityAdapter cityAdapter;
    private ListView downloadListView;
    private View downloadEmptpView;
    /**
     * Snapshot of mOffline.getAllUpdateInfo, rebuilt by DownloadedAdapter.updateList. It is also
     * the lookup table getUpdateMkByCityId uses to set city statuses, so it must be reloaded
     * before statuses are re-derived.
     */
    private ArrayList<MKOLUpdateElement> downloadedList;
    private DownloadedAdapter downloadedAdapter;
    private TabLayout tabLayout;
    private View allCityLayout;
    private View downloadedLayout;
    /** 搜索栏变化监听器 */
    private TextWatcher searchEditTW;

    /**
     * One row of a city list: the search record plus a simplified download state. Status 1 means
     * downloading or waiting, 2 means finished, and 0 means any other state. ratio is the percent
     * done.
     */
    static class CityInfo {
        MKOLSearchRecord record;
        int status;
        int ratio;

        CityInfo(MKOLSearchRecord mk) {
            this.record = mk;
        }

        /**
         * Maps the SDK update element onto status and ratio, and returns this so it can be chained
         * after the constructor. A null element, which getUpdateMkByCityId returns for a city with
         * no package, resets both fields to 0.
         */
        CityInfo applyUpdate(MKOLUpdateElement update) {
            if (update == null) {
                status = 0;
                ratio = 0;
            } else {
                ratio = update.ratio;
                switch (update.status) {
                case MKOLUpdateElement.DOWNLOADING:
                case MKOLUpdateElement.WAITING:
                    status = 1;
                    break;
                case MKOLUpdateElement.FINISHED:
                    status = 2;
                    break;
                default:
                    status = 0;
                    break;
                }
            }
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof MKOLSearchRecord && record.cityID == ((MKOLSearchRecord) obj).cityID);
        }

        @Override
        public String toString() {
            return "CityInfo [mk=" + record + ", status=" + status + ", ratio=" + ratio + "]";
        }
    }

    /**
     * Adapter for city rows, used for both the search list and the all-cities list. showRatio
     * decides whether the percent text and the 100-percent check take part in choosing the button
     * icon.
     */
    private class CityAdapter extends BaseAdapter {
        ArrayList<CityInfo> cities;
        /** 是否显示下载进度 */
        boolean showRatio;

        private CityAdapter(ArrayList<CityInfo> data) {
            this.cities = data;
        }

        private CityAdapter(ArrayList<CityInfo> data, boolean showRatio) {
            this.cities = data;
            this.showRatio = showRatio;
        }

        private CityAdapter(ArrayList<CityInfo> data, boolean showRatio, AbsListView listView) {
            this.cities = data;
            this.showRatio = showRatio;
        }

        /**
         * Every holder ever created, one per inflated row view. updateDownloadProgress scans this
         * set to repaint rows in place, reading each holder's current city, which getView rebinds
         * whenever a view is recycled.
         */
        HashSet<CityHolder> holders = new HashSet<CityHolder>();

        class CityHolder {
            public CityInfo city;
            public TextView typeLay;
            // type City
            public View contentLay;
            public TextView nameText;
            public TextView sizeText;
            public TextView ratioText;
            public ImageView downImg;
        }

        /**
         * The download button toggles the download. Any status other than 1 starts or resumes it.
         * Status 1 pauses it and repaints the row at once as status 0. updateCurCitys then
         * re-reads the statuses for all of cityList from downloadedList, which startDownload and
         * stopDownload have just reloaded.
         */
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case R.id.down_btn:
                    CityHolder holder = (CityHolder) v.getTag();
                    CityInfo cityInfo = holder.city;
                    if (cityInfo.status != 1)
                        startDownload(cityInfo.record.cityID);
                    else {
                        stopDownload(cityInfo.record.cityID);
                        holder.city.status = 0;
                        initItemView(holder);
                    }
                    int type = holder.city.record.cityType;

                    updateCurCitys();
                    break;

                default:
                    break;
                }
            }
        };

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView's holder when one is given; otherwise it inflates the row and wires
         * the button listener once. Header rows show only typeLay with the header name and return
         * early, so their button tag and texts are never set.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CityHolder holder;
            CityInfo cityInfo = (CityInfo) this.getItem(position);
            if (convertView == null) {
                holder = new CityHolder();
                convertView = View.inflate(getContext(), R.layout.offline_listitem_city_list, null);
                convertView.setTag(holder);
                holders.add(holder);
                holder.typeLay = (TextView) convertView.findViewById(R.id.type_text);
                holder.contentLay = convertView.findViewById(R.id.content_layout);

                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.sizeText = (TextView) convertView.findViewById(R.id.size_text);
                holder.ratioText = (TextView) convertView.findViewById(R.id.ratio_text);
                holder.downImg = (ImageView) convertView.findViewById(R.id.down_btn);
                holder.downImg.setOnClickListener(clickListener);
            } else {
                holder = (CityHolder) convertView.getTag();
            }
            holder.city = cityInfo;
            // -6688 is the cityID that updateCitys gives to its two synthetic header rows.
            if (cityInfo.record.cityID == -6688) {// 热门城市，所有城市
                holder.typeLay.setVisibility(View.VISIBLE);
                holder.contentLay.setVisibility(View.GONE);
                holder.typeLay.setText(cityInfo.record.cityName);
                return convertView;
            } else {
                holder.typeLay.setVisibility(View.GONE);
                holder.contentLay.setVisibility(View.VISIBLE);
            }

            // The click listener reads the holder back from this tag to find the row's city.
            holder.downImg.setTag(holder);
            holder.nameText.setText(cityInfo.record.cityName);
            holder.sizeText.setText(formatDataSize(cityInfo.record.dataSize));

            initItemView(holder);

            return convertView;
        }

        /**
         * Picks the button icon and the percent visibility from status and ratio. With showRatio,
         * a city at status 0 and 40 percent gets the download icon; at status 1 and 40 percent it
         * gets the stop icon plus "40%"; at 100 percent any status gets the finished icon. Without
         * showRatio, status 0 always gets the download icon, even at 100 percent.
         */
        private void initItemView(CityHolder holder) {
            CityInfo cityInfo = holder.city;
            // Hidden by default so that only the downloading branch shows the percent.
            holder.ratioText.setVisibility(View.INVISIBLE);
            if (showRatio) {
                VLog.v(TAG, "initItemView cityInfo = " + cityInfo.toString());
                holder.ratioText.setText(cityInfo.ratio + "%");
                if (cityInfo.status == 0 && cityInfo.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down);
                } else if (cityInfo.status == 1 && cityInfo.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_stop);
                    holder.ratioText.setVisibility(View.VISIBLE);
                } else if (cityInfo.status == 2 || cityInfo.ratio == 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_finish);
                }
            } else {
                if (cityInfo.status == 0) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down);
                } else if (cityInfo.status == 1 && cityInfo.ratio != 100) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_stop);
                } else if (cityInfo.status == 2 || cityInfo.ratio == 100 || cityInfo.status == 3) {
                    holder.downImg.setImageResource(R.drawable.map_offline_down_finish);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Repaints every live row bound to the updated city. It also writes the new state into
         * that row's CityInfo, so the value survives rebinding. Cities without a live holder keep
         * their old state until the next updateCurCitys.
         */
        public void updateDownloadProgress(MKOLUpdateElement update) {
            for (CityHolder holder : holders) {
                if (update.cityID == holder.city.record.cityID) {
                    VLog.v(TAG, "updateDownloadProgress update = " + update.status);
                    holder.city.applyUpdate(update);
                    initItemView(holder);
                }
            }
        }
    }

    /**
     * Adapter for the downloaded tab. It reads downloadedList directly instead of keeping its own
     * copy.
     */
    class DownloadedAdapter extends BaseAdapter {
        HashSet<DownHolder> holders = new HashSet<DownHolder>();

        class DownHolder {
            public MKOLUpdateElement mk;
            public TextView nameText;
            public TextView sizeText;
            public TextView ratioText;
            public ImageView updateBtn;
            public ImageView deleteBtn;
        }

        /**
         * The update button removes a package that is FINISHED or at 100 percent before calling
         * start; for any other package, start alone resumes it. Delete asks for confirmation
         * first, and only the confirm listener removes the package and reloads the list.
         */
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final MKOLUpdateElement element;
                int id = v.getId();
                switch (id) {
                case R.id.update_btn:
                    element = (MKOLUpdateElement) v.getTag();
                    if (element.status == MKOLUpdateElement.FINISHED || element.ratio == 100)
                        mOffline.remove(element.cityID);
                    mOffline.start(element.cityID);
                    downloadedAdapter.updateList();
                    break;
                case R.id.delete_btn:
                    element = (MKOLUpdateElement) v.getTag();
                    final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getContext(), getString(R.string.album_con_confirm_delete_file));
                    dlg.isBackCancel = true;
                    dlg.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOffline.remove(element.cityID);
                            downloadedAdapter.updateList();
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    break;
                default:
                    break;
                }
            }
        };

        @Override
        public int getCount() {
            return downloadedList.size();
        }

        @Override
        public Object getItem(int position) {
            return downloadedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Both buttons carry the row's element as their tag, so the click listener knows which
         * city to act on. holder.mk is what updateDownloadProgress matches against.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownHolder holder;
            MKOLUpdateElement mAllupdateInfo = (MKOLUpdateElement) getItem(position);
            if (convertView == null) {
                holder = new DownHolder();
                convertView = View.inflate(getContext(), R.layout.offline_listitem_local_list, null);
                convertView.setTag(holder);
                holders.add(holder);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.sizeText = (TextView) convertView.findViewById(R.id.size_text);
                holder.ratioText = (TextView) convertView.findViewById(R.id.ratio_text);
                holder.updateBtn = (ImageView) convertView.findViewById(R.id.update_btn);
                holder.deleteBtn = (ImageView) convertView.findViewById(R.id.delete_btn);
                holder.updateBtn.setOnClickListener(clickListener);
                holder.deleteBtn.setOnClickListener(clickListener);
            } else {
                holder = (DownHolder) convertView.getTag();
            }
            holder.updateBtn.setTag(mAllupdateInfo);
            holder.deleteBtn.setTag(mAllupdateInfo);
            holder.mk = mAllupdateInfo;
            initItemView(holder, mAllupdateInfo);
            return convertView;
        }

        /**
         * The size shown is the server-side package size. The update button is disabled only when
         * the SDK reports no update and the package is finished or downloading. Paused, waiting or
         * updatable packages keep it enabled.
         */
        private void initItemView(DownHolder holder, MKOLUpdateElement update) {
            holder.nameText.setText(update.cityName);
            holder.sizeText.setText(formatDataSize(update.serversize));
            holder.ratioText.setText(update.ratio + "%");
            if (!update.update && (update.status == MKOLUpdateElement.FINISHED || update.status == MKOLUpdateElement.DOWNLOADING)) {
                holder.updateBtn.setEnabled(false);
                holder.updateBtn.setImageResource(R.drawable.comm_update_btn_disenable);
            } else {
                holder.updateBtn.setEnabled(true);
                holder.updateBtn.setImageResource(R.drawable.comm_sel_update_btn);
            }
        }

        /**
         * Shows the empty view whenever downloadedList is empty, before the list redraws.
         */
        @Override
        public void notifyDataSetChanged() {
            downloadEmptpView.setVisibility(downloadedList.isEmpty() ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        /**
         * Repaints live rows from the new element without storing it. holder.mk keeps the old
         * element until updateList runs and getView rebinds the row.
         */
        public void updateDownloadProgress(MKOLUpdateElement update) {
            for (DownHolder holder : holders) {
                if (holder.mk.cityID == update.cityID) {
                    initItemView(holder, update);
                }
            }
        }

        /**
         * Invalidates first so the ListView drops its rows while the backing list is cleared and
         * refilled. A null result from getAllUpdateInfo leaves the list empty, and the empty view
         * is shown.
         */
        public void updateList() {
            notifyDataSetInvalidated();

            ArrayList<MKOLUpdateElement> data = mOffline.getAllUpdateInfo();
            downloadedList.clear();
            if (data != null) {
                downloadedList.addAll(data);
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Finishes directly instead of deferring to the superclass handler.
     */
    @Override
    public void onBackPressed() {
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableAutoGrivate(false, false);
        setGestureEnable(true);
        getSupportActionBar().setTitle(R.string.mine_setting_offmaps);
        setContentView(R.layout.map_offline_activity);
        this.allCityLayout = this.findViewById(R.id.offline_all_layout);
        this.downloadedLayout = this.findViewById(R.id.offline_downloaded_layout);
        tabLayout = (TabLayout) findViewById(R.id.offline_tab_title);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mine_setting_offmaps_all)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.mine_setting_offmaps_downloaded)));
        tabLayout.setOnTabSelectedListener(new OnTabSelectedListener() {

            @Override
            public void onTabSelected(Tab tab) {
                doTabSelected(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
        // This watcher restores the full city list when the text is emptied. initOfflineMap adds a
        // second watcher to the same field, which clears searchList.
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatchLsn());

        searchListView = (ListView) findViewById(R.id.search_list);
        searchList = new ArrayList<CityInfo>();
        searchAdapter = new CityAdapter(searchList, true, searchListView);
        searchListView.setAdapter(searchAdapter);

        cityListView = (ListView) findViewById(R.id.city_list);
        cityList = new ArrayList<CityInfo>();
        cityAdapter = new CityAdapter(cityList, true);
        cityListView.setAdapter(cityAdapter);

        downloadListView = (ListView) findViewById(R.id.downloaded_list);
        downloadEmptpView = this.findViewById(R.id.empty_view);
        downloadedList = new ArrayList<MKOLUpdateElement>();
        downloadedAdapter = new DownloadedAdapter();
        downloadListView.setAdapter(downloadedAdapter);

        // initOfflineMap must run before the two refreshes, because both call mOffline. updateList
        // runs before updateCitys so that the new city rows find their download state in
        // downloadedList.
        initOfflineMap();
        downloadedAdapter.updateList();
        updateCitys();

        this.orientationControlled = false;
    }

    /**
     * Tab 0 re-derives the city statuses from the current downloadedList before showing them. Tab
     * 1 hides the keyboard and reloads downloadedList from the SDK before showing it.
     */
    private void doTabSelected(Tab tab) {
        if (tab.getPosition() == 0) {
            if (cityList != null) {
                updateCurCitys();
            }
            allCityLayout.setVisibility(View.VISIBLE);
            downloadedLayout.setVisibility(View.GONE);
        } else {
            hideInputKeyBoard();
            downloadedAdapter.updateList();
            allCityLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    /** 搜索栏变化监听器 */
    private class TextWatchLsn implements TextWatcher {

        /**
         * Only the emptied case acts: updateCitys rebuilds the header-and-city list, replacing any
         * onSearch results.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                updateCitys();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }

    private void hideInputKeyBoard() {
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * For TYPE_DOWNLOAD_UPDATE, the state argument is passed to getUpdateInfo as a city ID, and
     * the resulting element is pushed into all three adapters. A null element is ignored.
     * importOfflineData runs right after the listener is registered.
     */
    private void initOfflineMap() {
        mOffline = new MKOfflineMap();
        mOffline.init(new MKOfflineMapListener() {
            @Override
            public void onGetOfflineMapState(int type, int state) {
                switch (type) {
                case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                    MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                    if (update != null) {
                        searchAdapter.updateDownloadProgress(update);
                        cityAdapter.updateDownloadProgress(update);
                        downloadedAdapter.updateDownloadProgress(update);
                    }
                }
                    break;
                default:
                    break;
                }
            }
        });
        mOffline.importOfflineData();
        // Clears the search results when the text becomes empty. It is kept in a field so that
        // onDestroy can detach it.
        searchEditTW = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 搜索内容清空时清除搜索结果
                if (StringUtils.isEmpty(s.toString())) {
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        searchEdit.addTextChangedListener(searchEditTW);
    }

    /**
     * The SDK module is released before super.onDestroy, and then the watcher stored in
     * searchEditTW is detached. The watcher added in onCreate is not kept in any field.
     */
    @Override
    protected void onDestroy() {
        /**
         * 退出时，销毁离线地图模块
         */
        mOffline.destroy();
        super.onDestroy();
        if (searchEdit != null && searchEditTW != null) {
            searchEdit.removeTextChangedListener(searchEditTW);
        }
    }

    /**
     * Builds cityList as a hot-cities header row followed by the hot cities, then an all-cities
     * header row followed by every offline city. Each city takes its status from downloadedList. A
     * section, header included, is left out when the SDK returns null for it. A city found in both
     * sections gets two separate CityInfo objects.
     */
    private void updateCitys() {
        try {
            cityList.clear();
            ArrayList<MKOLSearchRecord> arrays = mOffline.getHotCityList();
            if (arrays != null) {
                MKOLSearchRecord hotmk = new MKOLSearchRecord();
                hotmk.cityName = getString(R.string.mine_setting_offmaps_hots_city);
                hotmk.cityID = -6688;
                cityList.add(new CityInfo(hotmk));
                for (MKOLSearchRecord mk : arrays) {
                    cityList.add(new CityInfo(mk).applyUpdate(getUpdateMkByCityId(mk.cityID)));
                }
            }
            arrays = mOffline.getOfflineCityList();
            if (arrays != null) {
                MKOLSearchRecord allMk = new MKOLSearchRecord();
                allMk.cityName = getString(R.string.mine_setting_offmaps_all_city);
                allMk.cityID = -6688;
                cityList.add(new CityInfo(allMk));
                for (MKOLSearchRecord mk : arrays) {
                    cityList.add(new CityInfo(mk).applyUpdate(getUpdateMkByCityId(mk.cityID)));
                }
            }
            cityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Keeps the rows and only re-applies download state from downloadedList, so the values are
     * current only after updateList has reloaded that list. Header rows find no match and reset to
     * 0.
     */
    private void updateCurCitys() {
        cityAdapter.notifyDataSetInvalidated();
        for (int idx = 0; idx < cityList.size(); idx++) {
            CityInfo cityInfo = cityList.get(idx);
            cityInfo.applyUpdate(getUpdateMkByCityId(cityInfo.record.cityID));
        }
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first matching element, or null when the city has no package.
     */
    private MKOLUpdateElement getUpdateMkByCityId(int cityId) {
        for (MKOLUpdateElement mkOLUpdateElement : downloadedList) {
            if (mkOLUpdateElement.cityID == cityId)
                return mkOLUpdateElement;
        }
        return null;
    }

    /**
     * Below 1 MiB, integer division gives whole kilobytes: 524288 bytes shows "512K", and anything
     * under 1024 bytes shows "0K". From 1048576 bytes up, it shows MiB with one decimal, so
     * 1572864 shows "1.5M".
     */
    public String formatDataSize(long data) {
        if (data < 1024 * 1024) {
            return String.format("%dK", data / 1024);
        } else {
            return String.format("%.1fM", data / (1024 * 1024.0));
        }
    }

    /**
     * A left-to-right swipe closes the screen only on the all-cities tab; the method returns true
     * in every case.
     */
    @Override
    public boolean onHorizentalSlide(boolean leftToRight, int disValue) {
        if (leftToRight && tabLayout.getSelectedTabPosition() == 0) {
            finish();
        }
        return true;
    }

    /**
     * Replaces cityList, not searchList, with the SDK's matches, with no header rows. Each row
     * carries its current download state, and a null result leaves the list empty. Clearing the
     * text later restores the full list through TextWatchLsn.
     */
    public void onSearch(View v) {
        hideInputKeyBoard();
        String key = searchEdit.getText().toString();
        ArrayList<MKOLSearchRecord> searchCities = mOffline.searchCity(key);
        cityAdapter.notifyDataSetInvalidated();
        cityList.clear();
        if (searchCities != null) {
            for (Iterator<MKOLSearchRecord> iterator = searchCities.iterator(); iterator.hasNext();) {
                MKOLSearchRecord mkOLSearchRecord = iterator.next();
                cityList.add(new CityInfo(mkOLSearchRecord).applyUpdate(getUpdateMkByCityId(mkOLSearchRecord.cityID)));
            }
        }
        cityAdapter.notifyDataSetChanged();
    }


    /**
     * Starts or resumes a city, then reloads downloadedList so that later status lookups see the
     * new entry.
     */
    public void startDownload(int cityid) {
        mOffline.start(cityid);
        downloadedAdapter.updateList();
        hideInputKeyBoard();
    }

    /**
     * A cityid of -1 skips the pause but still reloads downloadedList.
     */
    public void stopDownload(int cityid) {
        if (cityid != -1) {
            mOffline.pause(cityid);
        }
        downloadedAdapter.updateList();
    }

    /**
     * The action bar home button closes the screen; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
