/*
 * Calls CollectionFragment.onActivityResult for request 5 with RESULT_CANCELED and no data on a
 * fragment never attached; the test passes when the call throws nothing.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My favourites (CollectionFragment): what the detail screen it opens (request 5) returns. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    @Test
    public void detailLeftWithoutAResultIsIgnored() {
        new CollectionFragment().onActivityResult(5, Activity.RESULT_CANCELED, null);
    }
}
