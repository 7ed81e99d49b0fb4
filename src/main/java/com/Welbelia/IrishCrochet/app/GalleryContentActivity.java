/*
 * Shows one gallery photo at full size. The subclass constructor fixes the gallery class, asset
 * folder, file-name array and title. onCreate builds the asset path from these and the tapped
 * index, and ImageCache supplies the bitmap either at once or later through ImageLoadTask. The
 * gallery class also serves as the Up target.
 */
package com.Welbelia.IrishCrochet.app;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The detail screen of a gallery: the full-size photo at the "index_position" extra, under the
 * gallery's title, with Up back to the gallery. Each Gallery653xx_Content names its gallery.
 */
public abstract class GalleryContentActivity extends AndromoActivity {
    private final Class<? extends AndromoActivity> gallery;
    private final String folder;
    private final int photoFiles;
    private final int title;

    protected GalleryContentActivity(Class<? extends AndromoActivity> gallery, String folder, int photoFiles, int title) {
        this.gallery = gallery;
        this.folder = folder;
        this.photoFiles = photoFiles;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the action bar is installed there.
        setToolbarTitle(title);
        String[] files = getResources().getStringArray(photoFiles);
        // A missing extra means index 0. In Gallery65304_Content, extra 3 gives
        // Gallery65304/gallery_1/ followed by files[3]. An index past the array's end throws.
        String path = gallery.getSimpleName() + "/" + folder + "/" + files[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // The tag tells ImageLoadTask whether the view still wants this path when the decode
        // finishes; a cache hit clears the tag at once.
        photo.setTag(path);
        BitmapDrawable drawable = ImageCache.getInstance(this).loadDrawable(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Makes NavigationHelper return Up to the gallery this photo came from.
        return new String[]{gallery.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
