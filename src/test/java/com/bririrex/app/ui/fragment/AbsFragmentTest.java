/*
 * Checks that AbsFragment.FragmentCloseExitAnimListener, when a closing animation ends, hides the
 * view area it was given and pops the fragment back stack. The test hosts a plain Fragment in a
 * FrameLayout with a generated id and pushes it on the back stack. It then calls onAnimationEnd
 * directly with an AlphaAnimation instead of running an animation.
 */
package com.bririrex.app.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsFragmentTest {

    @Test
    public void closingAnimationHidesThePageAreaAndPopsThePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout area = new FrameLayout(activity);
        area.setId(View.generateViewId());
        activity.setContentView(area);
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(area.getId(), new Fragment()).addToBackStack("page").commit();
        // Commits run later; executing them now makes the back stack hold the one entry before the
        // listener runs.
        fm.executePendingTransactions();
        assertEquals(1, fm.getBackStackEntryCount());

        new AbsFragment.FragmentCloseExitAnimListener(fm, area).onAnimationEnd(new AlphaAnimation(1, 0));
        // The pop is queued as well, so it must be executed before the count can drop to 0.
        fm.executePendingTransactions();

        assertEquals(View.GONE, area.getVisibility());
        assertEquals(0, fm.getBackStackEntryCount());
    }
}
