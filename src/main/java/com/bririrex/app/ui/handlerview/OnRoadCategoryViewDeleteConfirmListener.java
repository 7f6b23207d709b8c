/*
 * onClick closes the dialog and runs fragDao.deleteFrag on an AsyncTask started through
 * SystemUtils. On result 0 it takes the fragment out of mFragList, topList and the view's
 * collection and share caches before redrawing. Any other result leaves every list untouched and
 * only shows a failure toast.
 */
package com.bririrex.app.ui.handlerview;

import android.os.AsyncTask;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

/**
 * Click handler for a dialog's confirm button that deletes one fragment and then removes it from
 * the category view's lists and caches.
 */
class OnRoadCategoryViewDeleteConfirmListener implements View.OnClickListener {
    /**
     * The three references are fixed at construction; the fragment's id is read when the delete
     * runs, not when the listener is built.
     */
    final OnRoadCategoryView categoryView;
    final InfoSimpleDlg dialog;
    final Resfrag frag;

    OnRoadCategoryViewDeleteConfirmListener(OnRoadCategoryView categoryView, InfoSimpleDlg infoSimpleDlg, Resfrag resfrag) {
        this.categoryView = categoryView;
        this.dialog = infoSimpleDlg;
        this.frag = resfrag;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the delete runs, so it closes whether the delete succeeds
        // or fails.
        this.dialog.dismiss();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // The DAO delete runs off the UI thread; its int result is checked in
                // onPostExecute, where only 0 counts as success.
                return Integer.valueOf(AppLib.getInstance().userMgr.storageMgr.fragDao.deleteFrag(frag.id));
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code.intValue() == 0) {
                    // The adapter is invalidated before the lists change and notified again after,
                    // so the list never draws from a half-updated list.
                    categoryView.listAdapter.notifyDataSetInvalidated();
                    categoryView.mFragList.remove(frag);
                    // topList may be null, so the remove is guarded; mFragList is removed from
                    // without a check.
                    if (categoryView.topList != null) {
                        categoryView.topList.remove(frag);
                    }
                    // Both caches of the view drop the fragment, so neither keeps an entry for the
                    // deleted data.
                    categoryView.deleteCacheCollectionObj(frag);
                    categoryView.deleteCacheShareObj(frag);
                    categoryView.listAdapter.notifyDataSetChanged();
                    VToast.makeShort(R.string.comm_file_del_done);
                    return;
                }
                // Reached for every non-zero result.
                VToast.makeShort(R.string.comm_file_del_failed);
            }
        });
    }
}
