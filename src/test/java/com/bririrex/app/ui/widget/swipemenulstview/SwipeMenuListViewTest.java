/*
 * Checks SwipeMenuListView's swipe menus: a creator gives every row's menu two 90-pixel red
 * buttons, a click on one reports the row, the button index and the menu, then closes the row; and
 * a SwipeMenuLayout snaps shut after a short swipe and never slides past its menu's width.
 */
package com.bririrex.app.ui.widget.swipemenulstview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

    @Test
    public void menuButtonClickReportsRowAndIndexAndClosesTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeMenuListView listView = new SwipeMenuListView(context);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                for (int i = 0; i < 2; i++) {
                    SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
                    item.setBackground(new ColorDrawable(0xFFFF0000));
                    item.setWidth(90);
                    menu.addMenuItem(item);
                }
            }
        });
        final List<String> clicks = new ArrayList<String>();
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicks.add(position + ":" + index + ":" + menu.getMenuItems().size());
                // The return value goes back to SwipeMenuListView; with false the row is still
                // closed after the click, as asserted below.
                return false;
            }
        });
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        // After layout the list's children are SwipeMenuLayout rows in adapter order from the top,
        // so child 2 is the row for "c".
        SwipeMenuLayout row = (SwipeMenuLayout) listView.getChildAt(2);
        // A leftward swipe of 120 pixels against a 180-pixel menu (two 90-pixel buttons); settle
        // finishes the movement, here to open.
        row.swipe(-120);
        row.settle();
        assertTrue(row.isOpen());
        ((ViewGroup) row.getMenuView()).getChildAt(1).performClick();

        assertEquals("[2:1:2]", clicks.toString());
        assertTrue(!row.isOpen());
    }

    @Test
    public void aShortSwipeSnapsBackClosed() {
        Context context = RuntimeEnvironment.getApplication();
        SwipeMenu menu = new SwipeMenu(context);
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setWidth(100);
        menu.addMenuItem(item);
        SwipeMenuLayout row = new SwipeMenuLayout(context, new View(context), menu, new SwipeMenuListView(context));
        // 40 of the menu's 100 pixels is a short swipe, so settle closes the row again.
        row.swipe(-40);
        row.settle();
        assertTrue(!row.isOpen());
        row.swipe(-500);   // no further than the menu's width
        // The content moves left by at most the menu width, so a swipe of -500 stops at -100.
        assertEquals(-100f, row.getContentView().getTranslationX(), 0f);
    }
}
