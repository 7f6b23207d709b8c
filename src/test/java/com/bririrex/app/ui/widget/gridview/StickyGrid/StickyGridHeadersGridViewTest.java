/*
 * Checks that StickyGridHeadersGridView, given a StickyGridHeadersSimpleAdapter before its first
 * layout, pads each section to whole rows and puts a header row above it, so the count it reports
 * covers items, headers and the empty filler cells.
 */
package com.bririrex.app.ui.widget.gridview.StickyGrid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyGridHeadersGridViewTest {

    private static class DayAdapter extends ArrayAdapter<String> implements StickyGridHeadersSimpleAdapter {
        DayAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, new String[]{"a1", "a2", "b1", "b2"});
        }

        @Override
        public long getHeaderId(int position) {
            // Items sharing a first character share a header id, so a1/a2 and b1/b2 form two
            // sections.
            return getItem(position).charAt(0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return new TextView(getContext());
        }
    }

    @Test
    public void sectionsStartNewRowsWhenTheAdapterIsSetBeforeLayout() {
        Context context = RuntimeEnvironment.getApplication();
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(new DayAdapter(context));
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 600);
        // rows: header - - / a1 a2 - / header - - / b1 b2
        assertEquals(11, grid.getAdapter().getCount());
        // With three columns each header fills a row as header plus two fillers, a1 a2 take two
        // cells plus one filler, and the last row needs none: 3 + 3 + 3 + 2 = 11, both for the
        // wrapped adapter and the grid.
        assertEquals(11, grid.getCount());
    }
}
