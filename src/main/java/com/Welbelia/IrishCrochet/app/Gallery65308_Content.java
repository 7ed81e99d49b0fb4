/*
 * Photo detail screen for Gallery65308, which loads its photos from the gallery_5 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65308_Content extends GalleryContentActivity {
    public Gallery65308_Content() {
        super(Gallery65308.class, "gallery_5", R.array.Gallery65308_photo_files, R.string.Gallery65308_activity_title);
    }
}
