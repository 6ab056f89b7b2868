/*
 * Holds values and helpers that the screens share through static members. MyApplication fills the
 * screen size and typeface at startup, and ImageAdapter sizes its cells from screenWidth. Deletes
 * call removeFromGallery after the file is gone, so the device gallery drops the file too.
 */
package com.instagram.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Screen facts set at start, and helpers the lists share.
 */
public class MediaUtils {
	public static Typeface typeface;
	/**
	 * Zero until MyApplication.onCreate runs; ImageAdapter divides it by the column count.
	 */
	public static int screenWidth;
	public static int screenHeight;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Makes the media store drop its entry for the file, of type "image/*" or "video/*": a scan
	 * of a file that is gone removes it.
	 */
	public static void removeFromGallery(Context context, File file, String mimeType) {
		// Passing no callback means the scan runs in the background with no report back.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { mimeType }, null);
	}

	/** Offers to install the locker app from the store. */
	public static void showLockerInstallDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Locker not installed")
				.setMessage("Install the locker app to hide your pictures and videos.")
				.setPositiveButton("INSTALL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Used both for the store app's link and for the web fallback.
						String id = "smart.calculator.gallerylock";
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + id)));
						} catch (ActivityNotFoundException e) {
							// Reached when no app handles the market: scheme; the same listing
							// then opens as a web page.
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
						}
					}
				}).setNegativeButton("CANCEL", null).show();
	}
}
