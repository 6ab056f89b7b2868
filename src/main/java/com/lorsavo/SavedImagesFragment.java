/*
 * Lists the saved .jpg pictures from two storage folders into a static list and shows them in a
 * three-column grid, with a banner ad above it. Each picture has a long-press action dialog, and
 * the options menu switches into a selection mode for sharing, deleting or hiding several pictures
 * at once. Selection mode is kept in step with two menu groups, defaultMenu and editedMenu, which
 * are swapped each time the mode changes. Deletions run in AsyncTasks that update the list and
 * adapter in onPostExecute. Hiding goes through an external locker activity whose result, under
 * request code 215, decides whether pictures leave the list.
 */
package com.lorsavo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gallery.ImageAdapter;
import com.gallery.ImageItem;
import com.gallery.SpacingItemDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.instagram.data.MediaUtils;

import instastory.video.saver.DialogHelper;
import instastory.video.saver.IFrameActivity;
import instastory.video.saver.MyApplication;
import instastory.video.saver.MyDownloadsActivity;
import instastory.video.saver.R;
import instastory.video.saver.ViewImageActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class SavedImagesFragment extends Fragment implements
		ImageAdapter.ImageClickListener, ImageAdapter.ImageSelectionListener {
	private RecyclerView recyclerView;
	private ImageAdapter adapter;
	/**
	 * True while the editedMenu group is shown; every place that sets it also swaps the menu
	 * groups.
	 */
	private boolean selectionMode;
	/**
	 * Application context captured in onCreate; used for intents, toasts and the grid layout
	 * manager.
	 */
	Context context;
	/**
	 * Static, so it outlives the fragment. onCreateView clears it and reloads it from disk. Only
	 * the main thread changes it: the background tasks hand their results over.
	 */
	public static ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Set in onCreateView.
	 */
	public static SavedImagesFragment instance;
	TextView emptyText;
	Menu optionsMenu;
	/**
	 * Chosen by the hide dialog before the locker activity starts; onActivityResult reads it to
	 * decide whether the pictures leave the list.
	 */
	private boolean moveMode;
	/**
	 * Set by showActionDialog; onActivityResult falls back to it when nothing is multi-selected.
	 */
	private int selectedPosition;
	private AdView adView;

	/**
	 * The intent is pinned to the Instagram package, so startActivity throws when that app is
	 * absent; the Repost case catches this and shows a toast.
	 */
	private void shareFile(String type, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);

		Uri uri = Uri.fromFile(new File(path));

		intent.setPackage("com.instagram.android");
		intent.putExtra(Intent.EXTRA_STREAM, uri);

		startActivity(intent);
	}

	/**
	 * Reuses the delete dialog layout with relabeled buttons. Both buttons launch the same locker
	 * action with request code 215 and differ only in doCut and moveMode, so onActivityResult
	 * knows whether the files were moved or copied.
	 */
	private void showHideOptions(final ArrayList<String> paths) {

		final Dialog dialog = new Dialog(getActivity(),
				R.style.CustomDialogTheme);
		View view = (getActivity().getLayoutInflater())
				.inflate(R.layout.delete_dialog, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.textView1);
		tvTitle.setTypeface(MediaUtils.typeface);
		tvTitle.setText("HIDE OPTIONS");

		TextView tvDescription = (TextView) view
				.findViewById(R.id.tv_dialogText);
		tvDescription.setTypeface(MediaUtils.typeface);
		tvDescription
				.setText("choose option for your selected picture(s)");
		dialog.setContentView(view);

		((TextView) view.findViewById(R.id.tvDelete)).setText("MOVE");
		((TextView) view.findViewById(R.id.tvCancel))
				.setText("KEEP A COPY");

		View vMove = view.findViewById(R.id.rlDelete);
		vMove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before launching because the result arrives later in onActivityResult.
				moveMode = true;
				Intent intent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
				intent.putExtra("doCut", true);
				intent.putExtra("type", "insta_pics");
				intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
				
				try {
					startActivityForResult(intent, 215);
				} catch (Exception e) {
					// Reached when no activity handles the locker action.
					DialogHelper.showLockerErrorDialog(instastory.video.saver.MyDownloadsActivity.instance);
				}
				
				dialog.dismiss();
			}
		});

		View vKeepCopy = view.findViewById(R.id.rlCancel);
		vKeepCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveMode = false;
				Intent intent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
				intent.putExtra("doCut", false);
				intent.putExtra("type", "insta_pics");
				intent.putStringArrayListExtra(Intent.EXTRA_STREAM, paths);
				
				try {
					startActivityForResult(intent, 215);
				} catch (Exception e) {
					DialogHelper.showLockerErrorDialog(instastory.video.saver.MyDownloadsActivity.instance);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Reads the static list, so it must run after any change to images.
	 */
	private void updateEmptyView() {
		if (images.size() > 0)
			emptyText.setVisibility(View.GONE);
		else {
			emptyText.setText("You don't have any saved pictures");
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Also sets the static instance, starts the ad, clears the list and launches the
		// background scan; the adapter exists only once that scan finishes.
		View rootView = inflater.inflate(R.layout.tab_myimages, container,
				false);
		instance = this;
		
		adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	    adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// The ad view is shown only after an ad has loaded.
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
	    	
	    });
	    
		// The list is static: it stays empty while the new view loads.
		images.clear();
		emptyText = (TextView) rootView.findViewById(R.id.tvLoading);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(new SpacingItemDecoration(5));
		new AsyncTask<Void, Void, Void>() {
			// Filled off the main thread and copied into images only in onPostExecute.
			ArrayList<ImageItem> loaded = new ArrayList<ImageItem>();

			@Override
			protected Void doInBackground(Void... params) {
				String[] list = new String[] {
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
								+ "/InstaSave",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/Pictures/FastSave" };

				// Collect the saved .jpg files of each folder, oldest first
				for (String folder : list) {
					// Stays null when the folder is missing; listFiles can also return null, and
					// either way the folder is skipped.
					File[] files = null;
					File file = new File(folder);
					if (file.exists())
						files = file.listFiles(new FileFilter() {

							@Override
							public boolean accept(File file) {
								return file.getName().endsWith(".jpg");
							}
						});

					if (files != null) {
						// Ascending by last-modified time within each folder.
						Arrays.sort(files, new Comparator<File>() {

							@Override
							public int compare(File lhs, File rhs) {

								return Long.valueOf(lhs.lastModified())
										.compareTo(rhs.lastModified());
							}
						});

						for (File f : files)
							loaded.add(new ImageItem(f.getAbsolutePath()));
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The fragment may have been detached while the scan ran, so nothing is touched
				// then.
				if (getActivity() == null)
					return;
				images.clear();
				images.addAll(loaded);
				// Reversing the whole list puts the newest first within each folder and the second
				// folder ahead of the first: [a1, a2, b1, b2] becomes [b2, b1, a2, a1].
				if (!images.isEmpty())
					Collections.reverse(images);

				// The adapter and its click and selection listeners are created here, after the
				// scan.
				adapter = new ImageAdapter(getActivity(), images);
				GridLayoutManager mLayoutManager = new GridLayoutManager(
						context, 3);
				recyclerView.setLayoutManager(mLayoutManager);
				recyclerView.setHasFixedSize(true);
				recyclerView.setAdapter(adapter);
				adapter.setImageClickListener(SavedImagesFragment.this);
				adapter.setImageSelectionListener(SavedImagesFragment.this);

				updateEmptyView();
				super.onPostExecute(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return rootView;
	}

	@Override
	public void onItemClick(int position) {
		// Only the grid position is sent to the viewer.
		Intent intent = new Intent(context, ViewImageActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
		if(MyDownloadsActivity.instance!=null)
		MyDownloadsActivity.instance.onActivityLaunched();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Only a successful locker result is handled. A move removes the multi-selected items, or
		// the item at selectedPosition when the action dialog started it. Both move and copy then
		// leave selection mode.
		if (requestCode == 215) {
			if (responseCode == getActivity().RESULT_OK) { 
				
				if(moveMode){
					ArrayList<ImageItem> selectedItems = adapter.getSelectedItems();
					if(selectedItems.size()>0)
						images.removeAll(selectedItems);
					else
					   images.remove(selectedPosition);
				}
				
				selectionMode = false;
				optionsMenu.setGroupVisible(R.id.defaultMenu, true);
				optionsMenu.setGroupVisible(R.id.editedMenu, false);
				adapter.clearSelection();
				updateEmptyView();
			}

		}
		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Taken before super.onCreate; requires the fragment to be attached to an activity.
		context = getActivity().getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getActivity().getMenuInflater().inflate(R.menu.view_album, menu);
		this.optionsMenu = menu;
		// Chooses the visible group from selectionMode, so a recreated menu keeps the current
		// mode.
		if (!selectionMode) {
			menu.setGroupVisible(R.id.defaultMenu, true);
			menu.setGroupVisible(R.id.editedMenu, false);
		} else {
			menu.setGroupVisible(R.id.defaultMenu, false);
			menu.setGroupVisible(R.id.editedMenu, true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {

		case R.id.item_rate:
			// The market scheme needs a store app; when none handles it, the web store URL is
			// opened instead.
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ context.getPackageName()));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ context.getPackageName()));
				startActivity(intent);
			}
			break;
		case R.id.item_share:
			
			// Only selected paths are shared, sent as file URIs; three selections give the chooser
			// title "Share 3 pictures using..".
			ArrayList<String> paths = adapter.getSelectedPaths();
			if(paths.size()<1){
				Toast.makeText(context, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
				return true;
			}
			
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Fastsave pictures share");
			shareIntent.setType("image/jpeg");

			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String s : paths) {
				uris.add(Uri.fromFile(new File(s)));
			}
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			startActivity(Intent.createChooser(shareIntent, "Share "+uris.size()+" pictures using.."));
			break;
		case R.id.item_play:
			// The viewer is started with the play flag and no position.
			if(images.size()<1){
				MediaUtils.showToast(context, "There is no items to play");
				return true;
			}
			intent = new Intent(context, ViewImageActivity.class);
			intent.putExtra("play", true);
			startActivity(intent);
			break;
		case R.id.item_edit:
			if(images.size()<1){
				Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
				return true;
			}
			// Same menu swap as the Select Multiple action, but startSelection gets -1 instead of
			// a grid position.
			optionsMenu.setGroupVisible(R.id.defaultMenu, false);
			optionsMenu.setGroupVisible(R.id.editedMenu, true);
			selectionMode = true;
			adapter.startSelection(-1, 0);
			break;
		case R.id.item_selectall:
			adapter.selectAll();
			break;
		case R.id.item_hide:
			
			ArrayList<String> mpaths = adapter.getSelectedPaths();
			if(mpaths.isEmpty()){
				Toast.makeText(context, "Please select some items to lock", Toast.LENGTH_SHORT).show();
				return true;
			}
			
			// Hiding needs the locker app; without it an install dialog is shown and nothing else
			// happens.
			if(!DialogHelper.isPackageInstalled("smart.calculator.gallerylock", context.getPackageManager()))
			{
				MediaUtils.showLockerInstallDialog(instastory.video.saver.MyDownloadsActivity.instance);
				break;
			}
			showHideOptions(mpaths);
			break;
		   case R.id.item_delete:
			final ArrayList<ImageItem> files = adapter.getSelectedItems();
			
			if(files.size()<1){
				Toast.makeText(context, "No items selected to delete", Toast.LENGTH_SHORT).show();
				return true;
			}
			
			// Deletion starts only after the user confirms, and runs on the thread pool.
			DialogHelper.showDeleteConfirmation(instastory.video.saver.MyDownloadsActivity.instance, new DialogHelper.ConfirmCallback() {
				
				@Override
				public void onConfirm() {
					new DeleteFilesTask(files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
				}
			});
			break;
		case R.id.item_cancel:
			selectionMode = false;
			optionsMenu.setGroupVisible(R.id.defaultMenu, true);
			optionsMenu.setGroupVisible(R.id.editedMenu, false);
			adapter.clearSelection();
			break;
		}

		// Cases that break fall through to the superclass result; the early returns above report
		// true.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Deletes a multi-selection in the background while a horizontal progress dialog counts files.
	 * A file counts as deleted when delete succeeds or it no longer exists, and each one is also
	 * removed from the media gallery.
	 */
	class DeleteFilesTask extends AsyncTask<Void, Integer, Void>{

		ArrayList<ImageItem> files;
		ArrayList<ImageItem> deleted = new ArrayList<ImageItem>();
		ProgressDialog progressDialog;
		
		public DeleteFilesTask(ArrayList<ImageItem> files) {
			this.files = files;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int count = 0;
		    for(ImageItem f : files){
		    	File file = new File(f.path);
		    	if(file.delete() || !file.exists())
		        {
		            deleted.add(f);
		            MediaUtils.removeFromGallery(context, file, "image/*");
		        }
		    	count++;
		    	// Published after every file, whether or not it was deleted; with 4 files the bar
		    	// goes 1, 2, 3, 4 of a maximum of 4.
		    	publishProgress(count);
		    }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Any exception while updating the dialog, list, adapter or menu is swallowed so that
			// super.onPostExecute still runs.
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				selectionMode = false;
				images.removeAll(deleted);
				updateEmptyView();
				adapter.removeItems(files);
				adapter.clearSelection();
				optionsMenu.setGroupVisible(R.id.defaultMenu, true);
				optionsMenu.setGroupVisible(R.id.editedMenu, false);
				MyApplication.getInstance().onMediaDeleted();
			} catch (Exception e2) {
			}
			super.onPostExecute(result);
		}
		
		/**
		 * Called from onProgressUpdate on the main thread; sets the bar to the count of files
		 * processed.
		 */
		protected void updateProgress(Integer... progress) {
			progressDialog.setProgress(progress[0]);
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
			
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog belongs to MyDownloadsActivity.instance, and its maximum is the number of
			// files to delete.
			progressDialog = new ProgressDialog(
					instastory.video.saver.MyDownloadsActivity.instance);
			progressDialog.setTitle("Deleting");
			progressDialog.setMessage("Deleting files...");
			progressDialog.setCancelable(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			progressDialog.setMax(files.size());
			super.onPreExecute();
		}

	}

	@Override
	public void showActionDialog(final int position) {
		
		// Stored for onActivityResult when a Hide action later moves this single picture.
		selectedPosition = position;
		
		CharSequence items[] = new CharSequence[] { "Details", "Share", "Repost",
				"Delete", "Set as wallpaper", "Hide into locker",
				"Select Multiple" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Take Action");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The item index follows the order of the items array, from 0 for Details to 6 for
				// Select Multiple.
				switch (item) {
				case 0:
					
					String filePath = images.get(position).path;
					File file = new File(filePath);
					String saveName = file.getName();
					// Details are offered only when the file name contains "___"; a name without
					// it gets lastIndexOf -1 and only a toast.
					int index = saveName.lastIndexOf("___");
					if(index<0){
						Toast.makeText(context, "Post information available for newly saved pictures after recent Update", Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(context, IFrameActivity.class);
					intent.putExtra("filePath", filePath);
					startActivity(intent);
					instastory.video.saver.MyDownloadsActivity.instance.onActivityLaunched();
					break;
				case 1:
					// Shares one picture through the system chooser, with no package restriction.
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(images.get(position).path)));
					intent = Intent.createChooser(intent, "Share Picture Via..");
					startActivity(intent);
					break;
				case 2:

					try {
						shareFile("image/*", images.get(position).path);
					} catch (Exception e) {
						Toast.makeText(
								getActivity(),
								"Instagram is not installed on your phone to perform repost",
								Toast.LENGTH_LONG).show();
					}
					break;

				case 3:
					
					  DialogHelper.showDeleteConfirmation(instastory.video.saver.MyDownloadsActivity.instance, new DialogHelper.ConfirmCallback() {
			    			@Override
			    			public void onConfirm() {
			    				new DeleteFileTask(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    			}
			    		});
					break;
				case 4:

					// Shows "Applying..." first, sets the wallpaper on a pool thread, and reports
					// the outcome in onPostExecute through the failed flag.
					new AsyncTask<Void, Void, Void>() {
						boolean failed;

						@Override
						protected void onPreExecute() {
							Toast.makeText(getActivity(), "Applying...",
									Toast.LENGTH_SHORT).show();
						};
						@Override
						protected Void doInBackground(Void... params) {
							// Runs off the main thread. An IOException is printed, and the toast
							// then says the wallpaper was not set.
							Bitmap bm = BitmapFactory.decodeFile(images.get(
									position).path);
							WallpaperManager wallpaperManager = WallpaperManager
									.getInstance(getActivity());
							try {
								wallpaperManager.setBitmap(bm);
								wallpaperManager.suggestDesiredDimensions(
										MediaUtils.screenWidth,
										MediaUtils.screenHeight);
							} catch (IOException e) {
								e.printStackTrace();
								failed = true;
							}

							return null;
						}

						protected void onPostExecute(Void result) {
							Toast.makeText(getActivity(), failed ? "Wallpaper not set" : "Wallpaper Set",
									Toast.LENGTH_SHORT).show();
						};
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					break;
				case 5:
					// A one-item list, so the same hide dialog serves single and multiple
					// pictures.
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(images.get(position).path);
					
					if(!DialogHelper.isPackageInstalled("smart.calculator.gallerylock", context.getPackageManager()))
					{
						MediaUtils.showLockerInstallDialog(instastory.video.saver.MyDownloadsActivity.instance);
						return;
					}
					
					showHideOptions(paths);
					break;
				case 6:
					optionsMenu.setGroupVisible(R.id.defaultMenu, false);
					optionsMenu.setGroupVisible(R.id.editedMenu, true);
					selectionMode = true;
					// Enters selection mode with the long-pressed position passed to
					// startSelection.
					adapter.startSelection(position, 0);
					break;
				}
			}

		});
		builder.show();
	}
	
	/**
	 * Deletes the single picture at a grid position, showing an indeterminate-looking dialog with
	 * a maximum of 1; no progress is published, so the bar stays at 0 until dismissal.
	 */
	class DeleteFileTask extends AsyncTask<Void, Void, Void>{

		  ProgressDialog progressDialog;
		  
		  int position;
		  
		public DeleteFileTask(int position) {
			super();
			this.position = position;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the static list by position off the main thread.
			ImageItem item = images.get(position);	
			File file = new File(item.path);
			// Like DeleteFilesTask, this leaves images alone here. The entry is removed through
			// adapter.removeItem on the main thread.
			if (file.delete() || !file.exists()) {
				MediaUtils.removeFromGallery(getActivity(), new File(item.path), "image/*");
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

			// Exceptions from dismissing or updating the adapter are swallowed, as in
			// DeleteFilesTask.
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				if(adapter!=null)
				adapter.removeItem(position);
				updateEmptyView();
			} catch (Exception e2) {
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("deleting..");
			progressDialog.setCancelable(false);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			progressDialog.setMax(1);
			super.onPreExecute();
		}
		
	}

	/**
	 * Removes a row through the adapter, ignoring any exception, and then refreshes the empty
	 * message in every case.
	 */
	public void removeImage(int position) {
		try {
			adapter.removeItem(position);
		
		} catch (Exception e) {
		}
		updateEmptyView();
	}
	
	@Override
	public void onResume() {
		if(adView!=null)
			adView.resume();
		// The root view must hold focus to receive the back key through this listener.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Back leaves selection mode before leaving the screen
						if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
					        if(selectionMode) {
					        		selectionMode = false;
					    			optionsMenu.setGroupVisible(R.id.defaultMenu, true);
					    			optionsMenu.setGroupVisible(R.id.editedMenu, false);
					    			adapter.clearSelection();
					            // Consuming the key keeps the activity from handling back while
					            // selection mode is being left.
					            return true;
					        } else {
					        	return false;
					        }
					    }
					    return false;
					  }
					});
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Ad lifecycle follows the fragment; adView is null only if onCreateView has not run.
		if(adView!=null)
			adView.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(adView!=null)
			adView.destroy();
		super.onDestroy();
	}

}
