/*
 * Toggles the current user's enshrine mark on a resource fragment in the background, then updates
 * the count and icon on the detail screen. The background step writes through the storage manager:
 * it removes the mark when it is set and adds a new ResEnshrine when it is not. The UI step
 * changes the in-memory flag and count only when the result is 0, and otherwise shows a
 * network-error toast.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.ui.util.VToast;

class EnshrineTask extends AsyncTask<Object, Void, Integer> {
    
    
    EnshrineTask(OnroadTravelDetailActivityEnshrineLogonCallback callback){
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // When no stored fragment exists, no storage call is made and 0 is returned directly.
        if(!AppLib.getInstance().userMgr.storageMgr.fragDao.isResFragmentExist(callback.resfrag.id)){
            return 0;
        }
        if (callback.resfrag.enshrineByMe) {
            return AppLib.getInstance().userMgr.storageMgr.optResEnshrine(null, false, callback.activity.resFragId);
        } else {
            ResEnshrine resEnshrine = new ResEnshrine();
            resEnshrine.fragId = callback.activity.resFragId;
            return AppLib.getInstance().userMgr.storageMgr.optResEnshrine(resEnshrine, true, callback.activity.resFragId);
        }
    }

    @Override
    protected void onPostExecute(Integer rst) {
        if (rst == 0) {
            if (callback.resfrag.enshrineByMe) {
                // Removing a mark lowers the count and adding one raises it. For example, a flag
                // of true and a count of 5 become false and 4.
                callback.resfrag.enshrineCount -= 1;
            } else {
                callback.resfrag.enshrineCount += 1;
            }
            callback.resfrag.enshrineByMe = !callback.resfrag.enshrineByMe;
            callback.activity.enshrineNumTv.setText(String.valueOf(callback.resfrag.enshrineCount));
            // The on icon also stays for a local fragment whose isEnshrine() is true, even after
            // the flag turns off.
            if (callback.resfrag.enshrineByMe || (callback.resfrag.isLocalResFrag() && callback.resfrag.isEnshrine())) {
                callback.activity.enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
            } else {
                callback.activity.enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
            }

        } else {
            VToast.makeLong(R.string.svr_network_err);
        }
    }
    
    final OnroadTravelDetailActivityEnshrineLogonCallback callback;
    
}
