/*
 * Binds listing rows for a ListView and sends the server requests that remove or update those
 * listings. Each row is a map of string keys such as projectId, listingId, quality, size and dom.
 * getView inflates or recycles a row, caches its child views in a ListItemView tag, and fills them
 * from the map at that position, reading shared header state from the hosting activity. Checkbox
 * clicks store per-position ticks in checkBoxState and selected project ids in projectIds, which
 * deleteAllListingFromFolder later sends in one request. Rows are removed from listItems, followed
 * by notifyDataSetChanged, only inside the server reply callbacks.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingsActivity;
import sg.eldaza.mobile.activity.MyDomListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.domain.ListingPropertyPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class DomListViewAdapter extends BaseAdapter {
	/**
	 * Row view holder: getView looks each child view up once when a row is inflated, stores the
	 * holder as the row's tag, and reads it back when that row view is recycled.
	 */
	public final class ListItemView {
		public RelativeLayout badge;
		public ImageView projectImage;
		public TextView projectName;
		public TextView projectSaleOrRent;
		public TextView askingPrice;
		public TextView xValueLabel;
		public TextView xValue;
		private LinearLayout xValueLinear;
		public TextView size;
		public TextView bedroom;
		public TextView expiredListing;
		public ImageView shortlistImage;
		public AutoChangeBackgroundButton delete;
		public CheckBox cb_download;
		public ImageView arrow;
		public View spacingView;
		public TextView refTypes;
		public TextView nextStepText;
		public ImageView checklistImg;
		public ImageView makeOfferImg;
		public ImageView chatImg;
		private ImageView img360Photo;
		private ProgressBar listingQualityProgressBar;
		private TextView listingQuality;
		private View listingQualityContainer;
		private TextView listingType;
		private TextView textViewDomCounter;
		private ProgressBar listingAuditStatus;
		private TextView auditStatusText;
		private TextView projectIdVal;
		private TextView labelModel;
		private LinearLayout linearLayout_classified;
		private TextView textView_pcCode; 
		private TextView textView_pcCodePublishing;
		private ImageView imageViewXListingPrice;
		private LinearLayout nonQuality;
		private TextView txtQualityHeader;
		private TextView labelBlkUnit;
	}

	/**
	 * Row data shared with the caller by reference, so removals made in the reply callbacks also
	 * show through getListItems; getView reads every row key with get(...).toString() or a String
	 * cast.
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * X-value results as maps from key to amount; an empty list makes every row show "Loading...",
	 * and a non-empty list is searched per row by refId.
	 */
	private List<Map<String, String>> listingIdMapXValue;
	private LayoutInflater listContainer;
	/**
	 * Holder of the row most recently bound; getView reassigns it on every call, so only code that
	 * runs during that call may rely on it, and the click listeners use captured locals instead.
	 */
	private ListItemView listItemView = null;
	private Context context;
	/**
	 * Loads both the virtual tour image and the listing photo into each row's image view.
	 */
	public ImageLoader imageLoader;
	/**
	 * Read only while a row is bound, so after changing it the list must be rebound for existing
	 * rows to show or hide their checkbox; the arrow is hidden either way.
	 */
	public boolean isShowCheckBox = false;
	private List<ShopcartItemPO> shortLists = new ArrayList<ShopcartItemPO>();
	
	private String viewType;
	private String listingId;
	private String listingType;
	private String price;
	private String projectName;
	private String projectId;
	private String address;
	private String sharedStatus;
    private static final int STEP_SHARE = 1;
    private static final int STEP_NOTE = 2;
    private static final int STEP_HOMEVIEWING = 3;
    private static final int STEP_CHECKLIST = 4;
    private static final int STEP_MAKEOFFER = 5;
    private int nextStep = 0; 
    private String refTypes;
    private AvailabilityPO availabilityPO;
    /**
     * One tick flag per row, indexed by adapter position and sized to the row count at
     * construction, so ticks survive view recycling as rows scroll.
     */
    public boolean[]checkBoxState;
	private List<ShopcartItemPO> shortListPO;
	public ShopcartItemPO shortListsItem;
	public ShopcartItemPO appointments;
	public String offerState;
	public String appointmentState;
	public String inspectionState;
	public String messagingState;
	public int del_pos;
	private String listingAddress;
	private String listingBlk;
	private String listingPostalCode;
	private String listingListedPrice;
	private String lstingBuiltArea;
	private String listingPropertyType;
	public String appointmentStatus;
	/**
	 * Project ids ticked by the user or added in bulk by setProjectIDs; it is a plain list, so it
	 * may hold the same id more than once.
	 */
	public List<String> projectIds;

	public DomListViewAdapter(Context context, List<Map<String, Object>> data,List<Map<String, String>> listingIdMapXValueMap) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = data;
		this.listingIdMapXValue = listingIdMapXValueMap;
		this.imageLoader = new ImageLoader(context,"projectlist");
		// The checkbox array length is fixed here from the initial data size.
		checkBoxState = new boolean[data.size()];
		this.projectIds = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	/**
	 * Returns null and getItemId returns 0 for every position; callers read row data through
	 * getListItems instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	public List<Map<String, Object>> getListItems() {
		return listItems;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Requires context to be a MyDomListingsActivity, since totalQuality,
	 * activeQualityListingPosition and txtQualityHeader are read from it by cast.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.dom_result_row,parent, false);
			listItemView.badge = (RelativeLayout)convertView.findViewById(R.id.relLayout_badge);
			listItemView.projectImage = (ImageView) convertView.findViewById(R.id.imageProperty);
			listItemView.projectName = (TextView)convertView.findViewById(R.id.labelPropertyName);
			listItemView.projectSaleOrRent = (TextView)convertView.findViewById(R.id.labelForSR);
			listItemView.askingPrice = (TextView)convertView.findViewById(R.id.labelForSRPrice);
			listItemView.xValueLabel = (TextView)convertView.findViewById(R.id.labelXValue);
			listItemView.xValue = (TextView)convertView.findViewById(R.id.labelForXValue);
			listItemView.size = (TextView)convertView.findViewById(R.id.labelSQFT);
			listItemView.bedroom = (TextView)convertView.findViewById(R.id.labelNumOfBedrooms);
			listItemView.expiredListing = (TextView) convertView.findViewById(R.id.textView_tag);
			listItemView.delete = (AutoChangeBackgroundButton)convertView .findViewById(R.id.imgButtonDeleteShortlist);
			listItemView.cb_download = (CheckBox) convertView.findViewById(R.id.checkBox_DownloadProject);
			listItemView.arrow = (ImageView) convertView.findViewById(R.id.imageViewTopRightArrow);
			listItemView.checklistImg = (ImageView)convertView.findViewById(R.id.checklistImg);
			listItemView.makeOfferImg = (ImageView)convertView.findViewById(R.id.makeOfferImg);
			listItemView.shortlistImage =(ImageView)convertView.findViewById(R.id.shortlistImage);
			listItemView.chatImg = (ImageView)convertView.findViewById(R.id.chatImg);
			listItemView.listingQualityProgressBar = (ProgressBar)convertView.findViewById(R.id.listingQuality_progress);
			listItemView.listingQuality = (TextView)convertView.findViewById(R.id.listingQuality);
			listItemView.listingQualityContainer = convertView.findViewById(R.id.listingQualityContainer);
			listItemView.listingType = (TextView) convertView.findViewById(R.id.labelListingType);
			listItemView.textViewDomCounter = (TextView) convertView.findViewById(R.id.textViewDomCounter);
			listItemView.listingAuditStatus= (ProgressBar)convertView.findViewById(R.id.listingAuditStatus);
			listItemView.auditStatusText = (TextView)convertView.findViewById(R.id.auditStatusText);
			listItemView.projectIdVal =(TextView)convertView.findViewById(R.id.projectIdVal);
			listItemView.labelModel =(TextView)convertView.findViewById(R.id.labelModel);
			listItemView.linearLayout_classified = (LinearLayout)convertView.findViewById(R.id.linearLayout_classified);
			listItemView.textView_pcCode = (TextView)convertView.findViewById(R.id.textView_pcCode);
			listItemView.textView_pcCodePublishing = (TextView)convertView.findViewById(R.id.textView_pcCodePublishing);
			
			listItemView.imageViewXListingPrice =(ImageView)convertView.findViewById(R.id.imageViewXListingPrice);
			
			listItemView.nonQuality =(LinearLayout)convertView.findViewById(R.id.nonQuality);
			listItemView.img360Photo =(ImageView)convertView.findViewById(R.id.img360Photo);
			
			listItemView.labelBlkUnit =(TextView)convertView.findViewById(R.id.labelBlkUnit);
			
			// This header view belongs to the activity, not to the row, so every row's holder
			// points at the same TextView and each bind may change its text.
			listItemView.txtQualityHeader = ((MyDomListingsActivity) context).txtQualityHeader;

			// The holder is stored as the tag so the else branch can reuse the looked-up views
			// without calling findViewById again.
			convertView.setTag(listItemView);
			if (this.isShowCheckBox) {
				listItemView.cb_download.setVisibility(View.VISIBLE);
				listItemView.arrow.setVisibility(View.GONE);
			} else {
				listItemView.cb_download.setVisibility(View.GONE);
				listItemView.arrow.setVisibility(View.GONE);
			}
		} else {
			// Recycled rows must still have their checkbox visibility reset, because the view may
			// have been bound while isShowCheckBox had the other value.
			listItemView = (ListItemView) convertView.getTag();
			if (this.isShowCheckBox) {
				listItemView.cb_download.setVisibility(View.VISIBLE);
				listItemView.arrow.setVisibility(View.GONE);
			} else {
				listItemView.cb_download.setVisibility(View.GONE);
				listItemView.arrow.setVisibility(View.GONE);
			}
		}
		
		int totalQuality = ((MyDomListingsActivity)context).totalQuality;
		// The non-quality section header appears on exactly one row: the one whose position equals
		// totalQuality, and only if that row's showNonQualityHeader is "true"; every other row
		// hides it, since a recycled view may have shown it before.
		String showHeader = (String) listItems.get(position).get("showNonQualityHeader");
		if(showHeader.equals("true")){
			if(totalQuality == position){
				listItemView.nonQuality.setVisibility(View.VISIBLE);	
			}else{
				listItemView.nonQuality.setVisibility(View.GONE);
			}
		}else{
			listItemView.nonQuality.setVisibility(View.GONE);
		}
		
		// These two positions, including the header's window y-coordinate, are only written to
		// standard output below; no branch depends on them.
		int activeQualityListingPosition = ((MyDomListingsActivity)context).activeQualityListingPosition;
		int[] locationSection2 = new int[2];
		listItemView.nonQuality.getLocationInWindow(locationSection2);
		int nonQualityListingPosition = Math.abs(locationSection2[1]);
		
		System.out.println("Active Quality Header position - "+activeQualityListingPosition);
		System.out.println("Non Quality Header position - "+nonQualityListingPosition); 
		
		System.out.println(position);
		
		// With totalQuality 5, binding positions 0 to 4 sets "Active Quality Listings", binding
		// position 8 sets "Other Listings", and positions 5 to 7 or 9 and up leave the shared
		// header text as it was.
		if(position == totalQuality +3){
			listItemView.txtQualityHeader.setText("Other Listings");
		}else if(position < totalQuality){
			listItemView.txtQualityHeader.setText("Active Quality Listings");
		}
		
		
		String block = (String) listItems.get(position).get("block");
		String floor = (String) listItems.get(position).get("floor");
		String unitNumber = (String) listItems.get(position).get("unitNumber");
		
		// The unit part is added only when both floor and unit are present, for example block 12,
		// floor 05, unit 123 gives "Blk 12 #05-123"; otherwise only "Blk 12".
		if(!StringUtil.isNullOrEmpty(floor) && !StringUtil.isNullOrEmpty(unitNumber)){
			listItemView.labelBlkUnit.setText("Blk "+block+ " #"+floor+"-"+unitNumber);
		}else{
			listItemView.labelBlkUnit.setText("Blk "+block);
		}
		
		//360 Photo Tour 
		final VirtualTourPO vPO = (VirtualTourPO) listItems.get(position).get("virtualTour");
		// A tour with a non-empty URL puts its image into the row photo and shows the 360 icon,
		// which opens the URL with an ACTION_VIEW intent; any other case hides the icon so a
		// recycled row does not keep a stale one.
		if(vPO!=null){
			if(!StringUtil.isNullOrEmpty(vPO.getUrl())){
				imageLoader.DisplayImage(vPO.getUrl(),listItemView.projectImage,true);
				listItemView.img360Photo.setVisibility(View.VISIBLE);
				listItemView.img360Photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(vPO.getUrl()));
						context.startActivity(myIntent);
					}
				});
			}else
				listItemView.img360Photo.setVisibility(View.GONE);
		}else
			listItemView.img360Photo.setVisibility(View.GONE);
		
		// An empty quality hides the whole quality block; otherwise the text shows the value with
		// a percent sign and the bar is set to the same number.
		String quality = listItems.get(position).get("quality").toString();
		if(!StringUtil.isNullOrEmpty(quality)){
			listItemView.listingQualityContainer.setVisibility(View.VISIBLE);
			listItemView.listingQuality.setText(quality + "%");
			listItemView.listingQualityProgressBar.setProgress(NumberUtilProperty.safeConvertToInteger(quality));
			Integer iQuality = Integer.parseInt(quality);
			// Bar colour bands: 100 and above is green, 50 to 99 orange, anything lower red; for
			// example "75" shows "75%" with an orange bar.
			if (iQuality >= 100)
				listItemView.listingQualityProgressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(com.dropbox.chooser.android.R.color.green),PorterDuff.Mode.DARKEN);
			else if (iQuality <=99 && iQuality >=50)
				listItemView.listingQualityProgressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.orange),PorterDuff.Mode.DARKEN);
			else
				listItemView.listingQualityProgressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(com.dropbox.chooser.android.R.color.red),PorterDuff.Mode.DARKEN);
			
		}else
			listItemView.listingQualityContainer.setVisibility(View.GONE);
		
		String dom = listItems.get(position).get("dom").toString();
		String dateDomAuditInitiated = listItems.get(position).get("dateDomAuditInitiated").toString();
		
		listItemView.textViewDomCounter.setText(dom);
		
		listItemView.projectIdVal.setText("ID: "+listItems.get(position).get("projectId").toString());
		listItemView.labelModel.setText(listItems.get(position).get("model").toString());
		
		// A non-empty audit start date marks the row as under audit, with "Yes" on a red bar;
		// otherwise "No" on a green bar.
		if(!StringUtil.isNullOrEmpty(dateDomAuditInitiated)){
			listItemView.listingAuditStatus.getProgressDrawable().setColorFilter(context.getResources().getColor(com.dropbox.chooser.android.R.color.red),PorterDuff.Mode.DARKEN);
			listItemView.auditStatusText.setText("Yes");
		}else{
			listItemView.auditStatusText.setText("No");
			listItemView.listingAuditStatus.getProgressDrawable().setColorFilter(context.getResources().getColor(com.dropbox.chooser.android.R.color.green),PorterDuff.Mode.DARKEN);
		}
		
		String exclusive = listItems.get(position).get("exclusive").toString();
		String almsUniqueListing = listItems.get(position).get("almsUniqueListing").toString();
		String almsListing = listItems.get(position).get("almsListing").toString();
		String source = listItems.get(position).get("source").toString();
		
		// 	Exclusive - orange
		//	Unique - green
		//	Standard - blue 
		//	Classified - grey
		//	Custom -dark grey
		
		String listingTypeStr = "";
		int listingTypeColor = 0;
		
		// The first match wins, in this order: exclusive, unique, standard, then a source of "P"
		// or "X" as classified, and custom for anything else. Only the exclusive flag is compared
		// ignoring case; the other flags must be exactly "Yes".
		if(("Yes".equalsIgnoreCase(exclusive))){
			listingTypeColor = R.color.orange1;
			listingTypeStr = "Exclusive";
		}else if("Yes".equals(almsUniqueListing)){
			listingTypeColor = R.color.green2;
			listingTypeStr = "Unique";
		}else if("Yes".equals(almsListing)){
			listingTypeColor = R.color.hyperlink;
			listingTypeStr = "Standard";
		}else if("P".equals(source) || "X".equals(source) ){
			listingTypeColor = R.color.blueGrey1;
			listingTypeStr = "Classified";
		}else{
			listingTypeColor = R.color.blueGrey3;
			listingTypeStr = "Custom";
		}
		
		listItemView.listingType.setText(listingTypeStr);
		listItemView.listingType.setBackgroundResource(listingTypeColor);
		// The note badge needs the value to be exactly "true"; the visibility is set both ways
		// because the row view may be recycled.
		if (listItems.get(position).get("hasLatestNote").equals("true")) {
			listItemView.badge.setVisibility(View.VISIBLE);
		} else {
			listItemView.badge.setVisibility(View.GONE);
		}
		// A missing imageURL makes toString throw, which the general catch absorbs, so in that
		// case or on a bad URI the listing photo request is simply skipped.
		URI imageURI = null;
		try {
			imageURI = new URI(listItems.get(position).get("imageURL").toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This request comes after the tour image request above for the same image view.
		if (imageURI != null)
			imageLoader.DisplayImage(imageURI.toString(),listItemView.projectImage,true);
		listItemView.projectName.setText((String) listItems.get(position).get("projectName"));
		// Only "R" is treated as rent; any other value, including empty, labels the row as for
		// sale.
		if(listItems.get(position).get("projectSaleOrRent").equals("R")){
			listItemView.projectSaleOrRent.setText("For Rent:");
		}else{
			listItemView.projectSaleOrRent.setText("For Sale:");
		}
		
		// The pattern shows whole dollars with thousands separators, for example 1250000 becomes
		// "$1,250,000"; a null or zero parsed price shows the view-to-offer text instead.
		DecimalFormat priceDF = new DecimalFormat("$###,###");
		Double dPrice = StringUtil.parseSimpleMoneyString(listItems.get(position).get("askingPrice").toString());
		listItemView.askingPrice.setText(dPrice!=null && dPrice!=0 ? priceDF.format(dPrice) : context.getString(R.string.viewToOffer)); 
		
		
		/**Start XValues**/
		if(listingIdMapXValue.size()==0){
			// No X-value data yet, so every row shows the placeholder.
			listItemView.xValue.setVisibility(View.VISIBLE);
			listItemView.xValueLabel.setVisibility(View.VISIBLE);
			listItemView.xValue.setText("Loading...");
		}else{
			listItemView.xValue.setVisibility(View.GONE);
			listItemView.xValueLabel.setVisibility(View.GONE);
			listItemView.xValue.setText("");
			// Every entry of every map is checked with no break, so when several keys match, the
			// last one decides what is shown.
			for (int i = 0; i < listingIdMapXValue.size(); i++) 
			{
				for(Map.Entry<String, String> entry: listingIdMapXValue.get(i).entrySet()){
					// Matching is by substring, so a key such as "A123" matches refId "123".
					if(entry.getKey().contains(listItems.get(position).get("refId").toString())){
						// An amount of "0" or an empty amount hides the value; any other amount is
						// shown as "$" plus comma-grouped digits.
						if(entry.getValue().equals("0") || entry.getValue().equals("")){
							listItemView.xValue.setVisibility(View.GONE);
							listItemView.xValueLabel.setVisibility(View.GONE);
							listItemView.xValue.setText("");
						}else{
							listItemView.xValue.setVisibility(View.VISIBLE);
							listItemView.xValueLabel.setVisibility(View.VISIBLE);
							listItemView.xValue.setText("$"+StringUtil.addCommasToNumber(entry.getValue()));
						}
					}
				}
			}
		}
		/**End XValues**/
		
		String sizeTemp =listItems.get(position).get("size").toString();
		// The limit is 5 in every branch, so only sizes with up to four characters after stripping
		// get the sqft and sqm text.
		String sizeStr ="";
		int sizeLengthLimit = 5;
		// For a multi-unit value the first segment mentioning sqft, in any case, is used; if none
		// does, sizeStr stays empty.
		if(sizeTemp.contains("|")){
			String[] sizeStrArr = sizeTemp.split("\\|");
			sizeLengthLimit = 5;
			// use the first part given in sqft
			for (String string : sizeStrArr) {
				if(!StringUtil.isNullOrEmpty(string)){
					if(string.toLowerCase().contains("sqft")){
						sizeStr = string.toString();
						break;
					}
				}
			}
			// Everything but digits and dots is stripped, so "1,200 sqft" becomes "1200".
			sizeStr = sizeStr.replaceAll("[^0-9.]", "");
		}else{
			sizeLengthLimit = 5;
			sizeStr = sizeTemp.replaceAll("[^0-9.]", "");
		}
		
		// "1200" has length 4 and is shown as "1,200 sqft / ... sqm" with the square-metre value
		// rounded to an int, while "12000" has length 5 and the raw size text is shown unchanged.
		if(sizeStr.length()<sizeLengthLimit){
			int sizeInSQM = 0;
			// An empty size goes through sqftToSqm with zero instead of parsing an empty string,
			// which Double.valueOf would reject.
			if(!StringUtil.isNullOrEmpty(sizeStr)){
				sizeInSQM = (int) Math.round(StringUtil.sqftToSqm(Double.valueOf(sizeStr)));
			}else{
				sizeInSQM = (int) StringUtil.sqftToSqm(0.00);
			}
			listItemView.size.setText(StringUtil.addCommasToNumber(String.valueOf(sizeStr)) + " sqft / " + StringUtil.addCommasToNumber(String.valueOf(sizeInSQM)) + " sqm");
		}else{
			listItemView.size.setText(sizeTemp);
		}

		// Only "NA" hides the bedroom count; every other value, "1" included, is shown as given.
		String roomAmount = (String) listItems.get(position).get("room");
	
		if (roomAmount.equals("1")) {
			listItemView.bedroom.setVisibility(View.VISIBLE);
			listItemView.bedroom.setText(roomAmount);
		} else if (roomAmount.equals("NA")){
			listItemView.bedroom.setVisibility(View.GONE);
		} else {
			listItemView.bedroom.setVisibility(View.VISIBLE);
			listItemView.bedroom.setText(roomAmount);
		}

		// This overwrites the plain dom value set earlier on the same view, so the row ends up
		// showing "DOM: " followed by the value.
		String dateStr = (String)listItems.get(position).get("dom");
		listItemView.textViewDomCounter.setText("DOM: "+dateStr);
	    
		
		String pcCode = (String)listItems.get(position).get("pcCode");
		String pcCodePublishing = (String)listItems.get(position).get("pcCodePublishing");
		
		/*
		 * Display PC code and publishing date, if available
		 */
		
		String pdValue =""; 
		
		// Without a code the classified block is made INVISIBLE rather than GONE, so it keeps its
		// space in the row layout.
		if(!StringUtil.isNullOrEmpty(pcCode)){
			listItemView.linearLayout_classified.setVisibility(View.VISIBLE);
			listItemView.textView_pcCode.setText("Code: " + pcCode);
			
			if(!StringUtil.isNullOrEmpty(pcCodePublishing)){
				// The publishing date is expected in yyyy-MM-dd form.
				Date pubDate = DateUtil.convert(pcCodePublishing, "yyyy-MM-dd");
				
				Date d2 = new Date();
				
				// Whole days are counted by truncation, so 29 days and 23 hours counts as 29.
				long elapsedDays= TimeUnit.DAYS.convert(d2.getTime() - pubDate.getTime(), TimeUnit.MILLISECONDS);
				
				// A code published fewer than 30 days ago shows "PUB: " with a day, month and
				// weekday form of the date; older dates hide the label but keep its space.
				if(elapsedDays < 30){
					listItemView.textView_pcCodePublishing.setVisibility(View.VISIBLE);
					pdValue = DateUtil.convert(pubDate, "dd MMM (EEE)");
					listItemView.textView_pcCodePublishing.setText("PUB: " + pdValue);
				}else{
					listItemView.textView_pcCodePublishing.setVisibility(View.INVISIBLE);
				}
			}else{
				listItemView.textView_pcCodePublishing.setVisibility(View.INVISIBLE);
			}
		}else{
			listItemView.linearLayout_classified.setVisibility(View.INVISIBLE);
		}
		
		
		// Only the exact string "true" shows the price icon; the key must be present or equals
		// throws.
		String xListingInd = (String)listItems.get(position).get("xListingInd");
		if(xListingInd.equals("true"))
			listItemView.imageViewXListingPrice.setVisibility(View.VISIBLE);
		else
			listItemView.imageViewXListingPrice.setVisibility(View.GONE);
		
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		listItemView.delete.setOnClickListener(new View.OnClickListener() 
		{
			// The delete button asks for confirmation first; the request is sent only when OK is
			// pressed, and Cancel just closes the dialog.
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder ad = new AlertDialog.Builder(context)
				.setTitle("Delete")
				.setMessage("Are you sure you want to delete this listing?");

				ad.setPositiveButton("OK",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// position is the value captured when this row was last bound. The row is
						// removed from listItems, and the list view refreshed, only when the
						// server reply arrives.
						listingId = listItems.get(position).get("listingId").toString();
							try {
								deleteListingFromFolder(listingId);
							} catch (JSONException e) {
								e.printStackTrace();
							}

					}
				});
				ad.setNegativeButton("Cancel", null);
				ad.create().show();
			}
		});
		////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		final CheckBox cB = listItemView.cb_download;
		// The tick is restored from the array on every bind because the CheckBox may be a recycled
		// view showing another row's state.
		cB.setChecked(checkBoxState[position]); 
		// A click updates both the tick array and projectIds, removing the first matching id on
		// untick, and then lets a MyClientProjectListingsActivity host refresh its selected list.
		cB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cB.isChecked() ) {
					checkBoxState[position] = true;
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.add(projectId);
				} else {
					checkBoxState[position] = false;
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.remove(projectId);
				}
				if(context  instanceof MyClientProjectListingsActivity){
					((MyClientProjectListingsActivity)context).updateSelectedList();
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Returns the array itself, not a copy, so callers that change it change the ticks getView
	 * restores.
	 */
	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}
	
	/**
	 * Adds the project id of every current row to projectIds on top of whatever it already holds;
	 * the tick array is not changed.
	 */
	public void setProjectIDs(){
		for(int i=0; i< listItems.size(); i++){
			projectId = listItems.get(i).get("projectId").toString();
			projectIds.add(projectId);
		}
	}
	
	/**
	 * Clears the selected project ids only; the tick flags in checkBoxState stay as they are.
	 */
	public void removeProjectIDs(){
		projectIds.clear();
	}
	
	/**
	 * Sends a one-element JSON array of listing ids; on a successful reply it shows a
	 * confirmation, removes the first row whose listingId matches and refreshes the list.
	 */
	private void deleteListingFromFolder(final String shortlistId) throws JSONException{
		
		final JSONArray shortlistIdArr = new JSONArray();
		shortlistIdArr.put(shortlistId);
		
		Map<String, String> shortlistRequestParamsMap = new HashMap<String, String>();
		shortlistRequestParamsMap.put("action", "removeShortlistsFromFolder");
		// The client name and tag id are read by casting context to
		// MyClientProjectListingsActivity.
		shortlistRequestParamsMap.put("clientName", ((MyClientProjectListingsActivity)context).clientName);
		shortlistRequestParamsMap.put("shortlistIds", shortlistIdArr.toString());
		shortlistRequestParamsMap.put("agentConnectTagId", ((MyClientProjectListingsActivity)context).tagId);
		
		String requestUrl = PackageUtil.getBaseUrl(context) 	+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		
		SimpleRequestResponseTask shortlistingRequestTask = new SimpleRequestResponseTask(context, requestUrl, shortlistRequestParamsMap, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// org.json getString throws when the key is missing, so the dialog and the row
				// removal below run only when the reply carries successMessage.
				String successMessage = response.getString("successMessage");
				
				((BaseActivity) context).showAlertDialog(context.getString(com.android.widget.R.string.app_name), context.getString(R.string.myoffice_listingRemoved));
				// Rows are matched by listingId, not by position, because the list may have
				// changed while the request was running.
				for (int i = 0; i < listItems.size(); i++) {
					if (shortlistId.equals(listItems.get(i).get("listingId").toString())) {
						listItems.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
			}
		});
		
		shortlistingRequestTask.setLoadingTitleMessage(context.getString(R.string.pleaseWait), context.getString(R.string.removing)).execute();
	}
	
	/**
	 * Removes, for each selected project id, the first row carrying that project id, sending all
	 * their listing ids in one request and dropping the rows only after the server replies.
	 */
	public void deleteAllListingFromFolder() throws JSONException{
		if(projectIds == null)
			return; 
		
		final JSONArray shortlistIdArr = new JSONArray();
		 
		Map<String, String> shortlistRequestParamsMap;
		String projectId =""; 
		String listingId = "";
		 
		// One slot per selected project id holding the row index to drop, or -1 when no row
		// matched that id.
		final int []listItemLocationToRemove = new int[projectIds.size()];
		Arrays.fill(listItemLocationToRemove, -1);
		
		//Get the first listing id for each selected projectId
		for(int pId =0 ;pId<projectIds.size();pId++){
			projectId = projectIds.get(pId);
			
			System.out.println("projectId selected "+projectId);
			
			for(int lId=0;lId<listItems.size();lId++){
				Map<String, Object> listItem = listItems.get(lId);
				String projectIdMap = (String) listItem.get("projectId");
				
				System.out.println("projectIdToCompare "+projectIdMap);
				
				// Rows with a null or empty projectId never match, and the break keeps only the
				// first matching row per selected id.
				if (!StringUtil.isNullOrEmpty(projectIdMap) && projectIdMap.equals(projectId)) {
					listingId = listItem.get("listingId").toString();
					listItemLocationToRemove[pId]=lId; 
					
					System.out.println("listingID "+listingId);
					
					// A project id selected twice finds the same row twice, so its listing id is
					// added to the array twice.
					shortlistIdArr.put(listingId);
					break;
				}
			}
		}

		//Send all selected listings in a single request
		shortlistRequestParamsMap = new HashMap<String, String>();
		// The action and parameters are the same as in the single delete above; only shortlistIds
		// carries several ids.
		shortlistRequestParamsMap.put("action", "removeShortlistsFromFolder");
		shortlistRequestParamsMap.put("clientName", ((MyClientProjectListingsActivity)context).clientName);
		shortlistRequestParamsMap.put("shortlistIds", shortlistIdArr.toString());
		shortlistRequestParamsMap.put("agentConnectTagId", ((MyClientProjectListingsActivity)context).tagId);
		
		String requestUrl = PackageUtil.getBaseUrl(context) 	+ "/mobile/cobroke/postCobrokeListing2.cobroke";
		
		SimpleRequestResponseTask shortlistingRequestTask = new SimpleRequestResponseTask(context, requestUrl, shortlistRequestParamsMap, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// As in the single delete, a reply without successMessage throws here and no rows
				// are removed.
				String successMessage = response.getString("successMessage");
				
				((BaseActivity) context).showAlertDialog(context.getString(com.android.widget.R.string.app_name), context.getString(R.string.myoffice_listingRemoved));
				
				//Remove in List items, highest position first so earlier removals don't shift the rest
				Arrays.sort(listItemLocationToRemove);
				// Removing from the highest index down keeps the lower indexes valid. For example,
				// slots [3, 0, 3] sort to [0, 3, 3]; row 3 is removed, the repeated 3 is skipped,
				// then row 0 is removed.
				for(int fl=listItemLocationToRemove.length - 1; fl >= 0;fl--){
					// The -1 slots sort to the front and are skipped, as is any index equal to the
					// one just after it in the sorted array.
					if (listItemLocationToRemove[fl] < 0 || (fl < listItemLocationToRemove.length - 1 && listItemLocationToRemove[fl] == listItemLocationToRemove[fl + 1]))
						continue;
					
					listItems.remove(listItemLocationToRemove[fl]);
					System.out.println("listItems lenght"+listItems.size());
					System.out.println("listItemLocation to remove "+listItemLocationToRemove[fl]);
					System.out.println("projectIds size "+projectIds.size());
				}
				
				notifyDataSetChanged();
				
				// The host activity is asked to refresh its listing count only when it is a
				// MyClientProjectListingsActivity.
				if(context instanceof MyClientProjectListingsActivity){
					((MyClientProjectListingsActivity)context).upldatelistingCount();
				}
			}
		});
		
		shortlistingRequestTask.setLoadingTitleMessage(context.getString(R.string.pleaseWait), context.getString(R.string.removing)).execute();
	}
	
	/**
	 * Sends the listing object, serialised to JSON with Gson, as a custom listing for the given
	 * client; the reply is only printed.
	 */
	public void load(String clientUserId,ListingPropertyPO listingPropertyPO)
	{
		Map<String, String> requestParamsMap = new HashMap<String, String>();
		requestParamsMap.put("action", "addUpdateCustomListing");
		requestParamsMap.put("clientUserId", clientUserId);
		
		requestParamsMap.put("customListing", new Gson().toJson(listingPropertyPO));
		
		String requestUrl = PackageUtil.getBaseUrl(context) 	+ Constants.consumerServicing;
		SimpleRequestResponseTask mTask = new SimpleRequestResponseTask(context, requestUrl, requestParamsMap , "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception
			{
				System.out.println(response);
			}
		});
		mTask.execute();
	}
	
	/**
	 * Requests the client's appointments and availability from the consumer servicing endpoint.
	 */
	public void loadAppointmentsAndAvailbility(String clientUserId)
	{
		Map<String, String> requestParamsMap = new HashMap<String, String>();
		requestParamsMap.put("action", "loadClientAppointmentsAndAvailability");
		requestParamsMap.put("clientUserId", clientUserId);
		
		String requestUrl = PackageUtil.getBaseUrl(context) 	+ Constants.consumerServicing;
		SimpleRequestResponseTask mTask = new SimpleRequestResponseTask(context, requestUrl, requestParamsMap , "appointments",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject response) throws Exception
			{
				// A TypeToken is used because generic types are erased at runtime, so Gson needs
				// it to build ShopcartItemPO elements rather than plain maps; the parsed list is
				// held only in a local variable.
				Type appointmentsListType = new TypeToken<List<ShopcartItemPO>>() {}.getType();
				List<ShopcartItemPO> appointments = new Gson().fromJson(response.getString("appointments"), appointmentsListType);
				
			}
		});
		mTask.execute();
	}
}
