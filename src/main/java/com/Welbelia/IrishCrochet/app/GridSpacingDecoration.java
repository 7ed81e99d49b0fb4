/*
 * Converts the dp gap to pixels once and gives each cell half of it on every side, so neighbours
 * sit a full gap apart while the grid's outer edge gets half.
 */
package com.Welbelia.IrishCrochet.app;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Puts an even gap, given in dp, around every cell of the grid. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // For example, 8 dp at density 2.0 gives 16 px, so 8 px on each side.
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
