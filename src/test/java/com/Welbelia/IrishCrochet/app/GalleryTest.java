/*
 * Runs each test once per gallery, pairing its class name with its asset folder. start() registers
 * MediaStoreStandIn under the MediaStore authority and then fully builds the gallery activity. The
 * helpers rebuild asset paths, bytes and centre colours from the same resources the app reads, so
 * the assertions compare the screens with the real assets. Context menu entries are picked by
 * group, 1 for wallpaper and 3 for share, and permission results answer request code 2. Images
 * load on real threads, so checks on them go through await.
 */
package com.Welbelia.IrishCrochet.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Each of the seven galleries, run through its own code as the app starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * The one permission the wallpaper copy needs; the tests grant, deny or withhold it.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        // Each folder must match what the matching _Content constructor passes, or assetPath would
        // name files the app never opens.
        return Arrays.asList(new Object[][]{
                {"Gallery65304", "gallery_1"}, {"Gallery65305", "gallery_2"}, {"Gallery65306", "gallery_3"},
                {"Gallery65307", "gallery_4"}, {"Gallery65308", "gallery_5"}, {"Gallery65310", "gallery_7"},
                {"Gallery65311", "gallery_8"}});
    }

    private final String name;
    private final String folder;
    private final Application app = RuntimeEnvironment.getApplication();

    public GalleryTest(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    /**
     * The caller picks T, and the cast is unchecked, so a wrong T fails only where the class is
     * used.
     */
    @SuppressWarnings("unchecked")
    private <T> Class<T> type(String className) throws ClassNotFoundException {
        return (Class<T>) Class.forName("com.Welbelia.IrishCrochet.app." + className);
    }

    private int res(String suffix, String kind) {
        // For example, name Gallery65304 with suffix _photo_files and kind array; the lookup
        // returns 0 when no such resource exists.
        return app.getResources().getIdentifier(name + suffix, kind, app.getPackageName());
    }

    private AndromoActivity start() throws Exception {
        // Registered before the activity starts, so the media records inserted by the wallpaper
        // action land here; the /1 and /2 ids asserted later come from it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(this.<AndromoActivity>type(name)).setup().get();
    }

    private String assetPath(int position) {
        // Mirrors the path GalleryContentActivity builds: Gallery65304/gallery_1/ plus the entry
        // at that position, for example.
        return name + "/" + folder + "/" + app.getResources().getStringArray(res("_photo_files", "array"))[position];
    }

    private byte[] assetBytes(int position) throws IOException {
        try (InputStream in = app.getAssets().open(assetPath(position))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private int centreColour(Bitmap bitmap) {
        // The centre pixel serves as a cheap fingerprint of a photo, which assumes that different
        // photos differ there.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int assetColour(int position) throws IOException {
        try (InputStream in = app.getAssets().open(assetPath(position))) {
            return centreColour(BitmapFactory.decodeStream(in));
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the paused main
        // looper each round so posted ImageLoadTask results get applied.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that became true on the last round still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static RecyclerView grid(AndromoActivity gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    /** Long-presses the cell at that position and picks the menu entry of that group. */
    private static void choose(AndromoActivity gallery, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // Fills the menu as a long press would, through the cell's context-menu callbacks; the
        // first entry of the group is then selected and must be consumed.
        grid(gallery).getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                assertTrue(gallery.onContextItemSelected(menu.getItem(i)));
                return;
            }
        }
        throw new AssertionError("no menu entry of group " + group);
    }

    private static Intent chosen(AndromoActivity gallery, String action) {
        // Consumes the next started intent, which must be a chooser whose wrapped intent has the
        // expected action.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    private File picture(String fileName) {
        // The app's public Pictures subfolder, where the wallpaper copy is expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Irish Crochet/" + fileName);
    }

    @Test
    public void showsTitleUpAndAThumbnailPerIndexEntry() throws Exception {
        AndromoActivity gallery = start();
        Toolbar toolbar = gallery.findViewById(R.id.toolbar);
        assertEquals(app.getString(res("_activity_title", "string")), toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());

        RecyclerView grid = grid(gallery);
        int entries = app.getResources().getStringArray(res("_photo_index_files", "array")).length;
        assertEquals(entries, grid.getAdapter().getItemCount());
        // Every entry must be a laid-out child, so the whole grid must also fit on the test
        // screen.
        assertEquals(entries, grid.getChildCount());
        await(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                // A null drawable means that cell's thumbnail has not arrived yet.
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        // Up from a gallery must start the home screen and finish the gallery.
        assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(activity_000.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void tappingAThumbnailOpensThatPhoto() throws Exception {
        AndromoActivity gallery = start();
        // Position 1, not 0, so the checks below prove that the extra is used and not its default.
        grid(gallery).getChildAt(1).performClick();
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(type(name + "_Content"), Class.forName(detail.getComponent().getClassName()));
        assertEquals(1, detail.getIntExtra("index_position", -1));

        // Starts the detail screen with the very intent the gallery produced.
        AndromoActivity content = Robolectric.buildActivity(this.<AndromoActivity>type(name + "_Content"), detail).setup().get();
        assertEquals(app.getString(res("_activity_title", "string")),
                ((Toolbar) content.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView photo = content.findViewById(R.id.photo);
        await(() -> photo.getDrawable() != null);
        int shown = centreColour(((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertEquals(assetColour(1), shown);
        // The photo must match asset 1 and differ from asset 0, the index used when the extra is
        // missing.
        assertNotEquals(assetColour(0), shown);

        assertTrue(content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // For classes inside the package, the short class name begins with a dot, which
        // substring(1) strips.
        assertEquals(name, shadowOf(content).getNextStartedActivity().getComponent().getShortClassName().substring(1));
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPosition() throws Exception {
        AndromoActivity gallery = start();
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        grid(gallery).getChildAt(2).createContextMenu(menu);
        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        // Two entries; both carry the long-pressed position as item id, while the group id tells
        // which action each one is.
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        MenuItem share = menu.getItem(1);
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_share), share.getTitle().toString());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void shareSendsTheProviderUriThatReadsTheAsset() throws Exception {
        AndromoActivity gallery = start();
        choose(gallery, 1, 3);
        Intent send = chosen(gallery, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's class name and the path is the asset path, so
        // FileAssetProvider can open the photo without a copy.
        assertEquals("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/" + assetPath(1), stream.toString());
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
        // Reading through the resolver must give exactly the asset's bytes.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(assetBytes(1), out.toByteArray());
        }
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOffersItToOtherApps() throws Exception {
        // Granted up front, so the copy must run without a permission prompt.
        shadowOf(app).grantPermissions(STORAGE);
        AndromoActivity gallery = start();
        choose(gallery, 2, 1);
        assertArrayEquals(assetBytes(2), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
        Intent attach = chosen(gallery, Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getData().toString());

        // A second copy must take a new file name rather than overwrite, and the media id must
        // move from 1 to 2.
        choose(gallery, 0, 1);
        assertArrayEquals(assetBytes(0), Files.readAllBytes(picture("wallpaper1.jpg").toPath()));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", chosen(gallery, Intent.ACTION_ATTACH_DATA).getData().toString());
    }

    @Test
    public void withoutPermissionItAsksAndGoesOnOnlyWhenGranted() throws Exception {
        AndromoActivity gallery = start();
        choose(gallery, 1, 1);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        // Drains whatever the first attempt started, so the null check after the denial sees only
        // what follows it.
        shadowOf(gallery).getNextStartedActivity();

        // -1 is PERMISSION_DENIED: nothing may be started and no file may be written.
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{-1});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(picture("wallpaper.jpg").exists());

        // 0 is PERMISSION_GRANTED: the remembered position 1 must then be copied and offered
        // without a second choice.
        gallery.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{0});
        assertArrayEquals(assetBytes(1), Files.readAllBytes(picture("wallpaper.jpg").toPath()));
        chosen(gallery, Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void rationaleDialogAsksForThePermissionOnOk() throws Exception {
        // With a rationale due, a dialog must come first, and the request only after OK.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        AndromoActivity gallery = start();
        choose(gallery, 0, 1);
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click handling posted to the main looper before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetFromTheAsset() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // From here on, unresolvable intents fail to start, as on a device with no app to handle
        // them.
        shadowOf(app).checkActivities(true);
        AndromoActivity gallery = start();
        choose(gallery, 1, 1);
        // The system wallpaper must now hold asset 1, decoded and set directly.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(assetColour(1), centreColour(wallpaper));

        // The toast must appear only once the system reports the wallpaper change.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperPickerOpensWhereThereIsOne() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("com.example.wallpapers", "com.example.wallpapers.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // The DEFAULT category is required for an implicit intent to resolve to this activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        AndromoActivity gallery = start();
        choose(gallery, 0, 1);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        // With a picker present, the picker must open instead and no wallpaper may be set.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
