/*
 * Exercises ImageLoadTask, ImageCache and the app's file provider. The first test runs a load task
 * on the test thread, then drains the main looper so that whatever the task posts there has run
 * before the checks. The image must reach the cache either way, but it is set only on a view whose
 * tag still names the path, and that view's tag is then cleared. The second test expects a content
 * URI naming a missing asset to fail to open.
 */
package com.Welbelia.IrishCrochet.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theImageGoesToTheCacheAndOnlyToAViewStillWaitingForIt() {
        String path = "Gallery65305/gallery_2/photo_3.jpg";
        ImageView recycled = new ImageView(app);
        // The tag names another photo, as when a row view has been rebound to a different image
        // before the load finished.
        recycled.setTag("Gallery65305/gallery_2/photo_1.jpg");
        new ImageLoadTask(recycled, path).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recycled.getDrawable());
        // A non-null result shows the first run stored the image under path even though no view
        // took it.
        assertNotNull(ImageCache.getInstance(app).loadDrawable(path, new ImageLoadTask(recycled, path)));

        ImageView waiting = new ImageView(app);
        waiting.setTag(path);
        new ImageLoadTask(waiting, path).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(waiting.getDrawable());
        assertNull(waiting.getTag());
    }

    @Test
    public void theProviderRefusesAPathThatIsNoAsset() {
        Uri missing = Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/Gallery65304/gallery_1/none.jpg");
        assertThrows(FileNotFoundException.class, () -> app.getContentResolver().openInputStream(missing));
    }
}
