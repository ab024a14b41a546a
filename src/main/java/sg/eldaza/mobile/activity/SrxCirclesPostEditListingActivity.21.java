package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {
	private String fromType = "";
	private String encryptedId;
	private boolean isSale;
	private boolean isInPhotoEditMode;
	private Boolean isUpdated;
	private JSONObject jsonPreview;
	private String builtAreaSqft;
	private String builtAreaSqm;
	private String landAreaSqft;
	private String propertyType;
	private CustomViewPager viewPager;
	private boolean listingPhotoUpload;
	private final List<ImageItem> imageItems;
	private final List<ImageItem> withoutHiddenImageItems;
	private final List<ImageItem> allImageItems;
	private final List<ImageItem> ProjectFloorPlanImages;
	private final List<ImageItem> uploadedFloorPlanImages;
	private final List<ImageItem> ProjectFPAndUploadedFPImages;
	private List<ImageItem> ProjectFPAndUploadedFPwithoutHiddenImg;
	private String currentImagePath;
	private final MemoryCache memoryCache = new MemoryCache();
	private ListingPO listingPoSource;
	private String listingPropertyId;
	private String projectName;
	private String streetName;
	private String askingPriceConsumers;
	private String listingDescriptionAgent;
	private String agentName;
	private String agentMobile;
	private String selectedSlot;
	private final List<CirclePO> circlePosSelected;
	private SimpleBaseAdapter adapterFloorPlans;
	private SimpleBaseAdapter adapterUploadFloorPlans;
	private boolean isNewVersionOrNot;
	String defaultWaterMark;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9000) {
			if (resultCode == RESULT_OK) {
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null) {
					angle = 0;
				}
				final ImageItem imgItem = new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath, null, null, angle, "", false);
				if (listingPhotoUpload) {
					List<ImageItem> currentPhotos = new ArrayList<>();
					for (ImageItem imageItem : imageItems) {
						if (!imageItem.imageItemType.equals(ImageItemType.FROM_RESOURCE)) {
							currentPhotos.add(imageItem);
						}
					}
					currentPhotos.add(imgItem);
					memoryCache.remove(currentImagePath);
					Intent intent = new Intent(this, PhotoEditingActivity.class);
					intent.putExtra("imageItems", (Serializable) currentPhotos);
					intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						intent.putExtra("listingID", listingPropertyId);
					} else {
						intent.putExtra("listingID", listingPoSource.getId());
					}
					intent.putExtra("selectedIndex", currentPhotos.size() - 1);
					startActivityForResult(intent, 7);
				} else {
					memoryCache.remove(currentImagePath);
					uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, imgItem);
					String listingId;
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						listingId = listingPropertyId;
					} else {
						listingId = listingPoSource.getId();
					}
					uploadPhotos(listingId, true, new UploadPhotosInterface() {

						@Override
						public void onUploadSuccessfully() {
							adapterUploadFloorPlans.notifyDataSetChanged();
							if (isInPhotoEditMode) {
								// do nothing
							}
						}
					});
				}
			}
		} else if (requestCode == 6000) {
			if (resultCode == RESULT_OK) {
				String photoFolder = PackageUtil.getValueByKeyFromSharedPreference(this, null, "tempData", null);
				List<String> photoPathStr = new Gson().fromJson(photoFolder, new TypeToken<List<String>>() {
				}.getType());
				if (listingPhotoUpload) {

					List<ImageItem> currentPhotos = new ArrayList<>();
					for (ImageItem imageItem : imageItems) {
						if (!imageItem.imageItemType.equals(ImageItemType.FROM_RESOURCE)) {
							currentPhotos.add(imageItem);
						}
					}
					boolean isDuplicated = false;
					for (String photoPath : photoPathStr) {
						if (isDuplicationFile(photoPath)) {
							isDuplicated = true;
						} else {
							Integer angle = ImageUtil.getAngleForImage(photoPath);
							if (angle == null) {
								angle = 0;
							}
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_LIBRARY, photoPath, null, null, angle, "", false);
							currentPhotos.add(imgItem);
						}
					}
					if (isDuplicated) {
						UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
					}

					Intent intent = new Intent(this, PhotoEditingActivity.class);
					intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
					intent.putExtra("imageItems", (Serializable) currentPhotos);
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						intent.putExtra("listingID", listingPropertyId);
					} else {
						intent.putExtra("listingID", listingPoSource.getId());
					}
					intent.putExtra("selectedIndex", currentPhotos.size() - 1);
					startActivityForResult(intent, 7);
				} else {
					boolean isDuplicated = false;
					for (String photoPath : photoPathStr) {
						if (isDuplicationFile(photoPath)) {
							isDuplicated = true;
						} else {
							Integer angle = ImageUtil.getAngleForImage(photoPath);
							if (angle == null) {
								angle = 0;
							}
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_LIBRARY, photoPath, null, null, angle, "", false);
							uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, imgItem);
						}
					}
					if (isDuplicated) {
						UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
					}
					String listingId;
					if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
						listingId = listingPropertyId;
					} else {
						listingId = listingPoSource.getId();
					}
					adapterUploadFloorPlans.notifyDataSetChanged();
					uploadPhotos(listingId, true, new UploadPhotosInterface() {

						@Override
						public void onUploadSuccessfully() {
							adapterUploadFloorPlans.notifyDataSetChanged();
						}
					});
				}
			}

		} else if (requestCode == 2000) {
			if (resultCode == RESULT_OK) {
				DbxChooser.Result photoFolder = new DbxChooser.Result(data);
				List<ImageItem> currentPhotos = new ArrayList<>();

				for (ImageItem imageItem : imageItems) {
					if (!imageItem.imageItemType.equals(ImageItemType.FROM_RESOURCE)) {
						currentPhotos.add(imageItem);
					}
				}
				if (listingPhotoUpload) {
					if (photoFolder.getLink() != null) {
						boolean isDuplicated = false;
						if (isDuplicationFile(photoFolder.getLink().toString())) {
							isDuplicated = true;
						} else {
							Map<String, Uri> thumbnailUrl = photoFolder.getThumbnails();
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_DROPOX, photoFolder.getLink().toString(), null, null, 0, thumbnailUrl.get("").toString(), false);
							currentPhotos.add(imgItem);
						}
						if (isDuplicated) {
							UIUtil.showToast(this, getString(R.string.duplicationOfPhotosAreRemoved));
						}

						Intent intent = new Intent(this, PhotoEditingActivity.class);
						intent.putExtra("defaultWaterMarkOption", defaultWaterMark);
						intent.putExtra("imageItems", (Serializable) currentPhotos);
						if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {
							intent.putExtra("listingID", listingPropertyId);
						} else {
							intent.putExtra("listingID", listingPoSource.getId());
						}
						intent.putExtra("selectedIndex", currentPhotos.size() - 1);
						startActivityForResult(intent, 7);
					}
				} else {
					if (photoFolder.getLink() != null) {
						if (!isDuplicationFile(photoFolder.getLink().toString())) {
							Map<String, Uri> thumbnailUrl = photoFolder.getThumbnails();
							ImageItem imgItem = new ImageItem(ImageItemType.FROM_DROPOX, photoFolder.getLink().toString(), null, null, 0, thumbnailUrl.get("").toString(), false);
							uploadedFloorPlanImages.add(uploadedFloorPlanImages.size() - 1, imgItem);

						}
						String listingId;
						if (fromType.equals("COPY") || fromType.equals("CREATE") || fromType.equals("createPrintClassifieds")) {

							listingId = listingPropertyId;
						} else {
							listingId = listingPoSource.getId();
						}
						uploadPhotos(listingId, true, new UploadPhotosInterface() {

							@Override
							public void onUploadSuccessfully() {
								adapterUploadFloorPlans.notifyDataSetChanged();
							}
						});
					}
				}
			}

		} else if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);

				getListingPhoto();
			}
		} else if (requestCode == 13) {
			if (resultCode == RESULT_OK) {
				if (data != null) {

					selectedSlot = data.getStringExtra("key");
					getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
				}
			}
		} else if (requestCode == 1478596) {
			if (resultCode == RESULT_OK) {
				getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	private void updatedFloorPlanData(boolean withoutHiddenImg) {
		ProjectFPAndUploadedFPImages.clear();
		ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
		ProjectFPAndUploadedFPImages.addAll(uploadedFloorPlanImages);

		if (withoutHiddenImg) {
			ProjectFPAndUploadedFPwithoutHiddenImg = new ArrayList<>();
			for (ImageItem imageItem : ProjectFPAndUploadedFPImages) {
				if (imageItem.photoPo != null && !imageItem.photoPo.hidden) {
					imageItem.selectedToEdit = false;
					ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
				}

			}

			ProjectFPAndUploadedFPImages.clear();
			ProjectFPAndUploadedFPImages.addAll(ProjectFPAndUploadedFPwithoutHiddenImg);
			ProjectFPAndUploadedFPImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_add_edit), "", null, 0, "", false));
		} else {
			ProjectFPAndUploadedFPwithoutHiddenImg = new ArrayList<>();
			for (ImageItem imageItem : ProjectFPAndUploadedFPImages) {
				if (imageItem.photoPo != null) {
					if (imageItem.photoPo.hidden) {
						imageItem.selectedToEdit = true;
						ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
					} else {
						imageItem.selectedToEdit = false;
						ProjectFPAndUploadedFPwithoutHiddenImg.add(imageItem);
					}
				}

			}
			ProjectFPAndUploadedFPImages.remove(ProjectFPAndUploadedFPwithoutHiddenImg.size() - 1);
			ProjectFPAndUploadedFPImages.add(new ImageItem(ImageItemType.FROM_RESOURCE, String.valueOf(R.drawable.icon_add_edit), "", null, 0, "", false));
		}

		if (adapterFloorPlans != null) {
			adapterFloorPlans.notifyDataSetChanged();
		}
	}

	private interface UploadPhotosInterface {
		void onUploadSuccessfully();
	}

	private interface SaveListingInterface {
		void onSaveSuccessfully();
	}

	private void insertImage(final ImageItem imageItem) {
		imageItems.add(imageItems.size() - 1, imageItem);
	}

	private void insertImageDefaultSRX(final ImageItem imageItem) {
		allImageItems.add(imageItem);
		if (!imageItem.photoPo.hidden) {
			withoutHiddenImageItems.add(imageItem);
		}
	}

	private boolean isLandedByPropertyType() {
		return !StringUtil.isNullOrEmpty(propertyType) && CommonUtil.isLanded(Integer.parseInt(propertyType));
	}

	private String generateMessageBlast() {
		String areaUnit;
		if (isHdbByPropertyClassification()) {
			areaUnit = "";
		} else {
			areaUnit = "";
		}
		String blastMessage = "For " + (isSale ? "Sale: " : "Rent: ");
		blastMessage = blastMessage + "" + (StringUtil.isNullOrEmpty(projectName) ? streetName : projectName);

		if (isLandedByPropertyType() && !StringUtil.isNullOrEmpty(this.landAreaSqft) && !this.landAreaSqft.equals("0")) {
			blastMessage = blastMessage + landAreaSqft + areaUnit + "";
		}
		DecimalFormat priceDecimalFormat = new DecimalFormat("");
		String price = priceDecimalFormat.format(Double.parseDouble(!StringUtil.isNullOrEmpty(askingPriceConsumers) ? askingPriceConsumers : "0"));
		blastMessage = blastMessage + " " + (isHdbByPropertyClassification() ? builtAreaSqm : builtAreaSqft) + " " + areaUnit + "" + price + ". "
				+ (listingDescriptionAgent != null ? listingDescriptionAgent : "") + " Please Call " + agentName;
		if (!StringUtil.isNullOrEmpty(agentMobile) && !agentMobile.equals("")) {
			blastMessage += "" + agentMobile + ").";
		}
		return blastMessage;
	}

	private void saveListing(boolean isGoback, final boolean isUpdateByAPI, final boolean isGoBackOnFailure, final SaveListingInterface saveListingInterface) {
		Map<String, String> myParams = generateCommonListingParameters(isGoback);
		myParams.put("action", "createUpdateALMSListing");
		if (isUpdateByAPI) {
			myParams.put("finaliseChanges", "true");
		}
		SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postAlmsServices.cobroke", myParams, "encryptedId",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject responseObj) throws Exception {
						jsonPreview = responseObj;
						if (StringUtil.isNullOrEmpty(encryptedId)) {
							isUpdated = true;
							encryptedId = responseObj.getString("encryptedId");
						}
						setResult(RESULT_OK);
						if (StringUtil.isNullOrEmpty(listingPropertyId)) {
							isUpdated = true;
							listingPropertyId = responseObj.getString("");
						}
						if (saveListingInterface != null) {
							saveListingInterface.onSaveSuccessfully();
						}
					}
				}) {

			@Override
			protected void actionOnFailure() {
				super.actionOnFailure();
				if (isGoBackOnFailure) {
					int currentTab = viewPager.getCurrentItem();
					if (currentTab > 0) {
						viewPager.setCurrentItem(currentTab - 1, true);
					}
				}

			}
		};
		requestResponseTask.setCloseWhenError(false);
		requestResponseTask.setLoadingTitleMessage(getString(R.string.saving), getString(R.string.pleaseWait)).execute();
	}

	private String generateSelectedCirclesId() {
		String selectedIds = "";
		if (isNewVersionOrNot) {
			if (circlePosSelected.size() != 0) {
				for (CirclePO po : circlePosSelected) {
					if (po.getChecked()) {
						selectedIds += po.getEncryptedId() + ",";
					}
				}
			}
		} else {
			if (circlePosSelected.size() != 0) {
				selectedIds = StringUtil.listToString(circlePosSelected, ",", "encryptedId");
			}
		}
		return selectedIds;
	}

	public String removeEmoji(String textWithEmoji) throws UnsupportedEncodingException {
		if (!StringUtil.isNullOrEmpty(textWithEmoji)) {
			byte[] utf8Bytes = textWithEmoji.getBytes("UTF-8");
			String textWithEmojiConvert = new String(utf8Bytes, "UTF-8");
			String emojiRegex = "";
			Pattern myPattern = Pattern.compile(emojiRegex);
			Matcher myMatcher = myPattern.matcher(textWithEmojiConvert);
			List<String> emojis = new ArrayList<String>();

			String textWithoutEmoji = textWithEmoji;
			while (myMatcher.find()) {
				emojis.add(myMatcher.group());
				textWithoutEmoji = textWithoutEmoji.replace(myMatcher.group(), "");
			}

			return textWithoutEmoji;
		} else {
			return textWithEmoji;
		}
	}
}
