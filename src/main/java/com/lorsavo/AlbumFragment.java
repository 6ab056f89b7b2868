/*
 * Shows the saved .mp4 videos from two external storage folders in a two-column grid and lets the
 * user play, share, repost, delete or move them into a separate locker app. onCreateView starts a
 * background scan that fills videos and then builds the adapter. Item clicks open the player, long
 * clicks open an action menu, and the options menu drives a multi-select mode whose state is kept
 * in selectionMode and mirrored by which menu group is visible. Deletions run in AsyncTasks that
 * remove files on a worker thread and update the list, adapter and empty text on the main thread.
 * Hiding goes through startActivityForResult with code 216, and cutOnReturn and selectedIndex, set
 * before the launch, decide in onActivityResult what leaves the list.
 */
package com.lorsavo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.gallery.ImageItem;
import com.gallery.SpacingItemDecoration;
import com.adapter.VideoGridAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.instagram.data.MediaUtils;

import instastory.video.saver.CreatedVideoActivity;
import instastory.video.saver.DialogHelper;
import instastory.video.saver.IFrameActivity;
import instastory.video.saver.MyApplication;
import instastory.video.saver.MyDownloadsActivity;
import instastory.video.saver.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as its own grid click and long-click listener, so the adapter reports positions straight
 * back into this fragment's videos list.
 */
public class AlbumFragment extends Fragment implements VideoGridAdapter.OnItemClickListener, VideoGridAdapter.OnItemLongClickListener {

    /**
     * Application context taken in onCreate, used for toasts, the package manager and the layout
     * manager.
     */
    Context appContext;
    /**
     * Set to the latest created fragment in onCreate so other screens can reach it.
     */
    public static AlbumFragment instance;
    /**
     * Filled from the background scan, newest-first after reversing, and handed to the adapter;
     * positions from clicks index into it.
     */
    ArrayList<ImageItem> videos = new ArrayList<>();
    private VideoGridAdapter adapter;
    /**
     * Saved by onCreateOptionsMenu so the selection code can swap the default and edit groups
     * later; those paths rely on it having been created.
     */
    Menu menu;
    /**
     * selectionMode is true while multi-select is active, and every place that changes it also
     * swaps the menu groups. cutOnReturn records whether the locker was asked to move (true) or
     * copy (false) the files, and it is read when the locker returns.
     */
    private boolean selectionMode, cutOnReturn;
    TextView loadingText;
    /**
     * Position of the last clicked or long-pressed video, read by the single-item delete,
     * refreshSelected and the single-item locker result.
     */
    int selectedIndex;
    private RecyclerView recyclerView;
    private AdView adView;

    /**
     * Sends one file to the package named below with ACTION_SEND; if that package is absent,
     * startActivity throws, and the caller turns that into a toast.
     */
    private void shareVideo(String type, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        Uri uri = Uri.fromFile(new File(url));
        share.setPackage("com.instagram.android");
        share.putExtra(Intent.EXTRA_STREAM,
                uri);
        startActivity(share);
    }

    /**
     * Reuses the delete dialog layout as a two-choice prompt: both buttons send the same locker
     * intent with the paths and differ only in doCut and in the cutOnReturn value kept for
     * onActivityResult.
     */
    private void hideVideos(final ArrayList<String> list) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        View deleteView = getActivity().getLayoutInflater().inflate(R.layout.delete_dialog, null);
        TextView tvTitle = (TextView) deleteView.findViewById(R.id.textView1);
        tvTitle.setTypeface(MediaUtils.typeface);
        tvTitle.setText("HIDE OPTIONS");
        TextView tvDescription = (TextView) deleteView.findViewById(R.id.tv_dialogText);
        tvDescription.setTypeface(MediaUtils.typeface);
        tvDescription.setText("choose option for your selected video(s)");
        dialog.setContentView(deleteView);

        ((TextView) deleteView.findViewById(R.id.tvDelete)).setText("MOVE");
        ((TextView) deleteView.findViewById(R.id.tvCancel)).setText("KEEP A COPY");

        // MOVE: the locker is asked to cut, so a successful result later removes the videos from
        // this list.
        deleteView.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutOnReturn = true;
                Intent intent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
                intent.putExtra("doCut", true);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, list);
                try {
                    // 216 must match the request code checked in onActivityResult. If the start
                    // fails, for example because no app handles the action, the locker error is
                    // shown instead.
                    startActivityForResult(intent, 216);
                } catch (Exception e) {
                    DialogHelper.showLockerErrorDialog(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });
        // KEEP A COPY: the locker copies, so on return the list stays as it is and only selection
        // mode ends.
        deleteView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cutOnReturn = false;
                Intent intent = new Intent("ACTION_LOCK_FROM_SHARE_ACTIVITY");
                intent.putExtra("doCut", false);
                intent.putExtra("type", "insta_vids");
                intent.putStringArrayListExtra(Intent.EXTRA_STREAM, list);
                try {
                    startActivityForResult(intent, 216);
                } catch (Exception e) {
                    DialogHelper.showLockerErrorDialog(MyDownloadsActivity.instance);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses the loading text as the empty-state label, so after any load or delete the text either
     * disappears or reads that nothing is saved.
     */
    private void updateEmptyView() {
        if (videos.size() > 0) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setText("You don't have any saved videos");
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long-press menu for one video; the option index passed to the click handler follows the
     * order of this array, 0 for Details up to 5 for Select Multiple.
     */
    private void showActionDialog(final int position) {
        CharSequence options[] = new CharSequence[]{"Details","Share", "Repost", "Delete","Hide into locker", "Select Multiple"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Take Action");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int option) {
                switch (option) {
                    case 0: {
                        // lastIndexOf returns -1 when the marker is absent, so a name like
                        // clip.mp4 gets the toast while one containing the marker opens the
                        // details screen.
                        String path= videos.get(position).path;
                        // only files saved with the "___" name marker carry post details
                        if (new File(path).getName().lastIndexOf("___")<0){
                            Toast.makeText(appContext,"Post information available for newly saved pictures after recent Update",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent intent = new Intent(appContext, IFrameActivity.class);
                        intent.putExtra("filePath", path);
                        startActivity(intent);
                        MyDownloadsActivity.instance.onActivityLaunched();
                        return;
                    }
                    case 1: {
                        // Plain share through the system chooser, unlike case 2, which targets one
                        // package directly.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri uri = Uri.fromFile(new File(videos.get(position).path));
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM,
                                uri);
                        startActivity(Intent.createChooser(intent,
                                "Share video using"));
                        return;
                    }
                    case 2:
                        try {
                            shareVideo("video/*", videos.get(position).path);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(),
                                    "Instagram is not installed on your phone to perform repost", Toast.LENGTH_LONG).show();
                        }
                        return;
                    case 3:

                        // The task deletes selectedIndex, which onItemLongClick set to this same
                        // position before the dialog opened.
                        DialogHelper.showDeleteConfirmation(MyDownloadsActivity.instance, new DialogHelper.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                new DeleteTask(selectedIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        return;
                    case 4: {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(videos.get(position).path);
                        // The locker prompt is shown only when the locker package is installed;
                        // otherwise the install dialog appears and nothing is sent.
                        if (!DialogHelper.isPackageInstalled("smart.calculator.gallerylock", appContext.getPackageManager())) {
                            MediaUtils.showLockerInstallDialog(MyDownloadsActivity.instance);
                            return;
                        }
                        hideVideos(list);
                        return;
                    }
                    case 5:
                        // Enters multi-select with the long-pressed item preselected, hiding the
                        // default menu group and showing the edit group.
                        menu.setGroupVisible(R.id.defaultMenu, false);
                        menu.setGroupVisible(R.id.editedMenu, true);
                        selectionMode =true;
                        adapter.startSelectionMode(position, 0);
                        return;
                }

            }
        });
        builder.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflator.inflate(R.layout.tab_myvideos, container, false);
        // Requests a banner ad right away, and the listener shows the ad view only once an ad has
        // actually loaded.
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingText.setTypeface(MediaUtils.typeface);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // 5 is the spacing value given to the grid decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        new AsyncTask<Void, Void, Void>() {
            // Collected on the worker thread and copied into videos only on the main thread in
            // onLoadDone.
            ArrayList<ImageItem> loaded = new ArrayList<>();

            protected Void loadVideos(Void... params) {
                // Scans two folders in turn; a folder that does not exist is skipped, and
                // listFiles can also return null, which the null check below covers.
                String dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/InstaSave";
                String[] storages = {dir_path, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Movies/FastSave"};
                for (String storage : storages) {
                    File[] fileAry = null;
                    File f = new File(storage);
                    if (f.exists()) {
                        // Keeps only names ending in .mp4, so other files, and names in a
                        // different letter case such as .MP4, are left out.
                        fileAry = f.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.getName().endsWith(".mp4");
                            }
                        });
                    }

                    if (fileAry != null) {

                        // Sorts each folder oldest first by modification time, and the folders are
                        // appended one after another. With folder A holding a1 (time 1) and a2
                        // (time 3) and folder B holding b1 (time 2), loaded becomes a1, a2, b1 and
                        // the later reverse gives b1, a2, a1.
                        Arrays.sort(fileAry, new Comparator<File>() {
                            public int compareFiles(File f1, File f2) {
                                // Long.compareTo returns negative, zero or positive, giving
                                // ascending time order without the overflow a subtraction of two
                                // long times could cause.
                                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                            }

                            @Override
                            public int compare(File lhs, File rhs) {
                                return compareFiles(lhs, rhs);
                            }
                        });

                        for (File file : fileAry) {
                            loaded.add(new ImageItem(file.getAbsolutePath()));
                        }
                    }
                }

                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadVideos(params);
            }

            protected void onLoadDone(Void result) {
                super.onPostExecute(result);
                // Once the fragment has left its activity, no adapter is built. Otherwise the
                // loaded videos replace the list, so a new view of this fragment lists each once.
                if (getActivity() == null) return;
                videos.clear();
                videos.addAll(loaded);
                // newest videos first
                if (!videos.isEmpty())  Collections.reverse(videos);
                // The adapter is built only here, after loading, so menu actions and results that
                // use adapter expect this scan to have finished.
                adapter = new VideoGridAdapter(getActivity(), videos);

                // Two columns in the grid.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(AlbumFragment.this);
                adapter.setOnItemLongClickListener(AlbumFragment.this);
                updateEmptyView();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadDone(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        return rootView;
    }

    /**
     * Deletes the single video at a fixed position captured when the task is created, showing a
     * blocking progress dialog while it runs.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {

        int position;
        ProgressDialog progressDialog;

        public DeleteTask(int position) {
            this.position = position;
        }

        protected Void deleteVideo(Void... params) {
            // Runs on the worker thread and reads the list there; the list itself is changed only
            // later through the adapter on the main thread.
            ImageItem item = videos.get(position);
            File file = new File(item.path);
            // A file that is already gone counts as deleted as well, so its gallery entry is still
            // removed.
            if (file.delete() || !file.exists()) {
                MediaUtils.removeFromGallery(getActivity(), new File(item.path), "video/*");
            }
            return null;
        }


        /**
         * Any exception while closing the dialog or updating the adapter is swallowed, so a failed
         * list update leaves the screen as it was without crashing.
         */
        protected void onDeleteDone(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (adapter!=null) adapter.removeItem(position);
                updateEmptyView();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteVideo(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteDone(aVoid);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("deleting..");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum is 1 and no progress is published, so the bar only marks that work is
            // under way.
            progressDialog.setMax(1);
            super.onPreExecute();
        }
    }

    @Override
    public void onItemClick(int position) {
       // Stores the position so refreshSelected can remove this item if the player deletes it.
       this.selectedIndex=position;
        String path = videos.get(position).path;
        // The player gets both the file path and its index in the list.
        Intent intent = new Intent(getActivity(), CreatedVideoActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("index", position);
        startActivity(intent);
        if (MyDownloadsActivity.instance!=null) MyDownloadsActivity.instance.onActivityLaunched();
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        // 216 is the request code used when handing videos to the locker app
        if (requestCode == 216) {
            // On any other result, the list and the selection state are left untouched.
            if (result == Activity.RESULT_OK) {
                if (cutOnReturn) {
                    // A non-empty selection came from the options menu and is removed as a whole;
                    // an empty one means the single long-pressed video was hidden, so the item at
                    // selectedIndex is removed.
                    ArrayList<ImageItem> list = adapter.getSelectedItems();
                    if (list.size() > 0)
                        videos.removeAll(list);
                    else
                        videos.remove(selectedIndex);
                }
                // Both move and copy end selection mode and restore the default menu.
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.exitSelectionMode();
                updateEmptyView();
            }
        }
        super.onActivityResult(requestCode, result, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets the static instance before anything else, so other screens can reach the newest
        // fragment.
        instance = this;
        setHasOptionsMenu(true);
        // getActivity is already attached when onCreate runs, so the application context can be
        // taken here once.
        appContext = getActivity().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater rather than the one passed in, then applies the
        // menu group that matches the current selectionMode, so a rebuilt menu keeps showing the
        // edit group during selection.
        getActivity().getMenuInflater().inflate(R.menu.view_album, menu);
        this.menu = menu;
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_hide:
                // Locks the selected paths: nothing happens past the toast when the selection is
                // empty, and the install dialog replaces the prompt when the locker is missing.
                ArrayList<String> list = adapter.getSelectedPaths();
                if (list.isEmpty()) {
                    Toast.makeText(appContext, "Please select some items to lock", Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (!DialogHelper.isPackageInstalled("smart.calculator.gallerylock", appContext.getPackageManager())) {
                    MediaUtils.showLockerInstallDialog(MyDownloadsActivity.instance);
                    break;
                }
                hideVideos(list);
                break;
            case R.id.item_play:
                if (videos.size() < 1) {
                    MediaUtils.showToast(appContext, "There is no items to play");
                    return true;
                }
                // Plays from index 0, the newest item after the reverse in onLoadDone.
                selectedIndex =0;
                String path = videos.get(0).path;
                Intent intent = new Intent(getActivity(), CreatedVideoActivity.class);
                intent.putExtra("videoPath", path);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.item_delete:
                // The selection is captured now, so the task deletes what was selected when the
                // user confirmed, even if the selection changes later.
                final ArrayList<ImageItem> selected = adapter.getSelectedItems();
                if (selected.size() < 1) {
                    Toast.makeText(appContext, "No items selected to delete", Toast.LENGTH_SHORT).show();
                    return true;
                }

                DialogHelper.showDeleteConfirmation(MyDownloadsActivity.instance, new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        new DeleteSelectedTask(selected).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                break;
            case R.id.item_share:
                ArrayList<String> sharedList = adapter.getSelectedPaths();
                if (sharedList.size() < 1) {
                    Toast.makeText(appContext, "Select atLeast one item to share", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Shares all selected files in one ACTION_SEND_MULTIPLE intent with file URIs; the
                // chooser title counts them, for example "Share 3 videos using..".
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putExtra(Intent.EXTRA_SUBJECT, "FastSave videos share");
                share.setType("video/*");
                ArrayList<Uri> shareList = new ArrayList<Uri>();
                for (String path1 : sharedList) {
                    shareList.add(Uri.fromFile(new File(path1)));
                }
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareList);
                startActivity(Intent.createChooser(share,
                        "Share " + shareList.size() + " videos using.."));
                break;
            // Leaves selection mode without changing any files.
            case R.id.item_cancel:
                selectionMode = false;
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);
                adapter.exitSelectionMode();
                break;
            case R.id.item_selectall:
                adapter.selectAll();
                break;
            // Enters multi-select with nothing preselected, shown by position -1; an empty list is
            // refused first.
            case R.id.item_edit:
                if (videos.size() < 1) {
                    Toast.makeText(getActivity(), "There is no items to edit", Toast.LENGTH_SHORT).show();
                    return true;
                }
                menu.setGroupVisible(R.id.defaultMenu, false);
                menu.setGroupVisible(R.id.editedMenu, true);
                selectionMode = true;
                adapter.startSelectionMode(-1, 0);

        }
        // Every handled item still falls through to the parent method, so its return value is what
        // the menu system receives.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Deletes a batch of selected videos in the background and reports progress after each file.
     */
    class DeleteSelectedTask extends AsyncTask<Void, Integer, Void> {

        /**
         * The items chosen when the user confirmed; each is tried once, and the adapter later
         * removes this whole list.
         */
        ArrayList<ImageItem> files;
        // Filled by the worker; the main thread takes them out of videos.
        ArrayList<ImageItem> deleted = new ArrayList<>();
        ProgressDialog progressDialog;

        public DeleteSelectedTask(ArrayList<ImageItem> list) {
            files = list;
        }

        protected Void deleteVideos(Void... params) {
            // i counts files processed, successful or not, so for 3 selected items the bar moves
            // to 1, 2 and 3 against a maximum of 3.
            int i = 0;
            for (ImageItem item : files) {
                File file = new File(item.path);
                // As in the single delete, a file that no longer exists counts as deleted and is
                // removed from the gallery.
                if (file.delete() || !file.exists()) {
                    deleted.add(item);
                    MediaUtils.removeFromGallery(appContext, file, "video/*");
                }
                i++;
                publishProgress(i);
            }
            return null;
        }


        protected void onDeleteDone(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Runs on the main thread, so videos is changed here rather than in the worker.
                // Only the files actually deleted are removed from videos, then the empty text is
                // updated, selection ends and the default menu returns.
                selectionMode = false;
                videos.removeAll(deleted);
                updateEmptyView();
                adapter.removeItems(files);
                adapter.exitSelectionMode();
                menu.setGroupVisible(R.id.defaultMenu, true);
                menu.setGroupVisible(R.id.editedMenu, false);

                // Tells the application that media was deleted; exceptions in this block are
                // swallowed like those in the single delete.
                MyApplication.getInstance().onMediaDeleted();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        protected void updateProgress(Integer... values) {
            // values[0] is the processed count published by deleteVideos.
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteVideos(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onDeleteDone(aVoid);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is tied to the downloads activity instance rather than this fragment's
            // activity, and its maximum equals the number of selected files.
            progressDialog = new ProgressDialog(MyDownloadsActivity.instance);
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Deleting videos...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(files.size());
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }
    }

    /**
     * Removes the item at selectedIndex from the adapter only; an exception, for example from a
     * stale index, is ignored.
     */
    public void refreshSelected() {
        try {
            if (adapter != null) {
                adapter.removeItem(selectedIndex);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // Records the position before the menu opens so that the delete and hide choices act on
        // this item.
        selectedIndex = position;
        showActionDialog(position);
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        // The root view must be focusable and focused in touch mode for this key listener to
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // back key leaves selection mode before leaving the screen
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!selectionMode) {
                        // Outside selection mode the back key is not consumed, so normal back
                        // navigation continues.
                        return false;
                    }
                    selectionMode = false;
                    menu.setGroupVisible(R.id.defaultMenu, true);
                    menu.setGroupVisible(R.id.editedMenu, false);
                    adapter.exitSelectionMode();
                    // Returning true consumes the back key, so the first press only leaves
                    // selection mode.
                    return true;
                }
                return false;
            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        // The banner ad follows the fragment lifecycle: it is paused here, resumed in onResume and
        // destroyed in onDestroy, each only when the view was created.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
