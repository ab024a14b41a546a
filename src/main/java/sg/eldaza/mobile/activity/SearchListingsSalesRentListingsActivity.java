/*
 * Shows a project's sale and rental listings by parsing JSON strings already stored on the
 * ProjectPO, with no network request. getParametersFromIntent restores the project from shared
 * preferences using a key from the intent. getListingsResult first draws the project details. It
 * then parses the sale array and then the rental array on a worker thread, all into
 * salesListingPOList. The UI steps are posted back to the main thread. Any exception on the worker
 * is passed to ExceptionHandler on the UI thread.
 */
package sg.eldaza.mobile.activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import sg.eldaza.mobile.adapter.SearchResultListingsProjectInfoAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;

public class SearchListingsSalesRentListingsActivity extends SearchResultListingsActivity {  
    private ProjectPO projectPO;
	@Override
	void getParametersFromIntent() {
		super.getParametersFromIntent();         
    
        // The intent carries the shared preference key under which the project JSON is stored
        String projectRowJson = PackageUtil.getValueByKeyFromSharedPreference(this, null, getIntent().getStringExtra("ProjectPO"), null);
		Gson gson = new Gson();
		projectPO = gson.fromJson(projectRowJson, ProjectPO.class);
	}
	
    @Override
	void getListingsResult() {	
			// The details section comes only from projectPO, so it is drawn before any listing is
			// parsed.
			setUpProjectDetailsSection(projectPO);
			// A fresh list is assigned on each call, and the worker thread appends to it.
			salesListingPOList = new ArrayList<HomeListingPO>();
		
		try {
			showProgressDialog();
			// Parsing runs on a separate thread so the UI thread is not blocked while the dialog
			// is shown.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {  
		                            
                               String salesListingsTemp = projectPO.getSaleListing();
                                   
                               // A malformed or missing string makes this throw. The catch below
                               // then reports the error, and no listings are displayed, including
                               // any already parsed.
                               JSONArray newArrayNew = new JSONArray(salesListingsTemp);
                               for(int i=0; i < newArrayNew.length(); i++) {
                                   // The cast reaches the superclass's getJacksonObjMapper. Each
                                   // array element is turned back into a string because readValue
                                   // here takes JSON text.
                                   HomeListingPO homeListingPO = ((SearchResultListingsActivity)SearchListingsSalesRentListingsActivity.this).getJacksonObjMapper().readValue(newArrayNew.get(i).toString(), HomeListingPO.class);
                                    
                                   salesListingPOList.add(homeListingPO);
                               }                               
                           
                               // Rental listings are appended to the same list as the sales listings
                               String rentalListingsTemp = projectPO.getRentalListing();
		                    
		                    // Parsed the same way as the sales array. For example, 3 sale items
		                    // and 2 rental items give a list of 5, with the sales first.
		                    JSONArray newArrayNewRental = new JSONArray(rentalListingsTemp);	                    
		                    
		                    for(int i=0; i < newArrayNewRental.length(); i++) {
		                        HomeListingPO homeListingPO = ((SearchResultListingsActivity)SearchListingsSalesRentListingsActivity.this).getJacksonObjMapper().readValue(newArrayNewRental.get(i).toString(), HomeListingPO.class);
		                        
		                        salesListingPOList.add(homeListingPO);
		                    }
		                    
		                    // View changes and dismissing the dialog must happen on the UI thread,
		                    // so they are posted there from the worker.
		                    runOnUiThread(new Runnable() {
		                        public void run() {
		                        	setUpListingDetailsSection(salesListingPOList);
			    					hideProgressDialog();                        
		                        }
		                    });
				        } 
						catch (Exception e) {
							// ExceptionHandler is a Runnable, so the error is posted to the UI
							// thread instead of being handled on the worker.
							runOnUiThread(new ExceptionHandler(SearchListingsSalesRentListingsActivity.this, e));
						} 
					}	
					
			}); 
			t.start();			
		} catch (Exception e) {
			// Covers failures before the worker starts, such as showing the dialog or starting the
			// thread, and runs the handler directly on the current thread.
			new ExceptionHandler(this, e).run();
		}
	}
    

	 /**
	  * Builds the same "Info" rows as the keys-based activity, each only when non-empty, plus the
	  * fixed "show help" row. The rows are placed in the project-details section, and the list is
	  * refreshed.
	  */
	 @Override
	 protected void setUpProjectDetailsSection(BasicInfoPO projectPO) {
		 ProjectPO p = (ProjectPO) projectPO;
			 
		    String[] from = { "description", "data"};
			int[] to = { R.id.textview_description, R.id.textview_data};
			
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			
			if (!StringUtil.isNullOrEmpty(p.getName()))
			createRow(p, items, getString(R.string.searchResultListings_name), p.getName(), true);

		    if (!StringUtil.isNullOrEmpty(p.getPropertyType()))
		    	createRow(p, items, getString(R.string.searchResultListings_propertyType), p.getPropertyType(), false);

		    if (!StringUtil.isNullOrEmpty(projectPO.getMedianPSF()))
		    	createRow(projectPO, items, getString(R.string.searchResultListings_medianPSF), projectPO.getMedianPSF(), false);

		    if (!StringUtil.isNullOrEmpty(projectPO.getPsfRange()))
		    	createRow(projectPO, items, getString(R.string.searchResultListings_psfRange), projectPO.getPsfRange(), false);

		    if (!StringUtil.isNullOrEmpty(projectPO.getPriceRange()))
		    	createRow(projectPO, items, getString(R.string.searchResultListings_priceRange), projectPO.getPriceRange(), false);
				
		    createRow(projectPO, items, "show help", "show help", false);
		      
			SearchResultListingsProjectInfoAdapter adaterTemp = new SearchResultListingsProjectInfoAdapter(this, items, 
					R.layout.search_result_by_listings_project_info_row, from,	to, p);

		    adapter.updateOrAddSection("Info", new SimpleSectionTitleAdapter(this, getString(R.string.searchResultListings_projectDetails)), false, adaterTemp);
		    
		    adapter.notifyDataSetChanged();
	    }


	
}
