/*
 * Photo detail screen for Gallery65310, which loads its photos from the gallery_7 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65310_Content extends GalleryContentActivity {
    public Gallery65310_Content() {
        super(Gallery65310.class, "gallery_7", R.array.Gallery65310_photo_files, R.string.Gallery65310_activity_title);
    }
}
