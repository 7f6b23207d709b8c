/*
 * Inflates the app's layouts and reads its strings and styleables under Robolectric. The tests
 * check the view ids, view types, colours, text positions and attribute indices that the app's
 * code relies on. inflate and find carry every layout check: find fails with the view id and the
 * expected type whenever a view is missing or has another class.
 */
package com.fennera.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources (src/main/res) that the start and the geometry screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * The theme wrapper lets theme attributes in the layouts resolve. With a null parent, only the
     * root's own layout params are dropped; children keep the params of their parent.
     */
    private View inflate(int layout) {
        Application app = RuntimeEnvironment.getApplication();
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(layout, null);
    }

    private static <T> T find(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        // A missing id gives null, and isInstance(null) is false, so absence and a wrong type fail
        // alike.
        assertTrue("view " + id + " is a " + type.getSimpleName(), type.isInstance(v));
        return type.cast(v);
    }

    @Test
    public void cameraFragmentLayoutHoldsTheViewsTheFragmentUses() {
        View root = inflate(R.layout.geometry_fragment_camera);
        find(root, R.id.player_texture_view, TextureView.class);
        find(root, R.id.tv_player_shoot_status, TextView.class);
        // showPreview() starts the record dot as an AnimationDrawable background
        ImageView record = find(root, R.id.player_record_status, ImageView.class);
        assertTrue(record.getBackground() instanceof AnimationDrawable);
        // updateViewLayout() casts the snapshot button's params to ConstraintLayout's
        ImageView snapshot = find(root, R.id.player_snapshot, ImageView.class);
        assertTrue(snapshot.getLayoutParams() instanceof ConstraintLayout.LayoutParams);
        for (int id : new int[] {R.id.camera_connect_wifi, R.id.container_connect_device, R.id.container_camera_player,
                R.id.container_player_surface_view, R.id.container_sd_card_status, R.id.player_no_record,
                R.id.player_snapshot_mask, R.id.iv_player_shoot_status, R.id.player_mic_status,
                R.id.player_full_screen, R.id.player_fullscreen_back}) {
            find(root, id, View.class);
        }
    }

    @Test
    public void mineAndSettingLayoutsHoldTheEntriesTheFragmentsUse() {
        View mine = inflate(R.layout.geometry_fragment_mine);
        // the device setting entry starts disabled: its title greys out
        TextView title = find(mine, R.id.mine_title_device_setting, TextView.class);
        // Read while enabled, then compared after disabling. The assertion holds only if the text
        // colour state list gives the disabled state a different colour.
        int enabledColor = title.getCurrentTextColor();
        title.setEnabled(false);
        assertTrue(enabledColor != title.getCurrentTextColor());
        for (int id : new int[] {R.id.mine_des_device_setting, R.id.mine_bg_device_setting, R.id.about_tip,
                R.id.container_local_file, R.id.container_device_setting, R.id.container_about}) {
            find(mine, id, View.class);
        }
        View op = inflate(R.layout.geometry_setting_op);
        find(op, R.id.setting_resolution_des, TextView.class);
        for (int id : new int[] {R.id.switch_setting_parking_monitoring, R.id.switch_setting_record_audio,
                R.id.switch_setting_wide_dynamic, R.id.switch_setting_record_video}) {
            find(op, id, ImageView.class);
        }
    }

    @Test
    public void introLayoutHasOneIndicatorImagePerPage() {
        View root = inflate(R.layout.intro_activity_layout);
        find(root, R.id.welcome_pager, ViewPager.class);
        android.view.ViewGroup director = find(root, R.id.director, android.view.ViewGroup.class);
        // Exactly 5 children, and the loop below requires every one of them to be an ImageView.
        assertEquals(5, director.getChildCount());
        for (int i = 0; i < director.getChildCount(); i++) {
            assertTrue(director.getChildAt(i) instanceof ImageView);
        }
        find(root, R.id.start_button, View.class);
        find(root, R.id.login_button, View.class);
        find(root, R.id.sign_button, View.class);
    }

    @Test
    public void stringsFitWhatTheStartCodeDoesWithThem() {
        Application app = RuntimeEnvironment.getApplication();
        // app_name is taken through cn.smssdk.R and passed as the format argument; the formatted
        // tip must contain "Geometry".
        String tip = app.getString(R.string.request_permissions_result_tip, app.getString(cn.smssdk.R.string.app_name));
        assertTrue(tip, tip.contains("Geometry"));
        // SplashActivity marks the policy title with its surrounding brackets as a link and bolds
        // the first 40 characters: the title must stand in the text between two characters
        String title = app.getString(R.string.privacy_policy_dialog_title);
        String content = app.getString(R.string.privacy_policy_dialog_content);
        // start points at the character just before the title. For content "Read [Policy] now" and
        // title "Policy", indexOf gives 6 and start is 5. Then 5 + 6 + 2 = 13 ≤ 17, so the closing
        // bracket fits. A missing title gives -1 - 1 = -2, which fails the check.
        int start = content.indexOf(title) - 1;
        assertTrue(content, start >= 0 && start + title.length() + 2 <= content.length() && content.length() > 40);
    }

    @Test
    public void styleablesKeepTheIndicesTheViewsReadByNumber() {
        // CircleCompletedView reads colour, radius, ring colour, stroke width, text size, tip size by index
        assertEquals(0, R.styleable.CircleCompletedView_ccvCircleColor);
        assertEquals(1, R.styleable.CircleCompletedView_ccvRadius);
        assertEquals(2, R.styleable.CircleCompletedView_ccvRingColor);
        assertEquals(3, R.styleable.CircleCompletedView_ccvStrokeWidth);
        assertEquals(5, R.styleable.CircleCompletedView_ccvTipSize);
        // SimpleLineChartView: 0 line distance, 1 line count, 2 and 3 margins
        assertEquals(0, R.styleable.SimpleLineChartAttrs_chartLineDistance);
        assertEquals(1, R.styleable.SimpleLineChartAttrs_chartLineNum);
        assertEquals(3, R.styleable.SimpleLineChartAttrs_chartMarginRight);
        Application app = RuntimeEnvironment.getApplication();
        // No attribute set and no default style are given, so no value is found, and getInt
        // returns its default of 7.
        TypedArray a = app.obtainStyledAttributes(null, R.styleable.VLoadStatusView);
        assertEquals(7, a.getInt(0, 7));
        // Returns the array to the shared pool; it must not be used after this call.
        a.recycle();
    }
}
