/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open a photo's
 * detail screen, share it, or set it as wallpaper from a long-press context menu. In onCreate the
 * activity computes a square thumbnail size from the display, builds a grid layout manager and a
 * PhotoAdapter. The adapter's view holders report taps back through ItemClickListener and build
 * the context menu, using the adapter position as the menu item id. Setting wallpaper first checks
 * the external storage write permission and keeps the chosen index until
 * onRequestPermissionsResult. It then either streams the asset straight into WallpaperManager, or
 * copies it into the public Pictures folder, registers it with MediaStore and offers an
 * attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy shows a
 * success toast when the wallpaper changes while a direct set is pending.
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

public class Gallery65305 extends AndromoActivity implements ItemClickListener
{
	/**
	 * A value of -1 means the theme is not resolved yet, and onCreate resolves it only in that
	 * case.
	 */
	int themeIndex = -1;

	private int lastSelectedIndex = -1;

	/**
	 * Set to true just before a direct WallpaperManager.setStream and back to false on IOException
	 * or once the receiver reports a change, so wallpaper changes not started here produce no
	 * toast.
	 */
	private boolean wallpaperSetPending = false;

	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

	/**
	 * Clears the pending flag after toasting, so each direct set is reported at most once even if
	 * several wallpaper-changed broadcasts arrive.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Both stay zero until onCreate derives them from the display size. thumbnailSize is then
	 * handed to the adapter, and columnCount to the grid layout manager.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;

	/**
	 * 1 selects the grid layout and its spacing decoration; 0 or any other value selects a plain
	 * vertical list.
	 */
	private int layoutType = 1;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	/**
	 * Static so that the static nested view holder can read it when deciding which context menu
	 * entries to add. It is evaluated once, when the class loads.
	 */
	private static boolean isWallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static boolean isShareEnabled = true;
	private static AndromoActivity.NavigationHelper reachabilityHelper = new AndromoActivity.NavigationHelper();

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Holds the photo index across the asynchronous permission request, so
	 * onRequestPermissionsResult knows which photo to use.
	 */
	private int pendingPhotoIndex;

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id carries the adapter position set in onCreateContextMenu, and the group id
		// picks the action (1 wallpaper, 3 share). A NO_POSITION id falls through to the base
		// class.
		final int index = item.getItemId();
		if(index != RecyclerView.NO_POSITION)
		{
			switch(item.getGroupId())
			{
				case 1:
				{
					if(isWallpaperEnabled)
					{
						// Stored so the rationale dialog's later requestPermissions call uses the
						// same code 2 that onRequestPermissionsResult routes to setAsWallpaper.
						this.permissionRequestCode = 2;
						this.pendingPhotoIndex = index;
						if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// When a rationale should be shown, only the dialog's OK button goes
							// on to request the permission. Cancel ends the flow without setting a
							// wallpaper.
							if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								final String message = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if(which == DialogInterface.BUTTON_POSITIVE)
										{
											ActivityCompat.requestPermissions(Gallery65305.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery65305.this.permissionRequestCode);
										}
									}
								};
								new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
							}
							else
							{
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						}
						else
						{
							// Permission is already held, so the wallpaper is set immediately
							// without a round trip through onRequestPermissionsResult.
							this.setAsWallpaper(index);
						}
					}
					// The event is consumed even when wallpaper support is off, so the base class
					// never sees group 1.
					return true;
				}
				// Group 2 is consumed with no action; the view holder in this file adds only
				// groups 1 and 3.
				case 2:
				{
					return true;
				}
				case 3:
				{
					if (isShareEnabled)
					{
						Intent intent = null;

						if (isShareEnabled)
						{
							// The share intent points at a content URI built from the provider
							// authority plus the photo's asset path, and is wrapped in a chooser.
							// When the asset path is empty, the intent is dropped and nothing
							// starts.
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");

							// The asset path of the shared photo
							String photoUri = getPhotoAssetPath(index);
							if (photoUri != "")
							{
								intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/" + photoUri));
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							}
							else
							{
								intent = null;
							}
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					return true;
				}
				default:
				{
					return super.onContextItemSelected(item);
				}
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Opens the detail view for the photo at the given index
	 */
	@Override
	public final void openPhotoDetail(int index)
	{
		try
		{
			// The detail activity is looked up by class name. If it cannot be found, the
			// ClassNotFoundException is swallowed and the tap does nothing.
			Intent nextIntent = new Intent(this, Class.forName("com.Welbelia.IrishCrochet.app.Gallery65305_Content"));
			// CLEAR_TOP reuses an existing detail activity on the back stack, and index_position
			// tells it which photo was tapped.
			nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", index);
			ActivityLauncher.launch(this, nextIntent);
		} catch (ClassNotFoundException e) {}
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery65305_activity_title);
	}

	/**
	 * Binds one thumbnail cell per entry of the index-files array. Static, so it reaches the
	 * activity only through the ItemClickListener it is given and through the static flags.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		/**
		 * Thumbnails come from this array, while getPhotoAssetPath reads Gallery65305_photo_files
		 * at the same position. Both arrays must therefore list photos in the same order, with the
		 * second at least as long as the first.
		 */
		int photoFilesResId = R.array.Gallery65305_photo_index_files;
		Resources resources;
		// file names of the thumbnails inside the gallery asset folder
		String[] photoFiles;
		private int thumbnailSize;
		private ItemClickListener clickListener;

		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesResId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder vh = (PhotoViewHolder)holder;
			if(vh != null && vh.thumbnail != null)
			{
				// the asset path is stored on the image view so the load task can match it
				String assetPath = "Gallery65305/gallery_2/" + photoFiles[position];
				ImageLoadTask loadTask = new ImageLoadTask(vh.thumbnail, assetPath);
				vh.thumbnail.setTag(assetPath);

				// use the cached drawable if there is one
				BitmapDrawable bd = imageCache.loadDrawable(assetPath, loadTask);
				// On a cache hit the image is shown at once, and the tag is cleared because no
				// load is needed for this view.
				if(bd != null)
				{
					vh.thumbnail.setImageDrawable(bd);
					vh.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView attaches the item view itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v, thumbnailSize, clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener)
			{
				super(itemView);

				this.clickListener = clickListener;

				itemView.setOnClickListener(this);
				// Without either action enabled, no context menu listener is attached, so a long
				// press on a cell does nothing.
				if(isWallpaperEnabled || isShareEnabled)
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = itemView.findViewById(R.id.thumbnail);
				if(thumbnail != null)
				{
					// make the thumbnail a square of the computed size
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View v)
			{
				if(clickListener != null)
				{
					// The position is read at click time rather than stored, because a recycled
					// holder can be rebound to a different item.
					int position = getAdapterPosition();
					clickListener.openPhotoDetail(position);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				// the adapter position is used as the menu item id
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if(isWallpaperEnabled)
				{
					// Groups 1 and 3 are what onContextItemSelected switches on; changing them
					// here requires changing them there too.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if(isShareEnabled)
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared helper, passing the "material" style name.
		return reachabilityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Listen for wallpaper changes so the user can be told when a pending wallpaper was set.
		final IntentFilter f = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver stays registered from here until onDestroy, so it still catches the change
		// while the activity is paused.
		registerReceiver(wallpaperChangedReceiver, f);

		if(this.themeIndex == -1)
		{
			this.themeIndex = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery65305_activity_title);

		this.recyclerView = findViewById(R.id.recycler);
		if(this.recyclerView != null)
		{
			final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Example: on a 1000x1600 display, min(333, 533) = 333 and 1000/333 = 3. Because 3 <
			// 1000/333.0 ≈ 3.003, the count rounds up to 4 and the thumbnail becomes 1000/4 = 250.
			// On 1080x1920 the result is 3 columns of 360.
			this.thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			this.columnCount =  display.getWidth() / thumbnailSize;
			if(this.columnCount < (double)display.getWidth() / this.thumbnailSize)
			{
				this.columnCount++;
			}
			// Recomputed so the columns fill the display width, apart from any remainder of the
			// integer division.
			this.thumbnailSize = display.getWidth() / this.columnCount;

			// the items don't change the RecyclerView's size
			this.recyclerView.setHasFixedSize(true);
			// and add a layout manager to the RecyclerView
			switch (layoutType)
			{
				case 0:
					// linear LayoutManager
					this.layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					// grid LayoutManager
					this.layoutManager = new GridLayoutManager(this, this.columnCount);
					break;
				default:
					this.layoutManager = new LinearLayoutManager(this);
					break;
			}
			this.recyclerView.setLayoutManager(this.layoutManager);
			this.adapter= new PhotoAdapter(this,this.thumbnailSize,this);

			if (layoutType == 1)
			{
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			this.recyclerView.setAdapter(adapter);
		}

		//Create the content ad if needed
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDelayedAdLoad()
	{
		// Repeats the ad request when the base activity signals a delayed load.
		super.onDelayedAdLoad();
		//Create the content ad if needed
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	private Uri copyPhotoToPictures(int photoIndex, boolean setAsWallpaper)
	{
		String photoAssetPath = getPhotoAssetPath(photoIndex);
		Uri result = null;

		if(photoAssetPath != "")
		{
			Uri photoAssetUri = Uri.parse(photoAssetPath);
			File outputFile = null;
			String uriLocalPath;
			String imageFileExtension;
			String imageFileName;
			if(photoAssetUri != null)
			{
				imageFileName = photoAssetUri.getLastPathSegment();
				// The extension keeps its dot: "rose.jpg" gives ".jpg".
				imageFileExtension = imageFileName.substring(imageFileName.lastIndexOf("."));

				// Wallpaper copies keep the extension but take the base name "wallpaper", so
				// repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on.
				if(setAsWallpaper)
				{
					if(imageFileName != null && !"".equals(imageFileName))
					{
						imageFileExtension = imageFileName.substring(imageFileName.lastIndexOf("."));
						imageFileName = "wallpaper";
					}
					else
					{
						imageFileName = "wallpaper";
						imageFileExtension = ".jpg";
					}
				}
				else
				{
					if(imageFileName == null || "".equals(imageFileName))
					{
						imageFileName = "image";
						imageFileExtension = ".jpg";
					}
				}

				File file;

				// Find the file destination
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Irish Crochet");
				}
				else
				{
					file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Irish Crochet");
				}
				if(!file.exists())
				{
					file.mkdirs();
				}

				uriLocalPath = file.getAbsolutePath();
				if(uriLocalPath != null)
				{
					// Picks a file name that does not yet exist, so earlier copies are never
					// overwritten.
					uriLocalPath = buildUniqueFileUri(uriLocalPath, imageFileName, imageFileExtension);
				}

				if(uriLocalPath != null)
				{
					result = Uri.parse(uriLocalPath);
					if(result != null)
					{
						outputFile = new File(result.getPath());
					}
				}

				if(outputFile != null)
				{
					try
					{
						// Copy the file
						copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), outputFile);
						// Asks the media scanner to index the new file so gallery apps can see it.
						this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
					catch(IOException e)
					{
						e.printStackTrace();
						// Removes the partial copy before reporting the failure.
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return result;
	}

	private static String buildUniqueFileUri(String localPath, String fileName, String extension)
	{
		int i = 0;
		String myFileName = fileName + extension;
		File f = new File(localPath, myFileName);
		while (f.exists())
		{
			i++;
			myFileName = fileName + i + extension;
			f = new File(localPath, myFileName);
		}
		String result = "file://" + localPath + File.separator + myFileName;
		return result;
	}

	/**
	 * Returns the MediaStore content Uri for the file. An existing row with the same DATA path is
	 * reused; otherwise a row holding only that path is inserted if the file exists, and null is
	 * returned if it does not.
	 */
	private static Uri insertImageIntoMediaStore(Context context, File imageFile)
	{
		String absolutePath = imageFile.getAbsolutePath();

		// check if image already exists in media store
		final ContentResolver resolver = context.getContentResolver();
		final Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);

		// return existing URI
		if(c != null && c.moveToFirst())
		{
			int imageId = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
			// The cursor is closed on both the found and not-found paths before anything else
			// happens.
			c.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(imageId));
		}
		if(c != null)
		{
			c.close();
		}

		// insert the new file into media store
		if(imageFile.exists())
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
		}

		return null;
	}

	/**
	 * Streams the asset into dst in 8192-byte chunks. IOExceptions are logged and rethrown so the
	 * caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File dst) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}

		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}

		finally
		{
			// Both streams are closed in finally, whether or not the copy succeeded.
			try
			{
				if(in != null)
				{
					in.close();
				}
				if(out != null)
				{
					out.close();
				}
			}

			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a grid position to "Gallery65305/gallery_2/<name>", or to "" when that array entry is
	 * empty. The index must lie inside Gallery65305_photo_files.
	 */
	private String getPhotoAssetPath(int photoIndex)
	{
		String result = "";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery65305_photo_files);
		if (!"".equals(photoFiles[photoIndex]))
		{
			result = "Gallery65305" + "/" + "gallery_2" + "/" + photoFiles[photoIndex];
		}

		return result;
	}

	int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
			// Resumes the wallpaper flow with the remembered index only if the first result is a
			// grant; a denial ends the flow silently.
			case 2: // Set as wallpaper
			{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(this.pendingPhotoIndex);
				}
				break;
			}
			default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Takes the direct WallpaperManager path only below Gingerbread, and only when the helper does
	 * not prefer the chooser. In every other case it hands off to setPictureAs.
	 */
	private void setAsWallpaper(int index)
	{
		if(isWallpaperEnabled)
		{
			// On old devices without the chooser, set the wallpaper directly;
			// otherwise copy the image to Pictures and do a "Set picture as"
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersSetAsChooser())
			{
				String photoAssetPath = getPhotoAssetPath(index);
				if(photoAssetPath != "")
				{
					InputStream strm = null;

					try
					{
						// Set before setStream so that the wallpaper-changed broadcast it triggers
						// is recognised as this activity's own.
						wallpaperSetPending = true;
						strm = getResources().getAssets().open(photoAssetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(strm);
						}
						finally
						{
							// Closed in finally so the asset stream is released even when
							// setStream throws.
							strm.close();
						}
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				setPictureAs(index);
			}
		}
	}

	/**
	 * Makes the photo available to other apps by copying it to Pictures and registering it in
	 * MediaStore. It then offers an ACTION_ATTACH_DATA chooser on the resulting content Uri.
	 */
	private void setPictureAs(int index)
	{
		if(!isWallpaperEnabled){
			return;
		}

		String photoAssetPath = this.getPhotoAssetPath(index);
		if(photoAssetPath != ""){
			// copy the file, retrieve an Uri that points to it and attach it to the intent
			// we do this rather than sending an Uri that points directly to the internal app asset
			// as that would be unintelligible to the app handling the Uri
			Uri uri = copyPhotoToPictures(index, isWallpaperEnabled);
			File newFile = new File(uri.getPath());
			Uri finalUri = insertImageIntoMediaStore(this,newFile);

			// With no MediaStore Uri, no chooser is shown and the method ends quietly.
			if(finalUri != null){
				// launch an intent that lets the user pick an app to use the photo with
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

				intent.setDataAndType(finalUri, "image/*");

				// also set extras mimetype directly just in case
				intent.putExtra("mimeType", "image/*");

				// grant READ and WRITE access to the indicated data
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// create a chooser based upon our intent
				Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
				// indicate we want to create a new task
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Launch
				getActivityTitleForAnalytics();
				Analytics.trackEvent("Photo", "Set picture as", photoAssetPath);
				Analytics.trackEvent("Photo", "Set picture as");
				try
				{
					// When no app handles the attach intent, the system wallpaper picker is tried
					// next. If that is unavailable, the asset is streamed straight into
					// WallpaperManager, following the same steps as setAsWallpaper.
					startActivity(chooser);
				}
				catch (ActivityNotFoundException e)
				{
					// If there was no activity that accepted the intent,
					// try setting the picture directly as the wallpaper
					if(WallpaperHelper.canOpenWallpaperPicker())
					{
						WallpaperHelper.openWallpaperPicker(this);
					}
					else{
						try
						{
							if(photoAssetPath != ""){
								InputStream strm = null;
								try
								{
									wallpaperSetPending = true;
									strm = getResources().getAssets().open(photoAssetPath);
									try
									{
										WallpaperManager.getInstance(this).setStream(strm);
									}
									finally
									{
										strm.close();
									}
									getActivityTitleForAnalytics();
									Analytics.trackEvent("Photo", "Set as wallpaper", photoAssetPath);
									Analytics.trackEvent("Photo", "Set as wallpaper");
								}
								catch (IOException e2)
								{
									wallpaperSetPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException e2){}
					}
				}
			}
		}
	}
}
