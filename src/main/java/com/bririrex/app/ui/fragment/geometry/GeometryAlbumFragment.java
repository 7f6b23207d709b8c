/*
 * Album tab holding a three-page pager of GeometryAlbumPageFragment. A local album builds the
 * pager as soon as its view is made. A device album registers as a device-state listener and
 * builds the pager on the first connection, or when the tab appears with a device present; later
 * connections just hand the new device to existing pages. Edit mode (isEdit) is shared state: the
 * menu, the title, the bottom operation group and the host's tab bar follow it. Every operation is
 * delegated to the page at currentIndex.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.geometry.GeometryLocalAlbumActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MyViewPager;
import com.bririrex.app.ui.widget.PagerSlidingTabStrip;

public class GeometryAlbumFragment extends AbsTabFragment implements
                                                          IDeviceStateListener, View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreateView and copied into each page's arguments by
     * the adapter.
     */
    public static final String KEY_IS_LOCAL = "is_local";

    private static final int PAGER_COUNT = 3;
    private View rootView;
    private MyViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private PagerAdapter pagerAdapter;
    private Group albumGroup, opGroup;

    private TextView allTv;
    private TextView deleteTv;
    private ImageView allIv;
    private ImageView deleteIv;

    private ViewGroup connectContainer;
    private Device currentDevice;
    private boolean isLocalAlbum;
    private boolean isInitData;
    /**
     * True while the current page is in selection mode; getTitle, updateMenuItem and the op group
     * visibility all depend on it.
     */
    private boolean isEdit;
    /**
     * Index of the selected page, starting at 0; every select, delete and download click goes to
     * fragments[currentIndex].
     */
    private int currentIndex;
    private boolean isSelectAll;
    private Menu menu;
    /**
     * Filled by PagerAdapter.instantiateItem. Slots stay null until the pager creates that page,
     * which is why the device loops check for null.
     */
    private final GeometryAlbumPageFragment[] fragments = new GeometryAlbumPageFragment[PAGER_COUNT];

    /**
     * isInitData is set first so that connected and tabFragmentAppear update the existing pages
     * instead of building a second adapter. The offscreen limit equals the page count, so all
     * three pages stay alive and their fragments[] slots stay valid.
     */
    private void initData() {
        isInitData = true;
        viewPager.setOffscreenPageLimit(PAGER_COUNT);
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), currentDevice);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Edit mode is left while currentIndex still names the old page, so
                // selectMode(false) restores that page, not the newly selected one.
                if (fragments[currentIndex].isEditMode()) {
                    selectMode(false);
                    fragments[currentIndex].doReturnOnclick();
                }
                currentIndex = position;
                // Each page that reports isInitOk learns whether it is now the visible one; only
                // position == i gets true.
                for (int i = 0; i < fragments.length; i++) {
                    AbsTabFragment fragment = fragments[i];
                    if (fragment.isInitOk()) {
                        fragment.tabFragmentAppear(currentIndex == i);
                    }
                }
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    /**
     * true shows the album group and hides the connect prompt; false does the reverse.
     */
    private void showPreview(boolean isShow) {
        connectContainer.setVisibility(isShow ? View.GONE : View.VISIBLE);
        albumGroup.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Edit and cancel are mutually exclusive. With visible true, edit shows when isEdit is false
     * and cancel when it is true; with visible false, both are hidden.
     */
    private void updateMenuItem(Menu menu, boolean visible) {
        if (menu == null) {
            return;
        }
        MenuItem edit = menu.findItem(R.id.action_album_edit);
        MenuItem editCancel = menu.findItem(R.id.action_album_edit_cancel);
        edit.setVisible(visible && !isEdit);
        editCancel.setVisible(visible && isEdit);
    }

    @Override
    public void connected(final Device device) {
        currentDevice = device;
        // Device callbacks are marshalled to the UI thread through runOnUi; currentDevice is
        // assigned before posting so the menu check inside already sees the device.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getUserVisibleHint()) {
                    onOptionsMenuShow(menu, true);
                }
                showPreview(true);
                if (isInitData) {
                    for (GeometryAlbumPageFragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.updateDevice(device);
                        }
                    }
                } else {
                    initData();
                }
            }
        });
    }

    @Override
    public void disconnected(Device device) {
        // Cleared before the posted update, so onOptionsMenuShow then sees no device and hides
        // both menu items for a device album.
        currentDevice = null;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (getUserVisibleHint()) {
                    onOptionsMenuShow(menu, true);
                }
                showPreview(false);
                for (GeometryAlbumPageFragment fragment : fragments) {
                    if (fragment != null) {
                        fragment.updateDevice(null);
                    }
                }
            }
        });
    }

    @Override
    public String getTitle() {
        // In edit mode the title shows the current page's selected count. Otherwise it depends on
        // whether the host activity is GeometryLocalAlbumActivity.
        if (isEdit) {
            return getString(R.string.geometry_has_select_items, fragments[currentIndex].getSelectCount());
        }
        return activity instanceof GeometryLocalAlbumActivity ? getStrings(R.string.geometry_local_file) : getString(R.string.geometry_playback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_op_select:
                // The toggle uses isSelectAll as cached by the last updateSelectAllStatus: when
                // all are selected it deselects, otherwise it selects all, then reads the page's
                // new state back.
                fragments[currentIndex].doSelectAll(!isSelectAll);
                updateSelectAllStatus();
                break;
            case R.id.container_op_delete:
                fragments[currentIndex].doDeleteOnclick();
                break;
            case R.id.container_op_download:
                fragments[currentIndex].doDownloadClick();
                break;
            case R.id.camera_connect_wifi:
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).jumpCameraPageConnect();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are read before inflation because isLocalAlbum chooses the branch below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLocalAlbum = bundle.getBoolean(KEY_IS_LOCAL);
        }
        rootView = inflater.inflate(R.layout.geometry_album_fragment, container, false);
        bindRootView(rootView);
        setVisibility(true);
        connectContainer = rootView.findViewById(R.id.container_connect_device);
        albumGroup = rootView.findViewById(R.id.group_album);
        viewPager = rootView.findViewById(R.id.album_view_pager);
        viewPager.setScrollEenable(false);
        tabStrip = rootView.findViewById(R.id.album_tabs);
        opGroup = rootView.findViewById(R.id.group_op);
        allTv = rootView.findViewById(R.id.op_select_tv);
        deleteTv = rootView.findViewById(R.id.op_delete_tv);
        allIv = rootView.findViewById(R.id.op_select_iv);
        deleteIv = rootView.findViewById(R.id.op_delete_iv);

        rootView.findViewById(R.id.container_op_select).setOnClickListener(this);
        rootView.findViewById(R.id.container_op_delete).setOnClickListener(this);
        rootView.findViewById(R.id.camera_connect_wifi).setOnClickListener(this);
        ViewGroup ivDownload = rootView.findViewById(R.id.container_op_download);
        ivDownload.setOnClickListener(this);
        // A local album hides download and builds the pager at once with no device, so the
        // adapter's albumsId is -1. A device album waits for connected() and shows the connect
        // prompt meanwhile.
        if (isLocalAlbum) {
            ivDownload.setVisibility(View.GONE);
            initData();
            showPreview(true);
        } else {
            AppLib.getInstance().devMgr.registerDeviceStateListener(this);
            showPreview(false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view, with its new ViewPager, builds a fresh adapter on the next
        // connection or appearance.
        isInitData = false;
        if (!isLocalAlbum) {
            AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_album_edit) {
            selectMode(true);
            return true;
        } else if (id == R.id.action_album_edit_cancel) {
            selectMode(false);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onOptionsMenuShow(Menu menu, boolean visible) {
        this.menu = menu;
        // A local album always shows its edit items. A device album needs both visible and a
        // connected device, e.g. visible true with currentDevice null hides both items.
        updateMenuItem(menu, isLocalAlbum || (visible && currentDevice != null));
    }

    public void selectMode(boolean select) {
        // Repeated requests for the current state return early, so the page is never told to enter
        // or leave edit mode twice.
        if (isEdit == select) {
            return;
        }
        // Entering edit mode on an empty page is refused with a toast and isEdit stays false.
        if (select && fragments[currentIndex].isEmptyData()) {
            VToast.makeShort(R.string.geometry_no_file_to_choose);
            return;
        }
        isEdit = select;
        if (select) {
            fragments[currentIndex].doEditOnclick();
            updateSelectAllStatus();
        } else {
            fragments[currentIndex].doReturnOnclick();
            updateActionBarMenu();
        }
        Activity activity = this.activity;
        // While editing, the main activity's tab bar is hidden so the op group takes its place; it
        // comes back when editing ends.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setTabShow(!select);
        }
        opGroup.setVisibility(select ? View.VISIBLE : View.GONE);
        onOptionsMenuShow(menu, true);
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {
        // On appearance, existing pages are re-notified. If no pager exists yet but a device is
        // connected, it is built now. Disappearing does nothing here.
        if (isAppear) {
            if (isInitData) {
                for (GeometryAlbumPageFragment fragment : fragments) {
                    // A pager built while the tab was hidden has made no page yet; each page
                    // loads its files when it is made.
                    if (fragment != null) {
                        fragment.tabFragmentAppear(true);
                    }
                }
            } else if (currentDevice != null) {
                initData();
            }
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    public void updateSelectAllStatus() {
        // isSelectAll is cached for the next select-all click to decide its direction.
        isSelectAll = fragments[currentIndex].isSelectAll();
        allTv.setText(isSelectAll ? R.string.geometry_unselect_all : R.string.geometry_select_all);
        allIv.setImageResource(isSelectAll ? R.drawable.icon_album_unselect_all : R.drawable.icon_album_select_all);
        updateActionBarMenu();

        // Delete controls are dimmed to 0.3 alpha when nothing is selected; only their look
        // changes, not their click listener.
        boolean fileSelected = fragments[currentIndex].hasSelectFile();
        deleteIv.setAlpha(fileSelected ? 1f : 0.3f);
        deleteTv.setAlpha(fileSelected ? 1f : 0.3f);
    }

    @Override
    public int getOptionsMenu() {
        return R.menu.geometry_album_edit;
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        /**
         * -1 when built without a device, otherwise VAlbum.getIdByDevice. It is fixed for the
         * adapter's lifetime and passed to every page as file_list_key.
         */
        private final int albumsId;

        public PagerAdapter(FragmentManager fm, Device currentDevice) {
            super(fm);
            if (currentDevice == null) {
                albumsId = -1;
            } else {
                albumsId = VAlbum.getIdByDevice(currentDevice);
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new GeometryAlbumPageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("file_list_key", albumsId);
            bundle.putBoolean(KEY_IS_LOCAL, isLocalAlbum);
            // Position maps to file_type_key as 0 to 1, 1 to 0 and 2 to 2; getPageTitle uses the
            // same positions for its titles.
            switch (position) {
                case 0:
                    bundle.putInt("file_type_key", 1);
                    break;
                case 1:
                    bundle.putInt("file_type_key", 0);
                    break;
                case 2:
                    bundle.putInt("file_type_key", 2);
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return GeometryAlbumFragment.this.getStrings(R.string.geometry_normal_video);
                case 1:
                    return GeometryAlbumFragment.this.getStrings(R.string.geometry_event_video);
                case 2:
                    return GeometryAlbumFragment.this.getStrings(R.string.geometry_user_shoot);
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns an already attached page when one exists and calls
            // getItem otherwise, so recording the result here keeps fragments[] pointing at the
            // live instance.
            Object object = super.instantiateItem(container, position);
            fragments[position] = (GeometryAlbumPageFragment) object;
            return object;
        }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }

    }
}
