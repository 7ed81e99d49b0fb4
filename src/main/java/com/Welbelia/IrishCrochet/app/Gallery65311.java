/*
 * Shows the photos bundled as assets in a grid and lets the user open one, set it as wallpaper or
 * share it from a long-press menu. onCreate sizes square thumbnails from the display and builds
 * PhotoGridAdapter, whose ThumbnailHolder cells report taps through
 * ItemClickListener.openPhotoDetail and build context menus that carry the adapter position as the
 * item id. onContextItemSelected sends the wallpaper action through a storage permission check,
 * keeping the position in pendingItemPosition so onRequestPermissionsResult can resume with
 * applyWallpaper. A wallpaper is either streamed straight into WallpaperManager or exported to
 * public Pictures storage, registered with MediaStore and offered through an ACTION_ATTACH_DATA
 * chooser. The wallpaperSetPending flag is shared with the WallpaperChangeReceiver, which is
 * registered in onCreate and unregistered in onDestroy, so a success toast follows a direct set.
 */
package com.Welbelia.IrishCrochet.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery65311 extends AndromoActivity  implements ItemClickListener {

    /**
     * Computed once when the class loads; when false, the wallpaper menu entry is not added and
     * every wallpaper path returns at its first check.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static boolean shareEnabled = true;

    /**
     * Static, so every instance shares one helper; isParentReachable delegates to it.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    PhotoGridAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code for the rationale dialog's permission request; it is set to 2 just before,
     * matching the case handled in onRequestPermissionsResult.
     */
    int pendingPermissionRequestCode;

    /**
     * Holds the chosen photo across the asynchronous permission request, so the wallpaper can
     * still be applied once the permission is granted.
     */
    private int pendingItemPosition;

    /**
     * -1 means the theme has not been resolved yet; onCreate replaces it with the ThemeResolver
     * result.
     */
    int themeIndex = -1;
    private int unusedIndex = -1;

    /**
     * Set true just before WallpaperManager.setStream and reset on IOException; the receiver shows
     * its toast only while this is true and then clears it.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing decoration; 0 or any other value selects a
     * single-column LinearLayoutManager.
     */
    private int layoutType = 1;

    private Uri exportPhoto(int position, boolean forWallpaper) {
        File targetFile;
        String fileName;
        String fileExt;

        Uri sourceUri;

        //check if photo filename is valid
        String assetName = getPhotoPath(position);
        if (assetName == "") { return null; }
        sourceUri = Uri.parse(assetName);
        if (sourceUri == null) { return null; }

        //extract filename and extension
        fileName = sourceUri.getLastPathSegment();
        // The extension keeps its dot: for "rose.png", lastIndex is 4 and fileExt is ".png".
        int lastIndex = fileName.lastIndexOf(".");
        fileExt = fileName.substring(lastIndex);

        if (forWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExt = ".jpg";
            } else {
                lastIndex = fileName.lastIndexOf(".");
                fileExt = fileName.substring(lastIndex);
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }
        }

        //ensure destination directory exists
        File destDirectory;
        // From API 8 on, the platform's public Pictures directory is used; older builds assemble
        // the same path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Irish Crochet");
        } else {
            destDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator  + "Irish Crochet");
        }
        // Created on demand so that the FileOutputStream in copyAssetToFile has a parent directory
        // to write into.
        if (!destDirectory.exists()) {
            destDirectory.mkdirs();
        }

        //generate unique file name in destination directory
        String destName = destDirectory.getAbsolutePath();
        Uri destUri = null;
        if (destName != null) {
            destName = uniqueFileName(destName, fileName, fileExt);
        }
        if (destName != null) {
            destUri = Uri.parse(destName);
        }

        //copy the asset to the destination file and let the media scanner know about it
        if (destUri != null) {
            targetFile = new File(destUri.getPath());
        } else {
            targetFile = null;
        }
        if (targetFile != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(assetName), targetFile);
                // The scan broadcast makes the new file known to MediaStore, which
                // findOrInsertMediaUri queries next.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partially written file so that no truncated image is left in the
                // gallery folder.
                targetFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return destUri;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * EXTERNAL_CONTENT_URI with that row id appended. With no match, it inserts a row holding only
     * the path if the file exists, and otherwise returns null. The cursor is closed on both
     * branches.
     */
    private static Uri findOrInsertMediaUri(Context context, File f) {
        final String imagePath = f.getAbsolutePath();
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else {
            if (f.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private static String uniqueFileName(String dir, String name, String ext) {
        File f = new File(dir, name + ext);
        int n = 0;
        while (f.exists()) {
            n++;
            f = new File(dir, name + n + ext);
        }
        return "file://" + dir + File.separator + name + (n == 0 ? "" : n) + ext;
    }

    /**
     * Streams the asset in 8 KB chunks until read returns -1, writing only the bytes read, so the
     * last partial chunk is not padded. Both streams are closed in finally, and IOExceptions are
     * logged and rethrown so that exportPhoto can delete the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor inputDescriptor, File outputFile) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(inputDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) { input.close(); }
                if (output != null) { output.close(); }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a position to an asset-relative path under Gallery65311/gallery_8 from the full-size
     * photo array; an empty entry gives "", which callers treat as having no photo. The same
     * adapter position also indexes the thumbnail array, so entry i here belongs to thumbnail i.
     */
    private String getPhotoPath(int position) {
        String[] fileNames;

        Resources resources = getResources();
        fileNames = resources.getStringArray(R.array.Gallery65311_photo_files);
        return (!"".equals(fileNames[position]))? "Gallery65311" + "/" + "gallery_8" + "/" + fileNames[position] : "";
    }

    /**
     * Below API 9, and unless WallpaperHelper prefers the chooser, the asset is streamed directly
     * into WallpaperManager; otherwise control passes to setPictureAs.
     */
    private void applyWallpaper(int position) {
        if (!wallpaperEnabled) { return; }

        //below API 9, set the wallpaper directly through WallpaperManager when allowed
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.prefersSetAsChooser()) {
            String pictureAssetName = getPhotoPath(position);
            if (pictureAssetName != "") {
                InputStream pictureStream;
                try {
                    // Set before setStream so that the WALLPAPER_CHANGED broadcast caused by this
                    // set finds the flag already raised.
                    wallpaperSetPending = true;
                    pictureStream = getResources().getAssets().open(pictureAssetName);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(pictureStream);
                    } finally {
                        pictureStream.close();
                    }
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set as wallpaper", pictureAssetName);
                    Analytics.trackEvent("Photo", "Set as wallpaper");
                } catch (IOException e) {
                    // Cleared on failure so that a later wallpaper change from elsewhere does not
                    // show the success toast.
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        } else {
            setPictureAs(position);
        }
    }

    /**
     * Exports a copy of the photo, resolves its MediaStore content Uri and launches a "set as"
     * chooser with ACTION_ATTACH_DATA and read/write Uri grants. If no activity can handle it, the
     * system wallpaper picker is opened when WallpaperHelper reports one; otherwise the asset is
     * set directly through WallpaperManager, as in applyWallpaper.
     */
    private void setPictureAs(int position) {
        if (!wallpaperEnabled) { return; }

        String pictureAssetName = getPhotoPath(position);

        if (pictureAssetName != "") {
            Uri exportUri;

            // wallpaperEnabled was checked true above, so the export always uses wallpaper naming
            // here.
            exportUri = exportPhoto(position, wallpaperEnabled);

            // Replaces the file Uri with a MediaStore content Uri; a null result skips the chooser
            // entirely.
            exportUri = findOrInsertMediaUri(this, new File(exportUri.getPath()));

            if (exportUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(exportUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                Analytics.trackEvent("Photo", "Set picture as", pictureAssetName);
                Analytics.trackEvent("Photo", "Set picture as");
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException notFoundException) {
                    if (WallpaperHelper.canOpenWallpaperPicker()) {
                        WallpaperHelper.openWallpaperPicker(this);
                    } else {
                        try {
                            if (pictureAssetName != "") {
                                InputStream pictureStream;
                                try {
                                    wallpaperSetPending = true;
                                    pictureStream = getResources().getAssets().open(pictureAssetName);
                                    WallpaperManager wallpaperManager = WallpaperManager
                                            .getInstance(this);
                                    try {
                                        wallpaperManager.setStream(pictureStream);
                                    } finally {
                                        pictureStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", pictureAssetName);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException e) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens Gallery65311_Content, loaded by class name, and passes the tapped position as
     * "index_position"; if the class cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int position) {
        Class<?> nextClass;
        Intent nextScreen;
        try {
            nextClass = Class.forName("com.Welbelia.IrishCrochet.app.Gallery65311_Content");
            nextScreen = new Intent(this, nextClass);

            // If the detail screen is already in the back stack, the activities above it are
            // cleared instead of another copy being stacked.
            nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            nextScreen.putExtra("index_position", position);
            ActivityLauncher.launch(this, nextScreen);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery65311_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {

        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array and are used by the base class
        // for up navigation.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared NavigationHelper with the "material" style key.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu item id carries the adapter position and the group id carries the action, 1 for
     * wallpaper and 3 for share, as added in ThumbnailHolder.onCreateContextMenu. An id equal to
     * NO_POSITION (-1) goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoPosition = item.getItemId();

        if (photoPosition == RecyclerView.NO_POSITION) { return super.onContextItemSelected(item); }

        switch (item.getGroupId()) {
            case 1: // wallpaper
            {
                if (!wallpaperEnabled) { return true; }

                // The request code and position are saved before any prompt so that the permission
                // callback can finish the action later.
                pendingPermissionRequestCode = 2;
                pendingItemPosition = photoPosition;

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // A rationale dialog is shown first; only OK requests the permission, and
                    // Cancel leaves the wallpaper unset.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) { //ok
                                    ActivityCompat.requestPermissions(Gallery65311.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequestCode);
                                }
                            }
                        };
                        new AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        // The literal 2 matches pendingPermissionRequestCode and the case in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    // The permission is already held, so the wallpaper is applied at once.
                    applyWallpaper(pendingItemPosition);
                }
            }
            return true;
            // Group 2 breaks out of the switch to the final return true without any action.
            case 2:
            break;
            case 3: // share
            {
                if (!shareEnabled) {
                    return true;
                }

                Intent shareIntent = null;
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    String imageAssetName = getPhotoPath(photoPosition);
                    if (imageAssetName != "") {
                        // Share does not copy the file; the stream extra points at a content Uri
                        // built from the app's FileAssetProvider authority plus the asset path.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/"+imageAssetName));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        // An empty asset path leaves no intent, so nothing is started.
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            return true;
            default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered here and unregistered in onDestroy, so it is active for the
        // whole life of the activity.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // themeIndex starts at -1 and is resolved only while it still holds that value.
        if (themeIndex == -1) { themeIndex = ThemeResolver.resolve(this); }

        this.setToolbarTitle(R.string.Gallery65311_activity_title);
        this.recyclerView = findViewById(R.id.recycler);

        if (this.recyclerView != null) {

            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // On a 1080x1920 display this gives min(360, 640) = 360, 1080/360 = 3 columns and a
            // size of 360. On 1920x1080 it gives 360, 1920/360 = 5, which is raised to 6 because 5
            // < 5.33, and a final size of 1920/6 = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple, so the cells
            // shrink slightly instead of leaving a gap.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount = columnCount + 1;
            }
            // Recomputed so that columnCount cells of this size fill the display width.
            thumbnailSize = display.getWidth() / columnCount;

            this.recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
            }

            this.recyclerView.setLayoutManager(this.layoutManager);

            // The activity itself is passed as the ItemClickListener, so cell taps come back to
            // openPhotoDetail.
            this.photoAdapter = new PhotoGridAdapter(this, thumbnailSize, this);

            if (this.layoutType == 1) {
                // Spacing is added only in grid mode, matching the GridLayoutManager chosen above.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            this.recyclerView.setAdapter(this.photoAdapter);
        }

        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Ads go into contentAdLayout; onDelayedAdLoad later repeats this for the same container.
        AdLoader.loadAd(this, layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * For code 2, the wallpaper is applied only when the first result is GRANTED; an empty result
     * array, as when the request is interrupted, does nothing. All other codes go to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsArray, int[] resultArray) {
        switch (requestCode) {
            case 2: {
                if (resultArray.length > 0 && resultArray[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingItemPosition);
                }
            } break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissionsArray, resultArray);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Listens for WALLPAPER_CHANGED and shows the success toast only when this activity started a
     * direct set, then clears the flag so that the toast appears once.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery65311.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery65311.this.wallpaperSetPending = false;
            }
        }
    }

    /**
     * Binds one square cell per entry of the thumbnail file array, drawing images through the
     * shared ImageCache.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        Resources resources;

        private ItemClickListener clickListener;

        String[] fileNames;
        /**
         * The thumbnail array is separate from the full-size array that getPhotoPath reads for
         * wallpaper, share and export.
         */
        int fileNamesArrayId = R.array.Gallery65311_photo_index_files;

        private int thumbnailSize;

        private ImageCache imageCache = null;

        public PhotoGridAdapter(final Context context, int thumbSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(fileNamesArrayId);
            thumbnailSize = thumbSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        /**
         * Tags the ImageView with the asset path, then asks the cache for the drawable. A cached
         * hit is shown at once and the tag is cleared; otherwise the tag stays while the
         * ImageLoadTask fetches the image.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // Returns early when the holder or its thumbnail view is missing, because there is
            // nothing to bind.
            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) { return; }

            String filePath = "Gallery65311" + "/" + "gallery_8" + "/" + fileNames[position];
            ImageLoadTask loadTask =  new ImageLoadTask(thumbnailHolder.thumbnail, filePath);
            thumbnailHolder.thumbnail.setTag(filePath);

            // returns the cached drawable, or null while the load task fetches it
            final BitmapDrawable cachedThumbnail = imageCache.loadDrawable(filePath, loadTask);
            if (cachedThumbnail != null) {
                thumbnailHolder.thumbnail.setImageDrawable(cachedThumbnail);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);

            // Every cell receives the adapter's thumbnail size and click listener.
            return new PhotoGridAdapter.ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Makes each cell square, forwards taps to the listener and builds the long-press menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View cell, int thumbnailSize, ItemClickListener listener) {
                super(cell);
                this.clickListener = listener;
                cell.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu action is
                // enabled.
                if (Gallery65311.wallpaperEnabled || Gallery65311.shareEnabled) {
                    cell.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = cell.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    int position = getAdapterPosition();
                    this.clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id of every entry, and
                // onContextItemSelected reads it back from there.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (Gallery65311.wallpaperEnabled) {
                    // Group ids 1 and 3 must match the cases in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery65311.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
