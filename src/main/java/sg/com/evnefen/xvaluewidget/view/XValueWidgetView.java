/*
 * Shows a property's value trend chart, key figures, recent transactions, amenities and a map
 * marker, all filled from one JSON response. populateData sends the listing parameters to a
 * server. Its response handler passes the payload to three populate methods, and each one reads
 * its own node, hides its section and returns false when that node is missing. The handler then
 * shows either the scroll view or the no-info screen, and records whether both the chart and the
 * transactions were absent. The seek bar and chart are linked: seek bar changes call
 * chart.popupValues, and the chart is given this view as its delegate for updateSeekBarPosition.
 * One lazily built Jackson mapper is shared by every parsing step, and the context is cast to an
 * Activity for the map fragment, so the view needs an Activity context.
 */
package sg.com.evnefen.xvaluewidget.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.R;
import sg.com.evnefen.xvaluewidget.XValueWidgetDelegate;
import sg.com.evnefen.xvaluewidget.domain.AmenitiesGroupPO;
import sg.eldaza.mobile.domain.AmenitiesPO;
import sg.eldaza.mobile.domain.KeyValue;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.com.evnefen.xvaluewidget.domain.ListingDetailsPO;
import sg.eldaza.mobile.domain.RentalInfoHolder;
import sg.eldaza.mobile.domain.SaleTransactionHolder;
import sg.eldaza.mobile.domain.TransactionPO;
import sg.com.evnefen.xvaluewidget.domain.TrendPO;
import sg.com.evnefen.xvaluewidget.infra.DateUtil;
import sg.com.evnefen.xvaluewidget.infra.SimpleRequestResponseTask;
import sg.com.evnefen.xvaluewidget.infra.StringUtil;

/**
 * This is the main logic / features of the X Value screen<br />
 * It will populate the page with X Trend Chart and Latest Transactions based on call to server 
 *
 */
public class XValueWidgetView extends RelativeLayout implements XValueWidgetDelegate {

	private boolean showAmenitiesSection = true;
	private boolean showFigureSection = true;
	private boolean showTrendSection = true;
	/**
	 * Set to true only by the response handler, when neither trend data nor a transactions node is
	 * present; nothing in this class resets it to false.
	 */
	private boolean noChartAndTransaction = false;
	/**
	 * Created on first use by getJacksonObjMapper and then reused for every readValue call in this
	 * class.
	 */
	private ObjectMapper mapper;
	
	/**
	 * Inflating with this view as root attaches the layout and returns this view itself, so
	 * lookups through containerView and through this.findViewById reach the same children.
	 */
	View containerView;
    SeekBar seekBar;
    /**
     * Stays null until trend data is charted, which happens only below API level M; the seek bar
     * listener checks it before forwarding progress.
     */
    XTrendChartView chart;
    /**
     * Assigned by the map-ready callback; while it is null, each populateGoogleMap call asks the
     * fragment for the map again.
     */
    private GoogleMap map;
    
    private static final String URL_LOGO = "http://www.homevalue.example";
    private static final String URL_MRT = "http://homevalue.example/mrt-home-prices";
    private static final String URL_PRI_SCHOOL = "http://homevalue.example/primary-school-home-prices";
    
    /**
     * Whether this is empty decides whether requests carry cdAgency and whether the response
     * handler hides the market price title bar.
     */
    private static final String PARAM_SHOW_MOBILE = "1";
    /**
     * Because PARAM_SHOW_MOBILE is the non-empty "1", the conditional always appends it, so the
     * query ends in showMobile=true&a=1.
     */
    private static final String URL_INFO = "http://www.homevalue.example/portal/index.jsp?showMobile=true" + 
			(StringUtil.isNullOrEmpty(PARAM_SHOW_MOBILE) ? "" : "&a="+PARAM_SHOW_MOBILE);
	
	public XValueWidgetView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            containerView = inflater.inflate(R.layout.xvalue_main, this);
            seekBar = (SeekBar) containerView.findViewById(R.id.chart_seekbar);
            // A max of 0 leaves the slider with a single position until the chart points are
            // known; the max then becomes their count minus one.
            seekBar.setMax(0);
            ((SeekBar) containerView.findViewById(R.id.chart_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is a chart point index, so 0 is the earliest month; this also fires
                    // when updateSeekBarPosition sets the progress from code.
                    if(chart != null) {
                        chart.popupValues(progress);
                    }
                    
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    
                }
                
            });
            // Final so the touch listener below can stop this scroll view from taking over a drag
            // that starts on the overlay image.
            final ScrollView mainScrollView = (ScrollView) this.findViewById(R.id.scrollView);

            ImageView transparentImage = (ImageView) this.findViewById(R.id.transparent_image);
            transparentImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Down and move ask the scroll view not to intercept, and return false so the
                    // view underneath still gets the gesture. Up releases the scroll view and
                    // consumes the event. Any other action is consumed without changing the flag.
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        case MotionEvent.ACTION_UP:
                            mainScrollView.requestDisallowInterceptTouchEvent(false);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            mainScrollView.requestDisallowInterceptTouchEvent(true);
                            return false;
                        default:
                            return true;
                    }
                }
            });
            // Opens the info page on finger lift; returning true for every action, down included,
            // claims the gesture so that the up event reaches this listener.
            ImageView infoIV = (ImageView) containerView.findViewById(R.id.infoIV);
            infoIV.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        goToURL(URL_INFO);
                    }
                    return true;
                }
            });
        }
	}

	/**
	 * Create an Object mapper
	 * @return
	 */
	private ObjectMapper getJacksonObjMapper (){
	
		if(mapper == null) {
			mapper = new ObjectMapper();
		}
		
		// Reapplied on every call; with unknown-property failure turned off, JSON fields that the
		// target classes lack are ignored instead of failing the parse.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return mapper;
	}
	
	/**
	 * Refer to {@link #populateData(String, String, String, String, Integer, String, String, String, String)} for explanations of parameters 
	 */
	public void populateData(String postalCode, String cdResearchSubtype,
			String unitFloor, String unitNo, Integer size, String transactionType, String tenure) {
		
		// Passing null for listingId and listingType makes the full overload leave both of them
		// out of the request.
		populateData(postalCode, cdResearchSubtype, unitFloor, unitNo, size, 
                transactionType, tenure, null, null);
	
	}
	
	/**
	 * Conduct an AsyncTask to fetch data from the server and populate the screen <br />
	 * If no data is available, the no-info screen is shown
	 * @param postalCode
	 * @param cdResearchSubtype
	 * @param unitFloor
	 * @param unitNo
	 * @param size
	 * @param transactionType  S: sales R:rental
	 * @param tenure
	 * @param listingId
	 * @param listingType
	 */
    public void populateData(String postalCode, String cdResearchSubtype, String unitFloor, String unitNo,
            Integer size, final String transactionType, String tenure, String listingId, String listingType) {

        // Prepare params
        Map<String, String> params = new HashMap<String, String>();
        // Only postalCode and the optional identifiers below are skipped when null or empty.
        // cdResearchSubtype, size and saleOrRent are always put, and String.valueOf turns a null
        // size into the text "null".
        params.put("action", "loadXValueTrend");
        if (!StringUtil.isNullOrEmpty(postalCode)) {
            params.put("postalCode", postalCode);
        }
        params.put("cdResearchSubtype", cdResearchSubtype);
        params.put("size", String.valueOf(size));
        params.put("saleOrRent", transactionType);
        if (!StringUtil.isNullOrEmpty(listingId)) {
            params.put("listingId", listingId);
        }
        if (!StringUtil.isNullOrEmpty(listingType)) {
            params.put("listingType", listingType);
        }
        if (!StringUtil.isNullOrEmpty(unitFloor)) {
            params.put("unitFloor", unitFloor);
        }
        if (!StringUtil.isNullOrEmpty(unitNo)) {
            params.put("unitNo", unitNo);
        }
        if (!StringUtil.isNullOrEmpty(tenure)) {
            params.put("tenure", tenure);
        }
        // With the constant set to "1", cdAgency=1 is part of every request.
        if (!StringUtil.isNullOrEmpty(PARAM_SHOW_MOBILE)) {
            params.put("cdAgency", PARAM_SHOW_MOBILE);
        }
		// Conduct the call
		new SimpleRequestResponseTask(getContext(), "https://www.homevalue.example/mobile/iphone/consumer.mobile3", params, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject payload) throws Exception {
				
				// All three populate calls run before any section is shown, and each one hides its
				// own section when its node is missing. A parse error thrown by any of them ends
				// the handler early, before the loading screen is hidden.
				boolean noXTrend = !populateXTrendChart(payload);
				boolean noTranx = !populateLatestTransactions(payload, transactionType);
	            boolean noAmenities = !populateAmenities(payload, transactionType);
	            containerView.findViewById(R.id.loadingScreen).setVisibility(View.GONE);
	            // The scroll view appears when at least one of the three sections had data; the
	            // no-info screen is shown only when all three are missing.
	            if (! noXTrend || ! noTranx || ! noAmenities) {
	                containerView.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
	            } else {
	                containerView.findViewById(R.id.noInfoScreen).setVisibility(View.VISIBLE);
	            }
	            // Never true with the current constant, so this handler leaves the title bar
	            // visible.
	            if (StringUtil.isNullOrEmpty(PARAM_SHOW_MOBILE)) {
	                containerView.findViewById(R.id.marketPriceTitleBar).setVisibility(View.GONE);
	            }
            
	            // Amenities are not considered here, so a response with amenities but no chart and
	            // no transactions still sets the flag.
	            if (noXTrend && noTranx) {
	                setNoChartAndTransaction(true);
	            }
			}
		}).setSuppressException(true).execute();
	}
	

	   @Override
	   protected void onDetachedFromWindow() {
		   super.onDetachedFromWindow();

		   // The cast requires the view to have been built with an Activity context.
		   Activity activity = (Activity) getContext(); 

		   MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapview);

		   if (mapFragment != null) {

		      // commit throws once the activity has saved its state; any exception is ignored so
		      // that detaching still completes.
		      try {

		    	 FragmentManager fm = activity.getFragmentManager();

		         fm.beginTransaction().remove(mapFragment).commit();

		      } catch (Exception e) {

		         

		      }

		   }

		}
	
    /**
	 * Populate Amenities and its content
	 * @param payload
     * @param transactionType 
	 * @return
	 * @throws Exception
	 */
	private boolean populateAmenities(JSONObject payload,String transactionType) throws Exception {
		
		// Only this inner container is hidden when data is missing; the outer amenities section is
		// controlled by setShowAmenitiesSection.
		LinearLayout amenitiesGroupContainer = (LinearLayout) containerView.findViewById(R.id.amenitiesGroupContainer);

		//Amenities
		JSONObject amnitiesNode = null;
		// JSONObject.get throws when the key is absent, and the cast throws when the value is not
		// an object; both cases leave the node null.
		try {
			amnitiesNode = (JSONObject) payload.get("projectAmenities");
		} catch (Exception e) {
			//Error in getting node
		}
		
	    if(amnitiesNode == null) {
	    	//If there is not any amenities, hide this section
	    	amenitiesGroupContainer.setVisibility(View.GONE);
			return false;
		}
		// Parses the whole amenities node, which also supplies the coordinates used later for the
		// map marker.
		ListingDetailsPO listingDetails = getJacksonObjMapper().readValue(amnitiesNode.toString(), ListingDetailsPO.class);
		
		//Amenities Groups
		List<AmenitiesGroupPO> amenitiesGroups = listingDetails.getPrimaryAmenitiesGroups();
		
		//Loop the groups
		int index = 0;
		// Groups are shown in payload order; index counts the groups already processed and decides
		// where the links go.
		for (final AmenitiesGroupPO group : amenitiesGroups) {
			
			List<AmenitiesPO> amenities = group.getAmenities();
			String groupName = group.getCategory();
			AmenitiesGroupView amenitiesGroupView = new AmenitiesGroupView(getContext());
			amenitiesGroupView.setAmenitiesGroupText(groupName);
			
			//Amenities
			for (AmenitiesPO amenitiesPO : amenities) {
				AmenitiesView amenitiesView = new AmenitiesView(getContext());
				// Example: a name of Station A with a distance of 0.5 km gives the caption
				// "Station A (0.5 km)".
				String caption = amenitiesPO.getName() + " (" + amenitiesPO.getDistance() + ")";
				amenitiesView.setAmenitiesText(caption);
				amenitiesGroupView.addAmenities(amenitiesView);
			}
			
			//Add links on the first and last group
			if (index == 0 || index == (amenitiesGroups.size() - 1)) {
				
				// Links go on the first and last group only. With three groups, group 0 gets the
				// MRT link, group 1 gets none and group 2 gets the school link; with a single
				// group, only the MRT link is added, because the index 0 branch wins.
				AmenitiesLinkView linkView = new AmenitiesLinkView(getContext());
				
				if (index == 0) {
					linkView.setLinkText("Check Out MRT Home Prices");
					generateLinkViewOnTouch(linkView, URL_MRT);
				} else {
					linkView.setLinkText("Primary School Home Prices");
					generateLinkViewOnTouch(linkView, URL_PRI_SCHOOL);
				}
				
				amenitiesGroupView.addLink(linkView);
			}
			index ++;
			// Each group view is added only after its amenities and any link are attached.
			amenitiesGroupContainer.addView(amenitiesGroupView);
		}
		
		// Get Project Name
		JSONObject tranNode = null;
        String projectName = "";
		try {
			tranNode = (JSONObject) payload.get("transactions");
		} catch (Exception e) {
			//Error in getting node 
		}
        // The project name becomes the marker title. It is the value of the first transaction info
        // entry, parsed again from the same node that populateLatestTransactions reads, and it
        // stays empty for a missing node, an unknown type or an empty list.
        if(tranNode != null) {
            List<KeyValueMap> transactionInfo = null;
            if ("S".equalsIgnoreCase(transactionType)) {
                SaleTransactionHolder saleTransactionHolder = getJacksonObjMapper().readValue(tranNode.toString(), SaleTransactionHolder.class);
                transactionInfo = saleTransactionHolder.getRecentTransactionPO().getTransactionInfo();
            } else if ("R".equalsIgnoreCase(transactionType)) {
                RentalInfoHolder rentalInfoHolder = getJacksonObjMapper().readValue(tranNode.toString(), RentalInfoHolder.class);
                transactionInfo = rentalInfoHolder.getRentalTransactionPO().getTransactionInfo();
            }
            if (transactionInfo != null) {
               if(transactionInfo.size() > 0) {
        	   projectName = (String) transactionInfo.get(0).getValue();
               }
            }
        }        
        // Reached whenever the amenities node exists, even with no groups, so the map is requested
        // in that case too.
        populateGoogleMap(listingDetails, projectName);
        
		return true;
	}
	   
	private void populateGoogleMap(final ListingDetailsPO listingDetails, final String projectName) {
		// The map is requested only once: when a map is already held, later calls return without
		// adding a marker for the new details.
		if(map == null) {
		      //get MapFragment by id
		   // create and assign the listener
			FragmentManager fm = ((Activity) getContext()).getFragmentManager();
	        MapFragment mapFragment = (MapFragment) fm.findFragmentById(R.id.mapview);
	        // The callback runs later, once the map is ready, using the details and project name
	        // captured as final parameters.
	        mapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					if(map != null) {
						// Coordinate parse errors are swallowed, so a bad latitude or longitude
						// leaves the map without a marker instead of ending the callback with an
						// exception.
						try {
							zoomToMap(listingDetails, projectName);
						} catch (Exception e) {
							//Missing or invalid coordinates
						}
					}
					
			}
		});
		}
	}
	private void zoomToMap(ListingDetailsPO listingDetails, String projectName) {
		
		// Latitude and longitude arrive as strings; Double.parseDouble throws on null or
		// non-numeric text, and the map-ready callback catches it.
		LatLng gLatLng = new LatLng(Double.parseDouble(listingDetails
                .getLatitude()), Double.parseDouble(listingDetails
                .getLongitude()));
        final Marker marker = map.addMarker(new MarkerOptions().position(gLatLng)
                .title(projectName));
        marker.showInfoWindow();

        // Move to the Marker
        
        CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(gLatLng,
                15);
        // Moves without animation to zoom level 15, centred on the marker.
        map.moveCamera(camera);
	}
	/**
	 * Generate OnTouch event for Amenities links 
	 * @param view
	 * @param targetURL
	 */
	private void generateLinkViewOnTouch(View view, final String targetURL) {
		// Acts on finger lift; returning true for every action keeps the gesture on this link view
		// so that its up event arrives here.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					goToURL(targetURL);
				}
				return true;
			}
		});
	}
	
	/**
	 * Populate the X Trend chart and the key figures
	 * @param payload
	 * @return
	 * @throws Exception
	 */
	private boolean populateXTrendChart(JSONObject payload) throws Exception {
		
		JSONArray rawTrends = null;
		try {
			// A missing or non-array "data" node is caught and treated as no trend data.
			rawTrends = (JSONArray) payload.get("data");
		} catch (Exception e) {
			//Error in getting node 
		}
		
	    if(rawTrends == null) {
		containerView.findViewById(R.id.xTrendSection).setVisibility(View.GONE);
	        return false;
	    }
		List<TrendPO> trends = new ArrayList<TrendPO>();
	    for (int i = 0; i < rawTrends.length(); i++) {
	    	
	    	String jsonObject = rawTrends.getJSONObject(i).toString();
	        // Unlike the TrendPO step below, a parse failure here is not caught: it leaves the
	        // method and aborts the rest of the response handling.
	        KeyValue keyValue = getJacksonObjMapper().readValue(jsonObject, KeyValue.class);
	        
	        // An entry whose key or value the TrendPO constructor rejects is dropped, and the
	        // remaining entries are still charted.
	        try {
	        	TrendPO trendPO = new TrendPO(keyValue.getKey(), keyValue.getValue());
	        	trends.add(trendPO);
			} catch (Exception e) {
			}
	        
	    }
	    
	    //Sort from earliest to latest
	    Collections.sort(trends);
	    
	    // Needs at least one parsable trend. Without one, the section is hidden as when there
	    // is no data.
	    if(trends.isEmpty()) {
	        containerView.findViewById(R.id.xTrendSection).setVisibility(View.GONE);
	        return false;
	    }
	    Date earliest = trends.get(0).getDate();
	    Date latest = trends.get(trends.size() - 1).getDate();
	    
	    // The loop walks one month per pass from the earliest date, and its same-month test keeps
	    // the last month in the walk when the stepped day falls after the latest date. Example:
	    // entries on 15 Jan and 10 Mar give passes for 15 Jan, 15 Feb and 15 Mar. These chart Jan,
	    // a zero filler for Feb and then Mar, and the loop stops at 15 Apr. Only the first
	    // matching entry in each month is charted; later entries for that month stay in the list
	    // and are skipped.
	    List<TrendPO> chartTrends = new ArrayList<TrendPO>();
	    
	    // The first and last walked months each hold a real entry, so both of these end up
	    // non-null and the last chart point is never a filler.
	    TrendPO highest = null;
	    TrendPO lowest = null;
	    
	    //Get the data grouped by month
	    while (!earliest.after(latest) || DateUtil.isSameMonthYear(earliest, latest)) {
	    	
	    	boolean foundMonth = false;
	    	Iterator<TrendPO> trendsIterator = trends.iterator();
	    	while(trendsIterator.hasNext()) {
	    		TrendPO trendPO = trendsIterator.next();
	    		if (DateUtil.isSameMonthYear(earliest, trendPO.getDate())) {
	    			foundMonth = true;
	    			
	    			//Add this data to chart trends
	    			chartTrends.add(trendPO);
	    			
	    			// Values are compared as ints, and ties go to the later month because of <=
	    			// and >=. Filler points never reach this comparison, so a 0 filler cannot
	    			// become the low.
	    			if(highest == null || highest.getValue().intValue() <= trendPO.getValue().intValue()) {
	    				highest = trendPO;
	    			}
	    			if(lowest == null || lowest.getValue().intValue() >= trendPO.getValue().intValue()) {
	    				lowest = trendPO;
	    			}
	    			
	    			//Remove this data from the main trends
	    			trends.remove(trendPO);
	    			
	    			// Leaving right after the remove means the iterator is never advanced on the
	    			// changed list, which would throw ConcurrentModificationException.
	    			break;
	    		}
	    	}
	    	
	    	//No data found for the month, so put a dummy value 0
	        if(!foundMonth) {
	    		// The filler point is dated on the walked month and carries 0. It is charted, but
	    		// the 30 day change skips it when looking for the previous value.
	    		chartTrends.add(new TrendPO(DateUtil.convert(earliest, "yyyy-MM-dd"), "0"));
	    	}
	    	
	    	//Move to the next month
	    	earliest = DateUtil.addMonth(earliest, 1);
	    }
	    
	    RelativeLayout chartContainer = (RelativeLayout) this.findViewById(R.id.chartContainer);
	    
	    // The interactive chart, logo, overlay and seek bar range are set up only below API level
	    // M. With 3 chart points the seek bar max becomes 2, one position per point. From M on,
	    // these views, the scroll hint and the title bar are hidden, but the key figures are still
	    // filled in.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
	        //Seekbar
	        seekBar.setMax(chartTrends.size() - 1);
	        //Create chart
	        chart = new XTrendChartView(getContext(), this, chartTrends);
	        
	        chartContainer.addView(chart);
	        
	        //Logo
	        ImageView logo = createLogoImageToGraph();
	        chartContainer.addView(logo);
	        
	        //Transparent image
	        ImageView transparentImage = createTransparentImageToGraph();
	        // Added last, so it lies on top of the chart and logo and receives touches first.
	        chartContainer.addView(transparentImage);
	        
	        final ScrollView mainScrollView = (ScrollView) this.findViewById(R.id.scrollView);

	        // Same handling as the overlay listener in the constructor, applied here to the
	        // overlay created for the chart.
	        transparentImage.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                int action = event.getAction();
	                switch (action) {
	                    case MotionEvent.ACTION_DOWN:
	                        mainScrollView.requestDisallowInterceptTouchEvent(true);
	                        return false;

	                    case MotionEvent.ACTION_MOVE:
	                        mainScrollView.requestDisallowInterceptTouchEvent(true);
	                        return false;

	                    case MotionEvent.ACTION_UP:
	                        mainScrollView.requestDisallowInterceptTouchEvent(false);
	                        return true;

	                    default:
	                        // Other actions are consumed here.
	                        return true;
	                }
	            }
	        });
	    }else{
	        // chart stays null on this path, so seek bar progress changes forward nothing.
	        seekBar.setVisibility(View.GONE);
	        chartContainer.setVisibility(View.GONE);
	        this.findViewById(R.id.tv_scroll).setVisibility(View.GONE);
	        this.findViewById(R.id.marketPriceTitleBar).setVisibility(View.GONE);
	    }
	    
        //Set the key figures at the top section
        populateKeyFigures(lowest, highest, chartTrends);
		
		return true;
	}
	
	/**
	 * Populate key figures (i.e. X Value, 30 Day Change, High X Value, and Low X Value)
	 * @param lowest
	 * @param highest
	 * @param chartTrends
	 */
	private void populateKeyFigures(TrendPO lowest, TrendPO highest, List<TrendPO> chartTrends) {
		
		// highest and lowest must be non-null; populateXTrendChart always passes real points,
		// because the earliest entry always matches its own month.
		TextView xValueTV = (TextView) containerView.findViewById(R.id.xValueTV);
        TextView day30ChangeTV = (TextView) containerView.findViewById(R.id.day30ChangeTV);
        TextView highestXValueTV = (TextView) containerView.findViewById(R.id.highestXValueTV);
        TextView lowestXValueTV = (TextView) containerView.findViewById(R.id.lowestXValueTV);
        
        //Highest Label
        String highestDate = DateUtil.convert(highest.getDate(), "MMM yyyy");
        String highestXValue = StringUtil.formatPriceComma(highest.getValue().toString()) + " (" + highestDate + ")";
        highestXValueTV.setText(highestXValue);
        
        //Lowest Label
        String lowestDate = DateUtil.convert(lowest.getDate(), "MMM yyyy");
        String lowestXValue = StringUtil.formatPriceComma(lowest.getValue().toString()) + " (" + lowestDate + ")";
        lowestXValueTV.setText(lowestXValue);
        
        //X Value Label and 30 Day Change
        if(chartTrends == null || chartTrends.isEmpty()) {
	        // Only reached with no chart points, a case populateXTrendChart never produces; the X
	        // value label is left unchanged then.
	        day30ChangeTV.setText("0");
        } else {
        	
        	// This is always a real entry from the latest month, never a zero filler.
        	TrendPO latest = chartTrends.get(chartTrends.size() - 1);
        	xValueTV.setText(StringUtil.formatPriceComma(latest.getValue().toString()));
        	
        	TrendPO previous = null;
        	// Searches backwards from the point before the latest and stops at the first non-zero
        	// value.
        	for (int i = chartTrends.size() - 2; previous == null && i >= 0; i--) {
        		if (chartTrends.get(i).getValue().intValue() != 0) {
        			previous = chartTrends.get(i);
        		}
        	}
        	
        	// The change is the last chart point minus the last real one before it; zero-filled
        	// months are skipped. Example: 520000 after 500000 gives 20000, also with an empty
        	// month between them. With a single point the change equals the latest value.
        	int previousValue = previous == null ? 0 : previous.getValue().intValue();
        	int day30ChangeValue = latest.getValue().intValue() - previousValue;
        	day30ChangeTV.setText(StringUtil.formatPriceComma(String.valueOf(day30ChangeValue)));
        }
		
	}
	
	/**
	 * Create the image view logo to the bottom left of the chart
	 * @return
	 */
	private ImageView createLogoImageToGraph() {
		
		ImageView logoImageView = new ImageView(getContext());
        logoImageView.setImageResource(R.drawable.srxlogo);
        // Placed 10 pixels from the container's top-left corner.
        logoImageView.setX(10f);
        logoImageView.setY(10f);
        
        // Before layout, getWidth and getHeight return 0, which as a measure spec means
        // unspecified, so the measured width is the image's natural width.
        logoImageView.measure(logoImageView.getWidth(), logoImageView.getHeight());
        
      //Logo size
        LinearLayout xTrendSection = (LinearLayout) containerView.findViewById(R.id.xTrendSection);
        xTrendSection.measure(xTrendSection.getWidth(), xTrendSection.getHeight());
        int xTrendSectionWidth = xTrendSection.getMeasuredWidth();
        // The logo is a square a fifth of the section's measured width, capped at the logo's own
        // measured width. Example: a 1000 pixel section gives 200, cut to 150 if the logo is 150
        // wide.
        int logoImageSize = xTrendSectionWidth / 5;
        
      //The size of the image shouldn't be more than actual size 
      if(logoImageSize > logoImageView.getMeasuredWidth()) logoImageSize = logoImageView.getMeasuredWidth();
        
      RelativeLayout.LayoutParams xPourImageParams = new RelativeLayout.LayoutParams(logoImageSize, logoImageSize);
        
        logoImageView.setLayoutParams(xPourImageParams);
        // Opens the logo URL on finger lift and consumes every action, like the other link
        // listeners.
        logoImageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					goToURL(URL_LOGO);
				}
				return true;
			}
		});

		return logoImageView;
	}
	
	/**
	 * Create the transparent image the the graph<br />
	 * This will allow customer to swipe their finger on the screen to move the chart slider
	 * @return
	 */
	private ImageView createTransparentImageToGraph() {
		
		// A full-size transparent overlay with no listener of its own; the caller attaches the
		// touch handling.
		ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        imageView.setLayoutParams(param);
        imageView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        
		return imageView;
	}
	
	/**
	 * Populate the latest Transactions (Sales & Rental)
	 * @param payload
	 * @param transactionType
	 * @return
	 * @throws Exception
	 */
	private boolean populateLatestTransactions(JSONObject payload, String transactionType) throws Exception {

		JSONObject tranNode = null;
		try {
			// Read independently of populateAmenities; a missing key or a non-object value hides
			// the transaction section.
			tranNode = (JSONObject) payload.get("transactions");
		} catch (Exception e) {
			//Error in getting node 
		}
		
		List<TransactionPO> transactions = null;
	    if(tranNode == null) {
			containerView.findViewById(R.id.transactionSection).setVisibility(View.GONE);
	        return false;
	    }
	    // Sales use the recent transaction list and rentals use the official rental list. Any
	    // other type leaves transactions null, so the section stays visible with no rows and the
	    // method still returns true.
	    if ("S".equalsIgnoreCase(transactionType)) {
			SaleTransactionHolder saleTransactionHolder = getJacksonObjMapper().readValue(tranNode.toString(), SaleTransactionHolder.class);
			transactions = saleTransactionHolder.getRecentTransactionPO().getTransactionList();
		} else if ("R".equalsIgnoreCase(transactionType)) {
			RentalInfoHolder rentalInfoHolder = getJacksonObjMapper().readValue(tranNode.toString(), RentalInfoHolder.class);
			transactions = rentalInfoHolder.getRentalOfficialTransactionPO().getTransactionList();
		}
		
		LinearLayout transactionsContainer = (LinearLayout) containerView.findViewById(R.id.transactionsContainer);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(transactions != null) {
			
			// The title count is the list size: five rows give "Latest 5 Transactions", and an
			// empty list gives "Latest 0 Transactions".
			TextView title = (TextView) containerView.findViewById(R.id.latestNumTranTV);
			String c = transactions.size() + "";
			title.setText("Latest " + c + " Transactions");
			
			for (TransactionPO transactionPO : transactions) {
				// Inflated without a parent, so layout attributes on the row's root are not
				// applied, and the container supplies default layout params when the row is added.
				View transactionView = inflater.inflate(R.layout.latest_transaction_view, null);
				
				TextView addressTV = (TextView) transactionView.findViewById(R.id.addressTV);
				TextView priceTV = (TextView) transactionView.findViewById(R.id.priceTV);
				TextView sizeTV = (TextView) transactionView.findViewById(R.id.sizeTV);
				TextView soldDateTV = (TextView) transactionView.findViewById(R.id.soldDateTV);
				
				addressTV.setText(transactionPO.getAddress());
				
				// The per-square-foot figure is appended in parentheses only when present, giving
				// "price (psf)".
				String psf = StringUtil.isNullOrEmpty(transactionPO.getPsf()) ?
						"" : " (" + transactionPO.getPsf() + ")";
				priceTV.setText(transactionPO.getPrice() + psf);
				
				sizeTV.setText(transactionPO.getSize());
				
				// The row wording follows each transaction's own sale flag, not the requested
				// transaction type.
				if(transactionPO.isSale()) {
					soldDateTV.setText("Sold on " + transactionPO.getDateSold());
				} else {
					soldDateTV.setText("Rented on " + transactionPO.getDateSold());
				}
				
				transactionsContainer.addView(transactionView);
			}
		}
		
		return true;
	}

	public void goToURL(String url) {
		// startActivity throws if no installed app can view the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(intent);
	}

	/**
	 * This will update the screen from the movement from the chart slider
	 */
    @Override
    public void updateSeekBarPosition(int seekbarPosition) {
        // setProgress fires the seek bar listener when the value changes, so a position reported
        // by the chart also calls chart.popupValues for that index.
        seekBar.setProgress(seekbarPosition);
    }
    
	
	public boolean isShowAmenitiesSection() {
		return showAmenitiesSection;
	}

	/**
	 * If set to false, the Amenities section won't show up
	 * @param showAmenitiesSection
	 */
	public void setShowAmenitiesSection(boolean showAmenitiesSection) {
		this.showAmenitiesSection = showAmenitiesSection;
		// Toggles the outer amenities section, separately from the inner container that
		// populateAmenities hides when there is no amenities data.
		containerView.findViewById(R.id.amenitiesSection).setVisibility(showAmenitiesSection ? View.VISIBLE : View.GONE);
	}

	/**
	 * If set to false, the X Trend Section section won't show up
	 * @param showTrendSection
	 */
	public void setShowXTrendSection(boolean showTrendSection) {
		this.showTrendSection = showTrendSection;
		// Targets the same view that populateXTrendChart hides when data is missing, so calling
		// this with true after a response shows the section again.
		containerView.findViewById(R.id.xTrendSection).setVisibility(showTrendSection ? View.VISIBLE : View.GONE);
		
	}

    /**
     * False until a response lacking both trend data and transactions has been handled.
     */
    public boolean isNoChartAndTransaction() {
        return noChartAndTransaction;
    }

    private void setNoChartAndTransaction(boolean noChartAndTransaction) {
        // Private, so the flag can only be set from within this class, by the response handler.
        this.noChartAndTransaction = noChartAndTransaction;
    }
    
}
