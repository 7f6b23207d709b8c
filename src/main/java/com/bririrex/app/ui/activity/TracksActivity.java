/*
 * Shows a list of shared track fragments, each row showing speed, duration, mileage, date and
 * place, plus either a saved thumbnail or a live map with the route drawn on it. TrackListAdapter
 * reads rows from the inherited frags list and reuses rows through ViewHolder. It decodes
 * thumbnails or parses GPS files in AsyncTasks, and each task checks on completion that the holder
 * still shows the same track. Tapping a row passes the share check in ShareUtils, then opens
 * ShareEditActivity with that fragment and finishes this activity.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennera.geometry.R;
import com.beltetix.filecache.VCacheBitmap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.widget.VMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TracksActivity extends TracesActivity{

    private static final String TAG = "TracksActivity";
    /**
     * Each row's root view carries its ViewHolder as a tag; the holder's position picks the
     * fragment to edit once the share check calls back.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener(){
        
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            ShareUtils.checkShareEnable(TracksActivity.this, new ServerUiUtils.OnLogonCallback() {
                
                @Override
                public void onLogon(boolean isSuccess) {
                    Resfrag frag = frags.get(holder.position);
                    Intent intent = new Intent(TracksActivity.this, ShareEditActivity.class);
                    intent.putExtra("extra_resfrag", (Parcelable) frag);
                    startActivity(intent);
                    VLog.v(TAG, "start to edit resfragment." + frag.title);
                    // Finishing here removes the list, so going back from the editor does not
                    // return to it.
                    finish();
                }
            });
        }
    };
    
    /**
     * Returns true when at least one image stored under this event id is marked finished and its
     * local file still exists; an empty result gives false. It queries the image DAO on every
     * call, and getView calls it for every row it binds.
     */
    private boolean isDownloadTrackImg(long eventId) {
            List<VImage> imgList;
            boolean result = false;
    
            imgList = AppLib.getInstance().localResMgr.imageDao.queryAllByStoryId(eventId);
            VLog.v(TAG, "download img size = " + imgList.size());
            for (VBaseFile img : imgList) {
                if (img.isDownFinish && new File(img.localUrl).exists()) {
                    result = true;
                    break;
                }
            }
            VLog.v(TAG, "isDownloadTrackImg : " + result);
            return result;
        }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.track_list_text);
		// The adapter ignores the Bundle it is given; rows are built only from frags.
		adapter = new TrackListAdapter(savedInstanceState);
		listView.setAdapter(adapter);
		listView.setVerticalScrollBarEnabled(false);
        // With no fragments the list shows the R.id.empty view instead.
        listView.setEmptyView(findViewById(R.id.empty));
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds one row's views and its map controller so a recycled row skips the inflate and
	 * lookups; track and position are rebound on every getView call.
	 */
	static class ViewHolder{
		public ImageView downloadImg;
		public TextView avgSpeedTv;
		public TextView totalTimeTv;
		public TextView totalMileTv;
		public TextView trackDate;
		public TextView trackLocTv;
		public View  trackMapview;
		public ImageView trackImg;
		public MotionTrack track;
		public AbsMapAdapter trackMapCtrl;
		public int position;
	}
	
	public class TrackListAdapter extends BaseAdapter {

		public TrackListAdapter(Bundle savedInstanceState) {
		}

		@Override
		public int getCount() {
			return frags.size();
		}

		@Override
		public Object getItem(int position) {
			return frags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View rootView;
			ViewHolder viewHolder;
			// A new row inflates its layout once and sets up a static map preview: scale, zoom
			// controls and gestures are off, and a fuzzy-bounds polygon overlay is added. Its
			// controller is added to mapAdapters, so each inflated row adds one entry there.
			if(convertView == null){
				viewHolder = new ViewHolder();
				rootView = View.inflate(getBaseContext(), R.layout.track_list_item, null);
				viewHolder.downloadImg = (ImageView) rootView.findViewById(R.id.download_iv);
				viewHolder.avgSpeedTv = (TextView) rootView.findViewById(R.id.avg_rate_text);
				viewHolder.totalTimeTv = (TextView) rootView.findViewById(R.id.total_run_text);
				viewHolder.totalMileTv = (TextView) rootView.findViewById(R.id.total_odograph_text);
                viewHolder.trackDate = (TextView) rootView.findViewById(R.id.track_create_date);
                viewHolder.trackLocTv = (TextView) rootView.findViewById(R.id.create_loc);
                viewHolder.trackImg = (ImageView) rootView.findViewById(R.id.track_img_area);
                VMapView mapView = (VMapView) rootView.findViewById(R.id.map_view);
                viewHolder.trackMapCtrl = mapView.getAdapter();
                viewHolder.trackMapview = viewHolder.trackMapCtrl.getMapView();
                viewHolder.trackMapCtrl.showScaleControl(false);
                viewHolder.trackMapCtrl.showZoomControls(false);
                viewHolder.trackMapCtrl.setAllGesturesEnabled(false);
                viewHolder.trackMapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1));
                mapAdapters.add(viewHolder.trackMapCtrl);
                // One shared listener serves every row; it finds the row through the view's tag.
                rootView.setOnClickListener(onItemClickListener);
                viewHolder.trackMapCtrl.onResume();
                viewHolder.trackMapCtrl.onLowMemory();
                rootView.setTag(viewHolder);
			}else{
				rootView =  convertView;
				viewHolder = (ViewHolder) rootView.getTag();
			}
			
			// Takes the parent's size only while a cached dimension is still 0; if the parent has
			// not been laid out yet, the next bind tries again.
			if (cacheWidth == 0 || cacheHeight == 0) {
			    cacheWidth = parent.getWidth();
			    cacheHeight = parent.getHeight();
            }
            
            // Position and track are written before any async work starts, so the tasks below can
            // tell whether this holder was reused for another row.
            viewHolder.position = position;
			Resfrag frag = (Resfrag) getItem(position);
			viewHolder.track = frag.track;
			viewHolder.avgSpeedTv.setText(MapUtils.formatSpeed(viewHolder.track.avgSpeed));
			// Scales totalTime by 1000 as a long, so a large total does not overflow int; for
			// example 3600 becomes 3,600,000.
			viewHolder.totalTimeTv.setText(TimeUtils.formatDurationTime(viewHolder.track.totalTime*1000L));
			viewHolder.totalMileTv.setText(MapUtils.formatMileage(viewHolder.track.totalMileage));
            viewHolder.trackDate.setText(TimeUtils.formatSocailDateTime(getBaseContext(), frag.commitDate));
            if (StringUtils.isEmpty(frag.location)) { // 不显示没有位置的标记
                viewHolder.trackLocTv.setVisibility(View.GONE);
            } else {
                viewHolder.trackLocTv.setVisibility(View.VISIBLE);
                viewHolder.trackLocTv.setText(frag.location);
            }
            
            // The download badge shows only when isDownloadTrackImg finds a finished image file on
            // disk for this fragment.
            if (isDownloadTrackImg(frag.id)) {
                viewHolder.downloadImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.downloadImg.setVisibility(View.GONE);
            }

			//手机上面没有轨迹图片的，才显示地图
			if(!StringUtils.isEmpty(viewHolder.track.thumbUrl)
			        && new File(viewHolder.track.thumbUrl).exists()) {
                // A thumbnail file that exists replaces the map; the bitmap is decoded off the UI
                // thread and set in onPostExecute.
                viewHolder.trackImg.setVisibility(View.VISIBLE);
                viewHolder.trackMapview.setVisibility(View.GONE);
                final MotionTrack track = viewHolder.track;
                final ViewHolder imgHolder = viewHolder;
			    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
	                @Override
	                protected Bitmap doInBackground(Object... params) {
	                    Bitmap bit;
	                    try {
	                        bit = BitmapFactory.decodeFile(track.thumbUrl);
	                    } catch (OutOfMemoryError e) {
	                        // If decoding runs out of memory, the task returns null, requests a GC
	                        // and empties the shared bitmap cache, so onPostExecute clears the
	                        // image.
	                        bit = null;
	                        System.gc();
                            VCacheBitmap.getInstance().releaseImgCache();
	                    }
	                    return bit;
	                }
	                
	                @Override
	                protected void onPostExecute(Bitmap result) {
	                    // The result is applied only while the holder still shows this track; a
	                    // failed decode clears the image.
	                    if (track.equals(imgHolder.track)) {
	                        imgHolder.trackImg.setImageBitmap(result);
	                    }
	                }
	            });
            } else {
                viewHolder.trackImg.setVisibility(View.GONE);
                viewHolder.trackMapview.setVisibility(View.VISIBLE);
                final ViewHolder mapHolder = viewHolder;
                // With no usable thumbnail the route is drawn on the row's map from the track's
                // GPS file: the points are parsed in the background and the overlays are added on
                // completion.
                AsyncTask<Object, Void, List> task = new AsyncTask<Object, Void, List>() {
                	MotionTrack track;
					View mapView;
					AbsMapAdapter mapCtrl;
                	{
                		// This initializer runs when the task is created in getView, so it
                		// captures the track, map view and controller the holder had at that
                		// moment, not after a later rebind.
                		track = mapHolder.track;
						mapView = mapHolder.trackMapview;
						mapCtrl = mapHolder.trackMapCtrl;
                	}

                	@Override
                	protected List doInBackground(Object... params) {
                		List ll = null;
                		try {
                			// An empty gpsDataPath leaves ll null, so nothing is drawn; fewer than
                			// 2 parsed points also return null, because a route needs distinct
                			// start and end points.
                			if (!StringUtils.isEmpty(track.gpsDataPath)) {
                				ll = MapUtils.getLatlngs(new File(track.gpsDataPath));
                				if (ll == null || ll.size() < 2) {
                					return null;
                				}
                				// Bounds are rebuilt from the parsed VLatLng points before they
                				// are converted for the map SDK; the camera position in
                				// onPostExecute depends on them.
                				track.bounds = new VLatLngBounds();
                				// cap the number of points
                				int maxPointLenght = 10000;
                				// At most 9999 points are kept: any list of 10000 or more is cut
                				// to indices 0 through 9998, for example 12000 points become 9999.
                				if (ll.size() >= maxPointLenght) {
                					ll = ll.subList(0, maxPointLenght - 1);
                				}
                				for(VLatLng ltLg : (List<VLatLng>)ll) {
                					track.bounds.putLagLng(ltLg);
                				}
                				// GlobalConfig.IS_GOOGLE_MAP picks the conversion, and
                				// onPostExecute must cast the points with the same flag to Google
                				// or Baidu LatLng.
                				if(GlobalConfig.IS_GOOGLE_MAP) {
                					ll = MapUtils.getGGLatlng(ll);
                				} else {
                					ll = MapUtils.getBDLatlng(ll);
                				}
                			}
                		} catch(Exception e) {
                			// Any parse or conversion error is logged and returns null, so the map
                			// is left unchanged.
                			VLog.e(TAG, e);
                			return null;
                		}
                		return ll;
                	}
                	
                	@Override
                	protected void onPostExecute(List ll) {
                		// The overlays are drawn only when points came back and the holder still
                		// shows the track captured at creation.
                		if (ll != null && track.equals(mapHolder.track)) {
                			try {
                				Object start;
                				Object trackOverlay;
								Object end;
                				// Start and end markers use the same popup layout with different
                				// backgrounds; the first and last points give their positions.
                				View markerStart = View.inflate(getContext(), R.layout.track_marker_pup, null);
                				markerStart.setBackgroundResource(R.drawable.track_marker_start);
                				View markerEnd = View.inflate(getContext(), R.layout.track_marker_pup, null);
                				markerEnd.setBackgroundResource(R.drawable.track_marker_end);
                				if(GlobalConfig.IS_GOOGLE_MAP) {
                					com.google.android.gms.maps.model.LatLng startGoogle = (com.google.android.gms.maps.model.LatLng)ll.get(0);
                					com.google.android.gms.maps.model.LatLng coverGoogle = (com.google.android.gms.maps.model.LatLng)ll.get(ll.size()-1);
                					trackOverlay = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor())
                							.addAll(ll).visible(true);
                					// The Google SDK needs a Bitmap, so the marker view is
                					// rendered with makeBitmapFromView; the Baidu branch passes
                					// the view to fromView directly.
                					BitmapDescriptor startIcon =BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(markerStart));
                		        	start = new MarkerOptions().position(startGoogle)
                		        			.icon(startIcon).visible(true);
									BitmapDescriptor endIcon =BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(markerEnd));
									end = new MarkerOptions().position(coverGoogle)
											.icon(endIcon).visible(true);
                				}else{
                					LatLng startbd = (LatLng)ll.get(0);
                					LatLng endBd = (LatLng)ll.get(ll.size()-1);
                					trackOverlay = new com.baidu.mapapi.map.PolylineOptions().width(6).color(OverlayFactory.getTrackColor())
                							.points(ll).visible(true);
                					com.baidu.mapapi.map.BitmapDescriptor startIcon =com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(markerStart);
                					start = new com.baidu.mapapi.map.MarkerOptions().position(startbd)
                		        			.icon(startIcon).visible(true);
									com.baidu.mapapi.map.BitmapDescriptor endIcon =com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(markerEnd);
									end = new com.baidu.mapapi.map.MarkerOptions().position(endBd)
											.icon(endIcon).visible(true);
                				}
								// Overlays from an earlier draw of this same track are removed
								// first, so binding it again does not stack duplicate routes and
								// markers.
								if (track.overlays != null) {
									for (Object overlay : track.overlays) {
										mapCtrl.removeOverlay(overlay);
									}
								}
                				// track.overlays keeps the handles returned by addOverlay in the
                				// order polyline, start, end, fuzzy polygon; these are what the
                				// next redraw removes.
                				track.overlays = new ArrayList<Object>();
                				track.overlays.add(mapCtrl.addOverlay(trackOverlay));
								track.overlays.add(mapCtrl.addOverlay(start));
								track.overlays.add(mapCtrl.addOverlay(end));
								track.overlays.add(mapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(1)));
                				VLatLng moveTo = track.bounds.getCenter();
                				// The zoom level fits the bounds to the map view's current size.
                				float level = track.bounds.zoomLevel(mapView.getWidth(), mapView.getHeight(), track.bounds);
								// A width of 0 means the map view has no layout yet, so the zoom
								// is recomputed for a map as wide as the shorter screen side and
								// as tall as R.dimen.track_mapview_height.
								if (mapView.getWidth() == 0) {
								    DisplayMetrics metric = DisplayUtils.getDisplaySize(getContext());
                                    int screenWidth = Math.min(metric.widthPixels, metric.heightPixels);
                                    int mapHeight = getResources().getDimensionPixelSize(R.dimen.track_mapview_height);
								    level = track.bounds.zoomLevel(screenWidth, mapHeight, track.bounds);
								}
								// The camera centres on the bounds' centre at the computed level;
								// any failure while drawing is logged and the row keeps whatever
								// it showed before.
								mapCtrl.moveCameraToLocation(moveTo, level, 1);
							} catch (Exception e) {
								VLog.e(TAG, e);
							}
						}
                	}
                };
                SystemUtils.asyncTaskExec(task);
            }

			return rootView;
		}

	}

}
