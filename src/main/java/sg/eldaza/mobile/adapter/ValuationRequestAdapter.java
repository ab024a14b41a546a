/*
 * Binds a list of valuation request records to list rows. Each row gets formatted size, extra
 * area, renovation, price and date text, and the record's status code picks which panels show.
 * Tapping a row sends it, again by status, to a payment screen, a photo upload screen or an xValue
 * screen. Each screen is started for a result with a request code from CurrentRequestFragment and
 * gets an XValuationRequestPo copied from the record. Call controls go through callUOB. In edit
 * mode a delete button posts a cancel request, and its response handler removes the row from the
 * caller's list in place. Starting activities casts the context to Activity, so the adapter needs
 * an Activity context.
 */
package sg.eldaza.mobile.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.MyPdfViewActivity;
import sg.eldaza.mobile.activity.NewXValueActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ValuationPaymentActivity;
import sg.eldaza.mobile.activity.ValuationPhotoUploadActivity;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberToWordsConverter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.fragment.CurrentRequestFragment;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Reads records straight from the list passed in, so removals made here are visible to whoever
 * holds the same list.
 */
public class ValuationRequestAdapter extends BaseAdapter {

	private Context context;
	private List<SrxValuationRequestPO> lists;
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Turns the per-row delete button on or off. setEditMode does not refresh the list, so a
	 * change only shows once rows are bound again.
	 */
	private boolean isEditModeX = false;
	private CurrentRequestFragment currentRequestFragment;
	/**
	 * These two lists are used as parallel arrays: the code found at index i of the key list is
	 * shown as the text at index i of the value list. Only the two longer constructors fill them.
	 */
	List<String> propertyKeyList;
	List<String> propertyValueList;



	/**
	 * Leaves the list null, so getCount reports zero and getView is never asked for a row.
	 */
	public ValuationRequestAdapter(Context context) {
		this.context = context;
	}

	public ValuationRequestAdapter(Context context, List<SrxValuationRequestPO> lists) {
		this.context = context;
		this.lists = lists;
		propertyKeyList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeKey));
		propertyValueList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeValue));
	}

	public ValuationRequestAdapter(Context context, List<SrxValuationRequestPO> lists, CurrentRequestFragment currentRequestFragment) {
		this.context = context;
		this.currentRequestFragment = currentRequestFragment;
		this.lists = lists;
		propertyKeyList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeKey));
		propertyValueList = Arrays.asList(context.getResources().getStringArray(R.array.cdResearchSubTypeValue));
	}
	
	/**
	 * Returns null rather than the record, so callers must read rows from their own list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
                // A null list counts as empty.
                if(lists != null)
                        return lists.size();
                else
                        return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ValuationRequestHoder hodler = null;
		// A new row view gets a fresh holder stored as its tag, and a recycled view reuses its
		// holder. Every field below is still looked up again and reset on each bind, so no state
		// from the previous row survives.
		if(convertView == null){
			hodler = new ValuationRequestHoder();
			view = View.inflate(context, R.layout.valuation_request_row, null);
			view.setTag(hodler);
		}else {
			view = convertView;
			hodler = (ValuationRequestHoder)convertView.getTag();
		}

		// position is always below getCount, so it indexes a valid record.
		final SrxValuationRequestPO po = lists.get(position);
		// show the project name
		hodler.textViewName = (TextView)view.findViewById(R.id.textViewName);
		if(!StringUtil.isNullOrEmpty(po.projectName)) {
			hodler.textViewName.setText(po.projectName);
		} else {
			hodler.textViewName.setText("");
		}


		// add full address if available
		hodler.textViewFullAddress = (TextView)view.findViewById(R.id.textView_address);
		if(!StringUtil.isNullOrEmpty(po.fullAddress)) {
			hodler.textViewFullAddress.setText(po.fullAddress);
			hodler.textViewFullAddress.setVisibility(View.VISIBLE);
		} else {
			hodler.textViewFullAddress.setText("");
			// don't show this field, when nothing to show
			hodler.textViewFullAddress.setVisibility(View.GONE);
		}


		hodler.textViewPropertyType = (TextView)view.findViewById(R.id.textView_propertyType);
		if(!StringUtil.isNullOrEmpty(po.propertyType)) {
			// convert stringCode to real property type

			int ind = propertyKeyList.indexOf(po.propertyType);
			// show the text, if found
			String finalText = "";
			if(ind >= 0) {
				finalText = propertyValueList.get(ind);
				hodler.textViewPropertyType.setText(finalText);
			} else {
				hodler.textViewPropertyType.setText("");
			}
		} else {
			hodler.textViewPropertyType.setText("");
		}

		hodler.textViewSize = (TextView)view.findViewById(R.id.textViewSize);
		// The size line is hidden only when both sizes are empty; either one alone is enough to
		// show it.
		if(StringUtil.isNullOrEmpty(po.sizeSqft) && StringUtil.isNullOrEmpty(po.sizeSqm)) {
			hodler.textViewSize.setText(null);
			hodler.textViewSize.setVisibility(View.GONE);
		} else {

			// show sqft and sqm; if no sqm size, convert it from sqft
			String finalText = "";
			// The square metre value takes priority when present, and the square foot value is
			// printed as stored. For example, sizeSqft "1000" and sizeSqm "92.9" give "1000 sqft |
			// 93 sqm (S)", because the "###,###" pattern rounds away the decimals.
			if(!StringUtil.isNullOrEmpty(po.sizeSqm)) {
				// use sqm size
				DecimalFormat format = new DecimalFormat("###,###");
				double usedSize = Double.parseDouble(po.sizeSqm);
				finalText += po.sizeSqft + " " + context.getString(R.string.sqft) + " | "+ format.format(usedSize) + " " + context.getString(R.string.sqm) + " (S)";
			} else {
				// no sqm size, convert from sqft to sqm
				DecimalFormat format = new DecimalFormat("###,###");
				// With no stored square metre value, one is derived from the square foot value
				// through StringUtil.sqftToSqm before formatting.
				double usedSize = StringUtil.sqftToSqm(Double.parseDouble(po.sizeSqft));
				finalText += po.sizeSqft + " " + context.getString(R.string.sqft) + " | " + format.format(usedSize)  + " " + context.getString(R.string.sqm) + " (S)";
			}
			hodler.textViewSize.setText(finalText);
			hodler.textViewSize.setVisibility(View.VISIBLE);
		}
		
		hodler.textViewExtraArea = (TextView)view.findViewById(R.id.textViewExtraArea);
		// The extra area is hidden when empty or exactly "0". The HDB check parses propertyType
		// only when it is one to nine digits, so other codes never reach Integer.parseInt and fall
		// through to square feet. The "#,###,###.##" pattern keeps up to two decimals, so 1234.5
		// becomes "1,234.5".
		if(!StringUtil.isNullOrEmpty(po.pesSize) && !po.pesSize.equals("0")) {
			// HDB extra area is shown in sqm, others in sqft
			if(po.propertyType != null && po.propertyType.matches("\\d{1,9}") && CommonUtil.isHDB(Integer.parseInt(po.propertyType))) {
				// convert to sqm
				hodler.textViewExtraArea.setText("Extra Area :" + new DecimalFormat("#,###,###.##").format(StringUtil.sqftToSqm(Double.parseDouble(po.pesSize))) + " Sqm");

			} else {
				// show sqft
				hodler.textViewExtraArea.setText("Extra Area :" + new DecimalFormat("#,###,###.##").format(Double.parseDouble(po.pesSize)) + " Sqft");
			}
		}else {
			hodler.textViewExtraArea.setText("");
		}
		
		hodler.textViewRenovation = (TextView)view.findViewById(R.id.textViewRenovation);
		if(!StringUtil.isNullOrEmpty(po.renovationCost) && !po.renovationCost.equals("0")) {
			// A cost of "25000" becomes "Renovation :$25,000", with the renovation year added in
			// parentheses when present.
			DecimalFormat priceFormat = new DecimalFormat("$###,###");
			String finalString = "Renovation :" + priceFormat.format(Double.parseDouble(po.renovationCost));
			if(!StringUtil.isNullOrEmpty(po.renovationYear)) {
				finalString += "(" + po.renovationYear + ")";
			}
			hodler.textViewRenovation.setText(finalString);
		}else {
			hodler.textViewRenovation.setText("");
		}
		
		hodler.textViewSRXValuationPrice = (TextView) view.findViewById(R.id.textView_valuationPrice);
		hodler.textViewValuationPriceInWords = (TextView) view.findViewById(R.id.textView_valuationPriceInWords);
		// An empty or "0" price clears both lines. Otherwise "850000" shows as "$850,000", and the
		// same string goes through Long.parseLong for the words line, so that path expects a whole
		// number.
		if(!StringUtil.isNullOrEmpty(po.srxValuationPrice) && !po.srxValuationPrice.equals("0")) {
			DecimalFormat priceFormat = new DecimalFormat("$###,###");
			String priceValueString = priceFormat.format(Double.parseDouble(po.srxValuationPrice));
			hodler.textViewSRXValuationPrice.setText(priceValueString);

			long longPrice = Long.parseLong(po.srxValuationPrice);
			String finalValue = "Singapore Dollars " + NumberToWordsConverter.convert(longPrice);

			hodler.textViewValuationPriceInWords.setText(finalValue);
		} else {
			hodler.textViewSRXValuationPrice.setText("");
			hodler.textViewValuationPriceInWords.setText("");
		}


		
		hodler.textViewWaiting = (TextView)view.findViewById(R.id.textViewWarning);
		hodler.valuationResult = (RelativeLayout)view.findViewById(R.id.srx_valuation_result);
		hodler.arrowImage = (ImageView)view.findViewById(R.id.icon_blue_arrow_right);

		// The status drives both what the row shows and where a tap goes. equals is called on it
		// directly, so every record must carry a non-null status.
		String paymentStatus = po.status;
		System.out.println("status " + paymentStatus);

		// "P" or "M" shows the pending text and hides the result panel. "S" shows the waiting
		// message and makes the arrow INVISIBLE, which keeps its space in the layout. Any other
		// status shows the result panel.
		if(paymentStatus.equals("P") || paymentStatus.equals("M")){
			// payment still pending
			hodler.textViewWaiting.setVisibility(View.VISIBLE);
			hodler.textViewWaiting.setText("Pending payment...");
			hodler.valuationResult.setVisibility(View.GONE);
			hodler.arrowImage.setVisibility(View.VISIBLE);
		} else if(paymentStatus.equals("S")){
			hodler.textViewWaiting.setVisibility(View.VISIBLE);
			hodler.textViewWaiting.setText(context.getString(R.string.srxValuationWaitingMessage));
			hodler.valuationResult.setVisibility(View.GONE);
			hodler.arrowImage.setVisibility(View.INVISIBLE);
		} else {
			hodler.textViewWaiting.setVisibility(View.GONE);
			hodler.valuationResult.setVisibility(View.VISIBLE);
			hodler.arrowImage.setVisibility(View.VISIBLE);
		}

		hodler.imageViewReport = (ImageView)view.findViewById(R.id.imageViewValuationReport);
		// With no report URL the listener is cleared. Otherwise a recycled row would keep the
		// previous row's listener and open another record's PDF.
		if(!StringUtil.isNullOrEmpty(po.reportPdfUrl)){
			hodler.imageViewReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MyPdfViewActivity.class);
					intent.putExtra("reportPdfUrl", po.reportPdfUrl);
					context.startActivity(intent);
				}
			});
		} else {
			hodler.imageViewReport.setOnClickListener(null);
		}
		
		hodler.textViewCallIcon = (TextView)view.findViewById(R.id.textViewCall);
		// This icon also sends a lead generation event. That event runs as soon as the icon is
		// tapped, whether or not the user then confirms the call dialog, because callUOB only
		// shows the dialog and returns.
		hodler.textViewCallIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callUOB(context);
				new LeadGenerationTask(context)
						// lead generation
						.setFeature("13")
						.setFromUserId(UserDao.getUserId(context))
						.setMedium("3")
						.run();

			}
		});

		hodler.imgCallIcon = (ImageView)view.findViewById(R.id.imageViewCall);
		// The image icon only offers the call and sends no lead event.
		hodler.imgCallIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callUOB(context);
			}
		});



		hodler.textViewRefNo = (TextView)view.findViewById(R.id.textViewRefNo);
		if(!StringUtil.isNullOrEmpty(po.id)) {
			// The id is shown in bold through HTML markup.
			hodler.textViewRefNo.setText(Html.fromHtml("Ref #: <b>"+po.id+"</b>"));
		}else {
			hodler.textViewRefNo.setText("");
		}
		
		hodler.textViewRequestedDate = (TextView)view.findViewById(R.id.textView_requestDate);
		// The server date in dd-MMM-yyyy form is parsed and shown as dd/MM/yyyy. If parsing fails,
		// the text is cleared but visibility is left as the recycled row had it.
		if(!StringUtil.isNullOrEmpty(po.dateCreate)) {
			try {
				// dateCreate comes as dd-MMM-yyyy, shown as dd/MM/yyyy

				String finalDateOutput = "Requested on:";

				Date parsedDate = DateUtil.convert(po.dateCreate, "dd-MMM-yyyy");
				String dateToShow = DateUtil.convert(parsedDate, "dd/MM/yyyy");
				finalDateOutput += dateToShow;
				hodler.textViewRequestedDate.setText(finalDateOutput);
				hodler.textViewRequestedDate.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				hodler.textViewRequestedDate.setText("");
			}
		} else {
			hodler.textViewRequestedDate.setVisibility(View.GONE);
		}


		
		hodler.btnDelete = (Button)view.findViewById(R.id.btnDelete);
		// The delete button and its listener exist only in edit mode. Outside edit mode the button
		// is just hidden.
		if (isEditModeX) {
			hodler.btnDelete.setVisibility(View.VISIBLE);
			
			hodler.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
					.setMessage("Are you sure you want to delete?")
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes the position captured when the row was bound, which
							// cancelValuationRequest later removes from the list.
							cancelValuationRequest(po.id, position);
						}
					}).show();
					
				}
			});
		} else {
			hodler.btnDelete.setVisibility(View.GONE);
		}
		// A tap routes on the status at the moment of the tap, using the same codes as the display
		// logic above.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check the status, and decide which screen to open

				String paymentStatus = po.status;

				if(paymentStatus.equals("P") ||  paymentStatus.equals("M")) {

					// payment pending: open the payment screen
					XValuationRequestPo item = new XValuationRequestPo();
					item.projectName = po.projectName;
					item.fullAddress = po.fullAddress;
					item.sizeSqft = po.sizeSqft;
					item.renovationCost = po.renovationCost;
					item.renovationYear = po.renovationYear;
					item.srxValuationRequestId = po.id;

					item.dateRequestedReadable = po.dateCreate;

					item.pesSize = po.pesSize;
					item.postalCode = po.postalCode;
					item.propertyType = po.propertyType;

					String price = po.price;

					Intent intent = new Intent(context, ValuationPaymentActivity.class);
					intent.putExtra("valuationRequestId", po.id);
					intent.putExtra("ValuationRequest", item);
					intent.putExtra("priceCharge", price);
					((Activity) context).startActivityForResult(intent, CurrentRequestFragment.MAKE_PAYMENT_FOR_REQUEST);
				} else if(paymentStatus.equals("S")) {

					// paid: open the photo upload screen
					XValuationRequestPo item = new XValuationRequestPo();
					item.projectName = po.projectName;
					item.fullAddress = po.fullAddress;
					item.sizeSqft = po.sizeSqft;
					item.renovationCost = po.renovationCost;
					item.renovationYear = po.renovationYear;

					item.dateRequestedReadable = po.dateCreate;

					item.srxValuationRequestId = po.id;

					Intent intent = new Intent(context, ValuationPhotoUploadActivity.class);
					intent.putExtra("ValuationRequest",item);
					((Activity)context).startActivityForResult(intent, CurrentRequestFragment.UPLOAD_PHOTOS_FOR_VALUATION);

				} else {

					// Statuses other than P, M, S and C make the row tap do nothing.
					if(paymentStatus.equals("C")) {
						// open the xValue page
						Intent intent = new Intent(context, NewXValueActivity.class);

						intent.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_VALUATION);

						XValuationRequestPo item = new XValuationRequestPo();
						item.projectName = po.projectName;
						item.pesSize = po.pesSize;
						item.propertyType = po.propertyType;
						item.postalCode = po.postalCode;
						item.sizeSqft = po.sizeSqft;
						item.srxValuationPrice = po.srxValuationPrice;
						item.srxValuationStatus = po.status;
						item.srxValuationRequestId = po.id;
						item.renovationCost = po.renovationCost;
						item.renovationYear = po.renovationYear;
						// xValue starts empty. The listing fields below are copied as well because
						// the xValue screen uses them.
						item.xValue = "";

						// need additional fields to be set, for xValue
						item.xListing = po.xListing;
						item.listingPrice = po.listingPrice;
						item.goodWillPercent = po.goodWillPercent;
						item.id = po.id;
						item.fullAddress = po.fullAddress;
						item.dateRequestedReadable = po.dateCreate;
						System.out.println("srxValuationRequestId 1" + item.srxValuationRequestId);
						intent.putExtra("VALUATION_REQUEST", item);
						((Activity)context).startActivityForResult(intent, CurrentRequestFragment.UPDATE_X_VALUE_REQUEST);
					}
				}
			}
		});
		
		return view;
	}
		
	/**
	 * Shows a confirmation dialog only when the device has a phone radio; otherwise it shows an
	 * information dialog. Below API 23 it dials directly, since no runtime permission exists
	 * there. On newer versions a missing CALL_PHONE grant leads to a permission request with code
	 * 15000 and no call, so this method does not dial after the grant.
	 */
	public void callUOB(final Context context) {
		if(isIntentAvailable(context, Intent.ACTION_CALL)) {
			UIUtil.getAlertDialogBuilder(context)
			.setMessage("Call 5550 100 ?")
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(Build.VERSION.SDK_INT < 23){
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
						context.startActivity(callIntent);
					}else {
						if(context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
							// Casts the context to Activity, so this branch needs an Activity
							// context.
							ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 15000);
						}else {
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
							context.startActivity(callIntent);
						}
					}
				}
			})
			.setNegativeButton(R.string.no, null)
			.setTitle("AgentConnect").create()
			.show();
		}else {
			// The OK button has an empty listener, so it just dismisses the dialog.
			UIUtil.getAlertDialogBuilder(context)
			.setMessage("This device doesn't support phone call")
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create()
			.show();
		}
	}
	
	// the device can call if it has any phone type; the action is not checked
	private static boolean isIntentAvailable(Context context, String action) {
	    final TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	public void setEditMode(boolean isEditModeX) {
		this.isEditModeX = isEditModeX;
	}
	
	/**
	 * Cancels a single request. The id goes into a one-element JSON array, so id 123 is sent as
	 * the string ["123"] under requestIds. The call goes to the base URL plus the agent path, and
	 * the response handler removes the row at the bound position and refreshes.
	 */
	private void cancelValuationRequest(String valuationRequest, int position) {
		Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("action", "cancelSrxValuationRequests");

		// send the request ids as a JSON array string
		JSONArray requestIdJsonArray = new JSONArray();
		requestIdJsonArray.put(valuationRequest);

		System.out.println("json array string " + requestIdJsonArray.toString());

		parameters.put("requestIds", requestIdJsonArray.toString());
		
		final int finalPosition = position; 
		SimpleRequestResponseTask.SimpleRequestResponseTaskInterface taskInterface = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                System.out.println("cancelSrxValuationRequests return " + response.toString());
				// A position of -1 skips the removal but still refreshes the list.
				if (finalPosition != -1){
					lists.remove(finalPosition);
				}
				notifyDataSetChanged();
            }
		};
		new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context)+"/common/sveMobile.agent", parameters, "Success", taskInterface)
		.setCloseWhenError(false)
		.setCheckResponse(true)
		.execute();
				
	}
	
	/**
	 * Caches the row's views. Every field is looked up again in getView on each bind, so these
	 * references always belong to the current row view.
	 */
	public static class ValuationRequestHoder{
		
		TextView textViewName;
		TextView textViewFullAddress;
		TextView textViewPropertyType;
		TextView textViewSize;
		TextView textViewExtraArea;
		TextView textViewRenovation;
		TextView textViewSRXValuationPrice;
		TextView textViewValuationPriceInWords;
		TextView textViewWaiting;
		TextView textViewCallIcon;
		ImageView imgCallIcon;
		TextView textViewRequestedDate;
		TextView textViewRefNo;
		ImageView imageViewReport;
		Button btnDelete;
		RelativeLayout valuationResult;
		ImageView arrowImage;
	}
}
