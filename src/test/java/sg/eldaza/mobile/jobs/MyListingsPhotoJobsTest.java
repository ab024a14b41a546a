package sg.eldaza.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppRule;
import host.DeviceAbsSpinner;
import host.Platform;
import sg.eldaza.mobile.activity.ExternalPhotoPickerActivity;
import sg.eldaza.mobile.activity.MainActivity;
import sg.eldaza.mobile.activity.MyListingsActivity;
import sg.eldaza.mobile.activity.PhotoEditingActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SrxCirclesPostEditListingActivity;
import sg.eldaza.mobile.activity.WatermarkActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAbsSpinner.class)
public class MyListingsPhotoJobsTest {

	@Rule
	public AppRule app = new AppRule();

	/** My listings → the photo of "Bishan Park Condo" (the editor's media page) → Photos. */
	private SrxCirclesPostEditListingActivity photoPage() {
		MainActivity main = app.launch();
		app.tap(main, "Post and manage my listings");
		app.login(AppRule.EMAIL, AppRule.PASSWORD);
		main = app.follow(main, MainActivity.class);
		app.tap(main, "Post and manage my listings");
		MyListingsActivity listings = app.follow(main, MyListingsActivity.class);
		until(() -> AppRule.text(listings).contains("Bishan Park Condo"));
		View row = AppRule.find(listings.getWindow().getDecorView(), "Bishan Park Condo");
		while (row.findViewById(R.id.imageView_photo) == null) {
			row = (View) row.getParent();
		}
		AppRule.click(row.findViewById(R.id.imageView_photo));
		SrxCirclesPostEditListingActivity editor = app.follow(listings, SrxCirclesPostEditListingActivity.class);
		AppRule.click(editor.findViewById(R.id.viewGroup_photo));
		until(() -> AppRule.text(editor).contains("Master bedroom"));
		return editor;
	}

	/** A tap on the grid cell, as the finger gives it (down, up, then the single-tap wait). */
	private static void tapCell(GridView grid, int position) {
		View cell = cellOf(grid, position);
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Brings the gallery's photo to the front, as a swipe does (the gallery reports it on its next layout). */
	private static void select(Gallery gallery, int position) {
		gallery.setSelection(position);
		frames();
	}

	/** Waits (up to 10 s) for the app's background work, and the frames it asks for, to make the condition true. */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		Platform.settle();
		frames();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Platform.settle();
			frames();
		}
	}

	/** Lets the next frames draw (layouts that report selections and lay out new rows). */
	static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View cellOf(GridView grid, int position) {
		frames();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** A small JPEG in the device's camera folder, as the camera app leaves it. */
	static File cameraPhoto(String name) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x40);
			}
		}
		ImageIO.write(image, "jpg", file);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return file;
	}

	/** Picks "Photo library" in the app's chooser dialog; returns the request it starts. */
	static Intent openLibrary(Activity from) {
		frames();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppRule.text(chooser), AppRule.text(chooser).contains("Photo library"));
		AppRule.clickRow(chooser.getListView(), 1);
		return shadowOf(from).peekNextStartedActivity();
	}

	/** The picker screen, once it lists the folders holding pictures. */
	private ExternalPhotoPickerActivity picker(Activity from) {
		ExternalPhotoPickerActivity picker = app.follow(from, ExternalPhotoPickerActivity.class);
		until(() -> find(picker, "Camera") != null);
		return picker;
	}

	/** Opens the folder, ticks the file and taps OK. */
	static void choose(ExternalPhotoPickerActivity picker, String folder, String file) {
		AppRule.click(((View) find(picker, folder).getParent()));
		frames();
		AppRule.click(((View) find(picker, file).getParent()));
		frames();
		tapOk(picker);
	}

	private static void tapOk(ExternalPhotoPickerActivity picker) {
		AppRule.click(((View) find(picker, picker.getString(R.string.ok)).getParent()));
		frames();
	}

	/** Hands the finished screen's result to the one that started it, as the system does. */
	private static void handBack(Activity from, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		frames();
	}

	private static void click(Activity activity, String label) {
		AppRule.click(find(activity, label));
		frames();
	}

	private static View find(Activity activity, String label) {
		return AppRule.find(activity.getWindow().getDecorView(), label);
	}

	@Test
	public void listedPhotosTakeAnUploadANewCoverAndADelete() throws Exception {
		cameraPhoto("kitchen.jpg");
		SrxCirclesPostEditListingActivity editor = photoPage();
		String screen = AppRule.text(editor);
		assertTrue(screen, screen.contains("Uploaded photos (2)") && screen.contains("Living room") && screen.contains("Master bedroom"));
		GridView grid = editor.findViewById(R.id.gridView_photos);
		assertEquals(3, grid.getCount()); // two photos and the upload tile

		tapCell(grid, 2);
		Intent pick = openLibrary(editor);
		ExternalPhotoPickerActivity picker = picker(editor);
		choose(picker, "Camera", "kitchen.jpg");
		handBack(editor, pick, picker);
		Intent editing = shadowOf(editor).peekNextStartedActivity();
		PhotoEditingActivity photos = app.follow(editor, PhotoEditingActivity.class);
		Gallery gallery = photos.findViewById(R.id.galleryBig);
		assertEquals(3, gallery.getCount());

		// The new photo (brought to the front) becomes the cover; the second seeded photo is deleted.
		select(gallery, 2);
		AppRule.click(photos.findViewById(R.id.btnSetCoverPhoto));
		select(gallery, 1);
		AppRule.click(photos.findViewById(R.id.btnDelete));
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // "YES"
		until(() -> gallery.getCount() == 2);
		assertEquals(2, gallery.getCount());

		AppRule.click(photos.findViewById(R.id.btnUploadAll));
		until(() -> AppRule.text(photos).contains("Photos Uploaded Successfully"));
		AppRule.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
		frames();

		// Back on the photo page, the list comes from the server again.
		handBack(editor, editing, photos);
		until(() -> !AppRule.text(editor).contains("Master bedroom"));
		screen = AppRule.text(editor);
		assertTrue(screen, screen.contains("Uploaded photos (2)") && screen.contains("Living room") && !screen.contains("Master bedroom"));
		assertEquals(3, grid.getCount());
		assertEquals(View.GONE, cellOf(grid, 0).findViewById(R.id.textView_mainImageIndicator).getVisibility());
		View added = cellOf(grid, 1);
		assertEquals(View.VISIBLE, added.findViewById(R.id.textView_mainImageIndicator).getVisibility());
		assertEquals("2", ((TextView) added.findViewById(R.id.textViewPositionForImage)).getText().toString());
	}

	/** In edit mode the floor and unit of the project's floor plan make it the listing's floor plan. */
	@Test
	public void floorAndUnitChosenSetTheListingsFloorPlan() {
		SrxCirclesPostEditListingActivity editor = photoPage();
		AppRule.click(editor.findViewById(R.id.btnSelect));
		frames();
		Spinner floor = editor.findViewById(R.id.spinnerUnit1);
		Spinner unit = editor.findViewById(R.id.spinnerUnit2);
		AppRule.reach(floor);
		assertEquals("05", floor.getAdapter().getItem(1));
		floor.setSelection(1);
		until(() -> unit.getAdapter() != null && unit.getAdapter().getCount() == 2);
		assertEquals("12", unit.getAdapter().getItem(1));
		unit.setSelection(1);
		GridView plans = editor.findViewById(R.id.gridView_floorPlanPhotos);
		until(() -> plans.getCount() == 1);
		assertEquals(1, plans.getCount());
	}

	@Test
	public void watermarkChosenForTheListingAndAsDefaultIsStored() {
		SrxCirclesPostEditListingActivity editor = photoPage();
		GridView grid = editor.findViewById(R.id.gridView_photos);
		tapCell(grid, 0);
		Intent editing = shadowOf(editor).peekNextStartedActivity();
		PhotoEditingActivity photos = app.follow(editor, PhotoEditingActivity.class);
		AppRule.click(photos.findViewById(R.id.btnWaterMark));
		Intent marking = shadowOf(photos).peekNextStartedActivity();
		WatermarkActivity watermark = app.follow(photos, WatermarkActivity.class);
		until(() -> AppRule.text(watermark).contains("Tan Wei Ming"));

		// Name and mobile in red, kept as the agent's default and set on this listing.
		click(watermark, "Name and mobile");
		click(watermark, "Red");
		CheckBox asDefault = watermark.findViewById(R.id.chkDefaultWaterMark);
		AppRule.click(asDefault);
		until(() -> AppRule.text(watermark).contains("Update Successfully!"));
		ShadowDialog.getLatestDialog().dismiss();
		app.tap(watermark, "Done");
		until(watermark::isFinishing);
		handBack(photos, marking, watermark);
		photos.onBackPressed();
		handBack(editor, editing, photos);
		Platform.settle();

		// Opened again, the photo page brings the stored option: the preview shows name and mobile,
		// and the option is the default.
		tapCell(grid, 0);
		photos = app.follow(editor, PhotoEditingActivity.class);
		AppRule.click(photos.findViewById(R.id.btnWaterMark));
		WatermarkActivity again = app.follow(photos, WatermarkActivity.class);
		until(() -> AppRule.text(again).contains("Tan Wei Ming 91234567"));
		assertTrue(AppRule.text(again), AppRule.text(again).contains("Tan Wei Ming 91234567"));
		CheckBox stored = again.findViewById(R.id.chkDefaultWaterMark);
		assertTrue(stored.isChecked() && !stored.isEnabled());
	}

	@Test
	public void pickerAsksForAChoiceAndDropsAPhotoPickedTwice() throws Exception {
		cameraPhoto("kitchen.jpg");
		SrxCirclesPostEditListingActivity editor = photoPage();
		GridView grid = editor.findViewById(R.id.gridView_photos);
		tapCell(grid, 2);
		Intent pick = openLibrary(editor);
		ExternalPhotoPickerActivity picker = picker(editor);
		tapOk(picker);
		assertTrue(AppRule.text(picker), AppRule.text(picker).contains("At least 1 choice"));
		assertTrue(!picker.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		choose(picker, "Camera", "kitchen.jpg");
		handBack(editor, pick, picker);
		PhotoEditingActivity photos = app.follow(editor, PhotoEditingActivity.class);
		Gallery gallery = photos.findViewById(R.id.galleryBig);
		assertEquals(3, gallery.getCount());

		// The same file again from "Add more": the app says so and keeps one copy.
		AppRule.click(photos.findViewById(R.id.btnAddMore));
		pick = openLibrary(photos);
		picker = picker(photos);
		choose(picker, "Camera", "kitchen.jpg");
		handBack(photos, pick, picker);
		assertEquals("Duplication of photos are removed", ShadowToast.getTextOfLatestToast());
		assertEquals(3, gallery.getCount());
	}
}
