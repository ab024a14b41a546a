/*
 * Binds shortlisted listings into rows of the search_listing_result_row layout for a client
 * listings screen hosted by MyClientProjectListingsActivity, and sends the server calls that
 * remove listings from the client's folder. Each row is a map of string keys, plus a HomeListingPO
 * under "homeListingObj". getView fills a row from its map and wires click handlers that open
 * HomeInspectionActivity or ShortListMakeOfferDetails or confirm a delete. Per-row selection lives
 * in two boolean arrays indexed by position and in the projectIds list. Delete replies remove rows
 * from listItems and the same slots from both arrays, so position indexes stay aligned. getView
 * and the delete paths cast the context to MyClientProjectListingsActivity, and the delete replies
 * cast it to BaseActivity to show alerts.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.HomeInspectionActivity;
import sg.eldaza.mobile.activity.MyClientProjectListingsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ShortListMakeOfferDetails;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ListingPropertyPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ProjectListViewAdapter extends BaseAdapter {
	
	
	/**
	 * Values that getView stores into nextStep; nextStep starts at 0.
	 */
	private static final int STEP_SHARE = 1;
	private static final int STEP_NOTE = 2;
	private static final int STEP_HOMEVIEWING = 3;
	private static final int STEP_CHECKLIST = 4;
	private static final int STEP_MAKEOFFER = 5;
	
	
	
	
    /**
     * The host activity; getView and the request tasks cast it to MyClientProjectListingsActivity
     * and BaseActivity.
     */
    private Context context;              
    private LayoutInflater listContainer; 
    /**
     * One map per row, read by key in getView ("quality", "exclusive", "refId", "size", "room",
     * "listingId", "projectId" and others); each key read with toString or equals must be present
     * and non-null.
     */
    private List<Map<String, Object>> listItems;  //传入的listItem
    /**
     * Maps from a listing's refId to its x value as text; an empty list means the values are not
     * loaded yet and rows show "Loading...".
     */
    private List<Map<String, String>> listingIdMapXValue;  
    
    /**
     * Image cache and loader created under the name "projectlist"; it fills every thumbnail in
     * getView.
     */
    public ImageLoader imageLoader; 
    private String projectName;
    public String messagingState;
    private String listingId;
    public ShopcartItemPO appointments;
    public int del_pos;
    private AvailabilityPO availabilityPO;
    private String refTypes;
    private String viewType; 
    private String price; 
    private String lstingBuiltArea;
    private String listingAddress; 
    private String listingPostalCode;
    private String listingBlk;
    private String listingPropertyType;
    private String listingType;
    /**
     * These four state fields are overwritten on every getView call, so they hold the values of
     * whichever row was bound last, not of any particular row.
     */
    public String inspectionState;
	public String offerState;
	public String appointmentState;
	public String appointmentStatus;

	/**
	 * Taken from the host activity on each bind and indexed by the same position as listItems, so
	 * when non-null it must have an entry for every row.
	 */
	private List<ShopcartItemPO> shortListPO;
    private int nextStep = 0;
    private String listingListedPrice;
    private String address;
    private String sharedStatus;
    private String projectId;
   
	
	/**
	 * Reassigned on every getView call; the click listeners use captured locals and positions
	 * rather than this field.
	 */
	private ListItemView listItemView = null;
	
	/**
	 * Read on each getView call to show the download checkbox instead of the arrow; rows already
	 * on screen change only when they are bound again.
	 */
	public boolean isShowCheckBox = false;
    /**
     * Project ids of ticked rows. Both checkboxes add to it, so one id can appear more than once,
     * and remove drops only the first occurrence. deleteAllListingFromFolder skips the repeats.
     */
    public List<String> projectIds;
    /**
     * Download checkbox state per position, sized from listItems at construction and shrunk in
     * step with it by removeSlot when a row is deleted.
     */
    public boolean[] checkBoxState;
    
	/**
	 * The caller's listItems list is kept by reference, so the delete handlers remove rows from
	 * that same list.
	 */
	public ProjectListViewAdapter(Context context,List<Map<String,Object>> listItems,List<Map<String, String>> listingIdMapXValue)
	{	
		this.context = context;            
        listContainer = LayoutInflater.from(context);   
        this.listItems = listItems;
        this.listingIdMapXValue = listingIdMapXValue;
        imageLoader = new ImageLoader(context, "projectlist");
        checkBoxState = new boolean[listItems.size()];
        isCircleCheckBoxState = new boolean[listItems.size()];

        projectIds = new ArrayList<String>();
	}

	public int getCount() {
		
		// The row count comes straight from listItems, so rows removed by the delete replies
		// disappear once notifyDataSetChanged runs.
		return listItems.size();
	}

	/**
	 * Returns null for every position; callers read rows through getListItems or getListings
	 * instead.
	 */
	public Object getItem(int arg0) {
		
		return null;
	}

	public long getItemId(int arg0) {
		
		// Every row reports id 0.
		return 0;
	}


	public List<Map<String, Object>> getListItems() {
		return listItems;
	}

	

	/**
	 * Reuses or inflates the row view, then sets quality, listing type, thumbnail and media icons,
	 * price, x value, size and bedrooms from listItems at position. It then rebinds every click
	 * listener, because a recycled view still carries the listeners of the row it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new view gets its holder cached in the tag; a recycled one reads it back. Both
		// branches reapply checkbox visibility, because the recycled view may have been built
		// while the other mode was active.
		if(convertView == null)
		{
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.search_listing_result_row, parent, false);

			listItemView.badge = (RelativeLayout)convertView.findViewById(R.id.relLayout_badge);
			listItemView.projectImage = (ImageView)convertView.findViewById(R.id.imageProperty);
			listItemView.projectName = (TextView)convertView.findViewById(R.id.labelPropertyName);
			listItemView.projectSaleOrRent = (TextView)convertView.findViewById(R.id.labelForSR);
			listItemView.askingPrice = (TextView)convertView.findViewById(R.id.labelForSRPrice);
			listItemView.xValueLabel = (TextView)convertView.findViewById(R.id.labelXValue);
			listItemView.xValue = (TextView)convertView.findViewById(R.id.labelForXValue);
			listItemView.size = (TextView)convertView.findViewById(R.id.labelSQFT);
			listItemView.bedroom = (TextView)convertView.findViewById(R.id.labelNumOfBedrooms);
			listItemView.expiredListing = (TextView)convertView.findViewById(R.id.textView_tag);
			
			listItemView.delete = (AutoChangeBackgroundButton) convertView.findViewById(R.id.imgButtonDeleteShortlist);
			listItemView.cb_download = (CheckBox) convertView.findViewById(R.id.checkBox_DownloadProject);
			listItemView.arrow=(ImageView)convertView.findViewById(R.id.imageViewTopRightArrow);
			listItemView.checklistImg=(ImageView)convertView.findViewById(R.id.checklistImg);
			listItemView.makeOfferImg=(ImageView)convertView.findViewById(R.id.makeOfferImg);
			listItemView.shortlistImage=(ImageView)convertView.findViewById(R.id.shortlistImage);
			listItemView.listingQualityProgressBar = (ProgressBar) convertView.findViewById(R.id.listingQuality_progress);
			listItemView.listingQuality = (TextView) convertView.findViewById(R.id.listingQuality);
			listItemView.listingQualityContainer = convertView.findViewById(R.id.listingQualityContainer);
			listItemView.listingType = (TextView) convertView.findViewById(R.id.labelListingType);
			listItemView.checkBoxAction = (CheckBox) convertView.findViewById(R.id.checkBox_check);
			listItemView.layoutLevel = (RelativeLayout) convertView.findViewById(R.id.levelLayout);
			listItemView.levelText =  (TextView) convertView.findViewById(R.id.textView_LevelValue);
			listItemView.iconDrone = (ImageView)convertView.findViewById(R.id.icon_drone);
			listItemView.iconDroneImage = (ImageView)convertView.findViewById(R.id.icon_xDroneIcon);
			listItemView.iconV360Image = (ImageView)convertView.findViewById(R.id.img360Photo);
			convertView.setTag(listItemView);
			
			if(isShowCheckBox)
			{
				listItemView.cb_download.setVisibility(View.VISIBLE);
				listItemView.arrow.setVisibility(View.GONE);
			}
			else 
			{
				listItemView.cb_download.setVisibility(View.GONE);
				listItemView.arrow.setVisibility(View.VISIBLE);
			}
			
			// Chooses between the circle checkbox and the shortlist icon from
			// isShowCircleCheckBox.
			handleCheckBox(position, listItemView, listItems);
			
		} 
		else
		{
			listItemView = (ListItemView)convertView.getTag();
			
			if(isShowCheckBox)
			{
				listItemView.cb_download.setVisibility(View.VISIBLE);
				listItemView.arrow.setVisibility(View.GONE);
			}
			else 
			{
				listItemView.cb_download.setVisibility(View.GONE);
				listItemView.arrow.setVisibility(View.VISIBLE);
			}
			
			handleCheckBox(position, listItemView, listItems);
			
		}
		
		 // An empty quality hides the whole quality block. Otherwise the value must be integer
		 // text for Integer.parseInt. The bar is green at 100 or more, orange from 50 to 99 and
		 // red below 50; for example "75" shows "75%" in orange.
		 final String quality = listItems.get(position).get("quality").toString();
		    if(!StringUtil.isNullOrEmpty(quality)) {
		    	listItemView.listingQualityContainer.setVisibility(View.VISIBLE);
			    listItemView.listingQuality.setText(quality+"%");
			    listItemView.listingQualityProgressBar.setProgress(NumberUtilProperty.safeConvertToInteger(quality));
			    Integer qualityParse = Integer.parseInt(quality);
			    if (qualityParse >=100) {
			        listItemView.listingQualityProgressBar.getProgressDrawable().setColorFilter(
			        		context.getResources().getColor(R.color.green),PorterDuff.Mode.DARKEN);
			    } else if(qualityParse <=99 && qualityParse >=50){
			        listItemView.listingQualityProgressBar.getProgressDrawable().setColorFilter( 
			        		context.getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
			    } else {
			        listItemView.listingQualityProgressBar.getProgressDrawable().setColorFilter(
			        		context.getResources().getColor(R.color.red), PorterDuff.Mode.DARKEN);

			    }
		    } else {
		    	listItemView.listingQualityContainer.setVisibility(View.GONE);
		    }

	    // Tag precedence: Exclusive (case-insensitive "Yes") wins over Unique and Standard (exact
	    // "Yes"), then source "P" or "X" gives Classified, else Custom. For example, exclusive
	    // "yes" with almsListing "Yes" shows Exclusive.
	    final String exclusive = listItems.get(position).get("exclusive").toString();
	    final String almsUniqueListing = listItems.get(position).get("almsUniqueListing").toString();
	    final String almsListing = listItems.get(position).get("almsListing").toString();
	    String listingType = "Custom";
	    int listingTypeColour = R.color.blueGrey3;
	    final String source =  listItems.get(position).get("source").toString();
	    // The row must carry a HomeListingPO; its virtual tour may be null and is checked below.
	    final HomeListingPO homeListingPO = (HomeListingPO) listItems.get(position).get("homeListingObj");
		VirtualTourPO v360 = homeListingPO.getVirtualTour();
		
	    if ("Yes".equalsIgnoreCase(exclusive)) {
	    	listingType = "Exclusive";
	    	listingTypeColour = R.color.orange1;
	    } else if ("Yes".equals(almsUniqueListing)) {
	    	listingType = "Unique";
	    	listingTypeColour = R.color.green2;
	    } else if ("Yes".equals(almsListing)) {
	    	listingType = "Standard";
	    	listingTypeColour = R.color.hyperlink;
	    } else if("P".equals(source) || ("X".equals(source))) {
	    	listingType = "Classified";
	    	listingTypeColour = R.color.blueGrey1;
	    }
	    listItemView.listingType.setText(listingType);
	    listItemView.listingType.setBackgroundResource(listingTypeColour);

		// Only the exact text "false" marks the listing as expired; any other value hides the tag.
		if(listItems.get(position).get("liveInd").equals("false")) {
			listItemView.expiredListing.setVisibility(View.VISIBLE);
		} else {
			listItemView.expiredListing.setVisibility(View.GONE);
		}

		if(listItems.get(position).get("hasLatestNote").equals("true")) {
			 listItemView.badge.setVisibility(View.VISIBLE);
		} else {
			listItemView.badge.setVisibility(View.GONE);
		}
		
		
		//load thumbnail
		String url = listItems.get(position).get("imageURL").toString();
		// Absolute http or https URLs load as given; any other value is treated as a path under
		// the app's base URL.
		if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
			imageLoader.DisplayImage(url,  listItemView.projectImage, true);
		} else {
		imageLoader.DisplayImage(PackageUtil.getBaseUrl(context)+url,  listItemView.projectImage, true);
		}		
		
		// A 360 tour with a URL shows its icon. Its absolute thumbnail replaces the listing image,
		// with spaces encoded as %20; otherwise the listing image is loaded again.
		if(v360==null||StringUtil.isNullOrEmpty(v360.getUrl())){
			listItemView.iconV360Image.setVisibility(View.GONE);
		  }else{
	         /*if v360 thumbnail is available*/
			if (URLUtil.isHttpUrl(v360.getThumbnailUrl()) || URLUtil.isHttpsUrl(v360.getThumbnailUrl())) {
				imageLoader.DisplayImage(v360.getThumbnailUrl().replaceAll(" ", "%20"),  listItemView.projectImage, true);
			} else {
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(context)+url,  listItemView.projectImage, true);
			}
			listItemView.iconV360Image.setVisibility(View.VISIBLE);
		}
		
		// With both a 360 tour and drone views, the drone image icon and the 360 icon show and the
		// plain drone icon hides. Otherwise each drone entry in turn sets the thumbnail and icon,
		// so the last entry decides.
		if (homeListingPO.getDroneViewPOList().size() != 0) {
			
			if((v360!=null)&&!StringUtil.isNullOrEmpty(v360.getUrl())){
				listItemView.iconDroneImage.setVisibility(View.VISIBLE);
				listItemView.iconV360Image.setVisibility(View.VISIBLE);
				listItemView.iconDrone.setVisibility(View.GONE);
				
			}else{
	
		  for(int k=0;k<homeListingPO.getDroneViewPOList().size();k++){
			  
		    DroneViewPO droneViewPO = homeListingPO.getDroneViewPOList().get(k);
		    
			/*if droneView Thumbnail is available*/
			if(droneViewPO.getThumbnailUrl()==null||StringUtil.isNullOrEmpty(droneViewPO.getUrl())){
				listItemView.iconDrone.setVisibility(View.GONE);
			  }else{
				//load thumbnail
				 if (URLUtil.isHttpUrl(droneViewPO.getThumbnailUrl()) || URLUtil.isHttpsUrl(droneViewPO.getThumbnailUrl())) {
						imageLoader.DisplayImage(droneViewPO.getThumbnailUrl().replaceAll(" ", "%20"),  listItemView.projectImage, true);
					} else {
						imageLoader.DisplayImage(PackageUtil.getBaseUrl(context)+url,  listItemView.projectImage, true);
					}
							
				  // Type 1 maps to the xdrone icon, 2 to the levels icon and 3 to the drone video
				  // icon; other types hide the icon.
				  if(droneViewPO.getType()==1){ 
				    listItemView.iconDrone.setVisibility(View.VISIBLE);
					listItemView.iconDrone.setImageResource(R.drawable.ico_listing_xdrone); }
				  else if(droneViewPO.getType()==2){
						listItemView.iconDrone.setVisibility(View.VISIBLE);
						listItemView.iconDrone.setImageResource(R.drawable.ico_listing_levels);
				   }
				  else if(droneViewPO.getType()==3){
						listItemView.iconDrone.setVisibility(View.VISIBLE);
						listItemView.iconDrone.setImageResource(R.drawable.ico_listing_dronevideo);
				   }
				  else{
					listItemView.iconDrone.setVisibility(View.GONE);  
					}
					  
		         }
		   }
		  // After the loop the icon image is set to ico_listing_xdrone whatever the last entry's
		  // type was, while its visibility stays as the last entry left it; the 360 and drone
		  // image icons are hidden.
		  listItemView.iconDrone.setImageResource(R.drawable.ico_listing_xdrone);
		  listItemView.iconV360Image.setVisibility(View.GONE);
		  listItemView.iconDroneImage.setVisibility(View.GONE);
		
		   }
		}else{
		  listItemView.iconDroneImage.setVisibility(View.GONE);
		  listItemView.iconDrone.setVisibility(View.GONE);	
		}
		
		
		// The level badge shows only when drone views exist and the unit floor is non-empty.
		if (homeListingPO.getDroneViewPOList().size()==0) {
			listItemView.layoutLevel.setVisibility(View.GONE);
		} else {
			if (!StringUtil.isNullOrEmpty(homeListingPO.getUnitFloor())) {
				listItemView.layoutLevel.setVisibility(View.VISIBLE);
				listItemView.levelText.setText(homeListingPO.getUnitFloor());
			} else {
				listItemView.layoutLevel.setVisibility(View.GONE);
			}
		}
		
		
		//load project Name
		listItemView.projectName.setText((String) listItems.get(position).get("projectName"));
		
		// Only "R" means rent; any other value, including an empty one, shows "For Sale:".
		if(listItems.get(position).get("projectSaleOrRent").equals("R"))
		{
			listItemView.projectSaleOrRent.setText("For Rent:");
		}
		else
		{
			listItemView.projectSaleOrRent.setText("For Sale:");
		}
		
		// A price that parses to null or 0 shows the viewToOffer text. Otherwise the whole-dollar
		// pattern is used, for example 1250000 shows "$1,250,000".
		final Double askingPriceValue = StringUtil.parseSimpleMoneyString(listItems.get(position).get("askingPrice").toString());
		listItemView.askingPrice.setText(askingPriceValue == null || askingPriceValue == 0.0 ? context.getString(R.string.viewToOffer): new DecimalFormat("$###,###").format(askingPriceValue));
		
		// Visibility is left unchanged while the values are still loading. Every map in the list
		// is scanned, so when a refId appears in more than one map the last match decides.
		if (listingIdMapXValue.size() == 0) {
			listItemView.xValue.setText("Loading...");
		} else {
			// A row whose refId has no x value shows none, not what a recycled row showed before.
			listItemView.xValue.setVisibility(View.GONE);
			listItemView.xValueLabel.setVisibility(View.GONE);
			listItemView.xValue.setText("");
			for (int v=0; v<listingIdMapXValue.size(); v++) {
				for (Map.Entry<String, String> entrySet : listingIdMapXValue.get(v).entrySet()) {
					// Only the entry whose key is this row's refId is applied.
					if (entrySet.getKey().equals(listItems.get(position).get("refId").toString())) {
						// "0" and the empty string both hide the x value and its label; any other
						// value is shown with a "$" prefix after addCommasToNumber.
						if (!entrySet.getValue().equals("0") && !entrySet.getValue().equals("")) {
							listItemView.xValue.setVisibility(View.VISIBLE);
							listItemView.xValueLabel.setVisibility(View.VISIBLE);
							listItemView.xValue.setText("$" + (StringUtil.addCommasToNumber(entrySet.getValue())));
						} else {
							listItemView.xValue.setVisibility(View.GONE);
							listItemView.xValueLabel.setVisibility(View.GONE);
							listItemView.xValue.setText("");
						}
					}
				}
				
			}
		}
		
		
		// For sizes joined with "|", the first non-empty part containing "sqft" (any case) is
		// used. For example "1,200 sqft|111 sqm" gives "1,200 sqft", which the replace below turns
		// into "1200". With no such part, sqft stays empty.
		String unitSize = listItems.get(position).get("size").toString();
		String sqft = "";

		if (unitSize.contains("|")) {
			String packArr[] = unitSize.split("\\|");
			for (String item : packArr) {
				if (StringUtil.isNullOrEmpty(item)) continue;  
				if (item.toLowerCase().contains("sqft")) {
					sqft = item.toString();
					break;
				}
			}
		} else {
			sqft = unitSize;
		}
		
		// Keeps only digits and dots, so "1,200 sqft" becomes "1200".
		sqft = sqft.replaceAll("[^0-9.]","");
			
	
		int convertedSQM;
		// Only numbers under five characters get a sqm conversion. "1200" is converted and
		// rounded, while "12000" or "950.5" fall back to the raw size text. An empty value is
		// converted as 0.
		if (sqft.length() < 5) {
			if (!StringUtil.isNullOrEmpty(sqft))
			{
				convertedSQM = (int) Math.round(StringUtil.sqftToSqm(Double.valueOf(sqft)));
			}
			else
			{
				convertedSQM = (int) StringUtil.sqftToSqm(0.0);
			}
			System.out.println("sizeSqf"+sqft+"sizeSqm"+convertedSQM);
			listItemView.size.setText(StringUtil.addCommasToNumber(String.valueOf(sqft)) + " sqft / " + StringUtil.addCommasToNumber(String.valueOf(convertedSQM)) + " sqm");
		} else {
			listItemView.size.setText(unitSize);
		}
		
		
		String room = (String) listItems.get(position).get("room");
		// "1" uses the singular label and "NA" hides the label; any other value gets "Bedrooms".
		if(room.equals("1"))
		{
			listItemView.bedroom.setText(room+" Bedroom");
		}
		else if(room.equals("NA"))
		{
			listItemView.bedroom.setVisibility(View.GONE);
		}
		else
		{
			listItemView.bedroom.setText(room+" Bedrooms");
		}
		
		
		// Captured at bind time so both delete dialogs act on this row's map even if an earlier
		// deletion has shifted positions before OK is pressed.
		final Map<String, Object> boundRow = listItems.get(position);
		listItemView.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Asks for confirmation before any request is sent; Cancel has no listener and
				// only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Delete")  
				        .setMessage("Are you sure you want to delete this listing?");  
				  
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
				      
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				    	// The listing id is read when OK is pressed, from the row object captured
				    	// when this row was bound. The row is removed from listItems by the
				    	// reply handler, which then calls notifyDataSetChanged.
				    	listingId = boundRow.get("listingId").toString();	
					try {
						deleteListingFromFolder(listingId);
					 } catch (JSONException e) {
						e.printStackTrace();
					  }
				    }  
				});  
				  
				builder.setNegativeButton("Cancel", null);  
				builder.create().show(); 
			}
		});
		
		
		
		// Unconditional cast: getView needs the host to be MyClientProjectListingsActivity and
		// throws ClassCastException otherwise.
		shortListPO =  ((MyClientProjectListingsActivity)context).shortListPO;
		 
		offerState =listItems.get(position).get("offerState").toString();
		inspectionState =listItems.get(position).get("inspectionState").toString();
		appointmentState = listItems.get(position).get("appointmentState").toString();
		appointmentStatus = listItems.get(position).get("appointmentStatus").toString();
		// Captured now so the make-offer handlers pass this row's shortlist item; it stays null
		// when the activity has no shortlist.
		final ShopcartItemPO rowShortListItem = shortListPO != null ? shortListPO.get(position) : null;
		
		// Status "3" makes the next step Make Offer; any other status makes it the checklist.
		if(appointmentStatus.equals("3")) {
			nextStep = STEP_MAKEOFFER;
		} else {
			nextStep = STEP_CHECKLIST;
		}
		
		// Inspection state "1" shows the active checklist icon; anything else shows the _02
		// variant.
		if(inspectionState.equals("1")){
				if (nextStep == 0) {
					nextStep = STEP_CHECKLIST;
				}
				ImageView check = (ImageView)convertView.findViewById(R.id.checklistImg);
				check.setImageResource(R.drawable.ico_btn_checklist) ;
		
			 }else{
				 ImageView check = (ImageView)convertView.findViewById(R.id.checklistImg);
				check.setImageResource(R.drawable.ico_btn_checklist_02) ;
			 }
		
		// Offer state "1" shows the active make-offer icon; anything else shows the _02 variant.
		if(offerState.equals("1")){
			if (nextStep == 0) {
				nextStep = STEP_MAKEOFFER;
			}
			ImageView makeoffer = (ImageView)convertView.findViewById(R.id.makeOfferImg);
		    makeoffer.setImageResource(R.drawable.ico_btn_makeoffer) ;
			
			 }else{
				 ImageView makeoffer = (ImageView)convertView.findViewById(R.id.makeOfferImg);
			     makeoffer.setImageResource(R.drawable.ico_btn_makeoffer_02) ;
			 }
		
		
		// The next-step button follows appointmentStatus alone: "3" opens the offer screen,
		// anything else opens home inspection. Its listener reads listItems at position when
		// clicked, not when bound.
		View nextStepContainer = convertView.findViewById(R.id.nextStepContainer);
		
		int nextStepIcon = 0;
		String nextStepTitle = "";
		if(!appointmentStatus.equals("3")) {
			nextStepIcon = R.drawable.ico_btn_checklist_03;
			nextStepContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Check List");
					String clientUserId = ((MyClientProjectListingsActivity)context).userId;
					listingId = listItems.get(position).get("listingId").toString();
					projectName = listItems.get(position).get("projectName").toString();
					viewType = listItems.get(position).get("projectSaleOrRent").toString();
					price = listItems.get(position).get("askingPrice").toString();
					
					// The listing id is sent under the extra name "shortlistId", and the client id
					// comes from the host activity at click time.
					Intent intent = new Intent(context, HomeInspectionActivity.class);
					intent.putExtra("shortlistId", listingId);
					intent.putExtra("clientUserId", clientUserId);
					intent.putExtra("projectName", projectName);
					intent.putExtra("viewType", viewType);
					intent.putExtra("price", price);
					context.startActivity(intent);
				}
			});
		    nextStepTitle = "Home Inspection   "+">";
		} else {
			nextStepIcon = R.drawable.ico_btn_makeoffer_03;
			nextStepContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Make Offer");
					String clientUserId = ((MyClientProjectListingsActivity)context).userId;
					listingId = listItems.get(position).get("listingId").toString();
					projectName = listItems.get(position).get("projectName").toString();
					viewType = listItems.get(position).get("projectSaleOrRent").toString();
					price = listItems.get(position).get("askingPrice").toString();
					
					Intent intent = new Intent(context, ShortListMakeOfferDetails.class);
					// Stored in the public shortListsItem field before it is put into the intent;
					// getRefListing is only called when the item is non-null.
					shortListsItem = rowShortListItem;
					System.out.println("ProjectListViewAdapter1"+(shortListsItem == null ? " shortlist is null" : shortListsItem.getRefListing().getBuilt()));
					intent.putExtra("shortListPO", shortListsItem);
					intent.putExtra("shortlistId", listingId);
					intent.putExtra("clientUserId", ""+clientUserId);
					intent.putExtra("projectName", projectName);
					intent.putExtra("clientName", ((MyClientProjectListingsActivity)context).clientName);
					intent.putExtra("viewType", viewType);
					intent.putExtra("price", price);
					context.startActivity(intent);	
				}
			});
		    nextStepTitle = "Make Offer   "+">";
		}
		
		((TextView)convertView.findViewById(R.id.nextStepText)).setText(nextStepTitle);
		((ImageView)convertView.findViewById(R.id.nextStepImage)).setImageResource(nextStepIcon);
		
		
		
		// Opens home inspection whatever the inspection state is, with the same extras as the
		// next-step button.
		listItemView.checklistImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("Check List");
				String clientUserId = ((MyClientProjectListingsActivity)context).userId;
				listingId = listItems.get(position).get("listingId").toString();
				projectName = listItems.get(position).get("projectName").toString();
				viewType = listItems.get(position).get("projectSaleOrRent").toString();
				price = listItems.get(position).get("askingPrice").toString();
				
				Intent intent = new Intent(context, HomeInspectionActivity.class);
				intent.putExtra("shortlistId", listingId);
				intent.putExtra("clientUserId", clientUserId);
				intent.putExtra("projectName", projectName);
				intent.putExtra("viewType", viewType);
				intent.putExtra("price", price);
				context.startActivity(intent);
				
				
				
			}
		});
		
		// Same confirm-then-delete flow as the delete button; this icon is the one visible when
		// the circle checkbox is hidden.
		listItemView.shortlistImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Delete")  
				        .setMessage("Are you sure you want to delete this listing?");  
				  
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
				      
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				    	listingId = boundRow.get("listingId").toString();	
					try {
						deleteListingFromFolder(listingId);
					 } catch (JSONException e) {
						e.printStackTrace();
					  }
				    }  
				});  
				  
				builder.setNegativeButton("Cancel", null);  
				builder.create().show(); 
				
				
				
			}
		});
		
		// Like the next-step offer handler, but it also passes the row's "buildSize" as the "size"
		// extra, so every row must carry that key.
		listItemView.makeOfferImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("Make Offer");
				String clientUserId = ((MyClientProjectListingsActivity)context).userId;
				listingId = listItems.get(position).get("listingId").toString();
				projectName = listItems.get(position).get("projectName").toString();
				viewType = listItems.get(position).get("projectSaleOrRent").toString();
				price = listItems.get(position).get("askingPrice").toString();
				String buildSize = listItems.get(position).get("buildSize").toString();
				
				Intent intent = new Intent(context, ShortListMakeOfferDetails.class);
				shortListsItem = rowShortListItem;
				System.out.println("ProjectListViewAdapter"+(shortListsItem == null ? " shortlist is null" : shortListsItem.getRefListing().getBuilt()));
				System.out.println("ProjectListViewAdapter buildSize ::: "+buildSize);
				intent.putExtra("shortListPO", shortListsItem);
				intent.putExtra("shortlistId", listingId);
				intent.putExtra("clientUserId", ""+clientUserId);
				intent.putExtra("projectName", projectName);
				intent.putExtra("clientName", ((MyClientProjectListingsActivity)context).clientName);
				intent.putExtra("viewType", viewType);
				intent.putExtra("price", price);
				intent.putExtra("size", buildSize);
				context.startActivity(intent);	
				
			}
		});
		
		// The checked state is restored from checkBoxState because recycled views keep the
		// previous row's tick. A click records the new state and adds or removes this row's
		// projectId, then tells the host activity to refresh its selection when the context is
		// that activity.
		final CheckBox downloadCheckBox = listItemView.cb_download;
		downloadCheckBox.setChecked(checkBoxState[position]);
		downloadCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(downloadCheckBox.isChecked())
				{
					checkBoxState[position] = true;
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.add(projectId);
					Log.v("projectIds = ", String.valueOf(projectIds));
				}
				else
				{
					checkBoxState[position] = false;
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.remove(projectId);
					Log.v("projectIds = ", String.valueOf(projectIds));
				}
				
				if (context instanceof MyClientProjectListingsActivity) {
				  ((MyClientProjectListingsActivity)context).updateSelectedList();
				}
			}
		});
		
		
		// Same pattern for the circle checkbox using isCircleCheckBoxState. After each toggle the
		// activity's check-all box is set from isAllChecked, and changeSelectedListing is called
		// through an unconditional cast.
		final CheckBox cb = listItemView.checkBoxAction;
		cb.setChecked(isCircleCheckBoxState[position]);
		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cb.isChecked()) {
					isCircleCheckBoxState[position] = true;
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.add(projectId);
					
				} else {
					isCircleCheckBoxState[position] = false;
					projectId = listItems.get(position).get("projectId").toString();
					projectIds.remove(projectId);
				}
				
				if (isAllChecked() == true) {
					if (context instanceof MyClientProjectListingsActivity) {
					   ((MyClientProjectListingsActivity)context).checkAll.setChecked(true);
					}
				} else {
					if (context instanceof MyClientProjectListingsActivity) {
					   ((MyClientProjectListingsActivity)context).checkAll.setChecked(false);
					}
				}
				((MyClientProjectListingsActivity)context).changeSelectedListing();
			}

		});
		
		return convertView;
	}
	
	
	
	
	
	
	
	
	/**
	 * Row view holder stored in the row's tag, so findViewById runs once per inflated view instead
	 * of on every bind.
	 */
	public final class ListItemView {  
	      
		public TextView bedroom;
		public TextView size;
		public TextView projectSaleOrRent;
		public TextView askingPrice;
		public TextView xValueLabel;
		public TextView xValue;
		public RelativeLayout badge;
		public ImageView projectImage;
		public TextView projectName;
		public TextView expiredListing;
		public TextView refTypes;
		private TextView listingType;
		public View spacingView;
		
		public CheckBox cb_download;
		private CheckBox checkBoxAction;
		public AutoChangeBackgroundButton delete; 
		public ImageView arrow;
		public ImageView checklistImg;
		public ImageView makeOfferImg;
		public ImageView shortlistImage;
		public TextView nextStepText;
		private ProgressBar listingQualityProgressBar;
		private TextView listingQuality;
		private View listingQualityContainer;
		private RelativeLayout layoutLevel;
		private TextView levelText;
		private ImageView iconDrone;
		private ImageView iconDroneImage;
		private ImageView iconV360Image;
	}
	
	/**
	 * Posts the custom listing as Gson JSON under the addUpdateCustomListing action for the given
	 * client; the task runs through execute and its reply is only printed.
	 */
	public void load(String clientUserId, ListingPropertyPO customListing) {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("action", "addUpdateCustomListing");
		queryParams.put("clientUserId", clientUserId);
		queryParams.put("customListing", new Gson().toJson(customListing));
		String url = PackageUtil.getBaseUrl(context)+ Constants.consumerServicing;
		new SimpleRequestResponseTask(context, url, queryParams, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				System.out.println(response);
			}
		}).execute();
	}
	
	
	
	/**
	 * Sends a one-element JSON array of listing ids to removeShortlistsFromFolder with the
	 * activity's client name and tag id. The reply removes only the first row whose listingId
	 * matches, plus the same slot in both checkbox arrays.
	 */
	private void deleteListingFromFolder(String listingId) throws JSONException {
		final String removedListingId = listingId;
		
		JSONArray jsonArray = new JSONArray();
	    jsonArray.put(listingId); 
	    
	    Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("action", "removeShortlistsFromFolder");
		queryParams.put("clientName", ((MyClientProjectListingsActivity)context).clientName);
		queryParams.put("shortlistIds", jsonArray.toString());
		queryParams.put("agentConnectTagId", ((MyClientProjectListingsActivity)context).tagId);
		String url = PackageUtil.getBaseUrl(context)+ "/mobile/cobroke/postCobrokeListing2.cobroke";

		new SimpleRequestResponseTask(context, url, queryParams, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// getString throws JSONException when "successMessage" is missing, so the list is
				// left unchanged on such a reply.
				response.getString("successMessage");
				 ((BaseActivity) context).showAlertDialog(context.getString(R.string.app_name), context.getString(R.string.myoffice_listingRemoved));
				for (int i = 0; i < listItems.size(); i++) {
					// String.valueOf turns a missing listingId into "null" instead of throwing.
					if (removedListingId.equals(String.valueOf(listItems.get(i).get("listingId")))) {
						listItems.remove(i);
						checkBoxState = removeSlot(checkBoxState, i);
						isCircleCheckBoxState = removeSlot(isCircleCheckBoxState, i);
						break;
					}
				}
				notifyDataSetChanged();
				
			}
		}).setLoadingTitleMessage(context.getString(R.string.pleaseWait), context.getString(R.string.removing)).execute();
	}
	
	/**
	 * Sends one request removing a listing for each distinct selected projectId, and on reply
	 * removes the matched rows from the highest position down. An empty selection still sends a
	 * request with an empty array.
	 */
	public void deleteAllListingFromFolder() throws JSONException {
		if (projectIds == null)
			return;
		JSONArray jsonArray = new JSONArray();
		// One slot per projectIds entry, -1 meaning no row to remove; it is captured by the reply
		// handler.
		final int listItemLocationToRemove[] = new int[projectIds.size()];
		Arrays.fill(listItemLocationToRemove, -1);
		for (int i=0; i<projectIds.size(); i++) {
			String projectId = projectIds.get(i);
			// Skips repeated ids, since indexOf returns the first occurrence; their slots stay -1.
			if (projectIds.indexOf(projectId) < i) continue;
			System.out.println("projectId selected "+projectId);
			for (int j=0; j<listItems.size(); j++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				
				listItem = listItems.get(j);
				// Rows with a null or empty projectId never match; only the first row with a
				// matching projectId is taken per id.
				String projectIdToCompare = (String) listItem.get("projectId");
				System.out.println("projectIdToCompare "+projectIdToCompare);
				if (!StringUtil.isNullOrEmpty(projectIdToCompare)) {
					if (projectIdToCompare.equals(projectId)) {
						String listingId = listItem.get("listingId").toString();
						listItemLocationToRemove[i] = j;
						System.out.println("listingID "+listingId);
					    jsonArray.put(listingId); 
					    break;
					}
				}
			}
		}
		
		 Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("action", "removeShortlistsFromFolder");
		queryParams.put("clientName", ((MyClientProjectListingsActivity)context).clientName);
		queryParams.put("shortlistIds", jsonArray.toString());
		queryParams.put("agentConnectTagId", ((MyClientProjectListingsActivity)context).tagId);
		String url = PackageUtil.getBaseUrl(context)+ "/mobile/cobroke/postCobrokeListing2.cobroke";

		new SimpleRequestResponseTask(context, url, queryParams, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				response.getString("successMessage");
				
				
				((BaseActivity) context).showAlertDialog(context.getString(R.string.app_name), context.getString(R.string.myoffice_listingRemoved));
				// remove from the highest position down so earlier removals don't shift later ones
				Arrays.sort(listItemLocationToRemove);
				// The -1 slots sort to the front, so the loop stops at the first one. For example,
				// projectIds [A,B,A] with A at row 4 and B at row 1 gives [4,1,-1], sorted
				// [-1,1,4]; rows 4 then 1 are removed.
				for (int i=listItemLocationToRemove.length-1; i>=0 && listItemLocationToRemove[i]>=0; i--) {
					listItems.remove(listItemLocationToRemove[i]);
					checkBoxState = removeSlot(checkBoxState, listItemLocationToRemove[i]);
					isCircleCheckBoxState = removeSlot(isCircleCheckBoxState, listItemLocationToRemove[i]);
					System.out.println("listItems lenght"+listItems.size());
					System.out.println("listItemLocation to remove "+listItemLocationToRemove[i]);
					System.out.println("projectIds size "+projectIds.size());
				}
				 notifyDataSetChanged();
				// The listing count is refreshed only when the host is
				// MyClientProjectListingsActivity.
				if (context instanceof MyClientProjectListingsActivity) {
					((MyClientProjectListingsActivity)context).upldatelistingCount();
				}
			}
		}).setLoadingTitleMessage(context.getString(R.string.pleaseWait), context.getString(R.string.removing)).execute();
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	


	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	/**
	 * Replaces the array without a length check, so the caller must supply one entry per row.
	 */
	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}
	
	/**
	 * Appends every row's projectId without clearing, so entries already in projectIds stay.
	 */
	public void setProjectIDs()
	{
		for(int i = 0; i<listItems.size(); i++)
		{
			projectId = listItems.get(i).get("projectId").toString();
			projectIds.add(projectId);
		}
	}
	
	public void removeProjectIDs()
	{
		projectIds.clear();
	}
	
	/**
	 * Read by handleCheckBox on each bind to choose between the circle checkbox and the shortlist
	 * icon.
	 */
	private boolean isShowCircleCheckBox;
	
	public boolean isShowCircleCheckBox() {
		return isShowCircleCheckBox;
	}

	public void setShowCircleCheckBox(boolean isShowCircleCheckBox) {
		this.isShowCircleCheckBox = isShowCircleCheckBox;
	}
	
	/**
	 * Circle checkbox state per position, sized in the constructor and shrunk by removeSlot on
	 * deletion.
	 */
	private boolean[] isCircleCheckBoxState;
	
	public boolean[] getIsCircleCheckBoxState() {
		return isCircleCheckBoxState;
	}

	public void setIsCircleCheckBoxState(boolean[] isCheckBoxState) {
		this.isCircleCheckBoxState = isCheckBoxState;
	}
	
	private boolean isNotAllCheck=true;
	
	public boolean isNotAllCheck() {
		return isNotAllCheck;
	}

	public void setNotAllCheck(boolean isNotAllCheck) {
		this.isNotAllCheck =isNotAllCheck;
	}
	
	public List<Map<String, Object>> getListings() {
		return listItems;
	}
	
	/**
	 * Returns a copy one element shorter without the given slot, for example [true,false,true]
	 * without slot 1 gives [true,true]. A null array or an out-of-range slot returns the input
	 * unchanged.
	 */
	private boolean[] removeSlot(boolean[] states, int slot) {
		if (states == null || slot < 0 || slot >= states.length) {
			return states;
		}
		boolean[] result = new boolean[states.length - 1];
		System.arraycopy(states, 0, result, 0, slot);
		System.arraycopy(states, slot + 1, result, slot, states.length - slot - 1);
		return result;
	}
	
	public ShopcartItemPO shortListsItem;
	private List<ShopcartItemPO> shortLists = new ArrayList<ShopcartItemPO>();
	
	/**
	 * Shows the circle checkbox and hides the shortlist delete icon in selection mode, and the
	 * reverse otherwise.
	 */
	private void handleCheckBox(int position,ListItemView listItemView,List<Map<String, Object>> listings) {
		
		if (isShowCircleCheckBox) {
			listItemView.checkBoxAction.setVisibility(View.VISIBLE);
			listItemView.shortlistImage.setVisibility(View.GONE);
		} else {
			listItemView.checkBoxAction.setVisibility(View.GONE);
			listItemView.shortlistImage.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Walks the circle state array in position order, so the returned rows keep list order; the
	 * array must not be longer than listItems.
	 */
	public List<Map<String, Object>> getSelectedListings() {
	  	List<Map<String, Object>> listings = new ArrayList<Map<String, Object>>();
	  	
	  	for (int i = 0; i < isCircleCheckBoxState.length; i ++) {
	  		if (isCircleCheckBoxState[i]) {
	  			listings.add(listItems.get(i));
	  		}
	  	}
	  	return listings;
	  }
	
	/**
	 * Stops at the first unticked slot; an empty array counts as all checked.
	 */
	public boolean isAllChecked() {
		boolean isAllChecked = true;
		
		for (int i = 0; i < isCircleCheckBoxState.length; i++) {
			if (!isCircleCheckBoxState[i]) {
				isAllChecked = false;
				break;
			}
		}
		
		return isAllChecked;
	}
	
	/**
	 * Requests the client's appointments and availability and reads the "appointments" field from
	 * the reply.
	 */
	public void loadAppointmentsAndAvailbility(String clientUserId) {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("action", "loadClientAppointmentsAndAvailability");
		queryParams.put("clientUserId", clientUserId);
		String url = PackageUtil.getBaseUrl(context)+ Constants.consumerServicing;
		new SimpleRequestResponseTask(context, url, queryParams, "appointments", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				
				 // The TypeToken keeps the element type, so Gson builds ShopcartItemPO objects
				 // rather than generic maps.
				 final Type listOfShopCartItem= new TypeToken<List<ShopcartItemPO>>() {}.getType();
				 List<ShopcartItemPO> appointments = new Gson().fromJson(response.getString("appointments"),listOfShopCartItem);
			}
		}).execute();
	}
	
}
