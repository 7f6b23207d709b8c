/*
 * Runs after a login attempt and toggles the favourite on an AsyncTask. The background part checks
 * that the fragment still exists and calls optResFav. onPostExecute updates favCount and favByMe
 * on 0, removes the fragment from mFragList on FRAGMENT_ERR_NO_EXIST, and shows a network error
 * toast otherwise. Unlike the enshrine callback in this package, it sets no page flag, shows no
 * success toast and clears no cache.
 */
package com.bririrex.app.ui.handlerview;

import android.os.AsyncTask;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.ResFav;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * Login callback that toggles the current user's favourite on a fragment and updates the counter
 * and icon of the list row.
 */
class OnRoadCategoryViewFavLogonCallback extends ServerUiUtils.OnLogonCallback {
    final OnRoadCategoryView categoryView;
    final Resfrag frag;
    final OnRoadCategoryView.Holder holder;
    /**
     * Row index captured when the callback was made; a mismatch with holder.position later means
     * the row now shows another item.
     */
    final int position;

    OnRoadCategoryViewFavLogonCallback(OnRoadCategoryView categoryView, Resfrag resfrag, OnRoadCategoryView.Holder holder, int i) {
        this.categoryView = categoryView;
        this.frag = resfrag;
        this.holder = holder;
        this.position = i;
    }

    @Override
    public void onLogon(boolean isLogonSuccess) {
        // This runs whatever isLogonSuccess says; a failed login only shows up as a non-zero
        // result code.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            // The existence check comes first, so a deleted fragment returns FRAGMENT_ERR_NO_EXIST
            // without calling optResFav.
            @Override
            protected Integer doInBackground(Object... params) {
                // the fragment no longer exists
                if (!AppLib.getInstance().userMgr.storageMgr.fragDao.isResFragmentExist(frag.id)) {
                    return Integer.valueOf(SErrCode.FRAGMENT_ERR_NO_EXIST);
                }
                // favByMe decides the direction: when set, the favourite is removed with a null
                // ResFav, otherwise a new ResFav is added.
                if (frag.favByMe) {
                    return Integer.valueOf(AppLib.getInstance().userMgr.storageMgr.optResFav(null, false, frag.id));
                }
                ResFav resFav = new ResFav();
                resFav.fragId = frag.id;
                return Integer.valueOf(AppLib.getInstance().userMgr.storageMgr.optResFav(resFav, true, frag.id));
            }

            @Override
            protected void onPostExecute(Integer code) {
                // Flipped to false only when the old favByMe was true.
                boolean newFavByMe = true;
                // favByMe is still the old value here, so the count moves the opposite way before
                // the flag flips. For example, 5 favourites with favByMe true gives 4 and false.
                if (code.intValue() == 0) {
                    Resfrag resfrag;
                    if (frag.favByMe) {
                        resfrag = frag;
                        resfrag.favCount--;
                    } else {
                        resfrag = frag;
                        resfrag.favCount++;
                    }
                    resfrag = frag;
                    if (frag.favByMe) {
                        newFavByMe = false;
                    }
                    // The model flag flips whether or not the row is still on screen.
                    resfrag.favByMe = newFavByMe;
                    // Rows are recycled, so the holder is redrawn only if it still shows the same
                    // position; otherwise only the model changes.
                    if (holder.position == position) {
                        holder.favNum.setText(String.valueOf(frag.favCount));
                        if (frag.favByMe) {
                            holder.favImg.setImageResource(R.drawable.res_fav_on_btn);
                        } else {
                            holder.favImg.setImageResource(R.drawable.res_fav_off_btn);
                        }
                    }
                } else if (code.intValue() == SErrCode.FRAGMENT_ERR_NO_EXIST) {
                    // No position check is made here, because the whole list is invalidated and
                    // notified again around the removal.
                    categoryView.listAdapter.notifyDataSetInvalidated();
                    categoryView.mFragList.remove(frag);
                    categoryView.listAdapter.notifyDataSetChanged();
                    VToast.makeLong(R.string.svr_res_miss_err);
                } else {
                    // Any code other than 0 and FRAGMENT_ERR_NO_EXIST lands here, with no change
                    // to the model or the row.
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        });
    }
}
