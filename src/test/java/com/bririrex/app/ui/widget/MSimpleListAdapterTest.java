/*
 * Builds MSimpleListAdapter over three labels with the platform's simple_list_item_1 row, so each
 * row is itself a TextView, and checked index 0. getView marks the row at the checked index as
 * selected. After setCheckedItem(1), rebinding the same rows moves the mark, so getView must also
 * clear selection on a reused view, not only set it on a new one.
 */
package com.bririrex.app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSimpleListAdapterTest {

    @Test
    public void theCheckedRowIsMarkedAndMovesWithSetCheckedItem() {
        Context context = RuntimeEnvironment.getApplication();
        MSimpleListAdapter adapter = new MSimpleListAdapter(context, new String[]{"1080P", "720P", "480P"},
                android.R.layout.simple_list_item_1, 0);
        ListView parent = new ListView(context);
        View row0 = adapter.getView(0, null, parent);
        View row1 = adapter.getView(1, null, parent);
        assertEquals("720P", ((TextView) row1).getText().toString());
        assertTrue(row0.isSelected());
        assertFalse(row1.isSelected());

        adapter.setCheckedItem(1);
        // row0 and row1 go back in as convertView, the recycled-row case a ListView uses.
        assertFalse(adapter.getView(0, row0, parent).isSelected());
        assertTrue(adapter.getView(1, row1, parent).isSelected());
    }
}
