/*
 * Runs when a login attempt finishes and toggles the enshrine state on an AsyncTask. The
 * background part checks that the fragment exists and calls optResEnshrine to add or remove, and
 * onPostExecute applies the result. On 0 it adjusts enshrineCount and enshrineByMe and redraws the
 * row if it still shows this item; on FRAGMENT_ERR_NO_EXIST it drops the fragment from mFragList;
 * any other code shows a network error. isCurrPageEnshrine on the view is set while the operation
 * is in flight.
 */
package com.bririrex.app.ui.handlerview;

import android.os.AsyncTask;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * Login callback that toggles the current user's enshrine (collection) state on a fragment and
 * updates the counter and icon of the list row.
 */
class OnRoadCategoryViewEnshrineLogonCallback extends ServerUiUtils.OnLogonCallback {
    final OnRoadCategoryView categoryView;
    final Resfrag frag;
    final OnRoadCategoryView.Holder holder;
    /**
     * Row index at the time of the click, compared later with holder.position to detect a recycled
     * row.
     */
    final int position;

    OnRoadCategoryViewEnshrineLogonCallback(OnRoadCategoryView categoryView, Resfrag resfrag, OnRoadCategoryView.Holder holder, int i) {
        this.categoryView = categoryView;
        this.frag = resfrag;
        this.holder = holder;
        this.position = i;
    }

    @Override
    public void onLogon(boolean isLogonSuccess) {
        // isLogonSuccess is not read; the task runs either way.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            // If the store returns 618, onPostExecute shows the success toast and returns early,
            // so the count, flag and row stay unchanged.
            int enshrineSuccessCode = 618;

            @Override
            protected Integer doInBackground(Object... params) {
                // The flag is set at the start of the background work. It is cleared only at the
                // end of onPostExecute, so the early return on 618 leaves it set.
                categoryView.isCurrPageEnshrine = true;
                // the fragment no longer exists
                if (!AppLib.getInstance().userMgr.storageMgr.fragDao.isResFragmentExist(frag.id)) {
                    return Integer.valueOf(SErrCode.FRAGMENT_ERR_NO_EXIST);
                }
                if (frag.enshrineByMe) {
                    // enshrineByMe decides the direction: when set, the entry is removed with a
                    // null ResEnshrine, otherwise a new ResEnshrine is added.
                    return Integer.valueOf(AppLib.getInstance().userMgr.storageMgr.optResEnshrine(null, false, frag.id));
                }
                ResEnshrine resEnshrine = new ResEnshrine();
                resEnshrine.fragId = frag.id;
                return Integer.valueOf(AppLib.getInstance().userMgr.storageMgr.optResEnshrine(resEnshrine, true, frag.id));
            }

            @Override
            protected void onPostExecute(Integer code) {
                // Starts true and becomes false only when the old enshrineByMe was true, so the
                // flag always flips on success.
                boolean newEnshrineByMe = true;
                if (this.enshrineSuccessCode == code.intValue()) {
                    VToast.makeShort(R.string.onroad_msg_enshrine_success);
                    return;
                } else if (code.intValue() == 0) {
                    Resfrag resfrag;
                    // The old flag picks the count change: for example, 7 with enshrineByMe true
                    // becomes 6 and the collection cache drops the fragment, while 7 with false
                    // becomes 8 and a success toast shows.
                    if (frag.enshrineByMe) {
                        resfrag = frag;
                        resfrag.enshrineCount--;
                        categoryView.deleteCacheCollectionObj(frag);
                    } else {
                        resfrag = frag;
                        resfrag.enshrineCount++;
                        VToast.makeShort(R.string.onroad_msg_enshrine_success);
                    }
                    resfrag = frag;
                    if (frag.enshrineByMe) {
                        newEnshrineByMe = false;
                    }
                    // The model is updated even when the row has been recycled; only the redraw
                    // depends on the position check.
                    resfrag.enshrineByMe = newEnshrineByMe;
                    // Rows are recycled, so the holder is redrawn only if it still shows the same
                    // position.
                    if (holder.position == position) {
                        holder.enshrineNum.setText(String.valueOf(frag.enshrineCount));
                        if (frag.enshrineByMe) {
                            holder.enshrineImg.setImageResource(R.drawable.res_enshrine_on_btn);
                        } else {
                            holder.enshrineImg.setImageResource(R.drawable.res_enshrine_off_btn);
                        }
                    }
                } else if (code.intValue() == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                    // The fragment is gone, so it is removed from mFragList between the invalidate
                    // and change notifications.
                    categoryView.listAdapter.notifyDataSetInvalidated();
                    categoryView.mFragList.remove(frag);
                    categoryView.listAdapter.notifyDataSetChanged();
                    VToast.makeLong(R.string.svr_res_miss_err);
                } else {
                    // Any code other than 618, 0 and FRAGMENT_ERR_NO_EXIST lands here, with no
                    // change to the model or the row.
                    VToast.makeLong(R.string.svr_network_err);
                }
                categoryView.isCurrPageEnshrine = false;
            }
        });
    }
}
