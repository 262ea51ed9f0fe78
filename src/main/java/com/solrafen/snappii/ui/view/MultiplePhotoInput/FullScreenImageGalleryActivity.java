/*
 * The caller passes the photo list, a start position and the sharing and removing flags in the
 * intent. handleCreate builds a pager over that list, and the menu offers only the actions the
 * flags allow. Each removal edits the list, refreshes the adapter and sets the result again, and
 * the activity finishes once no photos remain.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.ui.activities.BaseActivity;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SPhotoSetValue;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos of a multiple-photo input one by one, full screen, from the one tapped. The user may
 * share or remove a photo as the input allows; after a removal the result (KEY_IMAGES) is the
 * photos left.
 */
public class FullScreenImageGalleryActivity extends BaseActivity {

    private ArrayList<SPhotoSetValue.PhotoItem> photos;
    private ViewPager pager;

    @Override
    @SuppressWarnings("unchecked")
    public void handleCreate(Intent intent, Bundle savedInstanceState) {
        // This list object is handed to the adapter. Removals below edit it and then notify the
        // adapter.
        photos = (ArrayList<SPhotoSetValue.PhotoItem>) intent.getSerializableExtra("KEY_IMAGES");
        pager = new ViewPager(this);
        // The id lets the framework save and restore the pager's state.
        pager.setId(R.id.photo_pager);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new FullScreenImageGalleryAdapter(getLayoutInflater(), GlideApp.with(this), photos));
        // Opens at the tapped photo without a scroll animation, and at the first photo when no
        // position is given.
        pager.setCurrentItem(intent.getIntExtra("KEY_POSITION", 0), false);
        getContentContainer().addView(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both flags default to false, so a caller that sets neither gets no menu items of its
        // own.
        if (getIntent().getBooleanExtra("sharing_enabled", false)) {
            menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, Utils.getLocalString("shareButton", "Share"));
        }
        if (getIntent().getBooleanExtra("removing_enabled", false)) {
            menu.add(Menu.NONE, R.id.menu_remove, Menu.NONE, Utils.getLocalString("removeButton", "Remove"));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            share(photos.get(pager.getCurrentItem()).getUrl());
        } else if (item.getItemId() == R.id.menu_remove) {
            // Removes the photo currently on screen.
            photos.remove(pager.getCurrentItem());
            pager.getAdapter().notifyDataSetChanged();
            // The result is replaced on each removal, so it always holds the latest list. If
            // nothing is removed, no result is set here.
            setResult(Activity.RESULT_OK, new Intent().putExtra("KEY_IMAGES", photos));
            if (photos.isEmpty()) {
                finish();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void share(String url) {
        // A URL starting with "http" is shared as text. Anything else is taken as a local file
        // path and shared as an image file.
        if (url.startsWith("http")) {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url),
                    Utils.getLocalString("shareOptionsTitle", "Share Image")));
        } else {
            FileUtils.share(this, new File(url), "image/*");
        }
    }
}
