/*
 * Photo detail screen for Gallery65307, which loads its photos from the gallery_4 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65307_Content extends GalleryContentActivity {
    public Gallery65307_Content() {
        super(Gallery65307.class, "gallery_4", R.array.Gallery65307_photo_files, R.string.Gallery65307_activity_title);
    }
}
