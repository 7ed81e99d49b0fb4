/*
 * Photo detail screen for Gallery65304, which loads its photos from the gallery_1 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65304_Content extends GalleryContentActivity {
    public Gallery65304_Content() {
        super(Gallery65304.class, "gallery_1", R.array.Gallery65304_photo_files, R.string.Gallery65304_activity_title);
    }
}
