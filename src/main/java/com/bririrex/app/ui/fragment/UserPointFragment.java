/*
 * Shows the user's points on a progress wheel with a short count-up animation, and lets the user
 * refresh the points. The animation is a chain of handler messages whose what field is the step
 * number. onResume starts it at 1, and so does a successful refresh. Each step posts the next one
 * until step 10. A refresh runs updateUserPoints on a background task while a waiting dialog is
 * shown.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.progresswheel.ProgressWheel;

/**
 * 类描述：个人积分
 */
public class UserPointFragment extends AbsFragment {

    private User user;
    private ProgressWheel progressWheel;

    private VTimer timer;
    private WaitingDialog waitDialog;
    private static final int NUM = 10;

    public UserPointFragment(User user) {
        this.user = user;
    }

    /**
     * Step n of 10 draws 360*n/10 degrees with points/10*n as text, then posts step n+1 after 50
     * ms; e.g. step 3 draws 108 degrees. At step 10 the wheel is full and the text is user.points
     * itself, so the last shown value is exact. If the fragment is not visible or is detached, the
     * message draws nothing and posts no next step, which ends the chain.
     */
    protected WeakHandler<UserPointFragment> progressHandler = new WeakHandler<UserPointFragment>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (isVisible() && getActivity() != null) {
                if (msg.what >= NUM) {
                    progressWheel.setProgress(360);
                    progressWheel.setText(String.valueOf(user.points));
                } else {
                    progressWheel.setProgress(360 * msg.what / NUM);
                    progressWheel.setText(String.valueOf(user.points / NUM * msg.what));
                    // ++msg.what raises the value before it is sent, so the next message carries
                    // the following step.
                    progressHandler.sendEmptyMessageDelayed(++msg.what, 50);
                }
                progressWheel.invalidate();
            }
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.mine_point);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.account_fragment_points_layout, null);
        progressWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
        progressWheel.setProgress(0);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        progressHandler.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh_menu) {
            updateData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        progressHandler.sendEmptyMessage(1);
    }

    /**
     * 更新积分
     */
    private void updateData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.updateUserPoints(user);
            }

            @Override
            protected void onPreExecute() {
                waitDialog = WaitingDialog.createGeneralDialog(getContext(), getStrings(R.string.account_refresh_wait));
                waitDialog.show(15);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Returns without touching any views when the fragment is no longer visible or
                // attached.
                if (!isVisible() || getActivity() == null) {
                    return;
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                // Success (0) restarts the count-up from step 1, so the wheel redraws from
                // user.points; any other code shows a network error toast.
                if (result == 0) {
                    progressHandler.sendEmptyMessage(1);
                } else {
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        });
    }

}
