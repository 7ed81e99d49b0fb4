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

public class Gallery65306 extends AndromoActivity implements ItemClickListener {
	
	// This activity can set wallpapers and/or share its images
	private static boolean allowWallpaper = !DeviceCapabilities.isWallpaperUnsupported();	
	private static boolean allowShare = true;

	private static AndromoActivity.NavigationHelper navigationHelper = 
			new AndromoActivity.NavigationHelper();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	ThumbnailAdapter adapter;
	
	int permissionRequestCode;
	private int pendingItemId;
	
	int themeIndex = -1;
	
	private int selectedIndex = -1;
	
	/**
	 * True if a wallpaper change is pending.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * The wallpaper changed broadcast receiver.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	/**
	 * 0 for a list layout, 1 for a grid layout.
	 */
	private int layoutMode = 1;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This receiver is registered here and unregistered in onDestroy. The two calls must stay
		// paired.
		registerReceiver(wallpaperReceiver, intentFilter);
		
		// The value -1 means the theme has not been resolved yet, so it is resolved only once.
		if(themeIndex == -1) {
			themeIndex = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Gallery65306_activity_title);
		
		// Build the list view if it exists
		recyclerView = findViewById(R.id.recycler);
		
		if(recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// Determine the best thumbnail size
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;

			// Round the column count up so the grid never leaves a gap wider than a thumbnail.
			// Since thumbnailSize is at most width / 3, there are always at least 3 columns. For
			// example, on a 1920x1080 display the size is min(640, 360) = 360, and 1920 / 360
			// gives 5 columns. The exact ratio of 5.33 is larger than 5, so the count becomes 6
			// and the size below becomes 1920 / 6 = 320.
			if((columnCount < display.getWidth() / (double)thumbnailSize)){
				columnCount++;
			}
			
			// Fit the thumbnails to the screen width
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			// Mode 0 and any unknown value use a list layout; mode 1 uses a grid with the computed
			// column count.
			switch(layoutMode) {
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

			adapter = new ThumbnailAdapter(this, thumbnailSize, this);
			// Spacing is only added between cells in grid mode.
			if(layoutMode == 1) {
				float spacing = 4.0F;
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
			}
			recyclerView.setAdapter(adapter);

		}
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
    
    /**
	 * Opens a content item by index position.
	 * @param positionIndex The item index to open.
	 */
	@Override
	public final void openPhotoDetail(int positionIndex) {
		// If the target class exists then open it
		try {
			// The content activity is looked up by name. If the class is absent, the click does
			// nothing.
			Class<?> actClass = Class.forName("com.Welbelia.IrishCrochet.app.Gallery65306_Content");
			Intent openContentIntent = new Intent(this, actClass);
			// CLEAR_TOP reuses an existing content activity in the task instead of stacking
			// another one on top.
			openContentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openContentIntent.putExtra("index_position", positionIndex);
			ActivityLauncher.launch(this, openContentIntent);
		} catch (ClassNotFoundException e) {
		}
	}
	
	/**
	 * Copies a photo from assets to the public pictures directory, making it
	 * visible in Gallery and other apps.
	 * @param itemId The item index to copy.
	 * @param useWallpaperFileName If true, the file will be saved with a "wallpaper" file name.
	 * @return The file URI of the copied file if successful; otherwise, null.
	 */
	@SuppressWarnings("resource")
	private Uri copyAssetToPictures(int itemId, boolean useWallpaperFileName) {
		// Save the picture to the public pictures directory (so Gallery will see it)
		String photoPath = getPhotoPath(itemId);
		
		if(photoPath != "") {
			Uri photoUri = Uri.parse(photoPath);
			Uri fileUri = null;
			
			if(photoUri != null) {
				File targetFile = null;
				
				// Get the file name and extension
				String fileName = photoUri.getLastPathSegment();
				// The extension keeps its leading dot, for example ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				
				// Set a nicer file name being used as a wallpaper
				if(useWallpaperFileName) {
					if(fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
					
					fileName = "wallpaper";
				} else {
					if(fileName != null && !"".equals(fileName)) {
					} else {
						fileName = "image";
						extension = ".jpg";
					}
				}
				
				// Create an /sdcard/Pictures/Irish Crochet directory if one does not exist
				File dir;
				
				// Before FROYO there is no public pictures directory API, so the same path is
				// built from the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "Irish Crochet");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Irish Crochet");
				}
				
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// Get the photo directory as a string
				String photoDirectory = dir.getAbsolutePath();
				
				// Generate a unique photo file path and URI string
				String targetUriString = photoDirectory; 
				
				if(targetUriString != null) {
					targetUriString = uniqueFilePath(photoDirectory, fileName, extension);
				}
				
				// Parse the URI
				if(targetUriString != null) {
					fileUri = Uri.parse(targetUriString);
					
					if(fileUri != null) {
						targetFile = new File(fileUri.getPath());
					}
				}
				
				// Copy the photo from assets to the external photo directory
				if(targetFile != null) {
					try {
						// Get photo as a stream from assets and copy to a local file
						AssetFileDescriptor photoDescriptor = getResources().getAssets().openFd(photoPath);
						copyAsset(photoDescriptor, targetFile);
						// Make the photo file visible to other apps
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						// Ask the media scanner to index the new file so that galleries and the
						// media store can see it.
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						// The partial copy is deleted and the failure shown. The target file URI is
						// still returned, but the caller then finds no file to offer.
						e.printStackTrace();
						targetFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			
			return fileUri;
		} else {
			return null;
		}
	}
    
    /**
	 * Gets a media store URI for a given file.
	 * @param context The Context being used.
	 * @param f The File to get the URI of.
	 * @return The Uri of the file if found or added to the media store; otherwise, null.
	 */
	private static Uri getMediaStoreUri(Context context, File f) {
		Uri outputUri = null;
		String filePath = f.getAbsolutePath();
		// Look the image up by its absolute path in the DATA column.
		Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=? ",
					new String[] {filePath}, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			// Found in media store
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			outputUri = Uri.withAppendedPath(baseUri, "" + id);
		} else {
			// If the image is not in the media store yet, a row is inserted for an existing file.
			// If there is no file and no row, the method returns null.
			if (f.exists()) {
				// Add new image to media store
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				outputUri = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return outputUri;
	}
    
    /**
	 * Returns a unique file name for the specified directory and file name.
	 * @param folderPath The folder path to use.
	 * @param fileName The file name to start with.
	 * @param fileExtension The file extension being used.
	 * @return A unique file path that does not yet exist in the photo folder.
	 */
	private static String uniqueFilePath(String folderPath, String fileName, String fileExtension) {
		String fullFileName = fileName + fileExtension;
		int i = 0;
		File newFile = new File(folderPath, fullFileName);
		
		// Get a file name that doesn't exist yet
		while(newFile.exists()) {
			i++;
			fullFileName = fileName + i + fileExtension;
			newFile = new File(folderPath, fullFileName);
		}
		
		// Generate a path string
		String newFilePath = "file://" + folderPath + File.separator + fullFileName;
		return newFilePath;
	}
	
	/**
	 * Creates a local file from the given asset (only works if the asset is not compressed).
	 * @param asset The AssetFileDescriptor to read from.
	 * @param target The File to write to.
	 * @throws IOException Thrown if a problem occurs during the file copy.
	 */
	@SuppressWarnings("resource")
	private static void copyAsset(AssetFileDescriptor asset, File target) throws IOException {   
		InputStream in = null;   
		OutputStream out = null;   
		
		try {   
			in = new BufferedInputStream(asset.createInputStream());   
			out = new BufferedOutputStream(new FileOutputStream(target));   
			// Copy in 8 KB chunks until read reports end of stream with -1.
			byte[] buf = new byte[8192];   
			int len;   
			while ((len = in.read(buf)) != -1) {   
				out.write(buf, 0, len);   
			}   
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrow the exception after logging it so that the caller's catch handles the
			// failure.
			throw e;
		} finally {   
			try {
				if (in != null) {
					in.close();   
				}
				
				if (out != null) {
					out.close();
				}
			} catch(IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		} 
	}
    
    /**
	 * Gets the local asset path to a photo item given its index position.
	 * @param photoItemIndex The photo index of the item to set as the wallpaper.
	 * @return The local asset path to the photo requested.
	 */
	private String getPhotoPath(int photoItemIndex) {
		// Pull the photo file name out of the data and build a photo asset path
		// so the asset can be opened via the asset manager for use as a wallpaper
		String photoFile;
		
		// The adapter position is used as an index into this array. The adapter, however, counts
		// Gallery65306_photo_index_files, so both arrays need the same length and order.
		String[] bitmapPathArray = getResources().getStringArray(R.array.Gallery65306_photo_files);
		photoFile = bitmapPathArray[photoItemIndex];
		
		if(!"".equals(photoFile)) {
			return "Gallery65306/gallery_3/" + photoFile;
		} else {
			return "";
		}
	}
	
	/**
	 * Sets a photo as the device's wallpaper.
	 * @param wallpaperItemIndex The item index to set as the wallpaper for this device.
	 */
	private void setAsWallpaper(int wallpaperItemIndex) {
		if(allowWallpaper) {
			// On newer devices show a "Set Picture As" chooser instead of setting the wallpaper directly
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersSetAsChooser()) {
				// Use a dialog to allow the user to choose between the gallery and wallpaper
				setPictureAs(wallpaperItemIndex);
			} else {
				// Pull the photo file name out of the data and build a photo asset path
				// so the asset can be opened via the asset manager for use as a wallpaper
				String bitmapPath = getPhotoPath(wallpaperItemIndex);
			
				if(bitmapPath != "") {
					// Build the full path to the image asset and open it for setting as a wallpaper
					try {
						// Flag a wallpaper change as pending;
						// we'll show a message if a success message broadcast is also received
						wallpaperPending = true;
									
						InputStream imageStream = getResources().getAssets().open(bitmapPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(imageStream);
						} finally {
							imageStream.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", bitmapPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show(); 
					}
				}
				
				return;
			}


		}
	}
	
	/**
	 * Sets a photo in the public pictures directory as any other app using Gallery.
	 * @param photoItemIndex The item index to "set picture as".
	 */
	private void setPictureAs(int photoItemIndex)  {
		if(allowWallpaper) {
			// Get the picture URI for sharing with the setAs intent
			String mediaSharePath = getPhotoPath(photoItemIndex);
		
			if(mediaSharePath != "") {
				// This branch runs only when allowWallpaper is true, so the copy is always saved
				// under the "wallpaper" base name here.
				Uri mediaUri = copyAssetToPictures(photoItemIndex, allowWallpaper);
				mediaUri = getMediaStoreUri(this, new File(mediaUri.getPath()));
				
				if(mediaUri != null) {
					// Create the "Set pictures as" (aka ATTACH_DATA) intent
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(mediaUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
					// NEW_TASK is added to the chooser intent, which is started from this
					// activity.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
					// Start the chooser, or fall back to setting the wallpaper directly
					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", mediaSharePath);
					Analytics.trackEvent("Photo", "Set picture as");
					// Fallback order: first the system chooser, then the helper's own fallback if
					// it has one, and finally setting the wallpaper directly from the asset.
					try {
						startActivity(chooserIntent);
						return;
					} catch(ActivityNotFoundException e) {
						if(WallpaperHelper.canOpenWallpaperPicker()) {
							WallpaperHelper.openWallpaperPicker(this);
							return;
						}
						
						try {
							try {
								// Set the flag before setStream, for the same reason as in
								// setAsWallpaper. It is cleared again if opening the asset fails.
								wallpaperPending = true;
								
								InputStream imageStream = getResources().getAssets().open(mediaSharePath);
								WallpaperManager manager = WallpaperManager.getInstance(this);
								try {
									manager.setStream(imageStream);
								} finally {
									imageStream.close();
								}
								getActivityTitleForAnalytics();
								Analytics.trackEvent("Photo", "Set as wallpaper", mediaSharePath);
								Analytics.trackEvent("Photo", "Set as wallpaper");
							} catch (IOException e1) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							}
						} catch(NullPointerException e1) {						
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adapter that shows the gallery's photo thumbnails. 
	 */
	public final static class ThumbnailAdapter extends RecyclerView.Adapter  {
		
		private final LayoutInflater inflater;
		
		private int thumbnailSize;
		
		Resources resources;
		String[] photoFiles;
		
		int photoFilesArrayId = R.array.Gallery65306_photo_index_files;
		
		private ImageCache imageLoader = null;
		
		private ItemClickListener clickListener;
		
		public  ThumbnailAdapter(Context context, int thumbSize, ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			thumbnailSize = thumbSize;
			clickListener = listener;
		}
		
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
			if(holder != null && holder.thumbnail != null) {
				// Asynchronously load the thumbnails into the view
				String url = "Gallery65306/gallery_3/" + photoFiles[position];
				ImageLoadTask task = new ImageLoadTask(holder.thumbnail, url);
				// The tag records which asset path this view is waiting for, because holders are
				// recycled and may be rebound before a load finishes.
				holder.thumbnail.setTag(url);
				BitmapDrawable drawable = imageLoader.loadDrawable(url, task);
				
				// When the cache returns a drawable immediately, it is shown directly and the tag
				// is cleared, so no pending load is marked for this view.
				if(drawable != null) {
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);
				}
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View v = LayoutInflater.from(viewGroup
					.getContext())
					.inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(v, thumbnailSize, clickListener);
		}
		
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder
				implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener listener;
			
			/**
			 * Event handler for onClick events.
			 * @param view The current activity view.
			 */
			@Override
			public final void onClick(View view) {
				if (listener != null) {
					// The adapter position serves as the content index passed to the content
					// activity.
					int itemId = getAdapterPosition();
					listener.openPhotoDetail(itemId);
				}
			}
			
			/**
			 * Event handler for context menu creation.
			 * @param menu The menu to fill in with context menu items.
			 * @param view The view that requested the context menu.
			 * @param menuInfo Additional information about the menu currently being created.
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				int itemId = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				// Each menu item carries the adapter position as its item id, so
				// onContextItemSelected knows which photo was chosen.
				if(allowWallpaper) {
					menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
				}
				
				if(allowShare) {
					menu.add(3, itemId, 0, R.string.photo_context_menu_share);
				}
				
			}
			
			public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				
				// A context menu is only attached when at least one of its items would be shown.
				if(allowWallpaper || allowShare) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = itemView.findViewById(R.id.thumbnail);
				
				if(thumbnail != null) {
					// Set the size of each thumbnail based on the display's dimensions
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Clean up our broadcast receiver
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery65306_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected void setContentView() {
		{
			setContentView(R.layout.photo_index_main);
		}
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {

		return navigationHelper.isParentReachable(
				this, "material");
		
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				return super.onOptionsItemSelected(item);
		}	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int photoItemIndex = item.getItemId();
		
		// getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder is not bound.
		// Such items are passed to the superclass unhandled.
		if(photoItemIndex != RecyclerView.NO_POSITION) {
			// The group ids come from ThumbnailHolder.onCreateContextMenu: 1 is wallpaper and 3 is
			// share. The item id is the adapter position.
			switch (item.getGroupId()) {
				case 1:
					if(allowWallpaper) {
						// This request code must match case 2 in onRequestPermissionsResult. The
						// item index is kept in a field because the permission result arrives
						// later, in a separate callback.
						permissionRequestCode = 2;
						pendingItemId = photoItemIndex;
						 
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// We don't have permission so prompt the user
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// Show a short explanation of why we need the permission.
								String prompt = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener permissionPromptListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Ok so request the permission
										if(which == DialogInterface.BUTTON_POSITIVE) {
											ActivityCompat.requestPermissions(Gallery65306.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										}
									}
								};

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
								alertDialogBuilder.setMessage(prompt)
										.setPositiveButton(android.R.string.ok, permissionPromptListener)
										.setNegativeButton(android.R.string.cancel, permissionPromptListener).create().show();
							} else {

								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
							}
						} else {
							setAsWallpaper(pendingItemId); 
						}
					}
					
					break;
				case 2:
					break;
				case 3:
					if(allowShare) {
						Intent intent = null;

						if(allowShare) {
							// Create and start a share intent to share the photo on the page
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/jpeg");
							String photoPath = getPhotoPath(photoItemIndex);
							
							if(photoPath != "") {
								// The share stream is a content URI that appends the asset path to
								// the app's asset provider authority. Nothing is copied to storage
								// for sharing.
								share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/" + photoPath));
								intent = Intent.createChooser(share, getString(R.string.share_using));
							}
						}

						if(intent != null) {
							startActivity(intent);
						}
					}
					
					break;
				default:
					return super.onContextItemSelected(item);
			}
			
			return true;
		} else {

			return super.onContextItemSelected(item);
		}
	}	
        
    /**
	 * A broadcast receiver that listens for wallpaper changes (so the index can show a wallpaper change complete message if needed).
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		private WallpaperReceiver() { }
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a change that this activity started produces the success message, and the flag
			// is cleared so the message shows once.
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	 
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Load the ad into the same layout that onCreate used.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Permission was granted so set the wallpaper
					setAsWallpaper(pendingItemId);
				}
			}

			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
