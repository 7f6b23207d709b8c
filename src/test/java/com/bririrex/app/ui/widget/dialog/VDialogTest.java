/*
 * Exercises VDialog's static bookkeeping of shown dialogs by id: lookup, dismissal by id,
 * per-activity and global dismissal, timed auto-close and back-key handling. Each test builds its
 * own Activity through newActivity, and tearDown closes everything so the static lookup starts
 * empty for the next test.
 */
package com.bririrex.app.ui.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VDialogTest {

    @After
    public void tearDown() {
        VDialog.dismissAll();
    }

    /**
     * Builds, creates, starts and resumes a plain Activity, so each dialog has a live window to
     * attach to; every call gives a separate activity, which the per-activity dismissal test
     * relies on.
     */
    private static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aShownDialogIsFoundByItsIdUntilDismissed() {
        VDialog dialog = new VDialog(newActivity(), DlgID.FORMAT_SDCARD_DLG);
        dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.TWO_BUTTON_VIEW);
        dialog.setText("format?");
        // Construction alone does not register the dialog: only show() makes it findable by its
        // id.
        assertNull(VDialog.getDialog(DlgID.FORMAT_SDCARD_DLG));
        dialog.show();
        assertSame(dialog, VDialog.getDialog(DlgID.FORMAT_SDCARD_DLG));
        VDialog.dismissDialog(DlgID.FORMAT_SDCARD_DLG);
        assertFalse(dialog.isShowing());
        assertNull(VDialog.getDialog(DlgID.FORMAT_SDCARD_DLG));
    }

    @Test
    public void dismissAllOfAnActivityLeavesOtherActivitiesDialogs() {
        VDialog first = new VDialog(newActivity(), "first");
        Activity other = newActivity();
        VDialog second = new VDialog(other, "second");
        first.show();
        second.show();
        VDialog.dismissAll(other);
        assertTrue(first.isShowing());
        assertFalse(second.isShowing());
        VDialog.dismissAll();
        assertFalse(first.isShowing());
    }

    @Test
    public void showWithTimeClosesAfterThatManySeconds() {
        VDialog dialog = new VDialog(newActivity(), DlgID.SHORT_TIP_DLG);
        dialog.show(3);
        // Two seconds of main-looper time is short of the three given to show(3), so the dialog is
        // still up; two more make four seconds, past the close.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backClosesOnlyWhenAllowed() {
        VDialog dialog = new VDialog(newActivity(), "back");
        dialog.show();
        // With isBackCancel not set, back leaves the dialog showing; once it is set, back both
        // closes the dialog and removes it from the lookup.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.isBackCancel = true;
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertNull(VDialog.getDialog("back"));
    }
}
