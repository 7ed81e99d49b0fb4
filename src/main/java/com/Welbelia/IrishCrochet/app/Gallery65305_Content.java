/*
 * Photo detail screen for Gallery65305, which loads its photos from the gallery_2 asset folder.
 */
package com.Welbelia.IrishCrochet.app;

public class Gallery65305_Content extends GalleryContentActivity {
    public Gallery65305_Content() {
        super(Gallery65305.class, "gallery_2", R.array.Gallery65305_photo_files, R.string.Gallery65305_activity_title);
    }
}
