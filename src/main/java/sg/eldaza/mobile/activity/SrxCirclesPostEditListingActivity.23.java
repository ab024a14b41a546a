package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.dialog.RepostListingDialog;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Final step of posting or editing a listing. It saves or reposts, uploads floor-plan photos and
 * reports the outcome to the caller through result codes and extras.
 */
public class SrxCirclesPostEditListingActivity extends BaseActivity implements
		PhotoPickerDialog.ActionsListener {

	//Listing Posting settings
	private CheckBox checkboxAcknowledge;
	private CustomViewPager viewPager;

	private ImageLoader imageLoader;

	private ListingPO listingPoSource;


	private String propertyType;
	private boolean isSale;
	private String builtAreaSqft;
	private String landAreaSqft;

	private String projectName;
	private String askingPriceConsumers;

	private boolean post;

	/**
	 * Starts empty so that a screen opened without a type takes the plain success-alert path.
	 */
	private String fromType = "";

	private String xValueString;
	private String encryptedId;
	private Boolean isUpdated;
	private String listingPropertyId;



	private interface SaveListingInterface {
		void onSaveSuccessfully();
	}

	private interface UploadPhotosInterface {
		void onUploadSuccessfully();
	}



	/**
	 * Only the "createPrintClassifieds" and "CREATE" flows offer the print-classified choice. Yes
	 * returns result 1, no returns 5, and every other flow returns 5 with a closing alert.
	 */
	private void createListingShareOnClassified(){
		Dialog dialog = null;
		if(!StringUtil.isNullOrEmpty(fromType)) {
			if (fromType.equals("createPrintClassifieds") || fromType.equals("CREATE")) {
				dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.classified_dialog);
				WindowManager.LayoutParams blp = new WindowManager.LayoutParams();
				blp.copyFrom(dialog.getWindow().getAttributes());
				blp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				blp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// The user must pick yes or no, because back cannot dismiss this dialog.
				dialog.setCancelable(false);
				dialog.show();
				// The wrap-content size is applied to the window after show(), the same order used
				// for every copy of this dialog here.
				dialog.getWindow().setAttributes(blp);
				TextView title = (TextView) dialog.findViewById(R.id.txtHeader);
				title.setText("Post On");
				TextView txtdetail = (TextView) dialog.findViewById(R.id.txtDetial);
				txtdetail.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
				TextView txtCreateLeads = (TextView) dialog.findViewById(R.id.textViewMoreLead);
				txtCreateLeads.setText(getString(R.string.more_lead_info));
				Button btnyes = (Button) dialog.findViewById(R.id.btnYES);
				final Dialog finalDialog = dialog;
				btnyes.setOnClickListener(new View.OnClickListener() {



					@Override
					public void onClick(View view) {
						isUpdated = true;
						Intent data1 = new Intent();
						data1.putExtra("encryptedId", encryptedId);
						// A null or empty xValue is passed back as "0".
						data1.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
						data1.putExtra("isUpdated", isUpdated);
						data1.putExtra("listingID",listingPropertyId);
						SrxCirclesPostEditListingActivity.this.setResult(1, data1);
						finalDialog.dismiss();
						finish();
					}
				});

				dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						isUpdated = true;
						Intent data1 = new Intent();
						data1.putExtra("encryptedId", encryptedId);
						data1.putExtra("xValue",StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
						data1.putExtra("isUpdated", isUpdated);
						data1.putExtra("listingID", listingPropertyId);
						SrxCirclesPostEditListingActivity.this.setResult(5, data1);
						finalDialog.dismiss();
						finish();
					}
				});
			} else {
				isUpdated = true;
				Intent data = new Intent();
				data.putExtra("encryptedId", encryptedId);
				data.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
				data.putExtra("isUpdated", isUpdated);
				SrxCirclesPostEditListingActivity.this.setResult(5, data);

				Dialog alertDialog = UIUtil
						.getAlertDialogAndClose(
								this,
								null,
								getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		}else {

			isUpdated = true;
			Intent data = new Intent();
			data.putExtra("encryptedId", encryptedId);
			data.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
			data.putExtra("isUpdated", isUpdated);
			SrxCirclesPostEditListingActivity.this.setResult(5, data);

			Dialog alertDialog = UIUtil
					.getAlertDialogAndClose(
							this,
							null,
							getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	private void saveAndRepostListing() {
		// A null checkbox makes this do nothing, with no message shown.
		if (validateAllPreviousePages(viewPager.getCurrentItem()) && checkboxAcknowledge!=null) {
			if (checkboxAcknowledge.isChecked()) {
				postListing();
			} else {
				UIUtil.getAlertDialog(this, "Agent Connect", "Please acknowledge the message before you proceed")
						.show();
			}
		}
	}

	/** Reposts the listing, then saves it */
	public void postListing() {
		// The builder below reads the exclusive flag and photo from listingPoSource, so a null
		// source must stop here.
		if (listingPoSource == null) {
			UIUtil.showToast(this, "Unable to repost at the moment");
			return;
		}

		new RepostListingDialog(
				SrxCirclesPostEditListingActivity.this,
				encryptedId,
				new RepostListingDialog.OnActionListener() {

					@Override
					public void onRepostSuccessfully(final String encryptedId) {
						String successInfo = getString(R.string.srxCirclesPostEditListing_repostSuccessfullyNowSaving);

						UIUtil.showToast(SrxCirclesPostEditListingActivity.this, successInfo);
						saveListing(true, true, false, new SaveListingInterface() {

							@Override
							public void onSaveSuccessfully() {
								if (!StringUtil.isNullOrEmpty(encryptedId)) {

									final Dialog dialog ;
									dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialog.setContentView(R.layout.classified_dialog);
									WindowManager.LayoutParams blp = new WindowManager.LayoutParams();
									blp.copyFrom(dialog.getWindow().getAttributes());
									blp.width = WindowManager.LayoutParams.WRAP_CONTENT;
									blp.height = WindowManager.LayoutParams.WRAP_CONTENT;
									dialog.show();
									dialog.getWindow().setAttributes(blp);
									TextView title = (TextView) dialog.findViewById(R.id.txtHeader);
									title.setText("Post On");
									TextView txtdetail = (TextView) dialog.findViewById(R.id.txtDetial);
									txtdetail.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
									TextView txtCreateLeads = (TextView) dialog.findViewById(R.id.textViewMoreLead);
									txtCreateLeads.setText(getString(R.string.more_lead_info));
									Button btnyes = (Button) dialog.findViewById(R.id.btnYES);
									btnyes.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent data = new Intent();
											data.putExtra("encryptedId", encryptedId);
											data.putExtra("xValue", xValueString);
											data.putExtra("isUpdated", isUpdated);
											// Result 3 means the user wants the reposted listing
											// on print classifieds as well. Result 5 means they
											// declined.
											SrxCirclesPostEditListingActivity.this.setResult(3, data);
											dialog.dismiss();
											finish();
										}
									});

									dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent data1 = new Intent();
											data1.putExtra("encryptedId", encryptedId);
											data1.putExtra("isUpdated", isUpdated);
											SrxCirclesPostEditListingActivity.this.setResult(5, data1);
											dialog.dismiss();
											finish();
										}
									});
								} else {
									Dialog alertDialog = UIUtil
											.getAlertDialogAndClose(
													SrxCirclesPostEditListingActivity.this,
													null,
													getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
									alertDialog.setCancelable(false);
									alertDialog.setCanceledOnTouchOutside(false);
									alertDialog.show();
								}

							}
						});

					}
				})
				.setName(projectName)
				.setPrice(isSale ? "S" : "R", askingPriceConsumers)
				.setSize(builtAreaSqft, landAreaSqft, propertyType)
				.setIsExclusive("YES".equalsIgnoreCase(listingPoSource.getExclusive()))
				.setListingPhotoUrlFull(StringUtil.isNullOrEmpty(listingPoSource.getListingPhoto()) ? null : PackageUtil.getBaseUrl(this) + listingPoSource.getListingPhoto().replaceAll(" ", "%20")).show();
	}



	/** Just Save */
	private void justSaveListing() {

		if (validateAllPreviousePages(viewPager.getCurrentItem())) {

			// The post flag decides whether this save also posts. The create flows then offer
			// print classifieds (yes gives result 1, no gives 5) without the isUpdated extra.
			saveListing(post, true, false, new SaveListingInterface() {

				@Override
				public void onSaveSuccessfully() {
					if(!StringUtil.isNullOrEmpty(fromType)) {
						if (fromType.equals("CREATE") ||fromType.equals("createPrintClassifieds") ) {

							final Dialog dialog ;
								dialog = new Dialog(SrxCirclesPostEditListingActivity.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.classified_dialog);
								WindowManager.LayoutParams blp = new WindowManager.LayoutParams();
								blp.copyFrom(dialog.getWindow().getAttributes());
								blp.width = WindowManager.LayoutParams.WRAP_CONTENT;
								blp.height = WindowManager.LayoutParams.WRAP_CONTENT;
								dialog.show();
								dialog.getWindow().setAttributes(blp);
							TextView title = (TextView) dialog.findViewById(R.id.txtHeader);
							title.setText("Post On");
							TextView txtdetail = (TextView) dialog.findViewById(R.id.txtDetial);
							txtdetail.setText("Your listing has been posted successfully online.Do you want to post it on Print Classified?");
							TextView txtCreateLeads = (TextView) dialog.findViewById(R.id.textViewMoreLead);
							txtCreateLeads.setText(getString(R.string.more_lead_info));
							Button btnyes = (Button) dialog.findViewById(R.id.btnYES);
							btnyes.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent data = new Intent();
									data.putExtra("encryptedId", encryptedId);
									data.putExtra("xValue", StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
									SrxCirclesPostEditListingActivity.this.setResult(1, data);
									dialog.dismiss();
									finish();
								}
							});

							dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent data1 = new Intent();
									data1.putExtra("encryptedId", encryptedId);
									data1.putExtra("xValue",StringUtil.isNullOrEmpty(xValueString)?"0":xValueString);
									SrxCirclesPostEditListingActivity.this.setResult(5, data1);
									dialog.dismiss();
									finish();
								}
							});
						} else {
							Dialog alertDialog = UIUtil
									.getAlertDialogAndClose(
											SrxCirclesPostEditListingActivity.this,
											null,
											getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.show();
						}
					}else {
						Dialog alertDialog = UIUtil
								.getAlertDialogAndClose(
										SrxCirclesPostEditListingActivity.this,
										null,
										getString(R.string.srxCirclesPostEditListing_successfullyUpdateCreatListing));
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					}
				}
			});
		}

	}

	/**
	 * @return null if no image found
	 */
	private ImageItem findImageToUpload() {
		// Returns the first non-resource image in imageItems that is not yet uploaded. Returns
		// null when the list is null or nothing is pending.
		if (imageItems != null)
			for (ImageItem i : imageItems) {
				if (ImageItemType.FROM_RESOURCE != i.imageItemType)
					if (!i.isUploaded) {
						return i;
					}
			}
		return null;
	}

	private ImageItem findImageToUploadFloorPlan() {
		if (uploadedFloorPlanImages != null)
			for (ImageItem i : uploadedFloorPlanImages) {
				// Only camera, library and Dropbox images are picked. Server and resource images
				// are never sent from here.
				if (ImageItemType.FROM_CAMERA == i.imageItemType || ImageItemType.FROM_LIBRARY == i.imageItemType || ImageItemType.FROM_DROPOX == i.imageItemType)
					if (!i.isUploaded) {
						return i;
					}
			}
		return null;
	}

	/**
	 * Uploads pending floor-plan images one at a time. Each success marks its item uploaded and
	 * calls this method again, and the callback fires only once no pending image is left. An empty
	 * listingID shows a toast and never calls the callback.
	 */
	private void uploadPhotos(final String listingID, final boolean needFinalise, final UploadPhotosInterface callback) {
		final ImageItem i = findImageToUploadFloorPlan();
		if (i == null) {
			callback.onUploadSuccessfully();
		} else {
			final int uploadCount = findImageToUploadCount();
			if (!StringUtil.isNullOrEmpty(listingID)) {
				final Map<String, String> params = new HashMap<>();
				params.put("action", "uploadSRXPhoto");
				// The server id must carry an "A" prefix: "123" is sent as "A123", and any id
				// already containing "A" is sent as is.
				params.put("listingId", listingID.contains("A") ? listingID : "A" + listingID);
				params.put("coverPhoto", "false");
				params.put("floorplan", "true");
				// finaliseChanges is sent only with the last pending image, so the server
				// finalises once, after the final upload.
				if (uploadCount == 1)
					params.put("finaliseChanges", "true");

				final SimpleRequestResponseTask uploadPhoto = new SimpleRequestResponseTask(
						this,
						PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
						params, "photo",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

							@Override
							public void handleResponse(JSONObject jsonFragment)
									throws Exception {
								i.isUploaded = true;
								i.isCaptionChanged = false;
								PhotoPO photoPO = new Gson().fromJson(
										jsonFragment.getString("photo"),
										PhotoPO.class);
								i.photoPo = photoPO;

								uploadPhotos(listingID,
										needFinalise, callback);
							}
						}) {
					@Override
					protected void doInBackgroundBeforePost(
							Context context, Map<String, String> requestParams) {
						// The bitmap is decoded and encoded here, on the background side of the
						// task, and only for an image not yet marked uploaded.
						if (!i.isUploaded) {
							Bitmap bitmap = generateAndHandleImage(i);
							requestParams.put("listingPhoto",
									ImageUtil.encodeImage(bitmap));
						}
						super.doInBackgroundBeforePost(context, requestParams);
					}
				};
				// An upload error leaves the screen open instead of closing it.
				uploadPhoto.setCloseWhenError(false);
				uploadPhoto.setLoadingTitleMessage(	null,
						getString(R.string.uploadingPhoto) + " " + (uploadedFloorPlanImages.indexOf(i) + 1));
				uploadPhoto.execute();
			}else{
				Toast.makeText(SrxCirclesPostEditListingActivity.this, "Unexpected Error Occurs ! Please try again later ",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Camera and library images are decoded within 2000 by 2000 and rotated by their stored angle.
	 * A Dropbox image is re-decoded only when rotated and otherwise taken from the image loader.
	 * Any other type returns null.
	 */
	private Bitmap generateAndHandleImage(ImageItem i) {
		Bitmap bitmap = null;
		if (ImageItemType.FROM_CAMERA == i.imageItemType || ImageItemType.FROM_LIBRARY == i.imageItemType) {
			bitmap = ImageUtil
					.decodeFile(new File(i.resource), SrxCirclesPostEditListingActivity.this, 2000, 2000);
			// Rotate it
			bitmap = ImageUtil.RotateBitmap(bitmap, i.angle);
		} else if (ImageItemType.FROM_DROPOX == i.imageItemType) {
			if (i.angle > 0) {
				bitmap = ImageUtil.decodeFile( new File(i.resource), SrxCirclesPostEditListingActivity.this, 2000, 2000);
				// Rotate it
				bitmap = ImageUtil.RotateBitmap(bitmap, i.angle);
			} else {
				bitmap = imageLoader.getBitmap(i.resource);
			}

			// A null bitmap is logged here but still returned to the caller.
			if(null == bitmap) {
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}

		} else if (ImageItemType.FROM_SERVER == i.imageItemType) {
			if (i.isUploaded) {
				// Do nothing
			} else {
				// Should not be here
			}
		}
		return bitmap;
	}

	/**
	 * Counts floor-plan images that are not from resources and not yet uploaded. uploadPhotos uses
	 * this to spot the last upload.
	 */
	private Integer findImageToUploadCount() {
		int count = 0;
		if (uploadedFloorPlanImages != null)
			for (ImageItem i : uploadedFloorPlanImages) {
				if (ImageItemType.FROM_RESOURCE != i.imageItemType)
					if (!i.isUploaded) {
						count++;
					}
			}
		return count;
	}

	private final List<ImageItem> imageItems;
	/**
	 * Feeds the floor-plan upload chain, while imageItems is scanned by findImageToUpload.
	 */
	private final List<ImageItem> uploadedFloorPlanImages;



}
