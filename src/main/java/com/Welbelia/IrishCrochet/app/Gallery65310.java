/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open, share or set
 * a photo as wallpaper. onCreate sizes the thumbnails from the display and builds the layout
 * manager and PhotoAdapter. Each ThumbnailViewHolder sends taps to openPhotoDetail and builds a
 * long-press menu whose item id carries the adapter position and whose group id picks the action.
 * onContextItemSelected decodes that menu: sharing sends a content URI, while the wallpaper action
 * checks the storage permission and then calls setAsWallpaper, which either streams the asset into
 * WallpaperManager or copies it to the pictures folder and offers it through a chooser. The
 * wallpaperPending flag links the direct wallpaper path to WallpaperChangeReceiver, which is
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
import android.content.res.AssetManager;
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

/**
 * Activity for photo gallery index.
 */
public class Gallery65310 extends AndromoActivity implements ItemClickListener {
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it through ThemeResolver
     * only while it still holds -1.
     */
    int themeIndex = -1;
    private int unusedIndex = -1;

    /**
     * Looked up in onCreate from R.id.recycler; stays null if the layout has no such view, and
     * then no layout manager or adapter is created.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;

    /**
     * Static, so every instance of this activity shares one helper; isParentReachable asks it with
     * the "material" style.
     */
    private static AndromoActivity.NavigationHelper parentHelper = new AndromoActivity.NavigationHelper();
    /**
     * Static switch checked in two places: ThumbnailViewHolder uses it to add the share menu
     * entry, and onContextItemSelected uses it before building the share intent.
     */
    private static boolean shareEnabled = true;

    // Set while a wallpaper is being applied, so the change broadcast can be reported.
    private boolean wallpaperPending = false;
    /**
     * A single instance is kept so that onDestroy unregisters the same receiver object that
     * onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Worked out once, when the class is loaded. When false, no wallpaper menu entry is added and
     * setAsWallpaper and setPictureAs do nothing.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Position of the photo chosen for wallpaper, kept in a field so onRequestPermissionsResult
     * can still use it after the asynchronous permission dialog returns.
     */
    private int selectedPosition;
    /**
     * Request code used by the rationale dialog's OK button; it is set to 2 to match the case
     * handled in onRequestPermissionsResult.
     */
    int pendingRequestCode;

    // Layout settings
    private int thumbnailSize = 0;

    /**
     * Number of grid columns, computed in onCreate from the display width and passed to
     * GridLayoutManager.
     */
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column
     * linear list.
     */
    private int layoutType = 1;

    /**
     * Adapter with one item per entry of the index file array; it binds each thumbnail from assets
     * through the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;
        private ImageCache imageCache = null;
        /**
         * Read once in the constructor, so its length fixes the item count for the adapter's
         * lifetime.
         */
        String[] fileNames;
        Resources resources;
        /**
         * Side length in pixels of the square that each ThumbnailViewHolder gives its ImageView.
         */
        private int thumbnailLength;
        /**
         * Thumbnails come from this index array, but getPhotoAssetPath reads
         * R.array.Gallery65310_photo_files with the same adapter position, so the two arrays are
         * matched entry by entry.
         */
        int photoArrayId = R.array.Gallery65310_photo_index_files;

        public PhotoAdapter(Context context, int thumbnailLength, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(photoArrayId);

            this.thumbnailLength = thumbnailLength;
            clickListener = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return fileNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;

            // The view holder might be null.
            if (thumbnailViewHolder == null)
                return;

            // The thumbnail might also be null.
            if (thumbnailViewHolder.thumbnail == null)
                return;

            // The same string serves three roles: it is the asset path, the cache key and the view
            // tag, so these three must stay identical.
            String assetFilePath = "Gallery65310/gallery_7/" + fileNames[position];

            // The ImageLoadTask will fetch the Bitmap and assign it to thumbnail.
            ImageLoadTask imageLoadTask = new ImageLoadTask(thumbnailViewHolder.thumbnail, assetFilePath);

            // Set the key of the ImageView, so that we know it has not been recycled.
            thumbnailViewHolder.thumbnail.setTag(assetFilePath);

            // If we have a Bitmap in the cache for this key, ImageCache.loadDrawable() will return it,
            // but if it doesn't, then it'll return null.
            BitmapDrawable bitmapDrawable = imageCache.loadDrawable(assetFilePath, imageLoadTask);

            // On a cache hit the drawable is set at once and the tag is cleared. On a miss the tag
            // keeps the path and the view is left for imageLoadTask to fill.
            if (bitmapDrawable != null) {
                thumbnailViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                thumbnailViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent; RecyclerView attaches it, and the holder
            // then resizes the thumbnail.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailLength, clickListener);
        }

        /**
         * Holds one grid cell and turns taps and long presses into calls on the activity, using
         * the adapter position.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickHandler;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View itemView, int thumbnailLength, ItemClickListener listener) {
                super(itemView);

                clickHandler = listener;

                // Every cell takes taps. The context menu is registered only when wallpaper or
                // share is enabled, so with both disabled a long press shows nothing.
                itemView.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                // May be null if the inflated layout lacks R.id.thumbnail; then no resize happens
                // here and onBindViewHolder skips the cell.
                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Resize the thumbnail.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailLength, thumbnailLength));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickHandler != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or rebound; that value is passed to openPhotoDetail
                    // unchanged.
                    int clickedPosition = getAdapterPosition();
                    clickHandler.openPhotoDetail(clickedPosition);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the action becomes the group id (1 for
                // wallpaper, 3 for share). An item id of NO_POSITION is sent back to super by
                // onContextItemSelected.
                int selectedPosition = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, selectedPosition, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, selectedPosition, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    // Opens the content activity for the photo at the given position.
    @Override
    public final void openPhotoDetail(int position) {
        // Loads the content activity by class name; if it cannot be loaded, the tap is silently
        // ignored. CLEAR_TOP closes any activities above an existing instance in the task, and
        // "index_position" tells that activity which photo to show.
        Class contentClass;
        try {
            contentClass = Class.forName("com.Welbelia.IrishCrochet.app.Gallery65310_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // The content activity is not available.
        }
    }

    // Returns the name of this activity for analytics purposes
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery65310_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // Returns the class names of this activity's parents
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    // Returns whether this view is displaying a detailed piece of content
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    // Returns whether the parent back button is reachable
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" style.
        return parentHelper.isParentReachable(this, "material");
    }

    // Returns whether android toolbar is enabled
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
        // The item id holds the adapter position that the view holder stored when it built the
        // menu.
        int menuItemId = item.getItemId();

        // A menu built for a cell with no valid position carries -1, so super handles it instead
        // of it being used as an array index.
        if (menuItemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        // The group id selects the action. Groups 1 and 3 always return true, even when the action
        // was skipped because its flag is off.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The rationale dialog reads pendingRequestCode when OK is pressed, while the
                    // direct request below passes the literal 2; both reach case 2 of
                    // onRequestPermissionsResult.
                    pendingRequestCode = 2;
                    selectedPosition = menuItemId;

                    // Three outcomes: if permission is granted, the wallpaper is set at once; if a
                    // rationale should be shown, the permission is requested only after OK (Cancel
                    // does nothing); otherwise the permission is requested directly.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If we should show the permission help dialog, then show it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int whichButton) {
                                    if (whichButton == DialogInterface.BUTTON_POSITIVE)
                                        ActivityCompat.requestPermissions(Gallery65310.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogListener)
                                    .setNegativeButton(android.R.string.cancel, dialogListener)
                                    .create()
                                    .show();
                        } else {
                            // Request permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            // The results of this condition are passed in through the onRequestPermissionsResult.
                        }
                    } else {
                        // The user has permitted saving to external storage with the OS.
                        setAsWallpaper(selectedPosition);
                    }
                }
                return true;

            // Group 2 is consumed with no action; the context menu built here never adds an entry
            // in that group.
            case 2:
                return true;

            case 3:
                if (shareEnabled) {
                    Intent intent;
                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // The asset path is appended to this app's FileAssetProvider authority and
                        // wrapped in a chooser. When getPhotoAssetPath returns its empty-string
                        // result, the intent is dropped and nothing starts.
                        String assetFilePath = getPhotoAssetPath(menuItemId);
                        if (assetFilePath != "") {
                            Uri uri = Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/" + assetFilePath);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    } else {
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the view is set up and unregistered in onDestroy, so wallpaper
        // broadcasts are received for the whole life of the activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolved only while still -1, so a value already set is not replaced.
        if (themeIndex == -1) {
            themeIndex = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery65310_activity_title);

        recyclerView = findViewById(R.id.recycler);

        // Worked examples of the sizing below. For a 1080x1920 display, min(360, 640) gives 360,
        // 1080/360 gives 3 columns, and 3 is not below 3.0, so thumbnails stay 360. For 1000x1600,
        // min(333, 533) gives 333, 1000/333 gives 3, and 3 is below 3.003, so there are 4 columns
        // and thumbnails shrink to 250.
        if (recyclerView != null) {

            // Get screen metrics.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // thumbnailSize is the number of pixels for the height/width of a thumbnail.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // columnCount into the screen width what we want for the thumbnail size.
            columnCount = (display.getWidth() / thumbnailSize);

            // If columnCount is too small then add one.
            if (columnCount < (double) display.getWidth() / thumbnailSize)
                columnCount++;

            // Resize the thumbnail to fill the screen of all the columns.
            thumbnailSize = display.getWidth() / columnCount;

            // Thumbnails have a fixed size.
            recyclerView.setHasFixedSize(true);

            // Only case 1 uses columnCount; any other value falls back to a vertical list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Specify the adapter.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // The spacing decoration (4.0F) is added only to the grid, to spread the cells across
            // the screen width.
            if (layoutType == 1) {
                // Add item spacing decoration to fill screen width.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            // The adapter is attached last, after the layout manager and decoration are set, so
            // the first layout pass uses both.
            recyclerView.setAdapter(photoAdapter);
        }

        // Load the appropriate ads for this activity, which may be nothing.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads an ad again into the same container used by onCreate, once the base class signals
        // a delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; leaving it out would leak the receiver
        // when the activity is destroyed.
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
     * Handles the result of the WRITE_EXTERNAL_STORAGE request, which is needed to save the photo
     * to external storage before it can be set as wallpaper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here. It uses the position saved in
        // selectedPosition; a cancelled request leaves grantResults empty, so nothing happens.
        // Other codes go to super.
        switch (requestCode) {
            case 2: {
                // If the request is cancelled, then the results are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
            }
            return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // This layout supplies the R.id.recycler and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Returns the asset path for the photo at the selected position, or an empty string if there
     * is no file name for it.
     */
    private String getPhotoAssetPath(int currentPosition) {
        // The array is read on each call. For example, an entry "a.jpg" gives
        // "Gallery65310/gallery_7/a.jpg", and an empty entry gives "". A position outside the
        // array throws ArrayIndexOutOfBoundsException.
        String[] filenames = getResources().getStringArray(R.array.Gallery65310_photo_files);
        String assetFilePath = "Gallery65310/gallery_7/";
        if (!"".equals(filenames[currentPosition])) {
            assetFilePath = assetFilePath + filenames[currentPosition];
        } else {
            assetFilePath = "";
        }
        return assetFilePath;
    }

    /**
     * Sets the photo as wallpaper directly on devices below API level 9, otherwise offers the
     * photo to other apps through the "set as" chooser.
     */
    private void setAsWallpaper(int clickedIndex) {
        if (wallpaperEnabled) {
            // The asset is streamed straight into WallpaperManager only below API 9 and when
            // WallpaperHelper does not prefer the chooser; every other case goes to setPictureAs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser()) {
                String assetFilePath = getPhotoAssetPath(clickedIndex);

                if (assetFilePath != "") {
                    try {
                        // Marks that a wallpaper is being set, so the change broadcast shows a toast.
                        wallpaperPending = true;
                        // wallpaperPending is set before setStream so the ACTION_WALLPAPER_CHANGED
                        // broadcast that follows finds it true. On IOException the flag is cleared
                        // and a failure toast is shown instead, and the finally block closes the
                        // stream either way.
                        InputStream wallpaperStream = getResources().getAssets().open(assetFilePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(wallpaperStream);
                        } finally {
                            wallpaperStream.close();
                        }
                        getActivityTitleForAnalytics();
                        // Two events are sent: one labelled with the asset path and one without a
                        // label.
                        Analytics.trackEvent("Photo", "Set as wallpaper", assetFilePath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setPictureAs(clickedIndex);
            }
        }
    }

    /**
     * Copies the asset to the public pictures folder, because other apps cannot read this app's
     * assets. It then finds or creates the file's MediaStore entry and offers it through an
     * ACTION_ATTACH_DATA chooser.
     */
    private void setPictureAs(int clickedIndex) {
        if (wallpaperEnabled) {
            String assetFilePath = getPhotoAssetPath(clickedIndex);

            if (assetFilePath != "") {
                // Assets are private to this app, so copy the photo to a shared file first.
                Uri fileUri = saveToPictures(clickedIndex, wallpaperEnabled);
                // The file URI is turned back into a File so findOrInsertMediaUri can match its
                // absolute path against MediaStore's DATA column.
                File file = new File(fileUri.getPath());
                Uri mediaContentUri = findOrInsertMediaUri(this, file);
                // Null when MediaStore has no row and the file is missing, for example after a
                // failed copy deleted it; in that case nothing is offered.
                if (mediaContentUri != null) {
                    // Offer the saved file to apps that can use it.
                    Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                    attach.setDataAndType(mediaContentUri, "image/*");
                    attach.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app read and write the MediaStore URI;
                    // NEW_TASK is added to the chooser intent below.
                    attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(attach, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    Analytics.trackEvent("Photo", "Set picture as", assetFilePath);
                    Analytics.trackEvent("Photo", "Set picture as");

                    try {
                        // If no activity can handle the chooser, the fallback opens the system
                        // wallpaper picker when WallpaperHelper says one is available, and
                        // otherwise sets the wallpaper directly.
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the chooser, so open the wallpaper picker or set the wallpaper directly.
                        if (WallpaperHelper.canOpenWallpaperPicker()) {
                            WallpaperHelper.openWallpaperPicker(this);
                        } else {
                            try {
                                if (assetFilePath != "") {
                                    try {
                                        // Marks that a wallpaper is being set, so the change broadcast shows a toast.
                                        wallpaperPending = true;
                                        // Same direct path as in setAsWallpaper: the flag is set
                                        // first for the receiver, and it is cleared again with a
                                        // toast on IOException.
                                        InputStream wallpaperStream = getResources().getAssets().open(assetFilePath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(wallpaperStream);
                                        } finally {
                                            wallpaperStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.trackEvent("Photo", "Set as wallpaper", assetFilePath);
                                        Analytics.trackEvent("Photo", "Set as wallpaper");
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                                // Ignored.
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri saveToPictures(int clickedIndex, boolean setWallpaper) {
        String assetFilePath = getPhotoAssetPath(clickedIndex);

        // If we have a valid file path.
        if (assetFilePath != "") {
            Uri origUri = Uri.parse(assetFilePath);

            // If the URI is valid.
            if (origUri != null) {
                File file;
                String fileName = origUri.getLastPathSegment();
                String folderName = "Irish Crochet";
                String suffix = fileName.substring(fileName.lastIndexOf("."));

                if (setWallpaper) {
                    if ((null == fileName) || ("".equals(fileName))) {
                        fileName = "wallpaper";
                        suffix = ".jpg";
                    } else {
                        suffix = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if ((null == fileName) || ("".equals(fileName))) {
                        fileName = "image";
                        suffix = ".jpg";
                    }
                }

                // Below API level 8 the public pictures directory has to be built by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // From API 8 the public pictures directory comes from Environment; below that,
                    // the same path is built from the storage root.
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
                } else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName);
                }

                // This folder is where we save all of the images.
                if (!file.exists()) {
                    file.mkdirs();
                }

                String filePath = file.getAbsolutePath();
                if (filePath != null) {
                    filePath = nextAvailableFile(filePath, fileName, suffix);
                    Uri uri = null;
                    if (filePath != null) {
                        uri = Uri.parse(filePath);
                        if (uri != null) {
                            file = new File(uri.getPath());
                        } else {
                            file = null;
                        }
                    } else {
                        file = null;
                    }

                    if (file != null) {
                        try {
                            AssetManager assetManager = getResources().getAssets();
                            // openFd needs the asset to be stored uncompressed in the package;
                            // otherwise it throws an IOException, which is handled below.
                            AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetFilePath);
                            copyAsset(assetFileDescriptor, file);
                            // Ask the media scanner to index the new file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (IOException e) {
                            // On failure the partly written file is deleted and a toast is shown,
                            // but the uri is still returned to the caller.
                            e.printStackTrace();
                            file.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }

                    return uri;
                }
            }
        }

        return null;
    }

    // Finds the MediaStore URI of the file, inserting an entry if there is none yet.
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Queries the images table for a row whose DATA equals the absolute path and builds
        // EXTERNAL_CONTENT_URI/<id> from the first match. With no match it inserts a row only if
        // the file exists, and otherwise returns null. The cursor is closed on both branches.
        String filePath = file.getAbsolutePath();
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[]{filePath};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            int id = cursor.getInt(columnIndex);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String nextAvailableFile(String folderName, String fileName, String suffix) {
        String filePath = fileName + suffix;
        File file = new File(folderName, filePath);
        int i = 1;
        while (file.exists()) {
            filePath = fileName + i + suffix;
            file = new File(folderName, filePath);
            i++;
        }

        filePath = "file://" + folderName + File.separator + filePath;

        return filePath;
    }

    /**
     * Copies the asset in 8 KB chunks; both streams are closed in finally, and any IOException is
     * printed and rethrown to saveToPictures.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            final int BUFFER_SIZE = 8192;
            byte buffer[] = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));

            while (true) {
                int length = in.read(buffer);
                // read returns -1 only at end of stream; a shorter read writes just the bytes it
                // returned.
                if (length == -1) {
                    break;
                }
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException f) {
                f.printStackTrace();
                throw f;
            }
        }
    }

    // Reports a successful wallpaper change that this activity started.
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        /**
         * Shows a toast only when this activity has just set the wallpaper, then clears the flag.
         * Wallpaper changes made by other apps, or through the chooser path, produce no toast.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
