/*
 * Checks with Robolectric that the home screen activity_000 shows a toolbar titled Irish Crochet
 * with no navigation icon and seven rows labelled Gallery 1 to Gallery 7, and that clicking one
 * row starts Gallery65310. The started activity is only recorded by the shadow, so the test reads
 * the intent rather than a new screen.
 */
package com.Welbelia.IrishCrochet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void listsTheGalleriesAndOpensTheOneChosen() {
        activity_000 home = Robolectric.buildActivity(activity_000.class).setup().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("Irish Crochet", toolbar.getTitle().toString());
        assertNull(toolbar.getNavigationIcon());
        ListView list = home.findViewById(R.id.list);
        // getChildCount counts only row views that layout has created, which setup() has already
        // run.
        assertEquals(7, list.getChildCount());
        for (int i = 0; i < 7; i++) {
            assertEquals("Gallery " + (i + 1), ((TextView) list.getChildAt(i)).getText().toString());
        }
        // Position 5 and id 5 are the sixth row, labelled Gallery 6 by the loop above.
        list.performItemClick(list.getChildAt(5), 5, 5);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery65310.class.getName(), started.getComponent().getClassName());
    }
}
