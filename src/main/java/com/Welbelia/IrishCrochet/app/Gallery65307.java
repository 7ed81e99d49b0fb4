/*
 * Shows a grid of photo thumbnails read from bundled assets and lets the user open a photo's
 * detail screen, set it as wallpaper, or share it. The nested adapter builds each cell from a
 * string-array resource; its holders send taps to openPhotoDetail and build a context menu whose
 * group id picks the action and whose item id carries the adapter position, both read back by
 * onContextItemSelected. A wallpaper request first passes a storage-permission check, keeping the
 * position in pendingPosition so onRequestPermissionsResult can resume it. setAsWallpaper then
 * either copies the asset to public storage and offers a "set as" chooser, or streams it straight
 * to WallpaperManager, and wallpaperPending lets the receiver registered in onCreate show a
 * success toast.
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

public class Gallery65307 extends AndromoActivity
		implements ItemClickListener
{
	/**
	 * Static because the nested static holder class also reads it to decide which context-menu
	 * entries exist; it is computed once, when the class loads.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static boolean shareEnabled = true;

	int themeIndex = -1;

	private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();
	/**
	 * Set to 2 before a permission request; the rationale dialog's listener reads it later, and 2
	 * is the only code onRequestPermissionsResult acts on.
	 */
	int storageRequestCode;
	/**
	 * Adapter position of the photo awaiting wallpaper. It is kept here because the permission
	 * grant arrives in a later callback.
	 */
	private int pendingPosition;
	private int selectedIndex = -1;
	/**
	 * Set true just before WallpaperManager.setStream and cleared on failure or by
	 * WallpaperChangeReceiver. This ties the system's wallpaper-changed broadcast to a request
	 * made here.
	 */
	private boolean wallpaperPending = false;
	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy; unregistering
	 * needs that same object.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	GalleryAdapter adapter;

	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a grid with spanCount columns and spacing; 0 or any other value selects a
	 * single-column list.
	 */
	private int layoutType = 1;

	private Uri copyPhotoToStorage(int rowPosition, boolean isWallpaper)
	{
		String photoPath = getPhotoPath(rowPosition);
		Uri sourceUri = null;
		Uri destUri = null;

		if (photoPath != "")
		{
			sourceUri = Uri.parse(photoPath);
			if (sourceUri != null)
			{
				String photoFileName = sourceUri.getLastPathSegment();
				// Requires the asset file name to contain a dot; otherwise lastIndexOf returns -1
				// and substring throws.
				String photoFileExt = photoFileName.substring(photoFileName.lastIndexOf("."));

				String destFileName = null;

				String destFileExt = null;

				if (isWallpaper)
				{
                    destFileName = "wallpaper";
                    destFileExt = (photoFileName != null && !"".equals(photoFileName))
							? photoFileName.substring(photoFileName.lastIndexOf("."))
							: ".jpg";
				}
				else
				{
					destFileName = (photoFileName != null && !"".equals(photoFileName))
							? photoFileName
							: "image";
					destFileExt = (photoFileName != null && !"".equals(photoFileName))
							? photoFileName.substring(photoFileName.lastIndexOf("."))
							: ".jpg";
				}

				File destFile = null;

				File destDir;

				// getExternalStoragePublicDirectory exists from API 8 on; older systems get the
				// same Pictures path built by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Irish Crochet");
				}
				else
				{
					destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
							+ File.separator + "Irish Crochet");
				}

				if (destDir != null)
				{
					if (!destDir.exists())
					{
						// Creates the folder and any missing parents on first use, so the copy
						// below has somewhere to go.
						destDir.mkdirs();
					}

					String destDirPath = destDir.getAbsolutePath();
					if (destDirPath != null)
					{
						String destFileUriStr = uniqueFileUri(destDirPath, destFileName, destFileExt);
						if (destFileUriStr != null)
						{
							destUri = Uri.parse(destFileUriStr);

							if (destUri != null)
							{
								destFile = new File(destUri.getPath());
							}
						}
					}
				}


				if (destFile != null)
				{
					try
					{
						AssetManager assets = getResources().getAssets();
						// openFd works only for assets stored uncompressed in the APK. Otherwise
						// it throws; the partial copy is then deleted and the failure shown.
						copyAssetToFile(assets.openFd(photoPath), destFile);
						// Lets the media scanner index the new file, so findOrInsertMediaUri can
						// find its MediaStore row.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
					}
					catch (IOException e)
					{
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return destUri;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content Uri, built from the row id. If there is no row but the file exists, it
	 * inserts a row holding only the path. It returns null when neither applies, and the cursor is
	 * closed on both branches.
	 */
	private static Uri findOrInsertMediaUri(Context context, File mediaFile)
	{
		Uri mediaUri = null;
		String mediaFilePath = mediaFile.getAbsolutePath();

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ", new String[]{mediaFilePath}, null);
		if (cursor != null && cursor.moveToFirst())
		{
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else
		{
			if (mediaFile.exists())
			{
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, mediaFilePath);

				mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}

		return mediaUri;
	}

	private static String uniqueFileUri(String path, String name, String ext)
	{
		String uniqueFileName = name + ext;
		File file = new File(path, uniqueFileName);

		int counter = 0;

		while (file.exists())
		{
			counter++;
			uniqueFileName = name + counter + ext;

			file = new File(path, uniqueFileName);
		}

		return "file://" + path + File.separator + uniqueFileName;
	}

	/**
	 * Writes the data from `asset' to the specified file.
	 *
	 * @param asset an open asset file descriptor to read from
	 * @param file  the file where the photo should be copied to
	 */
	private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException
	{
		InputStream input = null;
		OutputStream output = null;

		try
		{
			// Copies in 8 KB chunks; read returns -1 only at end of stream, which ends the loop.
			byte[] buf = new byte[8192];
			input = new BufferedInputStream(asset.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			while (true)
			{
				int size = input.read(buf);
				if (size == -1)
					break;
				output.write(buf, 0, size);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Closing output also flushes its buffer, so a failure here still means an incomplete
			// file. Rethrowing it lets copyPhotoToStorage delete the copy.
			try
			{
				if (input != null)
				{
					input.close();
				}
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a list position to an asset path under the gallery folder, using the photo_files array.
	 * An empty entry yields "", which every caller treats as "no photo". A position outside the
	 * array throws.
	 */
	private String getPhotoPath(int rowPosition)
	{
		String photoPath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery65307_photo_files);
		if (!"".equals(photoFiles[rowPosition]))
		{
			photoPath = "Gallery65307/gallery_4/" + photoFiles[rowPosition];
		}
		else
		{
			photoPath = "";
		}
		return photoPath;
	}

	/**
	 * On Gingerbread and later, or when WallpaperHelper prefers a chooser, it hands off to
	 * setPictureAs. Otherwise it streams the asset straight into WallpaperManager, with no copy to
	 * storage.
	 */
	private void setAsWallpaper(int rowPosition)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersSetAsChooser())
			{
				setPictureAs(rowPosition);
			}
			else
			{
				String photoPath = getPhotoPath(rowPosition);
				if (photoPath != "")
				{
					try
					{
						// Raised before setStream so the wallpaper-changed broadcast that
						// setStream causes finds the flag already set.
						wallpaperPending = true;

						InputStream photoStream = getResources().getAssets()
								.open(photoPath);

						try
						{
							WallpaperManager.getInstance(this).setStream(photoStream);
						}
						finally
						{
							photoStream.close();
						}

						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
						Analytics.trackEvent("Photo", "Set as wallpaper");
					}
					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Copies the asset to public storage, gets a MediaStore content Uri for the copy and offers an
	 * ACTION_ATTACH_DATA chooser so another app can use the image, such as for wallpaper. If no
	 * activity handles it, it falls back to the system wallpaper picker, and failing that, sets
	 * the wallpaper directly from the asset.
	 */
	private void setPictureAs(int rowPosition)
	{
		if (wallpaperEnabled)
		{
			String photoPath = getPhotoPath(rowPosition);
			if (photoPath != "")
			{
				// wallpaperEnabled is true inside this branch, so the copy is always stored under
				// the "wallpaper" base name.
				Uri photoUri = copyPhotoToStorage(rowPosition, wallpaperEnabled);
				File photoFile = new File(photoUri.getPath());
				Uri mediaUri = findOrInsertMediaUri(this, photoFile);

				if (mediaUri != null)
				{
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Grants the chosen app access to the MediaStore Uri, which it could not
					// otherwise open.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
							.FLAG_GRANT_WRITE_URI_PERMISSION);

					intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					Analytics.trackEvent("Photo", "Set picture as", photoPath);
					Analytics.trackEvent("Photo", "Set picture as");

					try
					{
						startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{
						// Fallback used only when no app accepts ACTION_ATTACH_DATA.
						if (WallpaperHelper.canOpenWallpaperPicker())
						{
							WallpaperHelper.openWallpaperPicker(this);
						}
						else
						{
							try
							{
								if (photoPath != "")
								{
									try
									{
										wallpaperPending = true;

										InputStream photoStream = getResources().getAssets()
												.open(photoPath);

										try
										{
											WallpaperManager.getInstance(this).setStream(photoStream);
										}
										finally
										{
											photoStream.close();
										}

										getActivityTitleForAnalytics();
										Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
										Analytics.trackEvent("Photo", "Set as wallpaper");
									}
									catch (IOException e1)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException e1)
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Loads the detail activity by class name and passes the tapped position as "index_position".
	 * With CLEAR_TOP, an existing instance of that activity in the task is brought forward instead
	 * of stacking a new one. If the class cannot be found, nothing happens.
	 */
	@Override
	public final void openPhotoDetail(int rowPosition)
	{
		try
		{
			Class<?> detailActivityClass;
			detailActivityClass = Class.forName(
					"com.Welbelia.IrishCrochet.app.Gallery65307_Content");
			Intent intent = new Intent(this, detailActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", rowPosition);

			ActivityLauncher.launch(this, intent);
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * The item id is the adapter position and the group id is the action, as added in
	 * onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed with no action;
	 * unknown groups, and items with NO_POSITION, go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId != RecyclerView.NO_POSITION)
		{
			boolean doIntent = true;

			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						storageRequestCode = 2;
						pendingPosition = itemId;

						int permissionCheck = ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);

						// Without the storage permission the copy to public Pictures would fail,
						// so the wallpaper work waits for a grant.
						if (permissionCheck != PackageManager.PERMISSION_GRANTED)
						{
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								// Show an explanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.
								String message = getString(R.string.file_save_permission_request);

								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
								{
									@Override
									public final void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												// Cancel shares this listener but matches no case,
												// so it only dismisses the dialog and the photo
												// stays pending.
												ActivityCompat.requestPermissions(Gallery65307.this,
														new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
														storageRequestCode);
												break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(this);

								builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
										.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
							}
							else
							{
								// No explanation needed, we can request the permission.
								ActivityCompat.requestPermissions(this,
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						}
						else
						{
							// Permission already held: the wallpaper flow runs at once for the
							// stored position.
							setAsWallpaper(pendingPosition);
						}
					}

					break;
				case 3:
					if (shareEnabled)
					{
						if (shareEnabled)
						{
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							final String shareFileName = getPhotoPath(itemId);
							if (shareFileName != "")
							{
								// The stream is a content Uri whose path is the asset path, so the
								// receiving app reads the photo through the provider at that
								// authority rather than from a file. The MIME type is always
								// image/jpeg, whatever the asset's extension.
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.parse(
												"content://com.Welbelia.IrishCrochet.app.provider.FileAssetProvider/"
														+ shareFileName));

								shareIntent = Intent.createChooser(shareIntent,
										getString(R.string.share_using));
							}
							else
							{
								shareIntent = null;
							}

							if (shareIntent != null)
							{
								startActivity(shareIntent);
							}
						}
					}
					break;
				case 2:
					break;
				default:
					doIntent = false;
			}

			if (doIntent)
			{
				return true;
			}
			else
			{
				return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Registers the wallpaper receiver, resolves the theme, then sizes and builds the thumbnail
	 * grid and loads the ad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// -1 means the theme is not resolved yet, so it is resolved once from the current theme.
		if (themeIndex == -1)
		{
			themeIndex = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Gallery65307_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// The column count is rounded up so the columns fill the width exactly. For a
			// 1000x1600 display: min(333, 533) = 333, and 1000/333 = 3, but 3 < 3.003, so
			// spanCount becomes 4 and thumbnailSize becomes 1000/4 = 250. For 1080x1920: 360, 3
			// columns, no round-up, 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;

			if (spanCount < (double) display.getWidth() / thumbnailSize)
			{
				spanCount++;
			}

			thumbnailSize = display.getWidth() / spanCount;

			recyclerView.setHasFixedSize(true);

			switch (layoutType)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this, thumbnailSize, this);

			if (layoutType == 1)
			{
				// Spacing is added only for the grid, where cells sit side by side.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		LinearLayout adContainer = findViewById(R.id.contentAdLayout);

		AdLoader.loadAd(this, adContainer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout adContainer = findViewById(R.id.contentAdLayout);

		AdLoader.loadAd(this, adContainer);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pairs with the registration in onCreate; without it the activity would leak its
		// receiver.
		unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Only code 2 is handled here: a grant resumes the wallpaper flow for pendingPosition, and a
	 * denial drops it silently.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Static, so it holds no reference to the activity, only a click listener. Its cells come from
	 * the photo_index_files array, and the item count is that array's length.
	 */
	public static final class GalleryAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private final LayoutInflater inflater;

		private ImageCache imageLoader = null;
		int photoFilesArrayId = R.array.Gallery65307_photo_index_files;
		String[] photoFiles;
		Resources resources;
		private int thumbSize;
		private ItemClickListener clickListener;

		public GalleryAdapter(Context context, int thumbnailSize, ItemClickListener clickListener)
		{
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageCache.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			final ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

			if (thumbHolder != null && thumbHolder.thumbnail != null)
			{
				String photoPath = "Gallery65307/gallery_4/" + photoFiles[position];

				// The tag records the path this view expects. A non-null result is a cache hit,
				// shown at once with the tag cleared; on null the view keeps the tag and the image
				// is left to loadTask.
				ImageLoadTask loadTask = new ImageLoadTask(thumbHolder.thumbnail, photoPath);

				thumbHolder.thumbnail.setTag(photoPath);

				BitmapDrawable bmp = imageLoader.loadDrawable(photoPath, loadTask);
				if (bmp != null)
				{
					thumbHolder.thumbnail.setImageDrawable(bmp);
					thumbHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(v, thumbSize, clickListener);
		}

		public static final class ThumbnailHolder
				extends RecyclerView.ViewHolder
				implements View.OnClickListener,
				View.OnCreateContextMenuListener
		{
			private ItemClickListener clickListener;

			public ImageView thumbnail = null;

			/**
			 * Forces each thumbnail to a size x size square. The context menu is attached only
			 * when wallpaper or sharing is on, so an empty menu is never shown.
			 */
			public ThumbnailHolder(View v, int size, ItemClickListener clickHandler)
			{
				super(v);

				this.clickListener = clickHandler;

				v.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled)
				{
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					thumbnail.setLayoutParams(params);
				}
			}


			@Override
			public final void onClick(View v)
			{
				if (clickListener != null)
				{
					int pos = getAdapterPosition();
					clickListener.openPhotoDetail(pos);
				}
			}


			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
												  ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes each item's id, and onContextItemSelected ignores
				// NO_POSITION.
				int pos = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled)
				{
					menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled)
				{
					menu.add(3, pos, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Inner class so it can read and clear the activity's wallpaperPending. It hears every
	 * wallpaper change while registered, but toasts only for a pending request, and clears the
	 * flag so each request gives one toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver
	{

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected void setContentView()
	{
		// Supplies the layout that onCreate searches for the recycler and ad container.
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		// Analytics reports this screen under its displayed title.
		return getString(R.string.Gallery65307_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed activity-type label sent to analytics.
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names come from a string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
