/*
 * Shows the choices for one device parameter as a checked list and applies a tapped choice to the
 * device; resolution is the only mode handled. A row click reaches the adapter's callBack with the
 * row position. callBack ignores the already-checked row, asks TouchUtils for permission and calls
 * modifyDeviceParam. That method updates currentDevice.params at once, refreshes the checks
 * through positiveIndex and sends the new value. It rolls the local value back if the device
 * reports a fault. The check marks come from comparing each row's local value with
 * params.graphicQC.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.TouchUtils;

import java.util.ArrayList;
import java.util.List;

public class GeometrySettingDeviceParamFragment extends BaseGeometrySettingSubFragment {
	public static final int TYPE_RESOLUTION = 0x00;
	private static final String TAG = "GeometrySettingDeviceParamFragment";

	private int type;
	private Device currentDevice;
	private DeviceParamAdapter adapter;
	private DeviceService devMgr;


	public static GeometrySettingDeviceParamFragment getInstance(int type, String devUuid, String devBssid) {
		GeometrySettingDeviceParamFragment fragment = new GeometrySettingDeviceParamFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("uuid", devUuid);
		bundle.putString("bssid", devBssid);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The local value changes before the request. For example, with graphicQC at 1 (720 row
	 * checked), choosing "high" sets it to 0 and checks the 1080 row at once. If generalSaveParams
	 * returns a non-zero faultNo, doPost puts 1 back and refreshes again. Any value other than
	 * "high" maps to 1.
	 */
	private void modifyDeviceParam(int type, String modKey, final String modVal) {
		if (currentDevice == null)
			return;
		final DeviceParamInfo reServer = currentDevice.params;
		// The previous value is kept for the rollback; other types do not use it, hence 0.
		final int reModify;
		switch (type) {
			case TYPE_RESOLUTION:
				reModify = reServer.graphicQC;
				reServer.graphicQC = "high".equals(modVal) ? 0 : 1;
				break;
			default:
				reModify = 0;
				break;
		}

		adapter.positiveIndex();
		new VTask<Object, Integer>() {
			@Override
			protected Integer doBackground(Object pa) {
				GeneralParam params = new GeneralParam();
				// Sent as a string parameter under modKey, which is "image_quality" for
				// resolution.
				params.strParam.put(modKey, modVal);
				return devMgr.generalSaveParams(currentDevice, params).faultNo;
			}

			@Override
			protected void doPost(Integer result) {
				if (result != 0) {
					switch (type) {
						case TYPE_RESOLUTION:
							reServer.graphicQC = reModify;
							break;
					}
					adapter.positiveIndex();
				}
			}
		};
	}

	@Override
	public void initData() {
		if (currentDevice == null) {
			if (callback != null) {
				callback.back();
			}
			return;
		}

		// The rows are rebuilt on each call, so calling initData again does not duplicate entries.
		adapter.clearItems();

		switch (type) {
			case TYPE_RESOLUTION:
				// These localValue numbers must match the ones modifyDeviceParam writes for "high"
				// and "middle", so that the right row is checked.
				adapter.addItem(new Param(getStrings(R.string.geometry_resolution_ratio_1080), "high", 0));
				adapter.addItem(new Param(getStrings(R.string.geometry_resolution_ratio_720), "middle", 1));
				break;
		}
		adapter.positiveIndex();
	}

	@Override
	public void initIntent() {
		Bundle bundle = getArguments();
		// type falls back to 0, which is TYPE_RESOLUTION, when the key is absent.
		type = bundle.getInt("type");
		String devUuid = bundle.getString("uuid");
		String devBssid = bundle.getString("bssid");
		devMgr = AppLib.getInstance().devMgr;
		currentDevice = devMgr.getDevByUuidAndBssid(devUuid, devBssid);
	}

	@Override
	public void initView() {
		RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new DeviceParamAdapter();
		recyclerView.setAdapter(adapter);
	}

	@Override
	public int getResLayout() {
		return R.layout.geometry_setting_device_param;
	}

	@Override
	public String getTitle() {
		// Returns null for any type other than TYPE_RESOLUTION.
		switch (type) {
			case TYPE_RESOLUTION:
				return getStrings(R.string.geometry_resolution_ratio);
		}
		return null;
	}

	/**
	 * Serves as both the list adapter and the click target: holders report taps through the
	 * VCallBack it implements.
	 */
	private final class DeviceParamAdapter extends RecyclerView.Adapter<DeviceParamHolder> implements VCallBack {
		private final List<Param> data = new ArrayList<>();

		public void addItem(Param param) {
			data.add(param);
		}

		public void clearItems() {
			data.clear();
		}

		@NonNull
		@Override
		public DeviceParamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new DeviceParamHolder(parent, this);
		}

		@Override
		public void onBindViewHolder(@NonNull DeviceParamHolder holder, int position) {
			holder.setData(data.get(position), position);
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		@Override
		public Object callBack(Object obj) {
			// The object is the row position that the holder stored at bind time.
			int position = (int) obj;
			// Tapping the row that is already selected sends nothing.
			if (data.get(position).isCheck()) {
				return null;
			}

			switch (type) {
				case TYPE_RESOLUTION:
					if (!TouchUtils.canOperateSetting(context, "resolution")) {
						return null;
					}
					modifyDeviceParam(TYPE_RESOLUTION, "image_quality", data.get(position).value);
					break;
			}
			return null;
		}

		/**
		 * Recomputes every row's check from currentDevice.params and redraws the whole list. It is
		 * called after the rows are built, after the immediate change and after a rollback.
		 */
		public void positiveIndex() {
			synchronized (data) {
				DeviceParamInfo param = currentDevice.params;
				for (int i = 0; i < data.size(); ++i) {
					switch (type) {
						case TYPE_RESOLUTION:
							data.get(i).setCheck(data.get(i).getLocalValue() == param.graphicQC);
							break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Remembers its bound position so that a tap can report which row was hit.
	 */
	private static final class DeviceParamHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private final TextView name;
		private final ImageView status;
		private final VCallBack callBack;
		private int position;

		public DeviceParamHolder(ViewGroup vg, VCallBack callBack) {
			super(LayoutInflater.from(vg.getContext()).inflate(R.layout.geometry_setting_item_device_param, vg, false));
			this.callBack = callBack;
			this.name = itemView.findViewById(R.id.child_name);
			this.status = itemView.findViewById(R.id.child_status);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (callBack != null) {
				callBack.callBack(position);
			}
		}

		public void setData(Param paramInfo, int position) {
			this.position = position;
			this.name.setText(paramInfo.getTitle());
			this.status.setImageResource(paramInfo.isCheck() ? R.drawable.comm_img_checkbox_full : R.drawable.comm_img_checkbox_empty_gray);
		}
	}

	/**
	 * Row model: title is displayed, value is sent to the device, localValue is compared with
	 * graphicQC, and check holds the result of that comparison.
	 */
	private static final class Param {
		private String title;
		private String value;
		private boolean check;
		private int localValue;

		public Param(String title, String value, int localValue) {
			this.title = title;
			this.value = value;
			this.localValue = localValue;
		}

		public int getLocalValue() {
			return localValue;
		}

		public String getTitle() {
			return title;
		}

		public String getValue() {
			return value;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}

		public void setLocalValue(int localValue) {
			this.localValue = localValue;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}
}
