/*
 * Binds a list of ShopcartItemPO entries to list rows, each row showing the HomeListingPO that the
 * entry references: photo, title, address, price, sizes, a type badge, agent details, a shortlist
 * states bar and an optional appointment line. getView inflates a row or reuses a recycled one,
 * caches its child views in a ViewHolder, then sets every view again for the new position so a
 * recycled row does not keep the previous listing's content. A shared list of checked listing ids
 * sets each checkbox's state and is changed by the checkbox click listeners; when multi-select is
 * off, each change is also sent to the hosting SelectHomeActivity. Display flags, the shortlist
 * and the availability are read only when a row is bound, so callers set them before the rows are
 * drawn or ask for a redraw.
 */
package sg.eldaza.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SelectHomeActivity;
import sg.eldaza.mobile.activity.ShortListStatesBarView;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.NumberUtilProperty;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.AppointmentPO;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.image.ImageLoader;

public class ListingSearchResultAdapter extends BaseAdapter {
   
   /**
    * Ids of ticked listings. Click listeners read this field through the adapter at click time, so
    * a list swapped in with setCheckedListingIds is used by rows that are already bound.
    */
   protected List<String> checkedListingIds = new ArrayList<String>();
   private Context context;
   /**
    * Backing data for the rows. The one-argument constructor leaves it null, so it must be set
    * before the list asks for getCount.
    */
   private List<ShopcartItemPO> listings;
   private ImageLoader listingImageLoader;
   private ImageLoader agentImageLoader;
   /**
    * Items matched against each row by encrypted id to fill the states bar; when null the matching
    * is skipped.
    */
   private List<ShopcartItemPO> shortList;
   private boolean showShortlistStatesBar = false;
   private boolean selectMultiple = false;
   private boolean showActionBar = true;
   private boolean showAppointment = false;
   /**
    * Passed along with the matching shortlist item to the states bar on each bind.
    */
   private AvailabilityPO availabilityPO;
   
   /**
    * Creates two image loaders tagged "listing" and "agent", one for row photos and one for agent
    * photos.
    */
   public ListingSearchResultAdapter(Context context) {
      this.context = context;
      this.listingImageLoader = new ImageLoader(context, "listing");
      this.agentImageLoader = new ImageLoader(context, "agent");
   }

   public ListingSearchResultAdapter(Context context, List<ShopcartItemPO> listings) {
      this.context = context;
      this.listings = listings;
      this.listingImageLoader = new ImageLoader(context, "listing");
      this.agentImageLoader = new ImageLoader(context, "agent");
   }

   @Override
   public int getCount() {
      return listings.size();
   }

   @Override
   public Object getItem(int position) {
      return listings.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Every position reports id 0, so item ids cannot tell rows apart.
      return 0;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      final View row;

      // A null convertView means no recycled row is available, so the layout is inflated and its
      // views are looked up once.
      if (convertView == null) {
         LayoutInflater inflater = LayoutInflater.from(this.context);
         // The root of this layout is cast to LinearLayout on the next line, so the layout must
         // keep a LinearLayout root for the states bar to be appended.
         row = inflater.inflate(R.layout.listing_result_row, null);

         ViewHolder holder = new ViewHolder();
         // The states bar is built in code and added as the last child of the row, not declared in
         // the layout.
         holder.statesBar = new ShortListStatesBarView(this.context);
         ((LinearLayout)row).addView(holder.statesBar);
         
         
         holder.multiSelectColumn = row.findViewById(R.id.multiSelectColumn);
         holder.listingCheckBox  = (CheckBox)row.findViewById(R.id.listingCheckBox);
         holder.listingImage = (ImageView) row.findViewById(R.id.imageProperty);
         holder.icon360 = (ImageView) row.findViewById(R.id.icon_360);
         holder.projectName = (TextView) row.findViewById(R.id.textview_projectName);
         holder.address = (TextView) row.findViewById(R.id.labelAddress);
         holder.model = (TextView) row.findViewById(R.id.labelModel);
         holder.price = (TextView) row.findViewById(R.id.labelPrice);
         holder.pricingModel = (TextView) row.findViewById(R.id.labelPricingModel);
         holder.roomImg =(ImageView) row.findViewById(R.id.imageNumOfBedrooms);
         holder.room = (TextView) row.findViewById(R.id.labelNumOfBedrooms);
         holder.landSize = (TextView) row.findViewById(R.id.labelLandSize);
         holder.builtSize = (TextView) row.findViewById(R.id.labelBuiltSize);
         holder.datePost = (TextView) row.findViewById(R.id.labelDatePost);
         holder.listingType = (TextView) row.findViewById(R.id.labelListingType);
         holder.agentName = (TextView) row.findViewById(R.id.textview_agentName);
         holder.agentRow = row.findViewById(R.id.agentRow);
         holder.unverifiedAgentRow = row.findViewById(R.id.unverifiedAgentRow);
         
         holder.agentImg = (ImageView) row.findViewById(R.id.agentImg);
         holder.xlistingImg = (ImageView) row.findViewById(R.id.xlistingImg);
         holder.classifiedContainer = row.findViewById(R.id.classifiedContainer);
         holder.classifiedCode = (TextView) row.findViewById(R.id.classifiedCode);
         holder.classifiedImage  = row.findViewById(R.id.classifiedImage);
         holder.classifiedCodeContainer = row.findViewById(R.id.classifiedCodeContainer);
         holder.listingQualityProgressBar = (ProgressBar)row.findViewById(R.id.listingQuality_progress);
         holder.listingQuality = (TextView) row.findViewById(R.id.listingQuality);
         holder.listingQualityContainer = row.findViewById(R.id.listingQualityContainer);               
         holder.appointment = (TextView) row.findViewById(R.id.appointmentDateText);
      
         // Storing the holder as the tag lets recycled rows skip every findViewById call.
         row.setTag(holder);
      } else {
         row = convertView;
         ViewHolder holder = (ViewHolder)row.getTag();
      }
      // Rows show the referenced listing, not the fields of the cart item itself.
      final HomeListingPO listingPO = listings.get(position).getRefListing();
      ViewHolder holder = (ViewHolder) row.getTag();
      
      // Both branches set the checkbox from checkedListingIds before attaching a listener, and
      // they replace the listener on every bind so it captures this position's listing rather than
      // one bound earlier to the same recycled row.
      if(isSelectMultiple()) {
    	  determinedChecked(holder,listingPO);
    	  final CheckBox cb = holder.listingCheckBox;
    	  holder.listingCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cb.isChecked()) {
					checkedListingIds.add(listingPO.getId());
				}else {
					checkedListingIds.remove(listingPO.getId());
				}
			}
		});
      }else {
    	  final CheckBox cb = holder.listingCheckBox;
    	  System.out.println(listingPO);
    	  determinedChecked(holder,listingPO);
    	  // When multi-select is off, each click also sends the whole id list to the activity, so
    	  // context must be a SelectHomeActivity or the cast fails on click.
    	  holder.listingCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cb.isChecked()) {
					checkedListingIds.add(listingPO.getId());
				}else {
					checkedListingIds.remove(listingPO.getId());
				}
				((SelectHomeActivity)context).updateCheckedListings(checkedListingIds);
			}
		});
      }
      
      String photo = listingPO.getListingPhoto();
      // An absolute http or https photo URL is loaded directly with spaces turned into %20. Any
      // other value is treated as a path and prefixed with the base URL from PackageUtil.
      if (!StringUtil.isNullOrEmpty(photo)) {
         if (URLUtil.isHttpUrl(photo) || URLUtil.isHttpsUrl(photo)) {
            listingImageLoader.DisplayImage(listingPO.getListingPhoto().replaceAll(" ", "%20"), holder.listingImage, true);
         }else {
            listingImageLoader.DisplayImage(PackageUtil.getBaseUrl(context) + listingPO.getListingPhoto(), holder.listingImage, true);
     

         }
      } else {
         // Cancelling the pending load stops a request started for an earlier listing on this
         // recycled row from filling in the wrong photo.
         listingImageLoader.cancelLoadImage(holder.listingImage);
         holder.listingImage.setImageDrawable(null);
      }
      // The 360 icon depends only on whether a virtual tour object is present.
      if(listingPO.getVirtualTour() != null) {
    	  holder.icon360.setVisibility(View.VISIBLE);
      }else {
    	  holder.icon360.setVisibility(View.GONE);
      }
      
      if(StringUtil.isNullOrEmpty(listingPO.getQuality())){
    	  holder.listingQualityContainer.setVisibility(View.GONE);
      }else {
    	  // Quality is a percentage string. For example "75" shows "75%" and 75 progress and falls
    	  // in the orange band. Values of 100 or more are green, 50 to 99 are orange, and anything
    	  // lower is red.
    	  holder.listingQualityContainer.setVisibility(View.VISIBLE);
    	  holder.listingQuality.setText(listingPO.getQuality()+"%");
    	  holder.listingQualityProgressBar.setProgress(NumberUtilProperty.safeConvertToInteger(listingPO.getQuality()));
    	  Integer quality=Integer.parseInt(listingPO.getQuality());
    	  if(quality>=100){
    		  holder.listingQualityProgressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(com.dropbox.chooser.android.R.color.green), PorterDuff.Mode.DARKEN);
    	  }else if(quality<=99 && quality>=50){
    		  holder.listingQualityProgressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.orange), PorterDuff.Mode.DARKEN);
    	  }else{
    		  holder.listingQualityProgressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(com.dropbox.chooser.android.R.color.red), PorterDuff.Mode.DARKEN);
    	  }
      }
      
      //String Listing Main Title
      Boolean isCondo = "C".equals(listingPO.getListingType());
      
      String cat="";
      // A district of "10" appends "  •  D10" to the title.
      if(!StringUtil.isNullOrEmpty(listingPO.getDistrict())){
    	  cat="  •  D"+listingPO.getDistrict();
      }
      
      // The listing name is preferred, and the project name is used when the name is empty.
      if(!StringUtil.isEmpty(listingPO.getName())){
    	  holder.projectName.setText(listingPO.getName()+cat);
      }else{
    	  holder.projectName.setText(listingPO.getProjectName()+cat);
      }
      
      //String Address
      StringBuilder address = new StringBuilder();
      // Builds block, a space, then the address. For isCondo, a floor alone adds " Level 5", a
      // unit alone adds " Unit 12", and otherwise both are joined. For example, block "123",
      // address "Main St", floor "05" and unit "12" give "123 Main St #05-12".
      if (!StringUtil.isNullOrEmpty(listingPO.getBlock())) {
         address.append(listingPO.getBlock());
      }
      address.append(" ").append(listingPO.getAddress());
      if (isCondo) {
         if (!StringUtil.isNullOrEmpty(listingPO.getUnitFloor()) && StringUtil.isNullOrEmpty(listingPO.getUnitNumber())) {
        	 address.append(" Level ").append(listingPO.getUnitFloor());
         } else if (StringUtil.isNullOrEmpty(listingPO.getUnitFloor()) && !StringUtil.isNullOrEmpty(listingPO.getUnitNumber())) {
        	 address.append(" Unit ").append(listingPO.getUnitNumber());
         } else {
        	address.append(" #").append(listingPO.getUnitFloor()).append("-").append(listingPO.getUnitNumber());
         }
      }
      holder.address.setText(address.toString());
      holder.model.setText(listingPO.getModel());
      //String Asking Price
      String price = listingPO.getAskingPrice();
      // Only strings that pass the integer check go through comma formatting. Text prices are
      // shown as given.
      if (StringUtil.isInteger(price)) {
         price = NumberUtilProperty.formatPriceComma(price);
      }
      holder.price.setText(price);
      
      //String PricingModel
      if (!StringUtil.isNullOrEmpty(listingPO.getAskingPriceModel())) {
    	  // The model in parentheses is hidden when the asking price is exactly "View to offer".
    	  // The asking price must be non-null here because equals is called on it.
    	  if(!listingPO.getAskingPrice().equals("View to offer")){
    		  holder.pricingModel.setText("("+listingPO.getAskingPriceModel()+")");
    	      holder.pricingModel.setVisibility(View.VISIBLE);    		  
    	  }else{
    		  holder.pricingModel.setVisibility(View.GONE);
    	  }

      }else {
    	  holder.pricingModel.setVisibility(View.GONE);
      }

      //String NoOfBedrooms
      if (isCondo) {
         holder.roomImg.setVisibility(View.GONE);
         holder.room.setVisibility(View.GONE);
      } else {
         holder.roomImg.setVisibility(View.VISIBLE);
         holder.room.setVisibility(View.VISIBLE);
         String rooms = listingPO.getRooms();
         if (!StringUtil.isNullOrEmpty(rooms)){
        	 // Removes the exact lowercase word, so "3 bedroom" becomes "3 ", while "3 Bedroom" is
        	 // left unchanged.
        	 rooms = rooms.replaceAll("bedroom", "");
         }
         holder.room.setText(rooms);
      }

      // The built line appears when the sqft size is nonzero or the psf string parses to a nonzero
      // number. The psf string must parse as a double whenever it is non-null.
      if((listingPO.getBuiltAreaSizeSqft() != null && listingPO.getBuiltAreaSizeSqft().doubleValue() != 0)
    		  || (listingPO.getBuiltAreaPricePsf() != null && Double.parseDouble(listingPO.getBuiltAreaPricePsf()) != 0)) {

	         holder.builtSize.setVisibility(View.VISIBLE);
	         String builtAreaSize = "";
	         String areaType=listingPO.getSubtype();
	         // A subtype that converts to an integer accepted by CommonUtil.isHDB shows the size
	         // in sqm. Every other case shows sqft. Sizes are cut to whole numbers, so 1076.9
	         // becomes 1076.
	         Integer type=NumberUtilProperty.safeConvertToInteger(areaType);
	    	 if(type != null ? CommonUtil.isHDB(type.intValue()) : false){
	            if (listingPO.getBuiltAreaSizeSqm() != null) {
	             	builtAreaSize = listingPO.getBuiltAreaSizeSqm().intValue() + " sqm";
	             }
	    	 }else{
	            if (listingPO.getBuiltAreaSizeSqft() != null) {
	             	builtAreaSize = listingPO.getBuiltAreaSizeSqft().intValue() + " sqft";

	             }        	 
	    	 }
	             
	         // The " | " separator is added only after a size, so with no size the line starts
	         // with the formatted psf.
	         if(!StringUtil.isNullOrEmpty(builtAreaSize)){
	        	 builtAreaSize+=" | ";
	         }
	         if(listingPO.getBuiltAreaPricePsf() != null){
	         	builtAreaSize += NumberUtilProperty.formatPriceComma(String.valueOf(listingPO.getBuiltAreaPricePsf()));
	         }

	         builtAreaSize+= " (Built)";
	         holder.builtSize.setText(builtAreaSize);
      }else {
        	  // Falls back to the plain size2 and psf strings joined by " | ". The line is hidden
        	  // only when both are empty.
        	  if(StringUtil.isNullOrEmpty(listingPO.getSize2()) && StringUtil.isNullOrEmpty(listingPO.getPsf())) {
    			  holder.builtSize.setVisibility(View.GONE);
    		  }else {
    			  holder.builtSize.setVisibility(View.VISIBLE);
    			  String text="";
    			  if(!StringUtil.isNullOrEmpty(listingPO.getSize2())) {
    				  text=listingPO.getSize2();
    			  }
    			  if(!StringUtil.isNullOrEmpty(listingPO.getPsf())) {
    		    	  if(!StringUtil.isNullOrEmpty(text)){
    		    		  text+=" | ";
    		    	  }
    				  text+=listingPO.getPsf();
    			  }
   				  holder.builtSize.setText(text);
    		  }
      }
      
      //String LandSize
      
      String landSize = "";
      // The land line needs a non-empty land value plus either a land sqft size or a land psf. It
      // is built in the same size, separator, price order as the built line and ends with "
      // (Land)".
      if(!StringUtil.isNullOrEmpty(listingPO.getLand()) && (listingPO.getLandAreaSizeSqft() != null || listingPO.getLandAreaPricePsf() != null)) {
    	  holder.landSize.setVisibility(View.VISIBLE);
    	  if (listingPO.getLandAreaSizeSqft() != null) {
    		  landSize = listingPO.getLandAreaSizeSqft().intValue() + " sqft";
    	  }  
           
    	  if(!StringUtil.isNullOrEmpty(landSize)){
    		  landSize+=" | ";
    	  }
    	  if(listingPO.getLandAreaPricePsf() != null){
    		  landSize += NumberUtilProperty.formatPriceComma(String.valueOf(listingPO.getLandAreaPricePsf()));
    	  }
    	  landSize+= " (Land)";
    	  holder.landSize.setText(landSize);
      } else {
         holder.landSize.setVisibility(View.GONE);
      }
      
      //String DatePost
      holder.datePost.setText("Posted on " + listingPO.getActualDatePosted());
      
      //String ListingType
      int listingTypeColor = R.color.neutral2;
      // isUnverified starts true. Only the Classified and Unverified outcomes leave it true, and
      // it later decides which agent row is shown.
      Boolean isUnverified = true;
      String listingType = "";
      // Badge checks run in a fixed order and the first match wins: Exclusive (matched
      // case-insensitively), Unique, Standard, Classified for source P or X, Custom for type C,
      // and otherwise Unverified.
      if ("Yes".equalsIgnoreCase(listingPO.getExclusive())) {
         listingType = "Exclusive";
         listingTypeColor = R.color.orange1;
         isUnverified = false;
      } else if ("Yes".equals(listingPO.getAlmsUniqueListing())) {
         listingType = "Unique";
         listingTypeColor = R.color.green2;
         isUnverified = false;
      } else if ("Yes".equals(listingPO.getAlmsListing())) {
         listingType = "Standard";
         listingTypeColor = R.color.hyperlink;
         isUnverified = false;
      } else if ("P".equals(listingPO.getSource()) || "X".equals(listingPO.getSource())) {
         listingType = "Classified";
         listingTypeColor = R.color.blueGrey1;
      }else if ("C".equals(listingPO.getListingType())){
    	  listingType = "Custom";
    	  listingTypeColor = R.color.blueGrey3;
    	  isUnverified = false;
       } else {
         listingType = "Unverified";
         listingTypeColor = R.color.neutral2;
      }
      // A listing that is not live is relabelled Removed/Expired in red whatever badge it matched
      // above, and it then counts as verified for the agent row.
      if (!listingPO.getLiveInd()) {
         listingType = "Removed/Expired";
         listingTypeColor = com.dropbox.chooser.android.R.color.red;
         isUnverified = false;
      }
      holder.listingType.setText(listingType);
      holder.listingType.setBackgroundResource(listingTypeColor);
      
      //ProjectCode
      if (!StringUtil.isNullOrEmpty(listingPO.getPcCode())) {
         holder.classifiedContainer.setVisibility(View.VISIBLE);
         holder.classifiedCode.setText(listingPO.getPcCode());
         holder.classifiedImage.setVisibility(View.VISIBLE);
         holder.classifiedCodeContainer.setVisibility(View.VISIBLE);
      } else {
         // INVISIBLE keeps the container's space in the layout so rows stay aligned, while the
         // inner image and code are removed with GONE.
         holder.classifiedContainer.setVisibility(View.INVISIBLE);
         holder.classifiedImage.setVisibility(View.GONE);
         holder.classifiedCodeContainer.setVisibility(View.GONE);
      }
      
      //Custom listings have no agent row
      if (isCondo) {
    	  holder.agentRow.setVisibility(View.GONE);
          holder.unverifiedAgentRow.setVisibility(View.GONE);
      } else {
	      // Outside isCondo, unverified listings get the placeholder row instead of agent details.
	      if (isUnverified) {
	    	  holder.agentRow.setVisibility(View.GONE);
	          holder.unverifiedAgentRow.setVisibility(View.VISIBLE);
	      } else {
	    	  holder.agentRow.setVisibility(View.VISIBLE);
	          holder.unverifiedAgentRow.setVisibility(View.GONE);
	         
	         //Agent Info
	         if (listingPO.getAgentPO() != null) {
	            AgentPO agentPO = listingPO.getAgentPO();
	            // A relative agent photo path is prefixed with the base URL. Spaces are encoded in
	            // both cases, and the image is drawn round, which needs context to be an Activity.
	            if (!StringUtil.isNullOrEmpty(agentPO.getPhoto())) {
	               String temp = agentPO.getPhoto();
	               if (!URLUtil.isHttpUrl(agentPO.getPhoto()) && !URLUtil.isHttpsUrl(agentPO.getPhoto())) {
	                  temp = PackageUtil.getBaseUrl(context) + temp;
	               }
	               temp = temp.replace(" ","%20");
	               agentImageLoader.DisplayRoundImage(temp, holder.agentImg, (Activity) context);
	            }
	            
	            // The seller name stands in when there is no agent or the agent has no name.
	            if (!StringUtil.isNullOrEmpty(agentPO.getName())) {
	               holder.agentName.setText(agentPO.getName());
	            } else {
	               holder.agentName.setText(listingPO.getSellerName());
	            }
	         } else {
	            holder.agentName.setText(listingPO.getSellerName());
	         }
	      }
      }
      
		if(listingPO.isxListingInd()){
			holder.xlistingImg.setVisibility(View.VISIBLE);
		}else{
			holder.xlistingImg.setVisibility(View.GONE);
		}
     
      // The states bar is only shown or hidden here. Its content comes from the shortlist match
      // below.
      holder.statesBar.setVisibility(isShowShortlistStatesBar()?View.VISIBLE:View.GONE);
      
      if (shortList != null) {
         // Stops at the first shortlist item whose encrypted reference id equals the listing's
         // encrypted id. Each item's encrypted reference id must be non-null because equals is
         // called on it.
         for (ShopcartItemPO shortListItem : shortList) {
            if (shortListItem.getEncryptedRefId().equals(listingPO.getEncryptedId())) {
               shortListItem.getId().toString();
               holder.statesBar.updateStates(shortListItem,availabilityPO);
               break;
            }
         }
      }
      
      AppointmentPO app=listingPO.getAppointment();
      // Appointment details need both the showAppointment flag and an appointment on the listing.
      // The status must be non-null because it is unboxed for the comparison.
      if(showAppointment && app!=null){
    	  holder.appointment.setVisibility(View.VISIBLE);
	      // An unavailable status shows a fixed red message, and any other status shows the
	      // appointment date and time in green.
	      if(AppointmentPO.APPOINTMENT_STATUS_UNAVAILABLE==app.getAppointmentStatus().intValue()){
	    	  holder.appointment.setText("Property is unavailable for viewing.");
	    	  holder.appointment.setTextColor(context.getResources().getColor(R.color.red1));    		  
	      }else{
	    	  holder.appointment.setTextColor(context.getResources().getColor(R.color.green2));  
	    	  holder.appointment.setText("Appointment Date "+app.getAppointmentDatetime());    		            	  
	    	  
	      }    	  
      }else {
    	  holder.appointment.setVisibility(View.GONE);
      }
      return row;
   }
   
   /**
    * Scans the checked ids in order and ticks the box on the first match. Without a match it sets
    * the box to unchecked, so a recycled checkbox never keeps the previous row's tick. The listing
    * id must be non-null.
    */
   private void determinedChecked(ViewHolder holder,HomeListingPO listing) {
	   boolean t=false;
	   Iterator<String> iterator = checkedListingIds.iterator();
	   while(iterator.hasNext()) {
		   String id=iterator.next();
		   if(listing.getId().equals(id)) {
			   holder.listingCheckBox.setChecked(true);
			   t=true;
			   break;
		   }      
	   }
	   if(!t) {
		   holder.listingCheckBox.setChecked(false);
	   }
   }

   /**
    * Reads the "items" field as a JSON array string and converts it with Gson. The TypeToken
    * supplies the List<ShopcartItemPO> type that erasure would otherwise lose. It replaces the
    * shortlist and redraws the rows, and throws JSONException when "items" is absent.
    */
   private void updateShortList(JSONObject jobj) throws JSONException {
      Type type = new TypeToken<List<ShopcartItemPO>>() {
      }.getType();
      Gson gson = new Gson();
      List<ShopcartItemPO> shortListItems = gson.fromJson(jobj.getString("items"), type);
      this.setShortList(shortListItems);
      notifyDataSetChanged();
   }

   public List<ShopcartItemPO> getShortList() {
      return shortList;
   }
   
   /**
    * Only stores the list and does not redraw, so the caller must call notifyDataSetChanged to
    * update visible rows.
    */
   public void setShortList(List<ShopcartItemPO> shortList) {
      this.shortList = shortList;
   }
   
   public void addShortList(HomeListingPO result) {
   }
   
   private void deleteShortList(String deliveryValue) {
      JSONArray jsonarray = new JSONArray();
      jsonarray.put(deliveryValue);

   }

   /**
    * Holds each row's child views, found once at inflation and reused on every later bind of that
    * row.
    */
   private static class ViewHolder {
      private CheckBox listingCheckBox;
      private ImageView listingImage;
      private ImageView icon360;
      private TextView projectName;
      private TextView address;
      private TextView distance;
      private TextView model;
      private TextView price;
      private TextView xValue;
      private TextView xvalue;
      private TextView pricingModel;
      private ImageView roomImg;
      private TextView room;
      private TextView landSize;
      private TextView builtSize;
      private TextView datePost;
      private TextView listingType;
      private TextView agentName;
      private ImageView agentImg;
      private TextView telNo;
      private View agentRow;
      private View unverifiedAgentRow;
      private TextView remark;
      private ImageView xlistingImg;
      private View classifiedContainer;
      private TextView classifiedCode;
      private View classifiedImage;
      private View classifiedCodeContainer;
      private ShortListStatesBarView statesBar;
      private View multiSelectColumn;
      private ProgressBar listingQualityProgressBar;
      private TextView listingQuality;
      private View listingQualityContainer;
      private TextView appointment;
   }
   
   /**
    * Click listener bound to one shortlist id that passes the id to deleteShortList when clicked.
    */
   private class RemoveShortListOnClickListener implements View.OnClickListener {
      private String shortListId;

      public RemoveShortListOnClickListener(String shortListId) {
         this.shortListId = shortListId;
      }

      @Override
      public void onClick(View v) {
         deleteShortList(shortListId);
      }
   };

	/**
	 * Read on every bind to choose whether checkbox clicks also notify the activity.
	 */
	public boolean isSelectMultiple() {
		return selectMultiple;
	}

	public void setSelectMultiple(boolean selectMultiple) {
		this.selectMultiple = selectMultiple;
	}

	public boolean isShowActionBar() {
		return showActionBar;
	}

	public void setShowActionBar(boolean showActionBar) {
		this.showActionBar = showActionBar;
	}

	/**
	 * Returns the same list object that the checkbox listeners change, not a copy.
	 */
	public List<String> getCheckedListingIds() {
		return checkedListingIds;
	}

	/**
	 * The new list takes effect for ticks on the next bind and for clicks at once, because
	 * listeners read the field when they run.
	 */
	public void setCheckedListingIds(List<String> checkedListingIds) {
		this.checkedListingIds = checkedListingIds;
	}
	
	public boolean isShowAppointment() {
		return showAppointment;
	}

	public void setShowAppointment(boolean showAppointment) {
		this.showAppointment = showAppointment;
	}

	/**
	 * Read on each bind to show or hide every row's states bar.
	 */
	public boolean isShowShortlistStatesBar() {
		return showShortlistStatesBar;
	}

	public void setShowShortlistStatesBar(boolean showShortlistStatesBar) {
		this.showShortlistStatesBar = showShortlistStatesBar;
	}

	public AvailabilityPO getAvailabilityPO() {
		return availabilityPO;
	}

	/**
	 * Used on the next bind, when the states bar of a matching shortlist item is updated.
	 */
	public void setAvailabilityPO(AvailabilityPO availabilityPO) {
		this.availabilityPO = availabilityPO;
	}
	
	
}
