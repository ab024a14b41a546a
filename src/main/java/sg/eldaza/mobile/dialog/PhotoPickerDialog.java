/*
 * Offers a three-item chooser for getting a photo: camera capture, ExternalPhotoPickerActivity, or
 * the Dropbox chooser. Each choice is launched for a result tagged with one of the request codes
 * below, so the host's onActivityResult can tell them apart. One constructor delivers results to
 * an Activity, the other to a Fragment, but both use the Activity for strings, permissions and
 * files. The camera path creates a temp file in the FileCache directory and hands its absolute
 * path to ActionsListener before the capture intent starts. From API 23 up, that launch goes
 * through askAllPermissionGranted, which may stop at a settings prompt instead.
 */
package sg.eldaza.mobile.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dropbox.chooser.android.DbxChooser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sg.eldaza.mobile.activity.ExternalPhotoPickerActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.image.FileCache;

public class PhotoPickerDialog {

	/**
	 * The host compares the returned request code against these three values to know which picker
	 * produced the result.
	 */
	public static final int REQUEST_FROM_PHOTO_LIBRARY = 6000;
	public static final int REQUEST_FROM_CAMERA = 9000;
	public static final int DBX_CHOOSER_REQUEST = 2000;

	private Activity activity;
	/**
	 * Set only by the Fragment constructor; if it is null, askAllPermissionGranted with source
	 * "fragment" launches nothing.
	 */
	private Fragment fragment;
	private Dialog dialog;
	private ActionsListener listener;
	private DbxChooser mChooser;

	public PhotoPickerDialog(final Activity activity, ActionsListener listener) {
		this.activity = activity;
		this.listener = listener;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
		builder.setTitle(R.string.pickPhotos);
		// The item order fixes the positions handled below: 0 camera, 1 photo library, 2 Dropbox.
		builder.setItems(new String[]{activity.getString(R.string.camera), activity.getString(R.string.photoLibrary), activity.getString(R.string.dropbox)}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface di, int position) {
				if(position==0) {
					// Below API 23 storage permissions are granted at install time, so the camera
					// starts directly; otherwise the runtime check runs first.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						File photo = null;
						try {
							// If the file cannot be created, photo stays null and the tap does
							// nothing.
							photo = createImageFile();
						} catch (IOException e) {
						}
						if (photo != null) {
							// The path is reported before launch because the camera writes the
							// capture to this file, given as EXTRA_OUTPUT.
							PhotoPickerDialog.this.listener.onClickCamera(photo.getAbsolutePath());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										FileProvider.getUriForFile(activity, "sg.eldaza.mobile.fileProvider", photo));
							} else {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
							}
							activity.startActivityForResult(intent, REQUEST_FROM_CAMERA);
						}
					} else {
						// The string only picks which host receives the result inside
						// askAllPermissionGranted.
						askAllPermissionGranted("activity");
					}
				} else if(position == 1) {
					Intent intent = new Intent(activity, ExternalPhotoPickerActivity.class);
					activity.startActivityForResult(intent, REQUEST_FROM_PHOTO_LIBRARY);
				} else if(position == 2){
					mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
					mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
							.launch(activity, DBX_CHOOSER_REQUEST);
				}
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		dialog = builder.create();
	}

	/**
	 * The dialog is themed from the fragment's activity, while strings, permissions and files use
	 * the activity argument.
	 */
	public PhotoPickerDialog(final Fragment fragment, ActionsListener listener, final Activity activity) {
		this.activity = activity;
		this.listener = listener;
		this.fragment = fragment;
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialogTheme);
		builder.setTitle(R.string.pickPhotos);
		builder.setItems(new String[]{activity.getString(R.string.camera), activity.getString(R.string.photoLibrary), activity.getString(R.string.dropbox)}, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface di, int position) {
				if(position==0) {

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						File photo = null;
						try {
							photo = createImageFile();
						} catch (IOException e) {
						}
						if (photo != null) {
							PhotoPickerDialog.this.listener.onClickCamera(photo.getAbsolutePath());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										FileProvider.getUriForFile(activity, "sg.eldaza.mobile.fileProvider", photo));
							} else {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
							}
							// Launching through the fragment delivers the result to the fragment's
							// onActivityResult rather than the activity's.
							fragment.startActivityForResult(intent, REQUEST_FROM_CAMERA);
						}
					} else {
						askAllPermissionGranted("fragment");
					}
				} else if(position == 1) {
					Intent intent = new Intent(activity, ExternalPhotoPickerActivity.class);
					fragment.startActivityForResult(intent, REQUEST_FROM_PHOTO_LIBRARY);
				} else if(position == 2){
					mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
					mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
							.launch(fragment, DBX_CHOOSER_REQUEST);
				}
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		dialog = builder.create();
	}

	/**
	 * Collects each storage permission not yet granted. If any are missing, it shows a prompt
	 * whose OK opens this app's settings page, then returns without starting the camera, so the
	 * user must grant access and tap Camera again. With both granted, it creates the file and
	 * launches capture, sending the result to the fragment for source "fragment" and to the
	 * activity for any other value.
	 */
	public void askAllPermissionGranted(String source) {

		List<String> permission = new ArrayList<>();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (permission.size() > 0) {
			String message = "You need to allow access to your  storage to save photo from camera";
			showMessageOKCancel(message,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							// A package URI built from this app's package name points the settings
							// screen at this app.
							Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
							intent.setData(uri);
							activity.startActivity(intent);

						}
					});
			return;
		}


		File photo = null;
		try {
			photo = createImageFile();
		} catch (IOException e) {
		}
		if (photo != null) {
			listener.onClickCamera(photo.getAbsolutePath());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// From API 24 a file URI handed to another app throws FileUriExposedException, so a
			// FileProvider content URI is used and read access is granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(activity, "sg.eldaza.mobile.fileProvider", photo));
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			}
			if(source.equals("fragment")){
				if(fragment!=null){
					fragment.startActivityForResult(intent, REQUEST_FROM_CAMERA);
				}
			} else{
				activity.startActivityForResult(intent, REQUEST_FROM_CAMERA);
			}
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * The dialog is built once in the constructor; the check avoids showing it again while it is
	 * visible.
	 */
	public void show() {
		if(!dialog.isShowing()) {
			dialog.show();
		}
	}

	public interface ActionsListener {
		void onClickCamera(String absolutePath);
	}
	
	/**
	 * Names the file from_camera_ plus a yyyyMMdd_HHmmss timestamp formatted in Locale.US.
	 * createTempFile inserts random characters to keep names unique and, given a null suffix, ends
	 * the name in .tmp.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "from_camera_" + timeStamp;
		// store in a local cache directory
		File storageDir = new FileCache(activity).getCacheDir();
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				null,         /* suffix */
				storageDir      /* directory */
				);

		return image;
	}

}
