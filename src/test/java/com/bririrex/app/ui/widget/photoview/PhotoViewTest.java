/*
 * Constructs a PhotoView from an attribute set carrying android:src and checks that the drawable
 * it names is loaded during construction, before any measure or layout.
 */
package com.bririrex.app.ui.widget.photoview;

import static org.junit.Assert.assertNotNull;

import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    @Test
    public void inflatesWithAnImageSource() {
        // Robolectric resolves the drawable reference against the app's resources, so the named
        // drawable must exist among them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@drawable/add_intro1").build();
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication(), attrs);
        assertNotNull(view.getDrawable());
    }
}
