package sg.eldaza.mobile.activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.FloorPlanPhotoPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements
		PhotoPickerDialog.ActionsListener {

	private ListingPO listingPoSource;
	private CheckBox chkHiddenAll;
	private String waterMarkOption;
	private boolean isInPhotoEditMode;
	private String model;
	private String propertyType;
	/**
	 * Starts as "" rather than null so the fromType.equals(...) checks never throw before a type
	 * is set.
	 */
	private String fromType = "";
    private String isStrataType;
    private String listingPropertyId;
	private String FloorPlanUnit;
	private String FloorPlanFloor;
	private CustomViewPager viewPager;
	private boolean hiddenAll;
	private String postalCode;
	String defaultWaterMark;

	private SimpleBaseAdapter adapterFloorPlans;
	private SimpleBaseAdapter adapterUploadFloorPlans;
	private SimpleBaseAdapter adapterPhotos;

	private PhotoPO defaultFloorPlanPhoto;

    private final List<ImageItem> imageItems;
	private final List<ImageItem> ProjectFloorPlanImages;
	private final List<ImageItem> uploadedFloorPlanImages;
	private final List<FloorPlanPhotoPO> availableUnitAndFloor;
	private final List<ImageItem> ProjectFPAndUploadedFPImages;

	private enum FeatureViewType {
		TITLE, OPTION
	}

	private enum FeatureSection {
		SPECIAL_FEATURES, FIXTURES_FITTINGS, OUTDOOR_INDOOR_AREAS
	}

    /**
     * Removes the selected photos. Local photos are dropped from the list at once. Server photos
     * and uploaded floor plans are deleted on the server after the user confirms, and the list is
     * then reloaded.
     */
    private void deleteSRXPhotos(final String photoType) {
        try {
            String photoIds = "";
            for (int i = 0; i < imageItems.size(); i++) {
                final ImageItem imageItem = imageItems.get(i);
                if (imageItem.selectedToEdit){
                    if (imageItem.imageItemType == ImageItemType.FROM_LIBRARY
                            || imageItem.imageItemType == ImageItemType.FROM_CAMERA
                            || imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
                        // local photos are not on the server yet, so they are only dropped from the list
                        imageItems.remove(imageItem);
                        // Removing shifts the next item down into index i, so the index is stepped
                        // back to look at that slot again. Without this, the item right after each
                        // removed one would never be checked.
                        i--;
                    } else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
                        if (imageItem.photoPo != null)
                            if(StringUtil.isNullOrEmpty(photoIds))
                                photoIds = imageItem.photoPo.getId();
                            else
                                photoIds+=","+imageItem.photoPo.getId();
                    } else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
                        UIUtil.showToast(this, "Error");
                    }

                }

            }
			for (int i = 0; i < uploadedFloorPlanImages.size(); i++) {
				final ImageItem imageItem = uploadedFloorPlanImages.get(i);
				if (imageItem.selectedToEdit){
					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						continue;
					}
					if (imageItem.photoPo != null)
						if(StringUtil.isNullOrEmpty(photoIds))
							photoIds = imageItem.photoPo.getId();
						else
							photoIds+=","+imageItem.photoPo.getId();

				}
			}
            // photoIds is a comma-joined list, e.g. "12,34". It collects selected server photos
            // from imageItems plus selected uploaded floor plans, except resource items. Items
            // without a photoPo add nothing, and the request is only sent when at least one id was
            // found.
            if(!StringUtil.isNullOrEmpty(photoIds)) {
                final String finalPhotoTypes = photoIds;
                final String message = "Are you sure you want to delete?";
                // "NO" is the positive button and only dismisses the dialog. The delete request is
                // wired to the negative button labelled "YES". Swapping the listeners would make
                // "NO" delete.
                UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this).setMessage((message)).setPositiveButton("NO", null).setNegativeButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "deleteListingPhotos");
                        // Listings being created or copied, or from createPrintClassifieds, use
                        // the listingPropertyId field; all others use the source listing's id.
                        // Here the id is sent without the "A" prefix that the load request adds.
                        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
                            params.put("listingPropertyId", listingPropertyId);
                        } else {
                            params.put("listingPropertyId", listingPoSource.getId());
                        }
                        params.put("almsListing", "Yes");
                        params.put("photoId", finalPhotoTypes);
                        params.put("photoType", photoType);
                        SimpleRequestResponseTask task;
                            task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                                    , params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject response) throws Exception {
                                    // Photos are reloaded only when result is exactly "success".
                                    // Any other reply leaves the lists as they were.
                                    if (response.has("result") && response.getString("result").equals("success"))
                                        getListingPhoto();
                                }
                            }).setCheckResponse(false);
                        task.execute();
                    }
                }).create().show();
            } else {
                // Only imageItems selections are cleared here; selections in
                // uploadedFloorPlanImages stay set.
                UIUtil.getAlertDialog(this, " AgentConnect", "No photo selected").show();
                for (int i=0; i<imageItems.size(); i++) {
                    final ImageItem imageItem = imageItems.get(i);
                    imageItem.selectedToEdit = false;
                }
                // Redraws the current page so the cleared selection marks disappear.
                getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * position is sent as a string, as the request parameters are all strings.
     */
    private void reOrderListingPhoto(String photoId,String position){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "moveListingPhotoToPosition");
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            params.put("listingPropertyId", listingPropertyId);
        } else {
            params.put("listingPropertyId", listingPoSource.getId());
        }
        params.put("almsListing", "Yes");
        params.put("photoId", photoId);
        params.put("position", position);
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                , params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                // The list is reloaded only after the server reports success, so the new order
                // comes from the server.
                if (response.has("result") && response.getString("result").equals("success"))
                    getListingPhoto();
            }
        }).setCheckResponse(false).execute();
    }
    private void isStrata() {
        // The strata check needs both a postal code and a property type; without either, no
        // request is made and isStrataType keeps its value.
        if (StringUtil.isNullOrEmpty(postalCode) || StringUtil.isNullOrEmpty(propertyType)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("postalCode", postalCode);
        params.put("cdResearchSubtype", propertyType);

        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/common/listing?action=isStrataType"
                , params, null, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response.has("result")){
                    // A null result counts as "No". "yes" in any case switches the model to
                    // CLUSTER HOUSE and redraws the current page.
                    isStrataType = response.isNull("result") ? "No" : response.getString("result");
                    if(isStrataType.toLowerCase().equals("yes")){
                        model = "CLUSTER HOUSE";
                        getPageDataViewHandler(viewPager.getCurrentItem()).refreshPage();
                    }
                }
            }
        });
        task.setCheckResponse(false);
        task.execute();
    }


    /**
     * Takes the floor first and then the unit, the reverse of the field order.
     */
    private void updateFloorPlanSelected(String cdResearchFloor, String cdResearchUnit) {
        this.FloorPlanUnit = cdResearchUnit;
        this.FloorPlanFloor = cdResearchFloor;
    }

    private void updateFloorPlan(String listingPropertyId, String cdResearchHdbFloorPlansId, String cdResearchProjectPhotosFloorplanId, final String cdResearchFloor, final String cdResearchUnit) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "saveProjectFloorPlanPhoto");
        // listing ids are sent with an "A" prefix
        params.put("listingId", (listingPropertyId.contains("A") ? listingPropertyId : "A" + listingPropertyId));
        params.put("crunchResearchHdbFloorPlansId", cdResearchHdbFloorPlansId);
        params.put("crunchResearchProjectPhotosUnitFloorplanId", cdResearchProjectPhotosFloorplanId);
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                , params, "photoPOs", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {


            @Override
            public void handleResponse(JSONObject response) throws Exception {
                if (response != null) {
					// The project floor plan list is replaced by the single photo the server
					// returns for the saved choice.
					ProjectFloorPlanImages.clear();
					Type t = new TypeToken<PhotoPO>() {}.getType();
					// "photoPOs" is parsed as one PhotoPO, not a list.
					PhotoPO photo = new Gson().fromJson(response.getString("photoPOs"), t);
					ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
					updateFloorPlanSelected(cdResearchFloor, cdResearchUnit);
					if (SrxCirclesPostEditListingActivity.this.isInPhotoEditMode)
						updatedFloorPlanData(false);
					else
						updatedFloorPlanData(true);

					// In edit mode the combined floor plan list is rebuilt from the project floor
					// plans alone. Outside edit mode, updatedFloorPlanData(true) is used instead.
					if (SrxCirclesPostEditListingActivity.this.isInPhotoEditMode) {
						ProjectFPAndUploadedFPImages.clear();
                        ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
                    } else {
                        updatedFloorPlanData(true);
                    }
					if (adapterFloorPlans != null)
						adapterFloorPlans.notifyDataSetChanged();
                }
            }
        });
        task.setCheckResponse(false).setCloseWhenError(false).execute();
    }

    private void getListingPhoto(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadListingPhotos");
        params.put("almsListing", "Yes");
        params.put("exclusive", "No");
        params.put("isIncludeOneMapPhoto", "false");
		params.put("isIncludeProjectPhotos", "true");
        params.put("isMapOrStreetView", "false");
        params.put("isIncludeProjectPhotosHidden", "true");
		params.put("isIncludeFloorPlan", "true");
		params.put("isIncludeDefaultProjectFloorPlan", "true");
        if (fromType.equals("CREATE") || fromType.equals("COPY") || fromType.equals("createPrintClassifieds")) {
            // Id 12345 is sent as "A12345". An id with an "A" anywhere in it is sent unchanged.
            params.put("listingPropertyId", ((listingPropertyId.contains("A")?listingPropertyId:"A"+listingPropertyId)));
        } else {
            params.put("listingPropertyId", (listingPoSource.getId().contains("A")?listingPoSource.getId():"A"+listingPoSource.getId()));
        }
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke"
                , params, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                clearPhotos();
                // The watermark option is read from the nested "data" object, while
                // defaultWatermark is read from the top level of the response.
                waterMarkOption=response.getJSONObject("data").getString("watermarkOption");
                if(response.has("defaultWatermark") && !response.isNull("defaultWatermark")){
                    defaultWaterMark=response.getString("defaultWatermark");
                }else{
                    defaultWaterMark="";
                }
                Type t = new TypeToken<List<FloorPlanPhotoPO>>(){}.getType();
                List<FloorPlanPhotoPO> availableFloorUnitCode = new Gson().fromJson(response.getJSONObject("data").getString("floorplanPhotos"), t);
				availableUnitAndFloor.clear();
				availableUnitAndFloor.addAll(availableFloorUnitCode);
                t = new TypeToken<List<PhotoPO>>() {}.getType();
                List<PhotoPO> photos = new Gson().fromJson(response.getJSONObject("data").getString("listingImageLinks"),t);
                // Starts true and is cleared by any project photo that is not hidden. With no
                // project photos, the hide-all checkbox ends up checked.
                hiddenAll = true;

				if(response.has("defaultWatermark") && !response.isNull("defaultWatermark")){
					defaultWaterMark=response.getString("defaultWatermark");
				}else{
					defaultWaterMark="";
				}
				// When listingImageLinks is missing, nothing below runs, so the adapters, the
				// other views and the checkbox are not refreshed.
				if(photos != null) {

                    // Photos are ordered by their position field, with null positions last. The
                    // inserts below run in this order, so it sets the order of the photo lists.
                    Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
                    for (PhotoPO photo : photos) {
						// The type match ignores case. When there are several "PF" photos,
						// defaultFloorPlanPhoto ends up as the last one in sorted order.
						if ("PF".equalsIgnoreCase(photo.getType())) {
							ProjectFloorPlanImages.add(ProjectFloorPlanImages.size(), new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
							defaultFloorPlanPhoto = photo;
						} else if ("UF".equalsIgnoreCase(photo.getType())) {
							// inserted before the last entry of the list
							uploadedFloorPlanImages.add(uploadedFloorPlanImages.size()-1, new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, false));
                        } else if (photo.projectPhoto) {
                            insertImageDefaultSRX(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "",  false));
                            if (!photo.hidden)
                                hiddenAll = false;
                        } else {
                            insertImage(new ImageItem(ImageItemType.FROM_SERVER, photo.getThumbnailUrl(), photo.getCaption(), photo, 0, "", true, photo.coverPhoto));
                        }
                    }

                    if (SrxCirclesPostEditListingActivity.this.isInPhotoEditMode){
                        ProjectFPAndUploadedFPImages.clear();
                        ProjectFPAndUploadedFPImages.addAll(ProjectFloorPlanImages);
                    } else {
                        updatedFloorPlanData(true);
                    }
                    if(adapterFloorPlans != null)
                        adapterFloorPlans.notifyDataSetChanged();
                    if (adapterUploadFloorPlans != null)
                        adapterUploadFloorPlans.notifyDataSetChanged();
                    if (adapterPhotos != null)
                        adapterPhotos.notifyDataSetChanged();
                    refreshRestViewsExceptViewPager();
                    if(chkHiddenAll != null)
                        chkHiddenAll.setChecked(hiddenAll);
				}
            }
        });
        task.execute();
    }

	private String getTenureDefaultValue() {
		return "0";
	}

	private interface ActionsOnFindProperty {
		void afterFindProperty();
	}

	@Override
	int getRootLayout() {
		return R.layout.srxcirclesposteditlisting;
	}

	/**
	 * Holds the views of one photo grid cell so a reused cell does not need to look them up again.
	 */
	static class DragGridItemHolder {
        ImageView imageViewPhoto;
        TextView textViewMainImageIndicator;
        ImageView imageViewSelected;
		ImageItem item;
        TextView textViewPosition;
        TextView textViewTextCaption;
    }

    private interface SaveListingInterface {
        void onSaveSuccessfully();
    }

    private interface UploadPhotosInterface {
        void onUploadSuccessfully();
    }

	public interface ServerCallResponseInterface {
		void handleServerResponse(JSONObject jo) throws Exception;
	}

	private class Feature {
		private FeatureViewType featureViewType;
		private FeatureSection featureSection;
		private String value;
		private String label;

		public Feature(FeatureViewType featureViewType, FeatureSection featureSection, String value, String label) {
			this.featureViewType = featureViewType;
			this.featureSection = featureSection;
			this.value = value;
			this.label = label;
		}
	}

	/**
	 * Lists label, description and content rows. getItem and getItemId are placeholders, so
	 * callers must not rely on them.
	 */
	private class ListingDetailAdapter extends BaseAdapter {
		private List<ListingDetailItem> items;

		public ListingDetailAdapter(List<ListingDetailItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list is shown as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page9_row, null);
			ListingDetailItem item = items.get(position);
			TextView tv;
			tv = (TextView)convertView.findViewById(R.id.textView_label);
			// Visibility and text are set on both paths because a recycled row may still show
			// another item's state.
			if (StringUtil.isNullOrEmpty(item.label)) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.label);
			}
			tv = (TextView)convertView.findViewById(R.id.textView_description);
			if (StringUtil.isNullOrEmpty(item.description)) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.description);
			}
			tv = (TextView)convertView.findViewById(R.id.textView_content);
			if (StringUtil.isNullOrEmpty(item.content)) {
				tv.setVisibility(View.GONE);
				tv.setText(null);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(item.content);
			}
			return convertView;
		}

	}

	private class ListingDetailItem {
		private String label;
		private String description;
		private String content;

		public ListingDetailItem(String label, String description, String content) {
			this.label = label;
			this.description = description;
			this.content = content;
		}
	}

	private class YouTubeVideo {
		private String uploader;
		private String sqDefault;
		private String duration;
		private String viewCount;
		private String id;
		private String title;
		private String url;

		public String getUploader() { return this.uploader; }
		public void setUploader(final String uploader) { this.uploader = uploader; }
		public String getSqDefault() { return this.sqDefault; }
		public void setSqDefault(final String sqDefault) { this.sqDefault = sqDefault; }
		public String getDuration() { return this.duration; }
		public void setDuration(final String duration) { this.duration = duration; }
		public String getViewCount() { return this.viewCount; }
		public void setViewCount(final String viewCount) { this.viewCount = viewCount; }
		public String getId() { return this.id; }
		public void setId(final String id) { this.id = id; }
		public String getTitle() { return this.title; }
		public void setTitle(final String title) { this.title = title; }
		public String getUrl() { return this.url; }
		public void setUrl(final String url) { this.url = url; }
	}

	private class Tenure {
		private String key;
		private String value;
	}

	private class TenureAndAge {
		private String tenureCode;
		private String builtYear;
	}

	private class AddressResult {
		private String address;
		private String postalCode;
	}
}
