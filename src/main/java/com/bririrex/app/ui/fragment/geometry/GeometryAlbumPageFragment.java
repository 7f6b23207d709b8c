/*
 * Shows one album page as a three-column grid built in code, filled by a background query whose
 * result replaces the files list and prunes selectSet. The parent GeometryAlbumFragment drives
 * edit mode, select-all, download and delete through the public methods, and is told of selection
 * changes through notifySelectChanged. Selection is exchanged with ImageAndVideoActivity through
 * the AlbumPathHolder singleton as arrays of localUrl, then matched back to files by path.
 * onCreateView must run first, because it creates the adapter that most public methods call
 * without a check.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VideoContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.fennera.geometry.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册的一页：普通视频（设备上为回放视频）、事件视频或用户抓拍，可多选删除和下载
 */
public class GeometryAlbumPageFragment extends AbsTabFragment {
    private static final int NUM_COLUMN = 3;
    /**
     * Request code for ImageAndVideoActivity; onActivityResult restores the selection only for
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_SELECT = 1;

    /**
     * -1 when the argument is missing, in which case queryFiles takes the album id from
     * VAlbum.getIdByDevice for event files.
     */
    private int albumsId;
    private int fileType;
    private boolean isLocal;
    /**
     * Stays null for the local album or when no device is connected; a remote page with a null
     * device always queries an empty list.
     */
    private Device device;
    private final List<VBaseFile> files = new ArrayList<>();
    /**
     * Insertion order is kept, so the download and delete lists follow the order in which files
     * were picked; loadFiles keeps it a subset of files.
     */
    private final Set<VBaseFile> selectSet = new LinkedHashSet<>();
    private boolean isEditMode;
    private FileAdapter adapter;

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        albumsId = bundle.getInt("file_list_key", -1);
        fileType = bundle.getInt("file_type_key", VBaseFile.TYPE_NB);
        isLocal = bundle.getBoolean(GeometryAlbumFragment.KEY_IS_LOCAL);
        if (!isLocal) {
            // The device is read once here; later changes arrive only through updateDevice.
            device = AppLib.getInstance().devMgr.getCurConnectDev();
        }
        FrameLayout rootView = new FrameLayout(getContext());
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(NUM_COLUMN);
        TextView emptyView = new TextView(getContext());
        emptyView.setText(R.string.geometry_album_no_file);
        emptyView.setGravity(android.view.Gravity.CENTER);
        rootView.addView(gridView);
        rootView.addView(emptyView);
        // The empty text shows whenever the adapter has no items, including until the first load
        // finishes.
        gridView.setEmptyView(emptyView);
        adapter = new FileAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isEditMode) {
                    VBaseFile file = files.get(position);
                    // remove returns false when the file was not selected, so this one call
                    // toggles the selection either way.
                    if (!selectSet.remove(file)) {
                        selectSet.add(file);
                    }
                    adapter.notifyDataSetChanged();
                    notifySelectChanged();
                } else {
                    openFile(position);
                }
            }
        });
        bindRootView(rootView);
        loadFiles();
        return rootView;
    }

    /** 设备普通视频为回放文件，其它为设备事件文件或手机本地文件 */
    private int getAlbumType() {
        if (isLocal) {
            return ImageAndVideoActivity.TYPE_LOCAL;
        }
        return fileType == VBaseFile.TYPE_NB ? ImageAndVideoActivity.TYPE_PLAYBACK : ImageAndVideoActivity.TYPE_DEVICE_EVENT;
    }

    /**
     * Runs inside the background part of loadFiles. Local pages merge videos then images of the
     * type; remote normal videos refresh thumbnail paths first and then take the device playback
     * list; remote event files filter the shared resource set by album id, type and not deleted.
     * The list is sorted in VBaseFile's natural order before it is returned.
     */
    private List<VBaseFile> queryFiles() {
        List<VBaseFile> list = new ArrayList<>();
        if (isLocal) {
            // 已下载到手机的文件从数据库查询（同本地相册 AlbumListDisplay）
            list.addAll(AppLib.getInstance().localResMgr.videoDao.queryAllExistByType(fileType));
            list.addAll(AppLib.getInstance().localResMgr.imageDao.queryAllExistByType(fileType));
        } else if (device != null) {
            if (fileType == VBaseFile.TYPE_NB) {
                AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).updateThumbPath(device);
                list.addAll(AppLib.getInstance().liveMgr.getDevicePlaybackVideo(device));
            } else {
                // For example, with no file_list_key argument albumsId is -1, so the album id
                // comes from the device.
                int id = albumsId != -1 ? albumsId : VAlbum.getIdByDevice(device);
                for (VBaseFile f : AppLib.getInstance().localResMgr.getAllResSet()) {
                    if (f.albumsId == id && f.type == fileType && !f.isDeleted) {
                        list.add(f);
                    }
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    private void loadFiles() {
        new VTask<Void, List<VBaseFile>>() {
            @Override
            protected List<VBaseFile> doBackground(Void param) {
                return queryFiles();
            }

            @Override
            protected void doPost(List<VBaseFile> result) {
                files.clear();
                files.addAll(result);
                // Selections whose file is gone after the reload are dropped, so counts and
                // isSelectAll compare against the same list.
                selectSet.retainAll(files);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Paths follow the iteration order of the input, so for files the array index matches the grid
     * position.
     */
    private String[] getPaths(Iterable<VBaseFile> list) {
        List<String> paths = new ArrayList<>();
        for (VBaseFile f : list) {
            paths.add(f.localUrl);
        }
        return paths.toArray(new String[0]);
    }

    private void openFile(int position) {
        // The full list and the current selection go to the holder as path arrays; the position
        // extra indexes the first array, since getPaths keeps the order of files.
        AlbumPathHolder.getInstance().setAlbumPathArray(getPaths(files));
        AlbumPathHolder.getInstance().setAlbumSelectPathArray(getPaths(selectSet));
        Intent intent = new Intent(getActivity(), ImageAndVideoActivity.class);
        intent.putExtra(ImageAndVideoActivity.KEY_ALBUM_TYPE, getAlbumType());
        intent.putExtra(ImageAndVideoActivity.KEY_IS_EDIT, isEditMode);
        intent.putExtra(ImageAndVideoActivity.KEY_CURRENT_POSITION, position);
        if (device != null) {
            // Device extras are added only when a device is set, which never happens for local
            // pages.
            intent.putExtra("extra_uuid", device.devUuid);
            intent.putExtra("extra_bssid", device.bssid);
        }
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT && resultCode == android.app.Activity.RESULT_OK) {
            // 大图页面里的选择带回列表
            List<String> paths = new ArrayList<>();
            // Matching is by localUrl, so every file whose path is in the returned array becomes
            // selected and every other file is deselected.
            Collections.addAll(paths, AlbumPathHolder.getInstance().getAlbumSelectPathArray());
            selectSet.clear();
            for (VBaseFile f : files) {
                if (paths.contains(f.localUrl)) {
                    selectSet.add(f);
                }
            }
            adapter.notifyDataSetChanged();
            notifySelectChanged();
        } else {
            // Any other request code or result, including a cancel, reloads the list instead of
            // restoring the selection.
            loadFiles();
        }
    }

    private void notifySelectChanged() {
        // Only a GeometryAlbumFragment parent is told; under any other parent the call does
        // nothing.
        if (getParentFragment() instanceof GeometryAlbumFragment) {
            ((GeometryAlbumFragment) getParentFragment()).updateSelectAllStatus();
        }
    }

    public void updateDevice(Device device) {
        this.device = device;
        // With no device the selection is cleared at once; with a device it is kept and then
        // pruned against the reloaded files.
        if (device == null) {
            selectSet.clear();
        }
        loadFiles();
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {
        // Each appearance of the tab reloads from the data source.
        if (isAppear) {
            loadFiles();
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public boolean isEmptyData() {
        return files.isEmpty();
    }

    public void doEditOnclick() {
        isEditMode = true;
        adapter.notifyDataSetChanged();
    }

    public void doReturnOnclick() {
        isEditMode = false;
        // Leaving edit mode also drops the selection, so the next edit session starts with nothing
        // selected.
        selectSet.clear();
        adapter.notifyDataSetChanged();
    }

    public void doSelectAll(boolean selectAll) {
        selectSet.clear();
        if (selectAll) {
            selectSet.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty page never counts as all selected: 3 files with 3 selected gives true, and 0 files
     * gives false.
     */
    public boolean isSelectAll() {
        return !files.isEmpty() && selectSet.size() == files.size();
    }

    public boolean hasSelectFile() {
        return !selectSet.isEmpty();
    }

    public int getSelectCount() {
        return selectSet.size();
    }

    public void doDownloadClick() {
        if (selectSet.isEmpty()) {
            return;
        }
        // The selection is copied into a list, each file in it gets isCheck set, and the list goes
        // to the download manager; selectSet itself is not cleared.
        List<VBaseFile> down = new ArrayList<>(selectSet);
        for (VBaseFile f : down) {
            f.isCheck = true;
        }
        AppLib.getInstance().localResMgr.downMgr.download(down);
    }

    public void doDeleteOnclick() {
        if (selectSet.isEmpty()) {
            return;
        }
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(getActivity(), getString(R.string.album_con_confirm_delete_file));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete starts only from the confirm button.
                dlg.dismiss();
                deleteSelectFiles();
            }
        });
        dlg.show();
    }

    private void deleteSelectFiles() {
        // The selection is snapshotted now, so changes made while the task runs do not alter what
        // is deleted or later removed from selectSet.
        final List<VBaseFile> del = new ArrayList<>(selectSet);
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void param) {
                // Playback files are deleted on the device first, and a non-zero faultNo returns
                // -1 before any local record is touched. Other pages delete through localResMgr
                // and always report 0.
                if (getAlbumType() == ImageAndVideoActivity.TYPE_PLAYBACK) {
                    if (RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_DEL, del).faultNo != 0) {
                        return -1;
                    }
                    AppLib.getInstance().liveMgr.deletePlaybackFile(device, del);
                } else {
                    AppLib.getInstance().localResMgr.deleteFiles(del);
                }
                return 0;
            }

            @Override
            protected void doPost(Integer result) {
                // A detached fragment has no activity, so the result is dropped with no dialog and
                // no reload.
                if (getActivity() == null) {
                    return;
                }
                DialogUitls.createInfoDlg(getActivity(), getString(result == 0 ? R.string.geometry_delete_success
                        : R.string.geometry_delete_fail), result == 0 ? 1 : 2);
                if (result == 0) {
                    // On success the deleted files leave the selection, the list reloads and the
                    // parent is told; on failure the selection and list stay as they were.
                    AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, null);
                    selectSet.removeAll(del);
                    loadFiles();
                    notifySelectChanged();
                }
            }
        };
    }

    /**
     * Positions index files directly and item ids are the positions themselves, so an id can point
     * at a different file after a reload.
     */
    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.alumb_file_item_4car, null);
            }
            final VBaseFile file = getItem(position);
            // Selection marks show only in edit mode, even if selectSet still holds the file.
            boolean selected = isEditMode && selectSet.contains(file);
            convertView.findViewById(R.id.select_tag_img).setVisibility(selected ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.overlay_img).setVisibility(selected ? View.VISIBLE : View.GONE);
            TextView durationTv = (TextView) convertView.findViewById(R.id.video_durationg_txt);
            boolean isVideo = file.isVideoFile();
            convertView.findViewById(R.id.video_tag_img).setVisibility(isVideo ? View.VISIBLE : View.GONE);
            durationTv.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            if (isVideo) {
                // The cast relies on isVideoFile being true only for VVideo instances.
                durationTv.setText(TimeUtils.generateTimeMinSec(((VVideo) file).duration));
            }
            final ImageView coverImg = (ImageView) convertView.findViewById(R.id.file_cover_img);
            // The tag ties this view to the file and the old bitmap is cleared, because a recycled
            // view would otherwise show the previous file's cover until the new one loads.
            coverImg.setTag(file);
            coverImg.setImageBitmap(null);
            new VTask<Void, Bitmap>() {
                @Override
                protected Bitmap doBackground(Void param) {
                    // Playback covers are downloaded from the device into the path from
                    // getNewFolderFilePath only when that file is missing; a transport error is
                    // logged and decoding is still tried. Other files just refresh their cached
                    // image path.
                    if (getAlbumType() == ImageAndVideoActivity.TYPE_PLAYBACK) {
                        // 回放视频的封面同 PlaybackMgr：设备上的 <名>_T.jpg，存在回放缩略图目录
                        file.cacheImgUrl = AppLib.getInstance().liveMgr.getNewFolderFilePath(device, file.name, true);
                        if (!new File(file.cacheImgUrl).exists()) {
                            try {
                                device.getTransportLayer(Device.FILE_TP).download(FileUtils.getFileNameNoEx(file.name) + VideoContast.IMG_THUMB_SUF,
                                        new File(file.cacheImgUrl), null, device.isUnLimitBrandWidth());
                            } catch (TransportUnInitiallizedException e) {
                                VLog.e("GeometryAlbumPage", e);
                            }
                        }
                    } else {
                        file.updateCacheImgUrl();
                    }
                    // An empty path gives null without decoding; BitmapFactory.decodeFile also
                    // returns null for a missing or unreadable file.
                    return StringUtils.isEmpty(file.cacheImgUrl) ? null : BitmapFactory.decodeFile(file.cacheImgUrl);
                }

                @Override
                protected void doPost(Bitmap result) {
                    // If the view was reused for another file meanwhile, the tag no longer matches
                    // and this late bitmap is discarded.
                    if (coverImg.getTag() == file && result != null) {
                        coverImg.setImageBitmap(result);
                    }
                }
            };
            return convertView;
        }
    }
}
