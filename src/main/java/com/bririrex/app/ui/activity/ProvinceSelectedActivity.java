/*
 * Lets the user build a list of cities to query and hands that list back when the screen closes.
 * onCreate wires the views and adapters, loads provinces in the background into provinceList,
 * seeds selectedCityList from the intent, and starts a location lookup whose two-character city
 * and province prefixes later drive checkAndAddCitySupport. Tapping a municipality adds one of its
 * cities directly; tapping any other province opens CityListActivity, and the picked city comes
 * back through onActivityResult. Both adapters read the shared lists directly, and finish() always
 * returns selectedCityList with RESULT_OK.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.bz.report.model.ReportProvince;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.listview.SideBarList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 违章查询 省市选择
 */

public class ProvinceSelectedActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String TAG = "ProvinceSelectedActivity";
    private RelativeLayout cityRelocationLayout;
    private LinearLayout updateLocationLayout;
    private TextView selectCityNumber;
    private GridView selectedCityLayout;
    private ListView cityListView;
    private TextView autoLocationTv;

    private ActionBar actionBar;
    private ProvinceListAdapter provinceListAdapter;
    private SelectCityAdapter selectCityAdapter;

    private List<ReportProvince> provinceList = new ArrayList<ReportProvince>();
    /**
     * Shared by SelectCityAdapter and finish(). Additions go through the adapter's addItem or
     * addList so that the grid and the counter label are refreshed together.
     */
    private List<ReportCity> selectedCityList = new ArrayList<ReportCity>(); //用户选择的城市列表

    public static final String EXTRA_OTHER_ACTIVITY_CITY = "extra_other_activity_city";
    public static final String EXTRA_SELECTED_CITY = "extra_selected_city"; //传递选中的城市列表标识
    /**
     * onActivityResult accepts a city only when this request code comes back with RESULT_OK and a
     * non-null intent.
     */
    public final static int REQUEST_CITY_CODE = 0X2F; //请求城市code标识符
    /**
     * addItem stops adding once the list reaches this size, and SelectCityAdapter.getCount shows
     * at most this many entries.
     */
    private static final int MAX_SELECTED_NUMBER = 5; //选择城市的最大个数
    private SideBarList sideBar;
    private TextView dialog;
    /**
     * cityName and provinceName hold only the first two characters of the located names. They stay
     * null until updateLocation receives a name of at least two characters, and
     * checkAndAddCitySupport matches them as substrings.
     */
    private String cityName; //市
    private String provinceName; //省

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.violation_province_list_activity);
        initActionBar();

        // initView must run before initData and initBundleData, because both use the adapters it
        // creates and the province load later shows sideBar.
        initView();

        initData();

        initBundleData();

        initListener();

        // Locating starts at once, so the prefixes are usually ready before the user taps the
        // relocation row.
        updateLocation();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.traffic_choose_city);
    }

    private void initBundleData() {
        // The extra may be absent; addList returns early on null or empty, and the counter still
        // shows the adapter's count.
        List<ReportCity> list = this.getIntent().getParcelableArrayListExtra(EXTRA_OTHER_ACTIVITY_CITY);
        selectCityAdapter.addList(list);
        updateSelectedNumber(selectCityAdapter.getCount());
    }

    private void initListener() {
        cityRelocationLayout.setOnClickListener(this);
        updateLocationLayout.setOnClickListener(this);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick ( AdapterView<?> parent, View view, int position, long id) {
                // position indexes provinceList directly, because this list view has no header
                // rows.
                ReportProvince province = provinceList.get(position);
                //直辖市直接添加, 省份跳转城市列表
                if (ismunicipality(province)) { //是直辖市
                    addMunicipality(province);
                }
                else {
                    jump2CityListActivity(province);
                }
            }
        });

        selectedCityLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick ( AdapterView<?> parent, View view, int position, long id) {
                //删除城市
                selectCityAdapter.deleteItem(position);
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBarList.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged ( String s) {
                //该字母首次出现的位置
                int position = provinceListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    cityListView.setSelection(position);
                }
            }
        });
    }

    /**
     * 判断是否是直辖市
     * 直辖市没有二级页面省份界面
     */
    private boolean ismunicipality ( ReportProvince province) {
        // The match is a substring test, so a province name that carries a suffix after a
        // municipality name still counts as a municipality.
        String provinceName = province.province;
        //直辖市列表
        String[] muniNames = { "北京", "上海", "重庆", "天津" };
        boolean isMuni = false;
        for (String muni : muniNames) {
            if (provinceName.contains(muni)) {
                isMuni = true;
                break;
            }
        }
        return isMuni;
    }

    private void updateSelectedNumber ( int size) {
        // The resource pattern is formatted with size as argument 0; for example, three selected
        // cities fill that slot with "3".
        String str = MessageFormat.format(getString(R.string.traffic_selected_city_number), size);
        selectCityNumber.setText(str);
    }

    /**
     * 添加直辖市
     */
    private void addMunicipality ( final ReportProvince province) {
        // A municipality is treated as a single city. If child cities are already loaded, the
        // first one is added; otherwise the supported cities are fetched and the first of those is
        // used.
        if (!province.childCitys.isEmpty()) {
            selectCityAdapter.addItem(province.childCitys.get(0));
            return;
        }
        //如果childCity为空 则查询服务器数据
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<ReportCity>>() {
            @Override
            protected List<ReportCity> doInBackground ( Object... params) {
                return AppLib.getInstance().reportMgr.querySupportCitysInProvince(province);
            }

            @Override
            protected void onPostExecute ( List<ReportCity> list) {
                // A null list and an empty list both mean no supported city, and both show the
                // same toast.
                if (list == null) {
                    VToast.makeShort(R.string.traffic_unsupport_city);
                    return;
                }
                if (list.isEmpty()) {
                    VToast.makeShort(R.string.traffic_unsupport_city);
                    return;
                }
                ReportCity city = list.get(0);
                selectCityAdapter.addItem(city);
            }
        });
    }

    private void jump2CityListActivity ( Parcelable data) {
        Intent intent = new Intent(this, CityListActivity.class);
        intent.putExtra("extra_province_data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CITY_CODE);
    }

    /**
     * 接受城市列表activity返回的数据
     */
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or any other request code, leaves the selection unchanged. addItem
        // ignores a null city extra.
        if (resultCode == RESULT_OK && data != null) {
            //接受城市code
            if (requestCode == REQUEST_CITY_CODE) {
                ReportCity city = data.getParcelableExtra("extra_city_data");
                selectCityAdapter.addItem(city);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through the overridden finish(), so the selection is returned
                // on this path too.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        getProvinceData();
    }

    @SuppressWarnings("unchecked")
    private void getProvinceData() {

        //获取省份数据, 本地为空时查询服务器
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<ReportProvince>>() {
            @Override
            protected List<ReportProvince> doInBackground ( Object... avoid) {
                // Local provinces are used first, and the server is queried only when none exist
                // locally. If the remote query fails, the empty local list is sorted and returned,
                // and onPostExecute then does nothing.
                List<ReportProvince> tmpList = AppLib.getInstance().reportMgr.getAllProvinces();
                if (tmpList.isEmpty()) {
                    List<ReportProvince> remoteList = AppLib.getInstance().reportMgr.querySupportProvinces();
                    if (remoteList != null && remoteList.size() > 0) {
                        VLog.v(TAG, "解析出来的数据" + remoteList.toString());
                        tmpList = remoteList;
                    }
                }
                //排序
                Collections.sort(tmpList);
                return tmpList;
            }

            @Override
            protected void onPostExecute ( List<ReportProvince> tmplist) {
                // Results are appended rather than replacing the list. The side bar becomes
                // visible only once there is data to index.
                if (tmplist != null && !tmplist.isEmpty()) {
                    provinceList.addAll(tmplist);
                    provinceListAdapter.notifyDataSetChanged();
                    sideBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView() {
        selectedCityLayout = (GridView) findViewById(R.id.grid_layout);
        cityRelocationLayout = (RelativeLayout) findViewById(R.id.city_relocation_layout);
        updateLocationLayout = (LinearLayout) findViewById(R.id.update_location_layout);
        cityListView = (ListView) findViewById(R.id.city_list);
        selectCityNumber = (TextView) findViewById(R.id.select_city_number);
        autoLocationTv = (TextView) findViewById(R.id.auto_location_tv);

        provinceListAdapter = new ProvinceListAdapter();
        cityListView.setAdapter(provinceListAdapter);

        selectCityAdapter = new SelectCityAdapter();
        selectedCityLayout.setAdapter(selectCityAdapter);

        sideBar = (SideBarList) findViewById(R.id.sideBar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

    }

    @Override
    public void onClick ( View v) {
        switch (v.getId()) {
            case R.id.city_relocation_layout: //城市切换
                checkAndAddCitySupport();
                break;
            case R.id.update_location_layout: //重新定位
                updateLocation();
                break;
        }

    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    /**
     * 刷新定位
     */
    private void updateLocation() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VLocationInfo>() {

            @Override
            protected void onPreExecute() {
                autoLocationTv.setText(R.string.traffic_locating);
            }

            @Override
            protected VLocationInfo doInBackground ( Object... params) {
                // The argument 3 is passed through to gpsMgr unchanged.
                return AppLib.getInstance().gpsMgr.getLocation(3);
            }

            @Override
            protected void onPostExecute ( VLocationInfo vLocationInfo) {
                if (vLocationInfo != null) {
                    //更新UI
                    VLog.v(TAG, vLocationInfo.toString());
                    // For example, a three-character city name such as "杭州市" is stored as "杭州".
                    // Names shorter than two characters leave the previous prefix in place.
                    if (!StringUtils.isEmpty(vLocationInfo.city) && vLocationInfo.city.length() >= 2) {
                        cityName = vLocationInfo.city.substring(0, 2);
                    }
                    if (!StringUtils.isEmpty(vLocationInfo.province) && vLocationInfo.province.length() >= 2) {
                        provinceName = vLocationInfo.province.substring(0, 2);
                    }
                    // The full city name is shown even when it is shorter than two characters. A
                    // location with an empty city keeps the "locating" text, while a null location
                    // shows the failure text.
                    if (!StringUtils.isEmpty(vLocationInfo.city)) {
                        autoLocationTv.setText(vLocationInfo.city);
                    }

                }
                else {
                    autoLocationTv.setText(R.string.traffic_locate_fail);
                }
            }
        });
    }

    /**
     * 检测是否支持重新定位后的城市
     */
    private void checkAndAddCitySupport() {
        // Returns silently if no location is known yet or the provinces have not loaded. The toast
        // appears only when the loaded provinces contain no match.
        if (provinceName == null || provinceName.isEmpty()) {
            return;
        }
        if (provinceList.isEmpty()) {
            return;
        }
        for (ReportProvince province : provinceList) {
            // The first province whose name contains the two-character prefix is used. The search
            // stops there even if that province has no matching city.
            if (province.province.contains(provinceName)) {
                queryRemoteCityData(province);
                return;
            }
        }
        VToast.makeShort(R.string.traffic_unsupport_city);
    }

    /**
     * 查询服务器支持的城市数据
     */
    private void queryRemoteCityData ( final ReportProvince province) {

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, ReportCity>() {

            @Override
            protected ReportCity doInBackground ( Object... params) {
                List<ReportCity> list = AppLib.getInstance().reportMgr.querySupportCitysInProvince(province);
                if (list != null && list.size() > 0) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ReportCity city = (ReportCity) iterator.next();
                        // Uses the first supported city whose name contains the city prefix. A
                        // null cityName yields null, and onPostExecute then shows the
                        // unsupported-city toast.
                        if (cityName != null && city.cityname.contains(cityName)) {
                            return city;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute ( ReportCity city) {
                if (city == null) {
                    VToast.makeShort(R.string.traffic_unsupport_city);
                }
                else {
                    VLog.v(TAG, city.toString());
                    selectCityAdapter.addItem(city);
                }
            }
        });
    }

    /**
     * 将选中的城市列表返回到上级
     */

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The cast holds because selectedCityList is created as an ArrayList and is not reassigned
        // in this class. The result is RESULT_OK even when the user leaves with Up or Back.
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_CITY, (ArrayList<ReportCity>) selectedCityList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    static class ViewHolder {
        TextView nameTv;
        TextView categoryTv;
    }

    private class SelectCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // addList does not apply the cap, so when more cities were passed in, the grid shows
            // only the first MAX_SELECTED_NUMBER entries.
            if (selectedCityList.size() > MAX_SELECTED_NUMBER) {
                return MAX_SELECTED_NUMBER;
            }
            return selectedCityList.size();
        }

        @Override
        public ReportCity getItem ( int position) {
            if (selectedCityList.isEmpty()) {
                return null;
            }
            return selectedCityList.get(position);
        }

        @Override
        public long getItemId ( int position) {
            return position;
        }

        private void addItem ( ReportCity city) {
            // Duplicates are detected through ReportCity's equals and produce a toast. A city
            // beyond the cap is dropped without a message, but the grid and counter are refreshed
            // either way.
            if (city == null || selectedCityList == null) {
                return;
            }
            //判读是否已经包含该城市
            if (!selectedCityList.contains(city)) {
                //限制最大支持的城市
                if (selectedCityList.size() < MAX_SELECTED_NUMBER) {
                    selectedCityList.add(city);
                }
            }
            else {
                VToast.makeShort(R.string.traffic_city_already_add);
            }
            notifyDataSetChanged();
            updateSelectedNumber(getCount());
        }

        /**
         * Skips cities already present, including repeats within the incoming list itself. The
         * size cap is not applied here.
         */
        private void addList ( List<ReportCity> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ReportCity city = (ReportCity) iterator.next();
                if (selectedCityList.contains(city)) {
                    continue;
                }
                selectedCityList.add(city);
            }
            notifyDataSetChanged();
            updateSelectedNumber(getCount());
        }

        private void deleteItem ( int position) {
            // position comes from the grid, whose rows map one-to-one onto the start of
            // selectedCityList.
            if (getCount() == 0 || selectedCityList == null) {
                return;
            }
            selectedCityList.remove(position);
            notifyDataSetChanged();
            updateSelectedNumber(getCount());
        }

        @Override
        public View getView ( int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                //条目item
                convertView = View.inflate(ProvinceSelectedActivity.this, R.layout.item_selectedcity_listview, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.location_name_tv);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            ReportCity city = selectedCityList.get(position);

            holder.nameTv.setText(city.cityname);

            return convertView;
        }
    }

    private class ProvinceListAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getSectionForPosition ( int position) {
            // The section is the character code of prepro's first character, used as-is without
            // uppercasing.
            return provinceList.get(position).prepro.charAt(0);
        }

        @Override
        public int getPositionForSection ( int section) {
            for (int i = 0; i < getCount(); i++) {
                String prepro = provinceList.get(i).prepro;
                // Comparison is made on the uppercased first letter, so lowercase prepro values
                // still match an uppercase side-bar letter. The scan returns the first match,
                // which is why callers get the start of a letter group.
                char first = prepro.toUpperCase().charAt(0);
                if (first == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section array is provided; sections are used only through getPositionForSection
            // and getSectionForPosition.
            return null;
        }

        @Override
        public int getCount() {
            return provinceList.size();
        }

        @Override
        public Object getItem ( int position) {
            if (provinceList.isEmpty()) {
                return null;
            }
            return provinceList.get(position);
        }

        @Override
        public long getItemId ( int position) {
            return position;
        }

        @Override
        public View getView ( int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ProvinceSelectedActivity.this, R.layout.item_province_listview, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.location_name_tv);
                holder.categoryTv = (TextView) convertView.findViewById(R.id.tv_catagory);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReportProvince province = provinceList.get(position);

            // The letter header shows only on the first row of each group. For example, with
            // prepro values "A", "A", "B", headers appear on rows 0 and 2, and row 1 hides its
            // header.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                holder.categoryTv.setVisibility(View.VISIBLE);
                holder.categoryTv.setText(province.prepro);
            }
            else {
                holder.categoryTv.setVisibility(View.GONE);
            }

            // Municipalities and provinces get different suffix strings, decided by the same
            // substring test used for taps.
            if (ismunicipality(province)) {
                holder.nameTv.setText(province.province + getString(R.string.traffic_illgal_city));
            }
            else {
                holder.nameTv.setText(province.province + getString(R.string.traffic_illgal_province));
            }

            return convertView;
        }
    }
}
