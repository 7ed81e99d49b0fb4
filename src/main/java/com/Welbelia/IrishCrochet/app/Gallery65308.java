/*
 * Shows a grid of photos bundled in the app's assets and lets the user open one, set it as
 * wallpaper or share it. The photo file names come from two string-array resources: one feeds the
 * grid thumbnails and the other feeds wallpaper and share, so both must list the photos in the
 * same order. A long press builds a context menu whose item ids carry the adapter position.
 * onContextItemSelected then either shares a content URI or starts the wallpaper flow. The
 * wallpaper flow first secures write-storage permission, resuming in onRequestPermissionsResult
 * through the stored selectedPosition. wallpaperSetPending is shared with a receiver registered in
 * onCreate and removed in onDestroy, so a success toast appears only after this screen changed the
 * wallpaper.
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

/**
 * The activity acts as its own ItemClickListener and is handed to the adapter, so thumbnail taps
 * come back to openPhotoDetail.
 */
public class Gallery65308 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so the nested view holder can read it. Wallpaper actions are offered only when
     * DeviceCapabilities.isWallpaperUnsupported() is false.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Static for the same reason as wallpaperEnabled: the view holder checks it when adding the
     * share menu entry.
     */
    private static boolean shareEnabled = true;
    /**
     * One helper instance is shared by every instance of this activity and is used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    /**
     * A value of -1 means not yet resolved; onCreate fills it in once.
     */
    int themeIndex = -1;
    /**
     * Holds the adapter position across the asynchronous permission request, so
     * onRequestPermissionsResult acts on the same photo the user picked.
     */
    private int selectedPosition;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Set to 2 before the rationale dialog appears; the dialog's listener reads it later, and 2 is
     * the code onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    private int pendingIndex = -1;
    /**
     * True from just before a wallpaper stream is written until the change broadcast arrives or an
     * IOException resets it; this keeps wallpaper changes made elsewhere from showing the success
     * toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * thumbnailSize and columnCount are both derived from the display in onCreate; the adapter
     * receives the final tile size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a single-column list
     * without decoration.
     */
    private int layoutStyle = 1;


    // Copies the selected asset into the public Pictures folder and returns the file URI of the copy.
    private Uri copyAssetToPictures(int index, boolean wallpaperFilename) {

        // An empty path means the resource entry at this index is blank, and the method returns
        // null without copying.
        String selectedPhotoPath = getPhotoPath(index);
        if (selectedPhotoPath == "") {
            return null;
        }

        Uri source = Uri.parse(selectedPhotoPath);

        if (source == null) {
            return null;
        }

        // The extension is taken from the last dot and includes it, so "rose.jpg" gives ".jpg".
        String fileName = source.getLastPathSegment();
        String sourceExt = fileName.substring(fileName.lastIndexOf("."));

        // Wallpaper copies keep the source extension but are renamed "wallpaper", so repeated
        // copies become wallpaper.jpg, wallpaper1.jpg and so on through uniqueFileUri.
        if (wallpaperFilename) {
            if (fileName != null && !"".equals(fileName)) {
                sourceExt = fileName.substring(fileName.lastIndexOf("."));
            } else {
                fileName = "wallpaper";
                sourceExt = ".jpg";
            }

            fileName = "wallpaper";
        } else {
            // Other copies keep their original name, falling back to "image.jpg" when the asset
            // URI has no last segment.
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                sourceExt = ".jpg";
            }
        }

        File publicImageDirectory;

        // From FROYO on, the platform's public Pictures directory is used; older builds assemble
        // the same Pictures path under the external storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            publicImageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + "Irish Crochet");
        } else {
            publicImageDirectory = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "Pictures" + File.separator + "Irish Crochet");
        }

        // Creates the subfolder and any missing parents on first use.
        if (!publicImageDirectory.exists()) {
            publicImageDirectory.mkdirs();
        }

        String destinationUri = publicImageDirectory.getAbsolutePath();

        if (destinationUri != null) {
            destinationUri = uniqueFileUri(destinationUri, fileName, sourceExt);
        }

        File destinationFile = null;

        if (destinationUri != null) {
            Uri destination = Uri.parse(destinationUri);

            if (destination != null) {
                destinationFile = new File(destination.getPath());
            }
        }

        Uri resultUri = null;

        if (destinationFile != null) {
            resultUri = Uri.parse(destinationUri);

            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package;
                // any IOException from it or from the copy ends in the catch below.
                copyAsset(getResources().getAssets().openFd(selectedPhotoPath), destinationFile);

                // Asks the media scanner to index the new file so gallery apps and the media store
                // can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));

            } catch (IOException ex) {
                // Deletes any partial copy and reports the failure to the user.
                ex.printStackTrace();
                destinationFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return resultUri;
    }

    // Looks up the media store entry for the file, registering the file if it has none yet.
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        // Looks up the row whose DATA column equals the absolute path and asks only for its _ID.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Builds the item URI as EXTERNAL_CONTENT_URI plus "/" plus the id; the cursor is
            // closed before returning on both branches.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A new row is inserted only for a file that exists; otherwise null tells the caller
            // to skip the intent.
            if (file.exists()) {
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.ImageColumns.DATA, filePath);

                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // Appends a counter to the name until no file of that name exists in the folder.
    private static String uniqueFileUri(String folder, String name, String ext) {
        String newName = name + ext;
        int i = 0;

        File file = new File(folder, newName);

        // With name "wallpaper" and ext ".jpg", this tries wallpaper.jpg, then wallpaper1.jpg,
        // wallpaper2.jpg and so on; the pre-increment makes the first numbered name end in 1.
        while (file.exists()) {
            newName = name + String.valueOf(++i) + ext;
            file = new File(folder, newName);
        }

        return "file://" + folder + File.separator + newName;
    }

    private static void copyAsset(AssetFileDescriptor asset, File dest) throws IOException {
    InputStream in = null;
    OutputStream out = null;


    try {
      // Copies in 8 KB chunks until read reports end of stream with -1.
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(asset.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dest));

      int read;

      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
    catch (IOException ex) {
      // Logged and rethrown so the caller can delete the partial file and show its toast.
      ex.printStackTrace();

      throw ex;
    }
    finally {
      // Closing the buffered output stream flushes its last bytes into the destination file.
      try {
        if (in != null) {
          in.close();
        }

        if (out != null) {
          out.close();
        }
      } catch (IOException ex) {
        ex.printStackTrace();

        throw ex;
      }
    }
  }


    private String getPhotoPath(int index) {
        // Reads the full-size file list; index must lie inside the array, or the array access
        // throws.
        String[] filesArray = getResources().getStringArray(R.array.Gallery65308_photo_files);
        String filePath = filesArray[index];

        if (!"".equals(filePath)) {
            // Prefixes the asset subfolder, so "a.jpg" becomes "Gallery65308/gallery_5/a.jpg", the
            // form that AssetManager.open and openFd expect.
            filePath = "Gallery65308" + "/" + "gallery_5" + "/" + filePath;

        } else {
            filePath = "";
        }

        return filePath;
    }


    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {

            // GINGERBREAD and later, or any device for which WallpaperHelper.prefersSetAsChooser()
            // is true, take the "set as" chooser route; only older devices write the wallpaper
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersSetAsChooser()) {
                setPictureAs(index);
            } else {
                String selectedPhotoPath = getPhotoPath(index);
                if (selectedPhotoPath != "") {
                    try {
                        // Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // setStream triggers finds it set.
                        wallpaperSetPending = true;

                        // Streams the asset straight into WallpaperManager, with no copy on
                        // external storage; the finally block closes the stream even if setStream
                        // fails.
                        InputStream inputStream = getResources().getAssets().open(selectedPhotoPath);

                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        getActivityTitleForAnalytics();
                        Analytics.trackEvent("Photo", "Set as wallpaper", selectedPhotoPath);
                        Analytics.trackEvent("Photo", "Set as wallpaper");
                    } catch (IOException ex) {
                        // Cleared on failure so a later wallpaper change from elsewhere does not
                        // produce a false success toast.
                        wallpaperSetPending = false;

                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    }

    private void setPictureAs(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        String selectedPhotoPath = getPhotoPath(index);
        if (selectedPhotoPath == "") {
            return;
        }

        // wallpaperEnabled is true here because of the early return above, so the copy always gets
        // the "wallpaper" file name.
        Uri attachmentUri = copyAssetToPictures(index, wallpaperEnabled);
        File attachmentFile = new File(attachmentUri.getPath());

        // The receiving app gets a media store content URI for the copy rather than its file URI.
        Uri mediaContentUri = findOrInsertMediaUri(this, attachmentFile);

        if (mediaContentUri != null) {
            // ACTION_ATTACH_DATA is the platform's "use this data as" action; the flags grant the
            // chosen app read and write access to the URI.
            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            setAsIntent.setDataAndType(mediaContentUri, "image/*");
            setAsIntent.putExtra("mimeType", "image/*");
            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();
            Analytics.trackEvent("Photo", "Set picture as", selectedPhotoPath);
            Analytics.trackEvent("Photo", "Set picture as");

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException activityNotFound) {
                if (WallpaperHelper.canOpenWallpaperPicker()) {
                    WallpaperHelper.openWallpaperPicker(this);
                } else {
                    try {
                        if (selectedPhotoPath != "") {
                            try {
                                wallpaperSetPending = true;

                                InputStream inputStream = getResources().getAssets().open(selectedPhotoPath);

                                try {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }

                                getActivityTitleForAnalytics();
                                Analytics.trackEvent("Photo", "Set as wallpaper", selectedPhotoPath);
                                Analytics.trackEvent("Photo", "Set as wallpaper");
                            } catch (IOException ex) {
                                wallpaperSetPending = false;

                                Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    } catch (NullPointerException ex) {
                    }
                }
            }
        }
    }

    /**
     * Receives the position of a tapped thumbnail, loads the detail activity by class name and
     * passes the position as "index_position"; CLEAR_TOP reuses an existing detail screen in the
     * back stack. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int index) {
        try {
            Class<?> contentActivityClass = Class.forName("com.Welbelia.IrishCrochet.app.Gallery65308_Content");
            Intent intent = new Intent(this, contentActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);

            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    /**
     * Also used as the toolbar title in onCreate.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery65308_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string-array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared helper, passing "material".
     */
    @Override
    protected boolean isParentReachable() {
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
     * The item id is the adapter position stored by onCreateContextMenu, and the group id picks
     * the action: 1 for wallpaper and 3 for share. Group 2 is consumed with no action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = item.getItemId();

        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // 2 matches both the literal request code used below and case 2 in
                    // onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    selectedPosition = index;

                    // Write access is needed because the chooser route copies the asset into the
                    // public Pictures folder.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // When the system advises a rationale, a dialog explains the need; only OK
                        // goes on to request permission, while Cancel drops the action.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String rationaleMessage = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery65308.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(rationaleMessage)
                                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                                    .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                    .create()
                                    .show();


                        } else {
                            // Without a rationale, permission is requested at once; the grant
                            // result resumes the work in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set immediately.
                        setAsWallpaper(selectedPosition);
                    }
                    return true;
                } else {
                    return true;
                }
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String filePath = getPhotoPath(index);

                        if (filePath != "") {
                            // The share URI is the asset path appended to the FileAssetProvider
                            // authority, for example
                            // ".../FileAssetProvider/Gallery65308/gallery_5/a.jpg"; the MIME type
                            // is declared as JPEG whatever the file's extension.
                            Uri photoUri = Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/" + filePath);
                            intent.putExtra(Intent.EXTRA_STREAM, photoUri);

                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }


                    // A blank file entry leaves shareIntent null, so nothing starts, though the
                    // selection still counts as handled.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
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

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (themeIndex == -1) {
            themeIndex = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery65308_activity_title);

        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {

            // Worked example: at 1000×1600, the estimate is min(333, 533) = 333, giving 1000 / 333
            // = 3 columns. Since 3 < 3.003, the count becomes 4, and the tile size is 1000 / 4 =
            // 250. At 1080×1920 the division is exact: 3 columns of 360.
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Fit thumbnails of about a third of the shorter screen side across the full width.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Rounding the column count up ensures tiles are never wider than the first estimate.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Recomputes the tile size so the columns span the display width, apart from any
            // integer remainder.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutStyle) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    this.layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

            }

            this.recyclerView.setLayoutManager(layoutManager);

            // The activity passes itself as the click listener and the computed tile size for
            // square thumbnails.
            adapter = new PhotoGridAdapter(this, thumbnailSize, this);

            if (layoutStyle == 1) {
                // The spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats this call.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        switch (requestCode) {
            // Only a grant of the first permission in the result resumes the wallpaper action for
            // the stored position; a denial silently does nothing.
            case 2: {
                if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
            }
            break;

            default: {
                // Request codes other than 2 go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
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
        // The layout supplies R.id.recycler and R.id.contentAdLayout; onCreate skips the grid
        // setup if the recycler is missing.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Static nested adapter that gets all context through its constructor; it reads the thumbnail
     * file list, which must line up by position with the list getPhotoPath uses.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {
        int photoFilesArrayId = R.array.Gallery65308_photo_index_files;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ImageCache imageLoader = null;
        private int thumbnailSize;
        Resources resources;
        private ItemClickListener listener;

        public PhotoGridAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            // The file list is read once, so getItemCount is simply its length.
            this.photoFiles = this.resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, int index) {
            if (holder == null) return;
            if (holder.thumbnail == null) return;

            // Same asset prefix as getPhotoPath, but the name comes from the thumbnail list.
            String path = "Gallery65308"+ "/" + "gallery_5" + "/" + this.photoFiles[index];
            ImageLoadTask task = new ImageLoadTask(holder.thumbnail, path);

            // The path is set as the tag before loading and cleared only when the cache returns a
            // drawable right away; otherwise the image is left to the ImageLoadTask built for this
            // view and path.
            holder.thumbnail.setTag(path);

            BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(path, task);

            if (bitmapDrawable != null) {
                holder.thumbnail.setImageDrawable(bitmapDrawable);
                holder.thumbnail.setTag(null);
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder receives the tile size and the click listener.
            return new PhotoViewHolder(view, this.thumbnailSize, listener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            /**
             * Taps always open the detail screen; the context menu is attached only when wallpaper
             * or share is enabled, and the thumbnail is forced to a square of imageSize.
             */
            public PhotoViewHolder(View v, int imageSize, ItemClickListener listener) {
                super(v);
                this.listener = listener;

                v.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = v.findViewById(R.id.thumbnail);

                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.listener != null) {
                    // Uses the holder's current adapter position, so the index stays correct after
                    // items shift.
                    int index = getAdapterPosition();
                    this.listener.openPhotoDetail(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as the menu item id, and groups 1 and 3 are the ones
                // onContextItemSelected handles.
                int index = getAdapterPosition();

                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    contextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    contextMenu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner, non-static class so it can read and clear the activity's wallpaperSetPending flag;
     * one toast is shown per pending set, after which the flag is reset.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();

                wallpaperSetPending = false;
            }
        }
    }
}
