/*
 * Checks under Robolectric that ReasonEditDlg keeps the typed reason, and its confirm button
 * enabled, after a second touch lands on the text field; tearDown closes every VDialog so no
 * dialog outlives its test.
 */
package com.bririrex.app.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fennera.geometry.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReasonEditDlgTest {

    @After
    public void tearDown() {
        // VDialog's lookup of shown dialogs is static, so closing them all here stops one test's
        // dialog from being found by the next.
        VDialog.dismissAll();
    }

    @Test
    public void aTypedReasonStaysConfirmableWhenTheFieldIsTappedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReasonEditDlg dlg = new ReasonEditDlg(activity, "why", 600, 400, Arrays.asList("spam", "other"));
        dlg.show();
        dlg.getEditTextView().setText("too loud");
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at (5, 5), inside the field, with no following UP: the assertions
        // must hold as soon as the touch begins.
        dlg.getEditTextView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(dlg.findViewById(R.id.confirm_btn).isEnabled());
        assertEquals("too loud", dlg.getReason());
    }
}
