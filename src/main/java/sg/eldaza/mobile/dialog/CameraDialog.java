/*
 * Builds and immediately shows a dimmed two-item picker that starts either a gallery pick or a
 * camera capture through the calling Activity's startActivityForResult, using the two request
 * codes the caller passes in. For a capture it names a timestamped .jpg file, gives its location
 * to the camera app, and keeps the file's absolute path in a static field that getUriString
 * returns once the result comes back. The builder is static as well, so show() opens a new dialog
 * from whichever call to generateCameraDialog ran last.
 */
package sg.eldaza.mobile.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import sg.eldaza.mobile.activity.R;

public class CameraDialog {

	/**
	 * Replaced on every generateCameraDialog call; show() dereferences null if no dialog has been
	 * generated yet.
	 */
	private static AlertDialog.Builder builder;
	/**
	 * Absolute path of the latest capture target, overwritten each time Camera is chosen.
	 */
	private static String uriString;

	/**
	 * The context is cast to Activity to launch either intent, so it must be one.
	 */
	public static Dialog generateCameraDialog(final Context context, final int photoGalleryCode, final int cameraCode) {

		String[] options = { "Gallery", "Camera" };

		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Panel));
		builder.setTitle("Choose Image Source").setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Indexes follow the options array: 0 is Gallery, 1 is Camera.
				if (which == 0) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);                             
					photoPickerIntent.setType("image/*");
					photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
					Intent chooser = Intent.createChooser(photoPickerIntent, "Choose a Picture");
					((Activity)context).startActivityForResult(chooser, photoGalleryCode);
				} else if (which == 1) {
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File storageDir = null;
					// Uses a folder under the external storage root when it is mounted, otherwise
					// the app's cache directory.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						storageDir = new File(Environment.getExternalStorageDirectory(), "AgentConnect/");
					} else {
						storageDir = context.getCacheDir();
					}
					if (!storageDir.exists()) {
						storageDir.mkdirs();
					}
					String timeStamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + ".jpg";
					
					// The image goes into the app-specific external files directory when there is
					// one; storageDir is used only when getExternalFilesDir returns null.
					File externalDir = context.getExternalFilesDir("/agentconnect/");
					File imageFile = new File(externalDir != null ? externalDir : storageDir, timeStamp);
					if (Build.VERSION.SDK_INT >= 24) {
						i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Uri uriForFile = FileProvider.getUriForFile(context, "sg.eldaza.mobile.fileProvider", imageFile);
						i.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
					} else {
						i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
					}
					// Stored before launching because the camera result does not carry the path
					// back; the caller reads it through getUriString.
					uriString = imageFile.getAbsolutePath();
					((Activity)context).startActivityForResult(i, cameraCode);
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// The window is dimmed behind at 70% before the dialog is shown and returned.
		Dialog dialog = builder.create();
		dialog.getWindow().getAttributes().dimAmount = 0.7f;
		dialog.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
		return dialog;
	}

	public static String getUriString() {
		return uriString;
	}

	public static void show() {
		builder.show();
	}
}
