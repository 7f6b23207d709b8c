/*
 * One-shot data-set observer: on the first change it unregisters itself from the camera fragment's
 * device adapter, drops any pending message 10 on the UI handler and posts a new one after 20 ms.
 */
package com.bririrex.app.ui.fragment;

import android.database.DataSetObserver;

// 删除监听
class DeleteDeviceObserver extends DataSetObserver {
    final CamerasFragmentDeleteDeviceListener listener;

    DeleteDeviceObserver(CamerasFragmentDeleteDeviceListener o) {
        super();
        listener = o;
    }

    @Override
    public void onChanged() {
        listener.cameraFragment.devAdapter.unregisterDataSetObserver(this);
        listener.cameraFragment.uiHandler.removeMessages(10);
        listener.cameraFragment.uiHandler.sendEmptyMessageDelayed(10, 20);
    }
}
