/*
 * Shows the phone's local album by hosting one GeometryAlbumFragment, marked local through
 * KEY_IS_LOCAL. That fragment drives the action bar: its title, its menu resource and its item
 * handling. The home arrow finishes the screen.
 */
package com.bririrex.app.ui.activity.geometry;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.geometry.GeometryAlbumFragment;
import com.fennera.geometry.R;

/**
 * 手机本地相册：已下载到手机的文件
 */
public class GeometryLocalAlbumActivity extends AbsActionbarActivity {
    private GeometryAlbumFragment albumFragment;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id is used instead of a generated one, so after recreation findFragmentById
        // finds the restored album in the new container.
        container.setId(R.id.fragment_container);
        setContentView(container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 重建时由 FragmentManager 恢复原来的相册（放回同一 id 的容器）
        if (savedInstanceState != null) {
            albumFragment = (GeometryAlbumFragment) getSupportFragmentManager().findFragmentById(container.getId());
        } else {
            albumFragment = new GeometryAlbumFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(GeometryAlbumFragment.KEY_IS_LOCAL, true);
            albumFragment.setArguments(bundle);
            // commitNow adds the album right away, before updateActionBarMenu reads its title
            // below.
            getSupportFragmentManager().beginTransaction().add(container.getId(), albumFragment).commitNow();
        }
        updateActionBarMenu();
    }

    @Override
    public void updateActionBarMenu() {
        setTitle(albumFragment.getTitle());
        // Invalidating makes onCreateOptionsMenu run again, so it inflates whatever menu the album
        // returns now.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(albumFragment.getOptionsMenu(), menu);
        albumFragment.onOptionsMenuShow(menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Items the album doesn't handle fall through to the default handling.
        return albumFragment.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
