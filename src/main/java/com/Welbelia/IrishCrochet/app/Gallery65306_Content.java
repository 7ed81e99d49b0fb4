/*
 * Photo detail screen for Gallery65306, which loads its photos from the gallery_3 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65306_Content extends GalleryContentActivity {
    public Gallery65306_Content() {
        super(Gallery65306.class, "gallery_3", R.array.Gallery65306_photo_files, R.string.Gallery65306_activity_title);
    }
}
