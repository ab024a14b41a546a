/*
 * Runs one step of a mortgage application form: it records whether an option to purchase was
 * granted and on which date, keeps photos of that document, and saves the application to a server.
 * onCreateView takes the shared application, portfolio and consent objects from the host activity,
 * builds a photo grid whose last cell is an add-photo button, and fills it with OTP documents
 * already stored locally for the portfolio item. Picked photos return through onActivityResult,
 * which queues them and calls uploadMcDocument. That method stores one pending item per call as a
 * JPEG in app-private storage, records it in the local database and calls itself until none
 * remain. Next and Save send the application as JSON, then either finish the activity or open the
 * following step.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.LoanSupportDocActivity;
import sg.eldaza.mobile.activity.Mortgage_Find_Mortgage_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ExpandableHeightGridView;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.domain.ImageItem;
import sg.eldaza.mobile.domain.ImageItemType;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;
import sg.eldaza.mobile.domain.Mortgage_Document;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleTask;

/**
 * Acts as the photo picker's listener, so the camera path chosen there is kept in currentImagePath
 * until the camera result comes back.
 */
public class OptionToPurchaseFragment extends Fragment implements PhotoPickerDialog.ActionsListener {
	TextView textViewDateOfOTP;
	CheckBox chkOTPGranted, chkOTPNotGranted;
	DatePickerDialog datePickerOTPDate;
	private ExpandableHeightGridView gridViewOTP;
	private SimpleDateFormat dateFormatter;
	private PhotoAdapter otp_adapter;
	/**
	 * Maps each grid cell's ImageView to the item it last showed. A thumbnail decoded in the
	 * background is only drawn if its view still maps to the same item. Weak keys let views that
	 * are no longer referenced drop out.
	 */
	private Map<ImageView, ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView, ImageItem>());
	private String currentImagePath;
	/**
	 * Local documents for the portfolio item, loaded once in onCreateView and replaced by an empty
	 * list when the query returns null.
	 */
	private List<MortgageApplicationDocumentPO> documentsList = new ArrayList<MortgageApplicationDocumentPO>();
	/**
	 * Queue for uploadMcDocument, rebuilt on every activity result; findImageToUpload scans it for
	 * the first item not yet stored.
	 */
	ArrayList<ImageItem> imageItemsToUpload;
	private ImageLoader imageLoader;
	/**
	 * Thumbnail cache keyed by ImageItem.resource, the file path. Entries are removed when a photo
	 * arrives so that a reused path is decoded again.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	ApplicationPO applicationPO;
	private ClientPortfolioPO clientPortfolioPO;
	private ClientPortfolioItemPO portfolioItemPO;
	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	/**
	 * Taken from the host's application mode and passed on unchanged to the next step's intent.
	 */
	private boolean isExpress=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageLoader = new ImageLoader(getActivity());
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Every read below casts the host to IPAApplicationFormActivity, so the fragment can only
		// live inside that activity; any other host makes the cast throw.
		applicationPO = ((IPAApplicationFormActivity) getActivity())
				.getApplicationPO();
		portfolioConsentsList = ((IPAApplicationFormActivity) getActivity())
				.getPortfolioConsentsList();
		portfolioItemPO=((IPAApplicationFormActivity) getActivity())
				.getClientPortfolioItemPO();
		clientPortfolioPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioPO();
		isExpress = ((IPAApplicationFormActivity) getActivity()).getAPPLICATION_MODE();
		
		
		// A missing application, or one whose id is 0, is replaced by a fresh one; both branches
		// do the same work. The consent and portfolio item ids are set only when at least one
		// consent exists, and portfolioItemPO must then be non-null.
		if (null == applicationPO) {
			applicationPO = new ApplicationPO();
			applicationPO.applicants = new ArrayList<>();

			if (null != portfolioConsentsList
					&& portfolioConsentsList.size() > 0) {
				ClientPortfolioConsentPO portfolioConsent = portfolioConsentsList
						.get(0);
				applicationPO.clientPortfolioConsentId = portfolioConsent.id;
				applicationPO.clientPortfolioItemId = portfolioItemPO.id;
			}
			applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity())
					.getCURRENT_APPLICATION_TYPE();
		} else if (applicationPO.id == 0) {
			applicationPO = new ApplicationPO();
			applicationPO.applicants = new ArrayList<>();

			if (null != portfolioConsentsList
					&& portfolioConsentsList.size() > 0) {
				ClientPortfolioConsentPO portfolioConsent = portfolioConsentsList
						.get(0);
				applicationPO.clientPortfolioConsentId = portfolioConsent.id;
				applicationPO.clientPortfolioItemId = portfolioItemPO.id;
			}
			applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity())
					.getCURRENT_APPLICATION_TYPE();
		}

		View view = inflater.inflate(R.layout.fragment_option_to_purchase,
				container, false);
		chkOTPGranted = (CheckBox) view.findViewById(R.id.chkYes);
		chkOTPNotGranted = (CheckBox) view.findViewById(R.id.chkNo);
		textViewDateOfOTP = (TextView) view.findViewById(R.id.textViewOTPDate);
		gridViewOTP = (ExpandableHeightGridView) view
				.findViewById(R.id.gridView_otp);

		// The two boxes act as a radio pair: checking one unchecks the other, but unchecking one
		// leaves the other alone, so both can end up unchecked.
		chkOTPGranted
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							chkOTPNotGranted.setChecked(!isChecked);
						}
					}
				});
		chkOTPNotGranted
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							chkOTPGranted.setChecked(!isChecked);
						}
					}
				});

		Calendar newCalendar = Calendar.getInstance();
		// The pattern uses the default locale, so the month abbreviation follows the device
		// language. This text is what addUpdateMortgageApplication later stores as otpDate.
		dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
		// The picker opens on today's date. monthOfYear is zero-based like Calendar.MONTH, so it
		// goes to Calendar.set unchanged.
		datePickerOTPDate = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						textViewDateOfOTP.setText(dateFormatter.format(newDate
								.getTime()));
					}
				}, newCalendar.get(Calendar.YEAR),
				newCalendar.get(Calendar.MONTH),
				newCalendar.get(Calendar.DAY_OF_MONTH));

		textViewDateOfOTP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerOTPDate.show();
			}
		});

		// The grid starts with a single resource item, the upload icon. Every insert in this class
		// goes to index size() - 1, which keeps the button in the last cell.
		List<ImageItem> imageItems = new ArrayList<ImageItem>();
		{
			ImageItem addButtonItem = new ImageItem(
					ImageItemType.FROM_RESOURCE,
					String.valueOf(R.drawable.icon_upload_photo),
					"", null, 0, "", false);
			imageItems.add(addButtonItem);
		}
		// The adapter copies this list, so later inserts must go through otp_adapter.imageItems
		// rather than imageItems.
		otp_adapter = new PhotoAdapter(imageItems, getActivity(),
				Mortgage_Document.Other_Docs_Type);
		gridViewOTP.setExpanded(true);
		gridViewOTP.setAdapter(otp_adapter);
		otp_adapter.notifyDataSetChanged();

		// Load Supporting Docs
		MortgageAppDataSource dataSource = new MortgageAppDataSource(
				getActivity());
		// Each database access opens the data source, runs one query and closes it again; the same
		// pattern is used throughout.
		dataSource.open();
		documentsList = dataSource
				.selectMortgageDocumentsByPortfolioItemId(String
						.valueOf(applicationPO.clientPortfolioItemId));
		dataSource.close();
		if (documentsList == null) {
			documentsList = new ArrayList<MortgageApplicationDocumentPO>();
		}
		// Only records whose documentType equals the OTP type, ignoring case, are shown. Each is
		// inserted before the upload button and keeps its document record, which the delete button
		// needs.
		if ((documentsList != null) && (documentsList.size() > 0)) {
			for (MortgageApplicationDocumentPO application : documentsList) {
				if (Mortgage_Document.OTP
						.equalsIgnoreCase(application.documentType)) {
					ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY,
							application.url, application, 0, "", true);
					otp_adapter.imageItems.add(otp_adapter.imageItems.size() - 1, item);
				}
			}
			otp_adapter.notifyDataSetChanged();
		}

		// A saved date restores both the text and the granted box.
		if (applicationPO != null
				&& !StringUtil.isNullOrEmpty(applicationPO.otpDate)) {
			textViewDateOfOTP.setText(applicationPO.otpDate);
			chkOTPGranted.setChecked(true);
		}

		// Next saves and moves on to the following step; Save and Exit saves and finishes the
		// activity.
		view.findViewById(R.id.btnNext).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addUpdateMortgageApplication(false);
					}
				});
		view.findViewById(R.id.btnSaveAndExist).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addUpdateMortgageApplication(true);
					}
				});

		return view;
	}

	/**
	 * Rebuilds the list of document types from local records, copies the OTP date and posts the
	 * application. On reply, the returned application is stored in the host, and the activity
	 * either finishes with RESULT_OK (exist true) or opens the next form step.
	 */
	private void addUpdateMortgageApplication(final boolean exist) {
		// Load Supporting Docs
		MortgageAppDataSource dataSource = new MortgageAppDataSource(
				getActivity());
		dataSource.open();
		List<MortgageApplicationDocumentPO> documentList = dataSource
				.selectMortgageDocumentsByPortfolioItemId(String
						.valueOf(applicationPO.clientPortfolioItemId));
		dataSource.close();
		// Each documentType is reduced to its digits. A type with no digits leaves an empty
		// string, on which parseInt throws NumberFormatException; an empty or null type is
		// skipped.
		List<Integer> integersDoc = new ArrayList<Integer>();
		for (MortgageApplicationDocumentPO document : documentList) {
			if (!StringUtil.isNullOrEmpty(document.documentType)) {
				integersDoc.add(Integer.parseInt(document.documentType
						.replaceAll("\\D+", "")));
			}
		}
		// The HashSet removes duplicates, so three records of one type give one entry. The final
		// order is the set's iteration order, not the order of the records.
		HashSet<Integer> disctintResidenceDocType = new HashSet<Integer>();
		disctintResidenceDocType.addAll(integersDoc);
		integersDoc.clear();
		integersDoc.addAll(disctintResidenceDocType);

		// documents gets one slot per distinct type, filled in the list's order.
		applicationPO.documents = new int[integersDoc.size()];
		for (int i = 0; i < integersDoc.size(); i++) {
			applicationPO.documents[i] = integersDoc.get(i);
		}

		applicationPO.documents = new int[integersDoc.size()];
		for (int i = 0; i < applicationPO.documents.length; i++) {
			applicationPO.documents[i] = integersDoc.get(i);
		}

		// When the granted box is unchecked the date is cleared, so a date picked earlier is not
		// sent.
		if (chkOTPGranted.isChecked()) {
			applicationPO.otpDate = textViewDateOfOTP.getText().toString();
		} else {
			applicationPO.otpDate = "";
		}

		// The request carries the action name, the whole application serialized by Gson, and
		// isSubmission as the text false.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "addUpdateMortgageApplication");
		params.put("application", new Gson().toJson(applicationPO));
		params.put("isSubmission", String.valueOf(false));

		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				getActivity(), PackageUtil.getBaseUrl(getActivity())
						+ "/mobile/cobroke/mortgage.cobroke", params, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject result)
							throws Exception {
						// The fragment may be detached before the reply arrives; getActivity() is
						// then null and the reply is dropped.
						if (getActivity() == null) {
							return;
						}
						// A reply without a result key changes nothing, and the screen stays as it
						// is.
						if (result.has("result")) {
							Type applicationPOType = new TypeToken<ApplicationPO>() {
							}.getType();
							ApplicationPO savedApplicationPO = new Gson()
									.fromJson(result.getString("result"),
											applicationPOType);

							// The saved application goes into the result intent and into the host,
							// so later steps see the server's copy, including its id.
							Intent intent = new Intent();
							intent.putExtra("APPLICATION_PO",
									savedApplicationPO);
							((IPAApplicationFormActivity) getActivity())
									.setApplicationPO(savedApplicationPO);

							
							if (exist) {
								getActivity().setResult(Activity.RESULT_OK,
										intent);
								getActivity().finish();
							} else {
								// The next step reopens IPAApplicationFormActivity with the saved
								// application, the portfolio, its consents and the portfolio item,
								// plus fixed flags and step number 6.
								Intent quoteintent = new Intent(getActivity(),
										IPAApplicationFormActivity.class);
								quoteintent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST,
										true);
								quoteintent
										.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
								quoteintent.putExtra("APPLICATION_PO",
										savedApplicationPO);
								quoteintent
										.putExtra("APP_TYPE", 2);
								quoteintent.putExtra("portfolioConsentsList",
										(Serializable) portfolioConsentsList);
								quoteintent
										.putExtra("portfolioItems", portfolioItemPO);
								quoteintent.putExtra("SELECT_BANKER", false);
								quoteintent.putExtra("isExpress", isExpress);
								quoteintent.putExtra(
										"isBl",
										true);
								quoteintent.putExtra(
										"isResidential",
										true);
								// Application type 5 is sent with isNewLoan false, and every other
								// type with true.
								if (savedApplicationPO.applicationType == 5) {
									quoteintent.putExtra(
											"isNewLoan",
											false);
								}else{
									quoteintent.putExtra(
											"isNewLoan",
											true);
								}
								quoteintent.putExtra("stepNum", "6");
								startActivityForResult(quoteintent, 10);
							}

						}
					}
				});

		task.execute();
	}

	/**
	 * Keeps the path the picker hands over so that onActivityResult can find the camera's photo
	 * there.
	 */
	@Override
	public void onClickCamera(String path) {
		currentImagePath = path;
	}

	/**
	 * Deletes the file only if it exists; the result of delete is ignored.
	 */
	public void deleteFile(File fDelete) {
		if (fDelete.exists()) {
			fDelete.delete();
		}
	}

	/**
	 * Each picker result starts a new queue filled from the whole grid, including the upload
	 * button and items already stored; findImageToUpload skips those.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		imageItemsToUpload = new ArrayList<ImageItem>();
		// On a camera result other than OK, the list stays empty, so the upload callback runs at once.
		if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) { // When the user select photo from camera
			if (Activity.RESULT_OK == resultCode) {
				// A null angle is stored as 0, meaning no rotation.
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				ImageItem item = new ImageItem(ImageItemType.FROM_CAMERA,
						currentImagePath, null, null,
						angle == null ? 0 : angle, "", false);
				item.mortgage_document_type = Mortgage_Document.OTP;
				int index = otp_adapter.imageItems.size();
				// The photo goes just before the upload button. With only the button present, size
				// is 1 and the photo lands at index 0.
				otp_adapter.imageItems.add(index - 1, item);
				memoryCache.remove(currentImagePath);
				otp_adapter.notifyDataSetChanged();
				imageItemsToUpload.addAll(otp_adapter.imageItems);
				otp_adapter.notifyDataSetChanged();
			}

			uploadMcDocument(new UploadPhotosInterface() {

				@Override
				public void onUploadSuccessfully() {
				}
			});
		} else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) { // When the user select photo from
											// photo
			// library
			if (Activity.RESULT_OK == resultCode) {
				// The paths of the picked photos are read as a JSON string list from the tempData
				// shared preference.
				String tempData = PackageUtil.getValueByKeyFromSharedPreference(getActivity(),
						null, "tempData", null);
				Gson gson = new Gson();
				List<String> selectedPath = gson.fromJson(tempData,
						new TypeToken<List<String>>() {
						}.getType());

				for (String s : selectedPath) {

					Integer angle = ImageUtil.getAngleForImage(s);
					ImageItem item = new ImageItem(ImageItemType.FROM_LIBRARY,
							s, null, null,
							angle == null ? 0 : angle, "", false);
					item.mortgage_document_type = Mortgage_Document.OTP;
					int index = otp_adapter.imageItems.size();
					otp_adapter.imageItems.add(index - 1, item);
					imageItemsToUpload.addAll(otp_adapter.imageItems);
					memoryCache.remove(currentImagePath);
				}
				otp_adapter.notifyDataSetChanged();

				uploadMcDocument(new UploadPhotosInterface() {

					@Override
					public void onUploadSuccessfully() {
					}
				});
			}
		} else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST) {
			if (Activity.RESULT_OK == resultCode) {
				// The chooser result carries the file link and a thumbnail map; the 200x200 entry
				// becomes the grid preview.
				final DbxChooser.Result result = new DbxChooser.Result(data);
				if (result.getLink() != null) {
					Map<String, Uri> hashmap = result.getThumbnails();
					ImageItem item = new ImageItem(ImageItemType.FROM_DROPOX,
							result.getLink().toString(),
							null, null, 0, hashmap
									.get("200x200").toString(), false);
					item.mortgage_document_type = Mortgage_Document.OTP;
					int index = otp_adapter.imageItems.size();
					otp_adapter.imageItems.add(index - 1, item);
					imageItemsToUpload.addAll(otp_adapter.imageItems);
				}
				otp_adapter.notifyDataSetChanged();
				// Only this path shows a confirmation once every queued item has been processed.
				uploadMcDocument(new UploadPhotosInterface() {

					@Override
					public void onUploadSuccessfully() {
						UIUtil.getAlertDialog(getActivity(), "Agent Connect ",
								"Save successfully!").show();
					}
				});

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Find the first image which hasn't been uploaded
	 */
	private ImageItem findImageToUpload() {
		// Returns null when the queue is null or holds only the button, server items or stored
		// items. That null ends the uploadMcDocument recursion.
		if (null != imageItemsToUpload) {
			for (ImageItem imageItem : imageItemsToUpload) {
				if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE
						&& imageItem.imageItemType != ImageItemType.FROM_SERVER
						&& !imageItem.isUploaded) {
					return imageItem;
				}
			}
		}

		return null;
	}

	/**
	 * Grid adapter for the OTP photos. The fragment inserts into imageItems directly and then
	 * calls notifyDataSetChanged.
	 */
	class PhotoAdapter extends SimpleBaseAdapter {
		public List<ImageItem> imageItems;
		Context photo_context;
		String currentPhotoType;
		/**
		 * These fields are initialized from getActivity() when the adapter is built, so it must be
		 * created while the fragment is attached.
		 */
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		float possiblecovertView = 0.0f;

		public PhotoAdapter(List<ImageItem> imageItems, Context context,
				String photoType) {
			this.photo_context = context;
			this.imageItems = new ArrayList<ImageItem>();
			this.imageItems.addAll(imageItems);
			this.currentPhotoType = photoType;
			// Column width in dp is the screen width in dp less 12 dp for three gaps, shared by
			// four columns. For example, 1080 px at density 3 is 360 dp, giving (360 - 12) / 4 =
			// 87 dp.
			display.getMetrics(outMetrics);
			float density = getResources().getDisplayMetrics().density;
			possiblecovertView = outMetrics.widthPixels / density;
			possiblecovertView = (possiblecovertView - (3 * 4)) / 4;
		}

		@Override
		public int getCount() {
			return imageItems == null ? 0 : imageItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = View.inflate(getActivity(),
						R.layout.mortgage_document_row, null);
				// Cells are square, 8 dp smaller than the column, converted with the system
				// metrics: 87 dp gives 79 dp, which is 237 px at density 3.
				int height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								possiblecovertView - 8, Resources.getSystem()
										.getDisplayMetrics());
				convertView
						.setLayoutParams(new AbsListView.LayoutParams(height, height));
			}

			final ImageItem imageItem = imageItems.get(position);
			final ImageView holder = (ImageView) convertView
					.findViewById(R.id.imageViewValuationPhoto);
			final ImageView deleteButton = (ImageView) convertView
					.findViewById(R.id.imageViewDelete);

			// Records which item this view now shows, so a late thumbnail for an earlier item is
			// not drawn into a recycled view.
			imageMaps.put(holder, imageItem);

			if (imageItem.imageItemType == ImageItemType.FROM_CAMERA
					|| imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {

				// Local photos use the cached thumbnail if there is one. Otherwise a background
				// task builds a 145 by 100 dp thumbnail, rotates it by the item's angle and caches
				// it under the same path.
				Bitmap bitmap = memoryCache.get(imageItem.resource);

				if (bitmap == null) {
					new SimpleTask(getActivity()) {

						private Bitmap bitmap;

						@Override
						protected void inTask() throws Exception {
							bitmap = ImageUtil.getThumbnailFromFile(
									(int) PackageUtil.dpToPixels(getActivity(),
											145),
									(int) PackageUtil.dpToPixels(getActivity(),
											100), imageItem.resource);
							bitmap = ImageUtil.RotateBitmap(bitmap,
									imageItem.angle);
							memoryCache.put(imageItem.resource, bitmap);
						}

						@Override
						protected void afterTask() throws Exception {
							if (holder != null && imageMaps.containsKey(holder)) {
								if (imageItem == imageMaps.get(holder)) {
									holder.setImageBitmap(bitmap);
								}
							}
						}
					}.setShowProgressBar(false).execute();
				} else {
					holder.setImageBitmap(bitmap);
				}
				deleteButton.setVisibility(View.VISIBLE);

			} else {
				// The upload button shows the drawable whose id is kept as text in resource. It
				// also cancels any pending network load, so a recycled view is not overwritten by
				// an older image.
				if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
					imageLoader.cancelLoadImage(holder);
					deleteButton.setVisibility(View.INVISIBLE);
					holder.setImageResource(Integer
							.parseInt(imageItem.resource));
				} else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
					deleteButton.setVisibility(View.VISIBLE);
					// Spaces are replaced by %20 before loading. Dropbox items show their
					// thumbnail link, server items their resource URL.
					imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(
							" ", "%20"), holder);
				} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
					deleteButton.setVisibility(View.VISIBLE);
					imageLoader.cancelLoadImage(holder);
					imageLoader.DisplayImage(imageItem.resource.replaceAll(" ",
							"%20"), holder);
				}
			}
			// Only the upload button responds to taps. It opens the photo picker when external
			// storage is mounted and shows an error otherwise.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						if (false == Environment.MEDIA_MOUNTED
								.equalsIgnoreCase(Environment
										.getExternalStorageState())) {
							UIUtil.getAlertDialog(getActivity(),
									getString(R.string.error),
									getString(R.string.externalStorageNotMounted))
									.show();
						} else {
							new PhotoPickerDialog(OptionToPurchaseFragment.this, OptionToPurchaseFragment.this, getActivity()).show();
						}
					}
				}
			});
			// Delete acts only on items with a stored document record: it removes the database
			// row, the local file and the grid entry at the position bound with this view.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageItem.applicationDocumentPO != null) {
						MortgageAppDataSource dataSource = new MortgageAppDataSource(
								getActivity());
						dataSource.open();
						dataSource.deleteDocument(String
								.valueOf(imageItem.applicationDocumentPO.id));
						dataSource.close();
						if (!StringUtil
								.isNullOrEmpty(imageItem.applicationDocumentPO.url)) {
							deleteFile(new File(
									imageItem.applicationDocumentPO.url));
						}
						imageItems.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	private interface UploadPhotosInterface {
		public void onUploadSuccessfully();
	}

	/**
	 * Handles one pending item per call and calls itself again from the completion callback, so
	 * items are stored strictly one after another. When none is left it calls
	 * onUploadSuccessfully. Dropbox items are downloaded and saved as they are; camera and library
	 * items are re-encoded first.
	 */
	private void uploadMcDocument(
			final UploadPhotosInterface uploadPhotosInterface) {
		final ImageItem itemToUpload = findImageToUpload();
		if (null != itemToUpload) {
			UserDao.getUserId(getActivity());

			if (itemToUpload.imageItemType == ImageItemType.FROM_DROPOX) {
				URL url;
				try {
					// A malformed link is only printed, and the chain then stops without calling
					// onUploadSuccessfully.
					url = new URL(itemToUpload.resource);
					new DownloadImageTask(new LoanSupportDocActivity.OnTaskCompleted() {

						@Override
						public void onTaskCompleted(Bitmap result) {
							// A failed download shows an alert and stops the chain, leaving the
							// item unstored.
							if (result == null) {
								Log.e("IMAGE_ERROR",
										"Imagelodater get bitmap not working");
								UIUtil.getAlertDialog(getActivity(), null,
										"Image loader get bitmap not working ")
										.show();
							} else {
								String urlString = SaveImage(result);
								if (false == StringUtil.isNullOrEmpty(urlString)) {
									MortgageAppDataSource dataSource = new MortgageAppDataSource(
											getActivity());
									// The record links the file to the portfolio item, the
									// portfolio and the application. The id returned by the insert
									// is used to read the stored row back, so the item carries the
									// database id that delete uses.
									MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
									document.documentType = itemToUpload.mortgage_document_type;
									document.url = urlString;
									document.selectedInd = true;
									document.agentID = UserDao
											.getUserId(getActivity());
									document.portfolioItemId = applicationPO.clientPortfolioItemId;
									document.portfolioId = portfolioItemPO.clientPortfolioId;
									document.applicationId = String
											.valueOf(applicationPO.id);
									dataSource.open();
									String id = dataSource.createMortgageAppDocs(
											document, String
													.valueOf(applicationPO.clientPortfolioItemId));
									document = dataSource
											.selectMortgageDocumentsByMortgageId(id);
									dataSource.close();

									itemToUpload.applicationDocumentPO = document;
									itemToUpload.isUploaded = true;

									uploadMcDocument(uploadPhotosInterface);
								}

							}
						}
					}).execute(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			} else {
				// Runs before the task starts and writes a temporary JPEG to external storage. It
				// returns null if storage is not writable or the write fails, and inTask then
				// stores nothing.
				final File file = generateAndHandleImage(itemToUpload);

				SimpleTask task = new SimpleTask(getActivity()) {
					@Override
					protected void inTask() throws Exception {
						// The temporary file is re-encoded into app-private storage; once the
						// record is created, the temporary copy is deleted.
						String urlString = file == null ? null : copyFileFromString(file
								.getAbsolutePath());
						if (false == StringUtil.isNullOrEmpty(urlString)) {
							MortgageAppDataSource dataSource = new MortgageAppDataSource(
									getActivity());
							MortgageApplicationDocumentPO document = new MortgageApplicationDocumentPO();
							document.documentType = itemToUpload.mortgage_document_type;
							document.url = urlString;
							document.selectedInd = true;
							document.portfolioItemId = applicationPO.clientPortfolioItemId;
							document.portfolioId = portfolioItemPO.clientPortfolioId;
							document.applicationId = String
									.valueOf(applicationPO.id);
							dataSource.open();
							String id = dataSource.createMortgageAppDocs(document,
									String.valueOf(applicationPO.clientPortfolioItemId));
							document = dataSource
									.selectMortgageDocumentsByMortgageId(id);
							dataSource.close();

							itemToUpload.applicationDocumentPO = document;
							itemToUpload.isUploaded = true;
							deleteFile(file);
						}
					}

					@Override
					protected void afterTask() throws Exception {
						// Recurses even if storing failed. The item then stays unmarked and is
						// dropped from the pending list so it is not picked again.
						if (!itemToUpload.isUploaded) {
							imageItemsToUpload.removeAll(Collections.singleton(itemToUpload));
						}
						uploadMcDocument(uploadPhotosInterface);
					}
				};
				task.setShowProgressBar(true).execute();
			}
		} else {
			uploadPhotosInterface.onUploadSuccessfully();
		}
	}

	/**
	 * Decodes the source through ImageUtil.decodeFile with bounds 300 and 500 and writes it as
	 * JPEG at quality 50. A missing source writes nothing, and a failure while writing is only
	 * printed.
	 */
	private void copyFile(File source, File out) throws IOException {

		if (!source.exists()) {
			return;
		}

		Bitmap bitmap = ImageUtil.decodeFile(source, getActivity(), 300, 500);

		FileOutputStream fos;
		try {
			fos = new FileOutputStream((out));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
			bitmap.recycle();
		} catch (Exception e) {
			System.out.println("Is Exception");

		}

	}

	/**
	 * Chooses a free name Mortgage-N.jpg, with N from 0 to 9999, in the private mortgage_images
	 * directory, copies the scaled image there and returns the absolute path.
	 */
	private String copyFileFromString(String source) {

		File sourceFile = new File(source);
		ContextWrapper cw = new ContextWrapper(getActivity());
		File directory = cw.getDir("mortgage_images",
				Context.MODE_PRIVATE);
		Random random = new Random();
		// Names come from only 10000 random values. A name that is already taken is drawn
		// again.
		int uuid = random.nextInt(10000);
		String fileName = "Mortgage-" + uuid + ".jpg";
		File out = new File(directory, fileName);
		while (out.exists()) {
			out = new File(directory, "Mortgage-" + random.nextInt(10000) + ".jpg");
		}

		try {
			copyFile(sourceFile, out);
		} catch (IOException e) {

			e.printStackTrace();
		}

		return out.getAbsolutePath();
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Decodes camera and library photos with bounds of 1280 and rotates them by the item's angle.
	 * The result is written as JPEG at quality 80 into the agentconnect folder on external
	 * storage, named with the current time to the second.
	 */
	private File generateAndHandleImage(ImageItem item) {
		File image = null;
		Bitmap bitmap = null;
		if (item.imageItemType == ImageItemType.FROM_CAMERA
				|| item.imageItemType == ImageItemType.FROM_LIBRARY) {
			File file = new File(item.resource);
			bitmap = ImageUtil.decodeFile(file, getActivity(), 1280, 1280);

			bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);
		} else if (item.imageItemType == ImageItemType.FROM_DROPOX) {

			// For Dropbox items a positive angle means resource is read as a local file. Otherwise
			// the image loader fetches the bitmap by its URL.
			if (item.angle > 0) {

				File file = new File(item.resource);
				bitmap = ImageUtil.decodeFile(file, getActivity(), 1280, 1280);

				bitmap = ImageUtil.RotateBitmap(bitmap, item.angle);

			} else {

				bitmap = imageLoader.getBitmap(item.resource);
			}

			if (bitmap == null) {
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}
		}
		// When external storage is not mounted, an alert is shown and null is returned.
		if (isExternalStorageWritable()) {
			System.out.println("Writable");
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/agentconnect");
			myDir.mkdirs();

			String imageFileName = "imageUploadMortgage"
					+ (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US))
							.format(new Date()) + ".jpg";
			File file = new File(myDir, imageFileName);
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
				out.close();
				image = file;
			} catch (Exception e) {
				Log.e("IMAGE_ERROR", "Unable to write image", e);
			}

		} else {
			UIUtil.getAlertDialog(getActivity(), null,
					"Unable File Creation ").show();
		}
		return image;
	}

	/**
	 * Writes a downloaded bitmap as JPEG at quality 90 under a free Mortgage-N name in
	 * mortgage_images and returns its path. Write errors are only printed, and the path is still
	 * returned.
	 */
	private String SaveImage(Bitmap finalBitmap) {
		ContextWrapper cw = new ContextWrapper(getActivity());
		File directory = cw.getDir("mortgage_images",
				Context.MODE_PRIVATE);
		Random random = new Random();
		int uuid = random.nextInt(10000);
		String fileName = "Mortgage-" + uuid + ".png";

		File file = new File(directory, fileName);
		// A name that is already taken is drawn again.
		while (file.exists()) {
			file = new File(directory, "Mortgage-" + random.nextInt(10000) + ".png");
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return file.getAbsolutePath();
	}

	/**
	 * Opens the first URL's stream in the background and decodes it. An IOException yields null,
	 * and onPostExecute passes the result to the listener on the main thread.
	 */
	public class DownloadImageTask extends AsyncTask<URL, Void, Bitmap> {
		LoanSupportDocActivity.OnTaskCompleted listener;

		public DownloadImageTask(LoanSupportDocActivity.OnTaskCompleted listener) {
			this.listener = listener;
		}

		FileCache fileCache;

		protected Bitmap doInBackground(URL... urls) {
			Bitmap bitmap = null;
			fileCache = new FileCache(getActivity());
			try {
				bitmap = BitmapFactory.decodeStream(urls[0].openConnection()
						.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			listener.onTaskCompleted(result);
			super.onPostExecute(result);
		}
	}

}
