/*
 * Shows the album's GPS-tagged images as markers on a map. init wires the map adapter and a
 * VMarkerMergeMgr, which merges nearby points into one marker and renders each marker through
 * markerAdapter. refreshUI loads the images off the main thread and hands their points to that
 * manager. Tapping a marker with one image opens it full screen, while a merged marker fills the
 * horizontal list with its images, whose items open the same pager. init must have run, through
 * setContainer or the Bundle constructor, before lifecycle methods or refreshUI touch mapCtrl or
 * vmmMgr.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.handler.AlbumMapModeHandler;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.VMarkerMergeMgr;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarkerInfo;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImagePagerActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.AlbumFragment;
import com.bririrex.app.ui.widget.VHorizontalListView;
import com.bririrex.app.ui.widget.VMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图模式的资源显示
 */
public class AlbumMapModeView extends AbsHandlerView {
  public static final String TAG = "AlbumMapModeView";

  /**
   * The most images placed on the map per refresh; refreshUI lowers it to 100 when
   * GlobalConfig.IS_GOOGLE_MAP is set.
   */
  private static final int MAX_SIZE = 200;
  /**
   * Shadows the inherited context field; both constructors set both fields to the same value.
   */
  Context context;
  /** 资源管理器 **/
  private LocalResService resMgr;

  private AlbumMapModeHandler resHandler;
  private AbsMapAdapter mapCtrl;
  private VMarkerMergeMgr vmmMgr;
  private VHorizontalListView vListView;
  View vListViewLayout;
  private View mapView;
  private AlbumFragment fragment;
  private BitmapFactory.Options options;
  /**
   * refreshUI's background task replaces this as a whole rather than editing it in place, and the
   * main thread then reads it to feed vmmMgr.
   */
  private List<VLatLng> points = new ArrayList<VLatLng>();

  mListAdapter listAdapter;

  /**
   * Used when inflated from XML. It builds the list but not the map, so setContainer must be
   * called before the view is used.
   */
  public AlbumMapModeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    LinearLayout.inflate(context, R.layout.album_handler_mapview, this);
    vListViewLayout = findViewById(R.id.hlist_view_layout);
    vListView = (VHorizontalListView) findViewById(R.id.horizontal_list_view);
    vListView.listView.setVerticalScrollBarEnabled(false);
    vListView.listView.setHorizontalScrollBarEnabled(false);
    listAdapter = new mListAdapter();
    vListView.setAdapter(listAdapter);
  }

  /**
   * Looks the map view up twice: once as a plain View for the field, and once as VMapView to get
   * its adapter.
   */
  private void init(Bundle savedInstanceState) {
    resMgr = AppLib.getInstance().localResMgr;
    resHandler = resMgr.mapModeHandler;
    mapView = findViewById(R.id.map_view);

    VMapView mapView = (VMapView) findViewById(R.id.map_view);
    mapCtrl = mapView.getAdapter();
    mapCtrl.showScaleControl(false);
    mapCtrl.showZoomControls(false);
    mapCtrl.setCompassEnabled(false);
    mapCtrl.setRotateGesturesEnabled(false);
    mapCtrl.setOverlookingGesturesEnabled(false);
    // Starts the camera on PositionUtil.getChinaCenter(), so the map has a view before any points
    // arrive.
    mapCtrl.moveCameraToLocation(PositionUtil.getChinaCenter(), 5.5F, 1);

    int size = context.getResources().getDimensionPixelSize(R.dimen.onroad_nearby_map_thumb_layout_w);
    int imgSize = context.getResources().getDimensionPixelSize(R.dimen.onroad_nearby_map_thumb_img_w);
    // Each marker view is given size by size pixels, the thumbnail layout width.
    vmmMgr = new VMarkerMergeMgr(mapCtrl, size, size);
    // Anchors markers at their bottom edge and at the middle of the image's width rather than the
    // whole layout's. With a 100 px layout and an 80 px image, the x anchor is 80 / 2 / 100 = 0.4.
    vmmMgr.setAnchorXY(imgSize / 2f / size, 1f);
    vmmMgr.setMarkerAdapter(markerAdapter);

    options = new BitmapFactory.Options();
    options.outHeight = imgSize;
    options.outWidth = imgSize;
    options.inPurgeable = true;

    initListener();
  }

  private void initListener() {
    // The first load of points waits for the map, because refreshUI is called only once the map
    // has loaded.
    mapCtrl.setOnVMapLoadedCallback(new IMapAdapter.OnVMapLoadedCallback() {

      @Override
      public void onMapLoaded() {
        refreshUI();
      }
    });
    mapCtrl.setOnMapStatusChangeListener(new IMapAdapter.VMapStatusChangeListener() {

      @Override
      public void onMapStatusChangeStart(VMapStatus status) {
      }

      @Override
      public void onMapStatusChangeFinish(VMapStatus status) {
        // Lets the merge manager regroup points after each pan or zoom ends; changes still in
        // progress are ignored.
        vmmMgr.onMapStatusChangeFinish(status);
      }

      @Override
      public void onMapStatusChange(VMapStatus status) {
      }
    });

    mapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener() {

      @Override
      public boolean onMarkerClick(VMapMarker marker) {
        // Returns true so the map takes no action of its own; the merge manager decides what the
        // tap does.
        vmmMgr.onMarkerClick(marker);
        return true;
      }
    });

    mapCtrl.setOnMapClickListener(new IMapAdapter.VMapClickListener() {

      @Override
      public void onMapClick(VLatLng point) {
        // A tap on the map or on a point of interest hides the image list. The poi handler returns
        // false so the map still handles that tap.
        vListViewLayout.setVisibility(GONE);
      }

      @Override
      public boolean onMapPoiClick(Object obj) {
        vListViewLayout.setVisibility(GONE);
        return false;
      }
    });
  }

  /**
   * Passes the images' local paths and the start index to the pager, and context must be an
   * Activity for the cast to work. For example, three images with cur 2 open on the third path.
   * The list is hidden afterwards.
   */
  final void intoFullScreen(List<VImage> imgs, int cur) {
    String[] urls = new String[imgs.size()];
    for (int index = 0; index < imgs.size(); index++) {
      urls[index] = imgs.get(index).localUrl;
    }

    Intent intent = new Intent(context, ImagePagerActivity.class);
    intent.putExtra("imgs_extr", urls);
    intent.putExtra("img_pos", cur);
    ((Activity) context).startActivityForResult(intent, 0);
    vListViewLayout.setVisibility(GONE);
  }

  class mListAdapter extends VHorizontalListView.Adapter implements View.OnClickListener {

    /**
     * Holds the images of the merged marker last tapped; onClickView replaces the whole list.
     */
    List<VImage> a = new ArrayList<VImage>();

    @Override
    public int getCount() {
      return a.size();
    }

    @Override
    public Object getItem(int position) {
      if (a.isEmpty())
        return null;
      return a.get(position);
    }

    @Override
    public View getView(int position, View convertView) {
      ResHolder holder = null;
      if (convertView == null) {
        convertView = View.inflate(AlbumMapModeView.this.context, R.layout.album_mapmode_listitem, null);
        holder = new ResHolder();
        convertView.setTag(holder);
        convertView.setOnClickListener(this);
        holder.thumbImage = (ImageView) convertView.findViewById(R.id.content_img);
      } else {
        holder = (ResHolder) convertView.getTag();
      }

      // Row views are reused across positions, so the position, file and thumbnail load are
      // rebound each time. onClick reads the position back through the view's tag.
      holder.position = position;
      VBaseFile file = (VBaseFile) getItem(position);
      holder.file = file;
      holder.thumbTask.start(file);

      return convertView;
    }

    @Override
    public void onClick(View v) {
      AlbumMapModeView.this.intoFullScreen(a, ((ResHolder) v.getTag()).position);
    }

  }

  static class ResHolder {
    /**
     * One group name shared by every holder's thumbnail task.
     */
    public static String GruopName = VItemTask.obtainGroupName();
    ImageView thumbImage;
    VBaseFile file;
    int position;

    public VItemTask<VBaseFile, Bitmap> thumbTask = new VItemTask<VBaseFile, Bitmap>(GruopName) {

      @Override
      protected Bitmap doBackground(VBaseFile arg) {
        Bitmap b = null;
        try {
          // Without a local path nothing is decoded, and doPost shows the placeholder cover.
          if (arg.localUrl == null) {
            return null;
          }
          VBaseFile f = arg;
          // For images the cache path is refreshed before decoding; videos decode their existing
          // cacheImgUrl as it is.
          if (!f.isVideoFile()) {
            f.updateCacheImgUrl();
          }
          b = BitmapFactory.decodeFile(f.cacheImgUrl);
        } catch (OutOfMemoryError e) {
          System.gc();
        } catch (Exception e) {
          VLog.e(TAG, e);
        }
        return b;
      }

      @Override
      protected void doPost(Bitmap result) {
        if (result != null) {
          ResHolder.this.thumbImage.setImageBitmap(result);
        } else {
          ResHolder.this.thumbImage.setImageResource(R.drawable.album_folder_null_cover_img);
        }
      }
    };
  }

  public AlbumMapModeView(Context context, Bundle savedInstanceState) {
    super(context);
    this.context = context;
    LinearLayout.inflate(context, R.layout.album_handler_mapview, this);
    vListViewLayout = findViewById(R.id.hlist_view_layout);
    vListView = (VHorizontalListView) findViewById(R.id.horizontal_list_view);
    vListView.listView.setVerticalScrollBarEnabled(false);
    vListView.listView.setHorizontalScrollBarEnabled(false);
    listAdapter = new mListAdapter();
    vListView.setAdapter(listAdapter);
    init(savedInstanceState);
  }

  /**
   * Carries the delayed marker refresh in markerAdapter; onDestroy destroys it.
   */
  public WeakHandler<AlbumMapModeView> uiHandler = new WeakHandler<AlbumMapModeView>(this) {};

  private VMarkerMergeMgr.MarkerAdapter markerAdapter = new VMarkerMergeMgr.MarkerAdapter() {

    @Override
    public View getView(View convertView, VMarkerInfo info, VLatLng latlng) {
      Holder holder;
      if (convertView == null) {
        convertView = View.inflate(context, R.layout.album_mapmode_marker_pup, null);
        holder = new Holder();
        holder.itemView = convertView;
        holder.image = (ImageView) convertView.findViewById(R.id.content_img);
        holder.numText = (TextView) convertView.findViewById(R.id.num_text);
        holder.numTextLayout = convertView.findViewById(R.id.num_text_layout);
        convertView.setTag(holder);
      } else {
        holder = (Holder) convertView.getTag();
      }
      holder.latLng = latlng;
      // The count badge shows only on merged markers: a marker holding 3 images shows 3, while a
      // single image hides the badge.
      holder.numText.setText(info.size + "");
      if (info.size > 1) {
        holder.numText.setText(info.size + "");
        holder.numTextLayout.setVisibility(VISIBLE);
      } else {
        holder.numTextLayout.setVisibility(GONE);
      }
      // Loads the thumbnail off the main thread from the image bound to the point. holder.latLng
      // is read when the task runs, so a reused view loads for its latest point.
      SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(Object... params) {
          Bitmap b = null;
          try {
            VBaseFile picInfo = (VBaseFile) holder.latLng.obj;
            if (picInfo.localUrl == null)
              return null;
            if (!picInfo.isVideoFile()) {
              picInfo.updateCacheImgUrl();
            }
            b = BitmapFactory.decodeFile(picInfo.cacheImgUrl);
          } catch (OutOfMemoryError e) {
            System.gc();
          } catch (Exception e) {
            VLog.e(TAG, e);
          }
          return b;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
          super.onPostExecute(result);
          if (result != null) {
            holder.image.setImageBitmap(result);
          } else {
            holder.image.setImageResource(R.drawable.album_folder_null_cover_img);
          }
          // Once the image is set, updateMarkerView is called for the holder's point 30 ms later
          // through uiHandler.
          uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
              updateMarkerView(holder.latLng);
            }
          }, 30);
        }
      });
      return convertView;
    }

    @Override
    public void onClickView(View view, VMarkerInfo info, VLatLng latlng) {
      try {
        @SuppressWarnings("unchecked")
        ArrayList<VImage> a = (ArrayList) info.getBindObjs();
        // One image opens straight in the pager, while a merged marker shows its images in the
        // horizontal list instead.
        if (info.size == 1) {
          AlbumMapModeView.this.intoFullScreen(a, 0);
        } else {
          // The adapter is invalidated before its list is swapped and notified after, so the shown
          // rows come from the new images.
          AlbumMapModeView.this.listAdapter.notifyDataSetInvalidated();
          AlbumMapModeView.this.vListViewLayout.setVisibility(VISIBLE);
          AlbumMapModeView.this.listAdapter.a = a;
          AlbumMapModeView.this.listAdapter.notifyDataSetChanged();
        }
      } catch (Exception e) {
        VLog.e(TAG, e);
      }
    }

    class Holder {
      View itemView;
      ImageView image;
      TextView numText;
      View numTextLayout;
      VLatLng latLng;
    }
  };

  @Override
  public void onDestroy() {
    // Errors are swallowed here, which also covers a view whose init never ran and whose mapCtrl
    // is still null.
    try {
      uiHandler.destroy();
      mapCtrl.onDestroy();
    } catch (Exception e) {
    }
  }

  @Override
  public void onLowMemory() {
    // Unlike onDestroy, this and the following lifecycle methods forward straight to mapCtrl, so
    // they need init to have run.
    mapCtrl.onLowMemory();
  }

  @Override
  public void onPause() {
    super.onPause();
    mapCtrl.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapCtrl.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    mapCtrl.onSaveInstanceState(outState);
  }

  @Override
  public void refreshUI() {
    // Skipped while the view is hidden; the list is closed before the points are reloaded.
    if (getVisibility() != VISIBLE)
      return;
    vListViewLayout.setVisibility(GONE);
    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {

      @Override
      protected Void doInBackground(Object... params) {
        // The points are built in a local list and only then published to the field, so the main
        // thread never sees a partly filled list.
        List<VLatLng> points = new ArrayList<VLatLng>();
        int maxCount = MAX_SIZE;
        if (GlobalConfig.IS_GOOGLE_MAP)
          maxCount = 100;
        List<VImage> imgInfos = resHandler.getGpsImgs(maxCount);
        VLog.v(TAG, "gps img size = " + imgInfos.size());
        for (VImage imgInfo : imgInfos) {
          VLatLng latlng = new VLatLng(imgInfo.latitude, imgInfo.longitude, 0);
          // Each point carries its VImage, which the marker and list code read back as the point's
          // bound object.
          points.add(latlng.binded(imgInfo));
        }
        AlbumMapModeView.this.points = points;
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        // Runs on the main thread and hands the new points to the merge manager.
        vmmMgr.notifyPointsData(points);
      }
    });
  }

  @Override
  public void setContainer(AbsActionbarActivity container, AbsFragment fragment, Bundle savedInstanceState) {
    super.setContainer(container, fragment, savedInstanceState);
    // The fragment must be an AlbumFragment or this cast throws; init then sets up the map and its
    // listeners.
    this.fragment = (AlbumFragment) fragment;
    init(savedInstanceState);
  }

}
