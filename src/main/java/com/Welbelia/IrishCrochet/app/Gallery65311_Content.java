/*
 * Photo detail screen for Gallery65311, which loads its photos from the gallery_8 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65311_Content extends GalleryContentActivity {
    public Gallery65311_Content() {
        super(Gallery65311.class, "gallery_8", R.array.Gallery65311_photo_files, R.string.Gallery65311_activity_title);
    }
}
