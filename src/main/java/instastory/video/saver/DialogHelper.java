/*
 * Holds small dialogs and checks shared by the screens: the confirm dialog for delete and hide, a
 * locker error alert, and a package lookup.
 */
package instastory.video.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * Dialogs and checks the lists share.
 */
public class DialogHelper {

	/**
	 * Runs on the main thread after the confirm dialog has closed.
	 */
	public interface ConfirmCallback {
		void onConfirm();
	}

	/** DELETE runs the callback, CANCEL only closes the dialog. */
	public static void showDeleteConfirmation(Activity activity, final ConfirmCallback callback) {
		// Built on the delete_dialog layout. The tests also reuse its rlDelete and rlCancel views
		// for the hide dialog's move and copy choices.
		final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.delete_dialog);
		dialog.findViewById(R.id.rlDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first lets the callback open a new dialog or finish the activity with
				// this one already gone.
				dialog.dismiss();
				callback.onConfirm();
			}
		});
		dialog.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void showLockerErrorDialog(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Locker")
				.setMessage("The locker app could not take the selected items.")
				.setPositiveButton("OK", null).show();
	}

	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			// Flags 0 ask for no extra data; only the lookup's success matters.
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
