/*
 * Receives the zero-based adapter position of a tapped grid cell.
 */
package com.Welbelia.IrishCrochet.app;

/** Told which grid position the user tapped. */
public interface ItemClickListener {
    void openPhotoDetail(int position);
}
