/*
 * Shows the user's registered cars in a swipe-to-delete list and keeps it in step with the car
 * data held by the traffic service. The activity reads cars from local storage first, then
 * refreshes them on every resume and after the add or detail screens return. Each refresh runs
 * through updateRemoteData, which fetches in the background and then rebuilds carList from
 * trafficMgr.getAllCars(). The inner adapter renders carList directly, so the list and the adapter
 * share that one list, and every change is made on the UI thread with notify calls around it.
 */
package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshAndSwipeMenu;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenu;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuCreator;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuItem;
import com.bririrex.app.ui.widget.swipemenulstview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆管理列表
 * 
 */
public class UserCarListActivity extends InternetNeedActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener{
	private static String TAG = "UserCarListActivity";
	private PullToRefreshAndSwipeMenu carListView;
	CarViewBaseAdaper carViewAdaper;
	private ActionBar actionBar = null;
	List<CarInfo> carList;
	private static final int HOT_PAGE_SIZE = 10;
	/**
	 * Request codes that onActivityResult uses to tell the add-car screen's result from the
	 * car-detail screen's result.
	 */
	private static final int ADD_CAR_INFO_CODE = 0x01;
	private static final int DETAIL_VIOLATION_INFO_CODE = 0x02;

	/**
	 * Single source of car data for loading, refreshing and deleting; it is taken from the AppLib
	 * singleton in initGlobalVar.
	 */
	TrafficService trafficMgr;
	private int menuItemWidth;
	private SwipeMenuCreator menuCreator;

	
	/**
	 * The init order matters: carList and trafficMgr must exist before initData, and carListView
	 * must be found in initView before initSwipeMenuCreator attaches the menu to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_car_list_activity);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setGestureEnable(false);
		
		initGlobalVar();
		initView();
		initSwipeMenuCreator();
		initData();
	}

	private void initSwipeMenuCreator() {
		// The delete button's width comes from the list-item height dimension resource.
		menuItemWidth = getResources().getDimensionPixelSize(R.dimen.fav_user_list_item_height);
		menuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(UserCarListActivity.this);
				deleteItem.setBackground(getResources().getDrawable(
						R.drawable.listview_item_delete_red_bg));
				deleteItem.setWidth(menuItemWidth);
				deleteItem.setIcon(R.drawable.swipemenu_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		carListView.setMenuCreator(menuCreator);
		// 监听点击事件
		carListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item the creator adds, so it is always the delete
				// action.
				switch (index) {
				case 0:
					// 删除
					doDeleteCar(position);
					break;
				}
				// Returning false here does not remove the row; removal happens only after the
				// background delete succeeds.
				return false;
			}
		});

	}

	/**
	 * Asks for confirmation first. On confirm it deletes the car at position in the background and
	 * drops it from carList only if the service returns 0.
	 */
	private void doDeleteCar(final int position) {

		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(this,
				getString(R.string.violation_car_del_comfirm));
		dlg.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
					@Override
					protected Integer doInBackground(Object... params) {
						// Uses the position captured when the swipe menu was clicked to pick the
						// car from carList.
						int ret = trafficMgr.delUserCar(carList.get(position));
						return ret;
					}

					@Override
					protected void onPostExecute(Integer result) {
						// Any nonzero return counts as failure: a toast is shown and carList is
						// left unchanged.
						if (result != 0) {
							VToast.makeLong(R.string.video_activity_car_list_delete_error);
							return;
						}
						// Invalidates the adapter before removing the item, then notifies the
						// change, so the list is never drawn against a half-updated carList.
						carViewAdaper.notifyDataSetInvalidated();
						carList.remove(position);
						carViewAdaper.notifyDataSetChanged();
					}
				});
			}

		});
		dlg.show();
	}

	/**
	 * Shows locally stored cars right away. If there are none, it asks the server for the user's
	 * cars through updateRemoteData(true, false).
	 */
	private void initData() {
		carList.addAll(trafficMgr.getAllCars());
		if (carList.size() <= 0) {
			updateRemoteData(true, false);
		}else {
			carViewAdaper.notifyDataSetChanged();
		}
	}

	private void initGlobalVar() {
		trafficMgr = AppLib.getInstance().reportMgr;
		carList = new ArrayList<CarInfo>();
	}

	private void initView() {
		carListView = (PullToRefreshAndSwipeMenu) findViewById(R.id.listView);
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getString(R.string.violation_titile_car_info));
		actionBar.setDisplayHomeAsUpEnabled(true);
		carViewAdaper = new CarViewBaseAdaper();
		carListView.setAdapter(carViewAdaper);
		carListView.setMode(PullToRefreshBase.Mode.DISABLED);
		carListView.setOnRefreshListener(this);
		carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VLog.v(TAG, "position=" + position);
				// The click position is shifted down by one before indexing carList, so position 1
				// reads carList.get(0).
				CarInfo detailCar = carViewAdaper.getItem(position - 1);

				if (detailCar == null) {
					return;
				}
				VLog.v(TAG, "detailCar=" + detailCar.toString());				
				Intent intent = new Intent(UserCarListActivity.this,CarInfoDetailNewActivity.class);
				// The cast requires CarInfo to be Parcelable; otherwise it throws
				// ClassCastException when the intent is built.
				intent.putExtra("bundle_data_info",(Parcelable) detailCar);
				intent.putExtra("bundle_is_history",false);
				// SINGLE_TOP reuses the detail activity if it is already at the top of the stack
				// instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				UserCarListActivity.this.startActivityForResult(intent, DETAIL_VIOLATION_INFO_CODE);
			}
		});
		findViewById(R.id.rl_add_car).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddCarActivity();
			}
		});
	}

	/**
	 * 点击添加车辆
	 */
	private void showAddCarActivity() {
		Intent intent = new Intent(UserCarListActivity.this, AddCarInfoActivity.class);
		startActivityForResult(intent, ADD_CAR_INFO_CODE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, and OK results that carry no intent data, cause no refresh.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		
		// Both request codes refresh with userCardsOnly false, which reloads through getAllCars
		// rather than queryUserCards.
		switch (requestCode) {
		case ADD_CAR_INFO_CODE:
			updateRemoteData(false, false);
			break;
		case DETAIL_VIOLATION_INFO_CODE:
			updateRemoteData(false, false);
			break;
		}
	}

	/**
	 * Reads carList directly, so the count and items always reflect the activity's current list.
	 */
	class CarViewBaseAdaper extends BaseAdapter {
		class Holder {
			TextView plateTv;
			TextView brandNameTv;
			TextView unHandleNumTv;
			TextView pointTv;
			TextView fineTv;
			ImageView carLogoIv;
			ImageView incorrectInfoIv;
		}

		@Override
		public int getCount() {
			return carList.size();
		}

		@Override
		public CarInfo getItem(int position) {
			return carList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id changes when an earlier car is deleted.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			final CarInfo info = getItem(position);
			final Holder holder;
			// A new row is inflated only when there is no recycled view; the Holder cached in the
			// view's tag avoids repeated findViewById calls.
			if (contentView == null) {
				holder = new Holder();
				contentView = View.inflate(UserCarListActivity.this, R.layout.car_list_item, null);
				holder.plateTv = (TextView) contentView.findViewById(R.id.plate_tv);
				holder.brandNameTv = (TextView) contentView.findViewById(R.id.brand_name_tv);
				holder.unHandleNumTv = (TextView) contentView.findViewById(R.id.un_handle_num_tv);
				holder.pointTv = (TextView) contentView.findViewById(R.id.point_tv);
				holder.fineTv = (TextView) contentView.findViewById(R.id.fine_tv);
				holder.carLogoIv = (ImageView) contentView.findViewById(R.id.car_logo_iv);
				holder.incorrectInfoIv = (ImageView) contentView.findViewById(R.id.car_incorrect_info);
				contentView.setTag(holder);
			} else {
				holder = (Holder) contentView.getTag();
			}
			upHolder(holder, info);
			return contentView;
		}

		/**
		 * Fills one row from a CarInfo. A null info leaves the recycled row showing its previous
		 * content.
		 */
		private void upHolder(final Holder holder, final CarInfo info) {
			if (info == null) {
				return;
			}
			holder.plateTv.setText(info.plate);
			CarSeries carSeries = info.carSeries;
			if (carSeries == null) {
				holder.brandNameTv.setText("");
			} else {
				holder.brandNameTv.setText(carSeries.name);
			}
			// Concatenating with an empty string turns the count into text, so
			// TextView.setText(int) does not treat it as a string resource id.
			holder.unHandleNumTv.setText("" + info.getUnHandleNum());
			holder.pointTv.setText("" + info.getUnHandlePoint());
			holder.fineTv.setText("" + info.getUnHandleFine());
			CarSeries seriesWithBrand = info.carSeries;
			if (seriesWithBrand != null && seriesWithBrand.carBrand != null) {
				// The logo bitmap is loaded from a local path off the UI thread, and the image
				// view is set when the task finishes.
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						String logoPath = info.carSeries.getShowLogoPath();
						VLog.v(TAG, "logoPath=" + logoPath);
						Bitmap bitmap = ImgUtils.getImageFromLocal(logoPath);
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// A null bitmap leaves the image view's current image and visibility as
						// they were.
						if (result != null) {
							holder.carLogoIv.setImageBitmap(result);
							holder.carLogoIv.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				holder.carLogoIv.setVisibility(View.GONE);
			}
			// Shows the warning icon for cars whose isInfoValid() returns false.
			if (!info.isInfoValid()) {
				holder.incorrectInfoIv.setVisibility(View.VISIBLE);
			} else {
				holder.incorrectInfoIv.setVisibility(View.GONE);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_add_car:
			showAddCarActivity();
			return true;
		case android.R.id.home:
			this.finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		// Returns false for shouldReconnectApCamera.
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the user's cars again on every resume, including the first one right after
		// onCreate.
		updateRemoteData(true, false);

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 服务端接口调用
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 更新远程数据
	 * 
	 * @param userCardsOnly
	 */
	private void updateRemoteData(final boolean userCardsOnly, final boolean queryViolation) {
		ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
			@Override
			public void onLogon(boolean logon) {
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<CarInfo>>() {
					@Override
					protected List<CarInfo> doInBackground(Object... params) {
						List<CarInfo> cars = null;
						if (userCardsOnly) {
							cars = trafficMgr.queryUserCards();
						} else {
							cars = trafficMgr.getAllCars();
						}
						if (cars != null && queryViolation) {
							for (CarInfo c : cars) {
								trafficMgr.queryUnHandleViolationOfCar(c);
							}
						}
						return cars;
					}

					@Override
					protected void onPostExecute(List<CarInfo> result) {
						// A null list from either query is reported as a network error, and the
						// displayed list is kept.
						if (result == null) {
							VToast.makeLong(R.string.svr_network_err);
							return;
						}
						// The returned list only signals success. The displayed list is rebuilt
						// from getAllCars, with invalidation before the clear so the adapter never
						// reads an emptied list mid-update.
						carViewAdaper.notifyDataSetInvalidated();
						carList.clear();
						carList.addAll(trafficMgr.getAllCars());
						carViewAdaper.notifyDataSetChanged();
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
				});
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// PullToRefreshXXX回调
	// //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Both pull directions perform the same refresh of the user's cars.
		updateRemoteData(true, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		updateRemoteData(true, false);
	}

	@Override
	protected void onInternetResult(boolean isCallLive) {
	}
}
