/*
 * Shows the bundled gallery photos as a grid of square thumbnails and lets the user open one, set
 * it as the wallpaper, or share it. onCreate sizes the thumbnails from the display and attaches
 * PhotoAdapter, whose holders send taps to openPhotoDetail and build a context menu whose item id
 * is the adapter position. onContextItemSelected dispatches on the menu group; the wallpaper path
 * may first need storage permission, so it parks the index in pendingPhotoIndex and resumes in
 * onRequestPermissionsResult. wallpaperPending is shared with WallpaperChangeReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.Welbelia.IrishCrochet.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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

public class Gallery65304 extends AndromoActivity implements ItemClickListener {

    /**
     * Evaluated once when the class loads and read by the view holders as well as the activity, so
     * every instance of the screen shares the same setting.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private static boolean shareEnabled = true;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before asking for storage permission; onRequestPermissionsResult only resumes the
     * wallpaper action for that code.
     */
    int permissionRequestCode;
    /**
     * Holds the photo position across the asynchronous permission prompt so the wallpaper action
     * can run on the same photo once permission is granted.
     */
    private int pendingPhotoIndex;
    /**
     * -1 means the theme is not resolved yet; onCreate resolves it only then.
     */
    int themeIndex = -1;
    private int initialIndex = -1;
    /**
     * True only while a wallpaper set by this screen is in progress, so the receiver toasts
     * success only for changes started here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed in onCreate from the display size; 0 means not yet computed.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing, 0 or any other value a single-column list.
     */
    private int layoutType = 1;

    /**
     * Copies the full-size asset into Pictures/Irish Crochet under a name that does not overwrite
     * an existing file. If the copy fails, the partial file is deleted and the failure shown; the
     * target URI is still returned. It returns null when the asset path is empty.
     */
    private Uri saveImageToPictures(int photoIndex, boolean isWallpaper) {
        File outDir;
        String path = getPhotoAssetPath(photoIndex);
        File outFile = null;
        if (path != "") {
            Uri inUri = Uri.parse(path);
            if (inUri != null) {
                String inName = inUri.getLastPathSegment();
                // The extension includes the dot, so an asset named "rose.png" yields ".png".
                String extension = inName.substring(inName.lastIndexOf("."));
                if (isWallpaper) {
                    if (inName != null && !"".equals(inName)) {
                        extension = inName.substring(inName.lastIndexOf("."));
                        // In wallpaper mode the base name is replaced but the asset's extension is
                        // kept, so "rose.png" is saved as "wallpaper.png", or "wallpaper1.png" if
                        // that exists.
                        inName = "wallpaper";
                    } else {
                        inName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (inName == null || "".equals(inName)) {
                    inName = "image";
                    extension = ".jpg";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Irish Crochet");
                } else {
                    outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Irish Crochet");
                }
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                String outDirPathStr = outDir.getAbsolutePath();
                String targetPath = outDirPathStr != null ? uniqueFileName(outDirPathStr, inName, extension) : null;
                Uri outUri = targetPath != null ? Uri.parse(targetPath) : null;
                if (outUri != null) {
                    outFile = new File(outUri.getPath());
                }
                if (outFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(path), outFile);
                        // The scan broadcast asks the media scanner to index the new file so
                        // galleries and MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return outUri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With no row, a
     * row holding only the path is inserted when the file exists, and null is returned when it
     * does not. The cursor is closed on both paths.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        }
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        cursor.close();
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    // Appends a counter to the name until no file with that name exists in the folder.
    private static String uniqueFileName(String basePath, String prefix, String extension) {
        String filename = prefix + extension;
        File file = new File(basePath, filename);
        // The counter starts at 1, so the second copy of "wallpaper.jpg" becomes "wallpaper1.jpg",
        // then "wallpaper2.jpg", and so on.
        int count = 0;
        while (file.exists()) {
            count++;
            filename = prefix + count + extension;
            file = new File(basePath, filename);
        }
        return "file://" + basePath + File.separator + filename;
    }

    /**
     * Streams the asset into the file through an 8 KB buffer until read returns -1. IOExceptions
     * are logged and rethrown so the caller can delete the partial file; both streams are closed
     * in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor input, File file) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            byte[] buffer = new byte[8192];
            inStream = new BufferedInputStream(input.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int bytesRead = inStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path under "Gallery65304/gallery_1/" using the full-size file
     * list. The thumbnail adapter uses a separate array with the same positions, so both arrays
     * must be indexed in step; an out-of-range index throws. An empty entry yields the empty
     * string, which callers treat as "no photo".
     */
    private String getPhotoAssetPath(int photoIndex) {
        String outPath = "";
        String[] array = getResources().getStringArray(R.array.Gallery65304_photo_files);
        if (!outPath.equals(array[photoIndex])) {
            return "Gallery65304/" + "gallery_1" + "/" + array[photoIndex];
        }
        return outPath;
    }

    private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // Only below Gingerbread, and only when the helper does not prefer a chooser, is the
            // asset streamed straight into WallpaperManager; every other case goes through
            // setAsPicture.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser()) {
                String photoAsset = getPhotoAssetPath(photoIndex);
                if (photoAsset != "") {
                    try {
                        // Set before the call so that the wallpaper-changed broadcast, which may
                        // arrive while setStream runs, finds the flag and shows the success toast.
                        this.wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(photoAsset);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                        // Each action is tracked twice, once labelled with the asset path and once
                        // without a label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", photoAsset);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        // Clearing the flag stops a later wallpaper change made elsewhere from
                        // showing a success toast.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsPicture(photoIndex);
            }
        }
    }

    /**
     * Copies the photo into the public Pictures folder, resolves a MediaStore URI for the copy and
     * offers an ACTION_ATTACH_DATA chooser. isWallpaper is passed as wallpaperEnabled, which is
     * true inside this branch, so the copy is named "wallpaper". If no app handles the chooser, it
     * opens the system wallpaper picker when available, otherwise it sets the wallpaper directly
     * from the asset.
     */
    private void setAsPicture(int photoIndex) {
        if (wallpaperEnabled) {
            String photoAsset = getPhotoAssetPath(photoIndex);
            if (photoAsset != "") {
                Uri imageContentUri = saveImageToPictures(photoIndex, wallpaperEnabled);
                Uri pictureUri = findOrInsertMediaUri(this, new File(imageContentUri.getPath()));
                if (pictureUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(pictureUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the MediaStore URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the chooser start as a separate task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", photoAsset);
                    Analytics.trackEvent("Photo", "Set picture as");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // First fallback when no activity can take the chooser intent; returning
                        // here skips the direct wallpaper write.
                        if (WallpaperHelper.canOpenWallpaperPicker()) {
                            WallpaperHelper.openWallpaperPicker(this);
                            return;
                        }
                        try {
                            if (photoAsset != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream imageAsset = getResources().getAssets().open(photoAsset);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(imageAsset);
                                    } finally {
                                        imageAsset.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    Analytics.trackEvent("Photo", "Set as wallpaper", photoAsset);
                                    Analytics.trackEvent("Photo", "Set as wallpaper");
                                } catch (IOException e2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e3) {
                            // A NullPointerException anywhere in the direct fallback ends the
                            // action without a message.
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int photoIndex) {
        try {
            // The detail screen is loaded by class name and receives the position under
            // "index_position".
            Intent intent = new Intent(this, Class.forName("com.Welbelia.IrishCrochet.app.Gallery65304_Content"));
            // CLEAR_TOP finishes any activities above an existing detail screen in the task. If
            // the class cannot be loaded, the tap does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoIndex);
            ActivityLauncher.launch(this, intent);
            return;
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery65304_activity_title);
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
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent reachability is decided by the shared static helper using the "material" style
        // key.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position that onCreateContextMenu stored; NO_POSITION (-1)
        // means the holder was no longer bound, so the item goes to the base class.
        int contextItemIndex = item.getItemId();
        if (contextItemIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // Group 1 is the wallpaper item and group 3 the share item, matching onCreateContextMenu;
        // group 2 is consumed without action because no menu item is added with it.
        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) {
                    this.permissionRequestCode = 2;
                    this.pendingPhotoIndex = contextItemIndex;
                    // Storage permission is asked for because setAsPicture writes a copy into the
                    // public Pictures folder.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            // Both dialog buttons share this listener, but only the positive
                            // button leads to the permission request; cancel just closes the
                            // dialog.
                            DialogInterface.OnClickListener rationaleListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery65304.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, rationaleListener).setNegativeButton(android.R.string.cancel, rationaleListener).create().show();
                            break;
                        } else {
                            // The permission result arrives in onRequestPermissionsResult, which
                            // resumes with pendingPhotoIndex.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, this.permissionRequestCode);
                            break;
                        }
                    } else {
                        // Permission already granted, so the action runs at once.
                        setAsWallpaper(this.pendingPhotoIndex);
                        break;
                    }
                }
                break;
            }
            case 2:
                break;
            case 3: {
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // Shares the full-size asset through a content URI that is the provider
                        // authority followed by the asset path; when the path is empty no chooser
                        // is built and nothing starts.
                        sendIntent.setType("image/jpeg");
                        String photoAsset = getPhotoAssetPath(contextItemIndex);
                        if (photoAsset != "") {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/" + photoAsset));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the views are set up so a wallpaper change is caught
        // for the whole life of the screen; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperChangedReceiver, intentFilter);
        if (this.themeIndex == -1) {
            this.themeIndex = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery65304_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A third of the shorter display side sets the first size; the column count is then
            // rounded up and the size recomputed so the columns fill the width. For a 1920x1080
            // display: min(640, 360) = 360, 1920 / 360 = 5, 5 < 5.33 so 6 columns, and 1920 / 6 =
            // 320 pixels per thumbnail.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Compares against the exact quotient to detect a remainder, so a 1080-wide display
            // with 360 thumbnails stays at 3 columns.
            if (this.columnCount < (double) display.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }
            // Recomputed after rounding up so the columns never exceed the display width.
            this.thumbnailSize = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (this.layoutType == 1) {
                // The spacing decoration is added only for the grid layout.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the wallpaper request code is handled here; a denial or an empty result for it does
        // nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.pendingPhotoIndex);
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
     * Binds the thumbnail file list to square image cells, loading each image through the shared
     * ImageCache. Its positions are the indices that the activity uses for the full-size files,
     * the context menu and the detail screen.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailViewHolder> {
        String[] fileNames;
        private int photoSize;
        private ImageCache imageLoader = null;
        /**
         * The thumbnail list, separate from the full-size list that getPhotoAssetPath reads.
         */
        int photoFilesArrayId = R.array.Gallery65304_photo_index_files;
        Resources resources;
        private final LayoutInflater inflater;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int photoSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(this.photoFilesArrayId);
            this.photoSize = photoSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                String pathWithDir = "Gallery65304" + "/" + "gallery_1" + "/" + this.fileNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, pathWithDir);
                // The view is tagged with the path it should show before loading; the tag is
                // cleared only when a cached drawable comes back immediately, otherwise the view
                // is left to imageLoadTask, which holds the same view and path.
                holder.thumbnail.setTag(pathWithDir);
                BitmapDrawable drawable = this.imageLoader.loadDrawable(pathWithDir, imageLoadTask);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.photoSize, this.listener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener photoListener;

            /**
             * Every thumbnail is forced to photoSize by photoSize pixels, so cells are square and
             * match the width that onCreate computed.
             */
            public ThumbnailViewHolder(View view, int photoSize, ItemClickListener listener) {
                super(view);
                this.photoListener = listener;
                view.setOnClickListener(this);
                // The context menu is attached only when at least one of the wallpaper or share
                // actions is enabled.
                if (Gallery65304.wallpaperEnabled || Gallery65304.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.photoListener != null) {
                    // getAdapterPosition may be NO_POSITION if the holder is being unbound; the
                    // value is passed on unchanged.
                    this.photoListener.openPhotoDetail(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the item id of each menu entry, which is how
                // onContextItemSelected learns which photo was pressed.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery65304.wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery65304.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Listens for the system wallpaper-changed broadcast and shows a success toast only when this
     * screen set wallpaperPending, then clears the flag so the toast appears once.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery65304.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery65304.this.wallpaperPending = false;
            }
        }
    }
}
