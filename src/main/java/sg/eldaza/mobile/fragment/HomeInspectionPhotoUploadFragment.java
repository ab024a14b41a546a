/*
 * Shows an inspection's photos in a grid of four-cell rows, lets the user pick a new photo to
 * upload, and lets them tick photos to delete. The host supplies clientUserId, shortlistId and the
 * InspectionPO through the setters. refreshGallery draws from inspectionPO into rootView, so it
 * draws nothing while inspectionPO is null and needs onCreateView to have run. Each photo cell is
 * sized and filled only after its first layout pass, when its width is known. Uploads and
 * deletions go to the consumer servicing endpoint through SimpleRequestResponseTask, and each
 * success reloads the inspection, which replaces inspectionPO and redraws the grid.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.HomeInspectionActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ImagePicker;
import sg.eldaza.mobile.domain.InspectionPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HomeInspectionPhotoUploadFragment extends Fragment {

    /**
     * Inflated view kept for later lookups by refreshGallery, updateDeleteScreen and
     * removePhotoAction.
     */
    private View rootView;
    private String clientUserId;
    private String shortlistId;
    /**
     * Current inspection shown by the gallery; it is replaced as a whole by loadInspection after
     * each successful upload or removal, and read for photo ids when entering or leaving delete
     * mode.
     */
    private InspectionPO inspectionPO;
    /**
     * Request code that ties the image picker result back to onActivityResult.
     */
    private static final int PICK_IMAGE_ID = 1;

    public String getShortlistId() {
        return shortlistId;
    }

    public void setShortlistId(String shortlistId) {
        this.shortlistId = shortlistId;
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    public static HomeInspectionPhotoUploadFragment newInstance() {
        return new HomeInspectionPhotoUploadFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_inspection_photo_upload, container, false);

        // Runs after rootView is inflated because refreshGallery looks up the photo container in
        // it; with no inspection set yet the gallery stays empty until refreshGallery is called
        // again.
        refreshGallery();

        View cancel = rootView.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves delete mode without removing anything, hiding the checkboxes and
                // the action buttons.
                updateDeleteScreen(false);
            }
        });

        View done = rootView.findViewById(R.id.doneButton);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done sends every ticked photo for removal; delete mode is left only once the
                // server response is handled.
                removePhotoAction();
            }
        });

        return rootView;
    }

    /**
     * Rebuilds the whole grid from inspectionPO, clearing the container first so repeated calls do
     * not stack rows. The add-photo icon takes the first cell of the first row, so that row holds
     * at most three photos and later rows four; with 5 photos the first row is the icon plus 3
     * photos and the second row has 2.
     */
    public void refreshGallery() {
        if(this.inspectionPO != null) {
            List<PhotoPO> photos = inspectionPO.getPhotos();
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.mainPhotoContainer);
            container.removeAllViews();

            // Counts cells in the current row; it is incremented right after the first row is made
            // to account for the add-photo icon.
            int cellPerRow = 0;

            LinearLayout rowContainer = createNewPhotoRow(container);
            cellPerRow++;

            // 5sp converted to pixels, used as the left and right margin of every cell.
            int normalPadding = (int) PackageUtil.spToPixels(this.getActivity(), 5.0F);

            View addPhotoIcon = this.createAddPhotoIcon(normalPadding);
            rowContainer.addView(addPhotoIcon);

            if (this.inspectionPO != null && !ListUtil.isNullOrEmpty(this.inspectionPO.getPhotos())) {
                for (PhotoPO photo : photos) {
                    // Spaces in the stored URL are percent-encoded before loading; other
                    // characters are passed on as they are.
                    String url = photo.getUrl().replaceAll(" ", "%20");

                    // A fourth cell fills the row, so the next photo starts a new row and the
                    // counter restarts at 0, becoming 1 once that photo is added.
                    if (cellPerRow == 4) {
                        cellPerRow = 0;
                        rowContainer = this.createNewPhotoRow(container);
                    }

                    FrameLayout frameLayout = new FrameLayout(this.getActivity());
                    // Zero width with weight 1 in a row whose weight sum is 4 gives each cell a
                    // quarter of the row, even when the last row is not full.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1f;
                    params.setMargins(normalPadding, 0, normalPadding, 0);
                    frameLayout.setLayoutParams(params);
                    // The frame is added empty; its image and checkbox are added by
                    // FrameLayoutObserver once the frame has been laid out and its width is known.
                    rowContainer.addView(frameLayout);

                    // load the layout eventually
                    frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new FrameLayoutObserver(frameLayout,
                                    this.getActivity().getLayoutInflater(), url, NumberUtilProperty.safeConvertToInteger(photo.getId())));

                    cellPerRow++;
                }
            }
        }
    }

    /**
     * Builds the first cell of the gallery, which opens the image picker on tap; the picked image
     * comes back through onActivityResult under PICK_IMAGE_ID.
     */
    private View createAddPhotoIcon(int normalPadding) {
        final View addPhotoView = this.getActivity().getLayoutInflater().inflate(R.layout.home_inspection_add_photo_icon, null);
        LinearLayout.LayoutParams addPhotoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        addPhotoParams.weight = 1f;
        addPhotoParams.gravity = Gravity.CENTER;
        addPhotoParams.setMargins(normalPadding, 0, normalPadding, 0);
        addPhotoView.setLayoutParams(addPhotoParams);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ImagePicker.getPickImageIntent(HomeInspectionPhotoUploadFragment.this.getActivity());
                HomeInspectionPhotoUploadFragment.this.startActivityForResult(intent, PICK_IMAGE_ID);
            }
        });

        addPhotoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself so the height is set once; setting layout
                        // params triggers another layout pass that would otherwise call it again.
                        addPhotoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = addPhotoView.getWidth();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addPhotoView
                                .getLayoutParams();
                        // Height equals the measured width, making the icon square like the photo
                        // cells.
                        layoutParams.height = width;
                        addPhotoView.setLayoutParams(layoutParams);
                    }
                });

        return addPhotoView;
    }

    /**
     * Creates a horizontal row sized for four equal cells and adds it to the container at once, so
     * rows appear in creation order; each row has 10sp of space above it.
     */
    private LinearLayout createNewPhotoRow(LinearLayout container) {
        LinearLayout rowContainer = new LinearLayout(this.getActivity());
        rowContainer.setOrientation(LinearLayout.HORIZONTAL);
        rowContainer.setWeightSum(4f);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.weight = 1f;
        rowParams.setMargins(0, (int) PackageUtil.spToPixels(this.getActivity(), 10.0F), 0, 0);
        rowContainer.setLayoutParams(rowParams);
        container.addView(rowContainer);
        return rowContainer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the picker request is handled here; other request codes go to the default Fragment
        // handling.
        switch (requestCode) {
            case PICK_IMAGE_ID:
                Bitmap bit = ImagePicker.getImageFromResult(this.getActivity(),
                        resultCode, data);
                // Nothing is uploaded when the picker yields no bitmap.
                if (bit != null) {
                    uploadPhotoAction(bit);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /**
     * Posts the picked image as a JPEG base64 data URI together with the shortlist and client ids;
     * on success the inspection is reloaded so the new photo shows in the grid. Exceptions thrown
     * while building or starting the request are caught and shown as a generic toast.
     */
    private void uploadPhotoAction(Bitmap bit) {
        try {
            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("action", "addHomeInspectionPhoto");
            requestMap.put("shortlistId", this.shortlistId);
            requestMap.put("clientUserId", this.clientUserId);
            Log.d("HomeInspection : ",ImageUtil.encodeImage(bit));
            requestMap.put("photo", "data:image/jpeg;base64,"+ImageUtil.encodeImage(bit));
            SimpleRequestResponseTask updateProfileTask = new SimpleRequestResponseTask(
                    this.getActivity(), PackageUtil.getBaseUrl(this
                    .getActivity()) + Constants.consumerServicing,
                    requestMap, "result",
                    new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                        @Override
                        public void handleResponse(JSONObject toHandle) throws Exception {
                            UIUtil.showToastBottom(HomeInspectionPhotoUploadFragment.this.getActivity(),
                                    "Photo uploaded successfully.");
                            // The reload uses the shortlist id held by inspectionPO rather than
                            // the shortlistId field.
                            loadInspection(HomeInspectionPhotoUploadFragment.this.inspectionPO.getShortlistId().toString());
                        }
                    });
            updateProfileTask.setCheckResponse(true).setCloseWhenError(false)
                    .execute();
        } catch (Exception ex) {
            Log.e("HomeInspection==>", ex.getLocalizedMessage());
            UIUtil
                    .showToastBottom(this.getActivity(),
                            "Unexpected error encountered. Try again later.");
        }
    }

    /**
     * Fetches the inspection for the given shortlist, parses the JSON string under result with
     * Gson into an InspectionPO, stores it and redraws the grid; the redraw rebuilds every cell,
     * so no checkbox stays ticked.
     */
    private void loadInspection(String shortlistId) {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("action", "loadHomeInspection");
        requestMap.put("shortlistId", shortlistId);
        requestMap.put("clientUserId", clientUserId);
        SimpleRequestResponseTask updateProfileTask = new SimpleRequestResponseTask(
                this.getActivity(), PackageUtil.getBaseUrl(this
                .getActivity()) + Constants.consumerServicing,
                requestMap, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject toHandle) throws Exception {
                        //update inspection PO
                        InspectionPO inspectionPO = new Gson().fromJson(toHandle.getString("result"),
                                InspectionPO.class);
                        HomeInspectionPhotoUploadFragment.this.setInspectionPO(inspectionPO);
                        HomeInspectionPhotoUploadFragment.this.refreshGallery();

                    }
                });
        updateProfileTask.setCheckResponse(true).setCloseWhenError(false)
                .execute();
    }

    /**
     * Switches delete mode on or off: the action buttons and each photo's checkbox, found by its
     * CheckBox-plus-id tag, follow show, while the host activity's remove icon is shown only when
     * delete mode is off. The host must be a HomeInspectionActivity, and the tags exist only after
     * each photo frame's layout pass has run.
     */
    public void updateDeleteScreen(boolean show) {
        rootView.findViewById(R.id.actionButtonsContainer).setVisibility(show ? View.VISIBLE : View.GONE);
        if(this.inspectionPO != null && !ListUtil.isNullOrEmpty(this.inspectionPO.getPhotos())) {
            for (PhotoPO photo : this.inspectionPO.getPhotos()) {
                rootView.findViewWithTag("CheckBox" + photo.getId()).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        ((HomeInspectionActivity) this.getActivity()).showRemoveImage(!show);
    }

    public void removePhotoAction() {

        if(this.inspectionPO != null && !ListUtil.isNullOrEmpty(this.inspectionPO.getPhotos())) {

            // Collects the ids of ticked photos as a comma-separated list; ids 3 and 7 give "3,7,"
            // which the trailing-comma trim below turns into "3,7".
            String photoIdsToDelete = "";

            for (PhotoPO photo : this.inspectionPO.getPhotos()) {
                CheckBox removeCheckBox = ((CheckBox) rootView.findViewWithTag("CheckBox" + photo.getId()));
                if(removeCheckBox.isChecked()) {
                    photoIdsToDelete += photo.getId() + ",";
                }
            }

            if(photoIdsToDelete.endsWith(",")) {
                photoIdsToDelete = photoIdsToDelete.substring(0, photoIdsToDelete.length()-1);
            }

            // With nothing ticked the string stays empty, so the user is prompted instead of a
            // request being sent.
            if(StringUtil.isNullOrEmpty(photoIdsToDelete)) {
                UIUtil
                        .showToastBottom(this.getActivity(),
                                "Select photo to remove.");
            }else{

                try {
                    Map<String, String> requestMap = new HashMap<String, String>();
                    requestMap.put("action", "removeHomeInspectionPhotos");
                    requestMap.put("shortlistId", this.shortlistId);
                    Log.d("HomeInspection", "Photos to delete::  "+photoIdsToDelete);
                    requestMap.put("photoIds", photoIdsToDelete);
                    SimpleRequestResponseTask updateProfileTask = new SimpleRequestResponseTask(
                            this.getActivity(), PackageUtil.getBaseUrl(this
                            .getActivity()) + Constants.consumerServicing,
                            requestMap, "result",
                            new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject toHandle) throws Exception {
                                    UIUtil.showToastBottom(HomeInspectionPhotoUploadFragment.this.getActivity(),
                                            "Photos removed successfully.");
                                    // The list is reloaded and delete mode is closed only inside
                                    // the response handler.
                                    loadInspection(HomeInspectionPhotoUploadFragment.this.inspectionPO.getShortlistId().toString());
                                    updateDeleteScreen(false);
                                }
                            });
                    updateProfileTask.setCheckResponse(true).setCloseWhenError(false)
                            .execute();
                } catch (Exception ex) {
                    Log.e("HomeInspection==>", ex.getLocalizedMessage());
                    UIUtil
                            .showToastBottom(this.getActivity(),
                                    "Unexpected error encountered. Try again later.");
                }
            }
        }
    }

    public InspectionPO getInspectionPO() {
        return inspectionPO;
    }

    public void setInspectionPO(InspectionPO inspectionPO) {
        this.inspectionPO = inspectionPO;
    }

    /**
     * Deferred filler for one photo cell, attached as a global layout listener so it runs after
     * the frame has its width; it then squares the frame, inflates the photo view, loads the image
     * resized to that width and tags the remove checkbox.
     */
    private class FrameLayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener{

        private FrameLayout frame;
        private LayoutInflater inflater;
        private String imageUrl;
        private Integer photoId;

        public FrameLayoutObserver(FrameLayout frame, LayoutInflater inflater, String imageUrl, Integer photoId) {
            this.frame = frame;
            this.inflater = inflater;
            this.imageUrl = imageUrl;
            this.photoId = photoId;
        }

        @Override
        public void onGlobalLayout() {
            // Removed first so the layout change below does not call this listener again and add a
            // second photo view.
            frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int width = frame.getWidth();
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) frame
                    .getLayoutParams();
            linearLayoutParams.height = width;
            frame.setLayoutParams(linearLayoutParams);

            View rowRootView = this.inflater.inflate(R.layout.home_inspection_photo_upload_row,
                    null);
            ImageView image = (ImageView) rowRootView.findViewById(R.id.photo);
            // Picasso resizes to the cell's width on both sides and shows a placeholder until the
            // image arrives.
            Picasso.get().load(imageUrl)
                    .resize(width, width).placeholder(R.drawable.ic_placeholder).into(image);

            View removeCheckBox = rowRootView.findViewById(R.id.removeCheckBox);
            // This tag is the only link between a photo and its checkbox; updateDeleteScreen and
            // removePhotoAction look it up with the same CheckBox prefix and the photo id.
            removeCheckBox.setTag("CheckBox"+photoId);
            frame.addView(rowRootView);

        }
    }
}
