/*
 * Shows one customer enquiry that arrives in the launching intent. It fills a header, the message,
 * and a column of contact rows, and wires the call, SMS and email controls to ContactDialog.
 * setViews copies the enquiry's fields into the latestSRXEnquiry* fields, which every listener and
 * request reads later. When the enquiry names a listing, getXValue fetches a value for it in the
 * background and keeps it for the view-listing actions. Those actions cancel the fetch if it is
 * still running. Deleting asks for confirmation, then sends a delete request to the server and
 * removes the local database row.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.MessagingUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.ActionsLinearLayout.ActionItem;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

public class CustomerEnquiryDetailActivity extends BaseActivity {

	/**
	 * The delete and mark-read constants here are sent as the "action" parameter of their
	 * requests, alongside the PARAM_* keys below.
	 */
	protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
	protected static String ACTION_DELETE_SRX_AGENT_ENQUIRY = "deleteSRXAgentEnquiry";
	protected static final String CUSTOMER_ENQUIRY_MARK_UNREAD_ACTION = "markAgentEnquiryRead";
	
	protected static String PARAM_USER_ID = "userid";
	protected static String PARAM_ENQUIRY_IDS = "enquiryIds";
	protected static String PARAM_ENQUIRY_ID = "enquiryId";

	/**
	 * Row modes read by createRow. FOR_EMAIL and FOR_CALL attach contact dialogs. FOR_OTHERS gets
	 * a listing link only when the row is also marked linkable.
	 */
	private static final int FOR_EMAIL = 1;
	private static final int FOR_CALL = 2;
	private static final int FOR_OTHERS = 3;

	private static final int ICON_SIZE = 60;

	private CustomerEnquiryDao customerEnquiryDb;

	/**
	 * Filled once from the intent's enquiry in setViews, and read by the listeners at tap time.
	 * latestSRXEnquiryMessageId receives the same id as latestSRXEnquiryId.
	 */
	private String latestSRXEnquiryId;
	private String latestSRXEnquiryName;
	private String latestSRXEnquiryMessage;
	private String latestSRXEnquiryDate;
	private String latestSRXEnquiryEmail;
	private String latestSRXEnquirySource;
	private String latestSRXEnquiryMobileLocalNum;
	private String latestSRXEnquiryModeOfContact;
	private String latestSRXEnquiryEncryptedId;
	private String latestSRXEnquiryListingId;
	private String latestSRXEnquiryListingType;
	private String latestSRXEnquiryMessageId;
	private String latestSRXEnquiryProjectName;
	protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";

	private CustomerEnquiryPO po;
	private LinearLayout messageLayout;
	private Context context = this;

	SharedPreferences pref;

	/**
	 * Target type for Gson when parsing the "V" array of the x-value response. Gson fills fields
	 * by name, so these field names must match the response keys.
	 */
	private class XValuePo {
		private String lisingId;
		private String xValue;

		public String getLisingId() {
			return lisingId;
		}

		public void setLisingId(String lisingId) {
			this.lisingId = lisingId;
		}

		public String getxValue() {
			return xValue;
		}

		public void setxValue(String xValue) {
			this.xValue = xValue;
		}
	}

	/**
	 * Maps listing id to parsed entry and is filled by getXValue's handler. latestSRXEnquiryXValue
	 * stays null until that handler runs, and keeps that value if the task is cancelled or fails.
	 * xValueTask is kept so the view-listing actions can cancel it.
	 */
	private final Map<String, XValuePo> xValues = new HashMap<String, XValuePo>();
	private SimpleRequestResponseTask xValueTask;
	private String latestSRXEnquiryXValue;
	private boolean loadingXValue = true;

	@Override
	void getParametersFromIntent() {
	}

	@Override
	int getRootLayout() {
		return R.layout.customer_enquiry_detail;
	}

	@Override
	void setViews() {
		TextView title = (TextView) findViewById(R.id.titleTextView);
		TextView iconButton = (TextView) findViewById(R.id.actionButton);
		iconButton.setVisibility(View.VISIBLE);

		Intent intent = getIntent();

		// The intent must carry a CustomerEnquiryPO under "customerEnquiryPO"; if it is absent,
		// the cast yields null and the first getter call throws NullPointerException.
		po = (CustomerEnquiryPO) intent
				.getSerializableExtra("customerEnquiryPO");
		latestSRXEnquiryId = po.getId();
		latestSRXEnquiryName = po.getName();
		latestSRXEnquiryMessage = po.getMessage();
		latestSRXEnquiryDate = po.getDate();
		latestSRXEnquirySource = po.getSource();
		latestSRXEnquiryMobileLocalNum = po.getMobileLocalNum();
		latestSRXEnquiryEmail = po.getEmail();
		latestSRXEnquiryModeOfContact = po.getModeOfContact();
		latestSRXEnquiryEncryptedId = po.getEncryptedListingId();
		latestSRXEnquiryListingId = po.getListingId();
		latestSRXEnquiryListingType = po.getListingType();
		latestSRXEnquiryMessageId = po.getId();
		latestSRXEnquiryProjectName = po.getProjectName();

		// The mark-read request goes out only when the caller passes isUnread true. A missing
		// extra defaults to false, so no request is sent.
		boolean isUnread = intent.getBooleanExtra("isUnread", false);

		if (isUnread) {
			markEnquiryAsRead(latestSRXEnquiryId);
		}

		title.setText(latestSRXEnquiryName);
		title.setTypeface(null, Typeface.BOLD);
		handleMessageDisplay();
		// Fetched under the same non-empty listing id test that handleMessageDisplay uses to add
		// the "View Listing" row.
		if (!StringUtil.isNullOrEmpty(latestSRXEnquiryListingId)) {
			getXValue();
		}

		AutoChangeBackgroundImageView callIv = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ceCallIcon);
		// The icon and its label share one listener, so both behave the same. The number is
		// checked at tap time, and a null or empty number shows a toast instead of the dialog.
		OnClickListener callListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (latestSRXEnquiryMobileLocalNum != null
						&& !latestSRXEnquiryMobileLocalNum.isEmpty()) {
					showCallDialog(latestSRXEnquiryName,
							latestSRXEnquiryMobileLocalNum);
				} else {
					Toast.makeText(context, "Number is not valid",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		callIv.setOnClickListener(callListener);
		TextView callTv = (TextView) findViewById(R.id.textview_ceCall);
		callTv.setOnClickListener(callListener);

		AutoChangeBackgroundImageView smsIv = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ceSmsIcon);
		OnClickListener smsListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (latestSRXEnquiryMobileLocalNum != null
						&& !latestSRXEnquiryMobileLocalNum.isEmpty()) {

					showSmsDialog(latestSRXEnquiryName,
							latestSRXEnquiryMobileLocalNum, "");
				} else {
					Toast.makeText(context, "Number is not valid",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		smsIv.setOnClickListener(smsListener);
		TextView smsTv = (TextView) findViewById(R.id.textview_ceSms);
		smsTv.setOnClickListener(smsListener);

		AutoChangeBackgroundImageView emailIv = (AutoChangeBackgroundImageView) findViewById(R.id.imageView_ceEmailIcon);
		OnClickListener emailListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The project name goes into showEmailDialog's third slot, which that method
				// forwards as userName.
				if (StringUtil.isValidEmail(latestSRXEnquiryEmail)) {
					showEmailDialog(latestSRXEnquiryName,
							latestSRXEnquiryEmail, latestSRXEnquiryProjectName,
							"");

				} else {
					Toast.makeText(context, "Email is not valid",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		emailIv.setOnClickListener(emailListener);
		TextView emailTv = (TextView) findViewById(R.id.textview_ceEmail);
		emailTv.setOnClickListener(emailListener);
	}

	private void getXValue() {
		// Builds the request body. "entries" holds a JSON array with a single object carrying the
		// keys listingType and ids, where ids is a one-element array holding this enquiry's
		// listing id.
		List<String> listingIds = new ArrayList<String>();
		listingIds.add(latestSRXEnquiryListingId);
		Map<String, Object> listingTypeMap = new HashMap<String, Object>();
		listingTypeMap.put("listingType", latestSRXEnquiryListingType);
		listingTypeMap.put("ids", listingIds);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("entries", new Gson()
				.toJson(new Map[] { listingTypeMap }));

		xValueTask = new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)
						+ "/srx/listing/loadXValues/redefinedSearch.srx",
				paramMap, "result",
				new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jObject)
							throws Exception {

						// Reads result's "V" as a string, parses it into a list of XValuePo, and
						// keeps each entry whose listing id is non-empty. A repeated id overwrites
						// the earlier entry, and then this enquiry's own entry is picked out.
						JSONObject responseJson = jObject
								.getJSONObject("result");

						String jsonresult2 = responseJson.getString("V");
						Gson gson = new Gson();
						List<XValuePo> resultSet = gson
								.fromJson(
										jsonresult2,
										new TypeToken<List<XValuePo>>() {
										}.getType());

						if (resultSet != null) {
							for (XValuePo po : resultSet) {
								if (po != null
										&& !StringUtil.isNullOrEmpty(po
												.getLisingId())) {
									xValues.put(po.getLisingId(), po);
								}
							}
						}
						loadingXValue = false;

						latestSRXEnquiryXValue = xValues.get(latestSRXEnquiryListingId).getxValue();
					}
				}).setCloseWhenError(false).setShowProgressBar(false)
				.setSuppressException(true);
		xValueTask.execute();
		loadingXValue = true;

	}

	private void deleteEnquiryFromLocal() {
		// A fresh DAO is created on each call and stored in customerEnquiryDb. It is opened, used
		// for one delete by enquiry id, then closed.
		customerEnquiryDb = new CustomerEnquiryDao(context);
		customerEnquiryDb.open();
		customerEnquiryDb.deleteCustomerEnquiryById(latestSRXEnquiryId);
		customerEnquiryDb.close();
	}

	private void deleteEnquiryFromServer() {

		// Sends the delete action with the user id and a JSON array of enquiry ids. A non-null
		// response shows the deleted toast and finishes the screen.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this)
						+ "/mobile/android/loadSubscriptionPackages.mobile3",
				populateDeleteRequestParameterMap(),
				"Success", new SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jObject)
							throws Exception {

						if (jObject != null) {
							Toast.makeText(context,
									R.string.ssm_enquiry_deleted,
									Toast.LENGTH_SHORT).show();
							finish();
						}

					}
				});
		task.execute();

		// The result is set as soon as the request starts, not when the server answers.
		setResult(Activity.RESULT_OK, getIntent());
	}

	private void markEnquiryAsRead(String enquiryId) {
		// The handler is empty, so the server's reply is ignored; setCloseWhenError(false) is
		// applied before execution.
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				this,
				PackageUtil.getBaseUrl(this)
						+ "/mobile/iphone/loadSubscriptionPackages.mobile3",
				populateMarkUnreadRequestParameterMap(enquiryId), "Success",
				false, new SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject jObject)
							throws Exception {

					}
				});
		task.setCloseWhenError(false).execute();

	}

	/**
	 * Builds the three parameters for the markAgentEnquiryRead action: the action itself, the
	 * stored user id, and the given enquiry id.
	 */
	private Map<String, String> populateMarkUnreadRequestParameterMap(
			String enquiryId) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("action", CUSTOMER_ENQUIRY_MARK_UNREAD_ACTION);
		parameterMap.put(PARAM_USER_ID, UserDao.getUserId(this));
		parameterMap.put(PARAM_ENQUIRY_ID, enquiryId);
		return parameterMap;
	}

	private void showSmsDialog(String name, String mobileNo, String msg) {
		ContactDialog.generateSmsDialog(context, name, mobileNo, msg).show();
	}

	private void showCallDialog(String name, String mobileNo) {
		ContactDialog.generateCallDialog(context, name, mobileNo).show();
	}

	private void showEmailDialog(String enquiryName, String email,
			String userName, String listingInfo) {
		ContactDialog.generateEmailDialog(context, enquiryName, email,
				userName, listingInfo).show();
	}

	/**
	 * Parses a "dd-MMM-yy HH:mm" string and reformats it as day plus short month name. Exceptions
	 * from the second conversion are printed, and null is returned.
	 */
	private String convertDate(String oldDate) {
		Date convertedDate = DateUtil.convert(oldDate, "dd-MMM-yy HH:mm");

		String dateToDisplay = null;
		try {
			dateToDisplay = DateUtil.convert(convertedDate, "dd-MMM");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dateToDisplay;
	}

	/**
	 * Same parse as convertDate, but formats the time only; for example, 14:30 becomes "2:30 PM"
	 * under "h:mm aa".
	 */
	private String getTime(String oldDate) {
		Date convertedDate = DateUtil.convert(oldDate, "dd-MMM-yy HH:mm");
		String dateToDisplay = null;
		try {
			dateToDisplay = DateUtil.convert(convertedDate, "h:mm aa");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dateToDisplay;
	}

	private String getDateToDisplay(String oldDate) {
		// If parsing fails, date keeps the current time, so DateUtil.isToday takes the time
		// branch.
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yy HH:mm");
		Date date = new Date();
		try {
			date = format.parse(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String dateToDisplay;
		if (DateUtil.isToday(date)) {
			dateToDisplay = getTime(oldDate);

		} else {
			dateToDisplay = convertDate(oldDate);

		}
		return dateToDisplay;

	}

	private void handleMessageDisplay() {

		TextView name = (TextView) findViewById(R.id.textView_customerEnquiryName);
		TextView date = (TextView) findViewById(R.id.textView_customerEnquiryDate);
		TextView message = (TextView) findViewById(R.id.textView_customerEnquiryMessage);

		// The header shows the name followed by the mobile number in parentheses.
		name.setText(latestSRXEnquiryName
				+ " ("
				+ latestSRXEnquiryMobileLocalNum
				+ ")");

		date.setText(convertEnquiryDate(latestSRXEnquiryDate));
		message.setText(latestSRXEnquiryMessage);

		messageLayout = (LinearLayout) findViewById(R.id.linearLayout_mydashboardMessage);

		// The linkable "View Listing" row, with an arrow and empty content, comes first when a
		// listing exists. The four contact rows follow in a fixed order.
		boolean doesListingExist = !StringUtil.isNullOrEmpty(latestSRXEnquiryListingId);
		if (doesListingExist) {
			createRow("View Listing", "", FOR_OTHERS,
					messageLayout, true);
		}

		createRow("Source",
				latestSRXEnquirySource, FOR_OTHERS, messageLayout, false);
		createRow("Mobile No.",
				latestSRXEnquiryMobileLocalNum, FOR_CALL, messageLayout, false);
		createRow("Email",
				latestSRXEnquiryEmail, FOR_EMAIL, messageLayout, false);
		createRow("Preferred Contact",
				latestSRXEnquiryModeOfContact, FOR_OTHERS, messageLayout, false);

	}

	/**
	 * Inflates one row, sets its texts, and attaches a listener chosen by mode. It then appends
	 * the row and a divider to the given layout. A FOR_OTHERS row that is not linkable gets no
	 * listener.
	 */
	public void createRow(String title, String content, int mode,
			LinearLayout layout, boolean linkable) {

		View rowView = View.inflate(context,
				R.layout.customer_enquiry_detail_contact_row, null);

		final TextView rowTitle = (TextView) rowView
				.findViewById(R.id.textView_rowCustomerEnquiryTitle);
		final TextView rowContent = (TextView) rowView
				.findViewById(R.id.textView_rowCustomerEnquiryContent);
		ImageView rightArrow = (ImageView)rowView.findViewById(R.id.imageView_customerEnquiryArrow);
		if (linkable) {
			rightArrow.setVisibility(View.VISIBLE);
		}

		rowTitle.setText(title);
		rowContent.setText(content);

		if (mode == FOR_EMAIL) {
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (StringUtil.isValidEmail(latestSRXEnquiryEmail)) {
						showEmailDialog(latestSRXEnquiryName,
								latestSRXEnquiryEmail,
								latestSRXEnquiryProjectName, "");

					} else {
						Toast.makeText(context, "Email is not valid",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else if (mode == FOR_CALL) {
			// Unlike the call icon, this row uses generatePhoneDialog and does no number check
			// before showing it.
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					ContactDialog.generatePhoneDialog(context,
							latestSRXEnquiryName, latestSRXEnquiryMobileLocalNum, "").show();
				
				}
			});
		} else if (linkable ) {
			
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Stops an x-value fetch that has not finished. If it had not answered yet,
					// the "xValue" extra below is null.
					if (xValueTask != null
							&& xValueTask.getStatus() != AsyncTask.Status.FINISHED) {
						xValueTask.cancel(true);
					}

					Intent intent = new Intent(context,
							ListingDetailViewActivity.class);
					// A null listing type is sent as an empty string, while encryptedId and xValue
					// are passed as they are.
					intent.putExtra("listingType",
							latestSRXEnquiryListingType == null ? ""
									: latestSRXEnquiryListingType);
					intent.putExtra("encryptedId", latestSRXEnquiryEncryptedId);
					intent.putExtra("xValue", latestSRXEnquiryXValue);
					intent.putExtra("fromType", "activeSrx");
					context.startActivity(intent);

				}
			});
		}

		layout.addView(rowView);
		createLine(layout);
	}

	/**
	 * Adds a full-width divider, 1 pixel high, in the lightgrey color; createRow calls it after
	 * every row.
	 */
	private void createLine(LinearLayout layout) {
		View view = new View(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		view.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		layout.addView(view);
	}

	/**
	 * Takes a View so it can serve as a click handler; the view itself is not used. On confirm,
	 * the server request is started and the local row is deleted right away, without waiting for
	 * the server's answer.
	 */
	public void deleteEnquiryPrompt(View view) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(R.string.mydashboard_message_delete_warning);
		alertDialog.setNegativeButton(R.string.cancel, null);
		alertDialog.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEnquiryFromServer();
						deleteEnquiryFromLocal();
					}
				});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Tries "dd-MMM-yy HH:mm" first, then "yyyy-MM-dd HH:mm". A date after the start of today
	 * shows as a time, such as "2:30 PM". If DateUtil.differenceInDays reports fewer than 7, it
	 * shows the short weekday name. Otherwise it shows "dd-MM-yy". An unparseable string or a
	 * conversion exception yields "".
	 */
	private String convertEnquiryDate(String enquiryDate) {
		Date date = DateUtil.convert(enquiryDate, "dd-MMM-yy HH:mm");
		if (date == null) {
			date = DateUtil.convert(enquiryDate, "yyyy-MM-dd HH:mm");
		}
		if (date != null) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			try {
				if (date.after(DateUtil.getSysdateWithoutTime())) {
					return DateUtil.convert(date, "h:mm a");
				} else {
					if (DateUtil.differenceInDays(calendar,
							Calendar.getInstance()) < 7)
						return DateUtil.convert(date, "EEE");
					else
						return DateUtil.convert(date, "dd-MM-yy");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private Map<String, String> populateDeleteRequestParameterMap() {
		Map<String, String> parameterMap = new HashMap<String, String>();

		parameterMap.put("action", ACTION_DELETE_SRX_AGENT_ENQUIRY);
		parameterMap.put(PARAM_USER_ID, UserDao.getUserId(this));
		// enquiryIds is sent as JSON array text; for example, id "42" becomes [42].
		JSONArray selectedCustomerEnquiryId = new JSONArray(
				getSelectedCustomerEnquiryId());
		parameterMap.put(PARAM_ENQUIRY_IDS,
				selectedCustomerEnquiryId.toString());

		return parameterMap;
	}

	private List<Integer> getSelectedCustomerEnquiryId() {
		List<Integer> selectedCustomerEnquiryId = new ArrayList<Integer>();
		CustomerEnquiryPO po = this.po;
		// Integer.parseInt throws NumberFormatException for a null or non-numeric id, and that
		// aborts building the delete request.
		int id = Integer.parseInt(po.getId());
		selectedCustomerEnquiryId.add(id);
		return selectedCustomerEnquiryId;
	}

	/**
	 * Public wrappers that hand this activity to EmailUtil, MessagingUtil and CallUtil as the
	 * context.
	 */
	public void email(String emailTo, String emailSubject, String emailMsg) {
		EmailUtil.sendTextEmail(context, emailTo, emailSubject, emailMsg);
	}

	public void sms(String smsTo, String smsMsg) {
		MessagingUtil.sendSms(context, smsTo, "");
	}

	public void call(String phoneNum) {
		CallUtil.makeCall(context, phoneNum);
	}

	/**
	 * Builds a single action item that opens the listing detail the same way as the "View Listing"
	 * row. It cancels an unfinished x-value fetch first and passes the same four extras.
	 */
	private List<ActionItem> generateActionBarItems() {

		List<ActionItem> output = new ArrayList<ActionItem>();
		ActionItem listingItem = new ActionsLinearLayout.ActionItem(null,
				getResources().getString(R.string.customerEnquiry_viewListing),
				true, new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (xValueTask != null && xValueTask.getStatus() != AsyncTask.Status.FINISHED) {
							xValueTask.cancel(true);
						}

						Intent intent = new Intent(context,
								ListingDetailViewActivity.class);
						intent.putExtra("listingType",
								latestSRXEnquiryListingType == null ? ""
										: latestSRXEnquiryListingType);
						intent.putExtra("encryptedId", latestSRXEnquiryEncryptedId);
						intent.putExtra("xValue", latestSRXEnquiryXValue);
						intent.putExtra("fromType", "activeSrx");
						context.startActivity(intent);
					}
				});
		output.add(listingItem);

		return output;
	}
}
