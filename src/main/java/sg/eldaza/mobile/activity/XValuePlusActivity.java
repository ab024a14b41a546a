/*
 * Shows the user's X-Value requests in two paged lists, sale and rent, and lets them search, open,
 * delete or create requests. setViews wires the tabs, search, create and delete buttons. It builds
 * one XValuePlusAdapter per list over the activity's own sale and rent lists, then calls
 * refreshListView. refreshListView posts the active tab, page and keyword to the server and either
 * replaces or extends that tab's list. Each side keeps its own page number and a load-more flag
 * that both marks append mode and stops paging after an empty page. With
 * FROM_TYPE_REQUEST_SRX_VALUATION only the sale list is shown and a row tap leads to payment,
 * whose OK result finishes this screen with OK; otherwise rows open a detail screen and
 * onActivityResult reloads the active list from page one.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.costum.android.widget.LoadMoreListView;
import com.costum.android.widget.LoadMoreListView.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.ValuationRequestPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;

/**
 * Implements the BaseActivity hooks getParametersFromIntent, setViews and getRootLayout; every id
 * looked up in setViews must exist in activity_xvalue_plus.
 */
public class XValuePlusActivity extends BaseActivity{
    /**
     * Static, so the value read by getParametersFromIntent is also what the adapter's row click
     * reads; setViews compares it with FROM_TYPE_REQUEST_SRX_VALUATION to choose between the
     * single-list picker layout and the two-tab layout.
     */
    private static String FROM_TYPE;
    public static String FROM_TYPE_REQUEST_SRX_VALUATION = "REQUEST_SRX_VALUATION";
    public static String FROM_TYPE_VIEW_X_VALUE = "VIEW_X_VALUE";
    /**
     * The request codes only need to differ so onActivityResult can tell which started screen is
     * returning; MAKE_PAYMENT_REQUEST is also used for the photo upload screen, so its OK result
     * closes this activity the same way payment does.
     */
    private static int CREATE_NEW_X_VALUE_REQUEST = 13;
    private static int MAKE_PAYMENT_REQUEST = 7;
    private static int NEW_X_VALUE_REQUEST_DETAIL = 19;
	/**
	 * While true, each list's load-more callback ends the loading state at once without fetching;
	 * search and tab switches set it back to false.
	 */
	boolean isInEditMode = false;
	/**
	 * Each side's flag has two roles. False means the next response replaces that list; search,
	 * tab switch and returning screens set it. True means responses are appended and scrolling to
	 * the end may fetch the next page. An empty page while true turns it false, which stops paging
	 * until a reset.
	 */
	boolean loadMoreSale = true;
	boolean loadMoreRent = true;
    /**
     * These lists are handed by reference to the sale and rent adapters, so changes made by
     * refreshListView and deleteXValue are what the lists display.
     */
    private final List<XValuationRequestPo> saleRequests = new ArrayList<XValuationRequestPo>();
    private final List<XValuationRequestPo> rentRequests = new ArrayList<XValuationRequestPo>();
    /**
     * Chooses the S or R query in refreshListView and which list receives the parsed results.
     */
    boolean isSale = true;
    /**
     * 1-based page per side; load-more adds one and every reset returns it to 1.
     */
    Integer salePageNo = 1;
    Integer rentPageNo = 1;
    ViewGroup tabBar;
    ViewGroup actionBarLayout;
    ListView xValueListingSaleListView;
    ListView xValueListingRentListView;
    XValuePlusAdapter xvaluePlusSaleAdapter;
    XValuePlusAdapter xvaluePlusRentAdapter;
    Button btnGetXValue;
    Button btnDelete;
    TextView textViewTabSale;
    TextView textViewTabRent;
    TextView textMainTitle;
    ClearableAutoCompleteTextView textViewKeyWord;
    ImageView imageViewSearch;
    
	@Override
	void getParametersFromIntent() {
		Intent intent = getIntent();
		// getStringExtra gives null when the caller set no FROM_TYPE extra.
		FROM_TYPE = intent.getStringExtra("FROM_TYPE");
	}

	@Override
	void setViews() {
		this.tabBar = (ViewGroup) this.findViewById(R.id.tabBar);
		this.actionBarLayout = (ViewGroup) this.findViewById(R.id.layout_actionBar);
		this.xValueListingRentListView = (ListView) this.findViewById(R.id.listView_XValuePlusRent);
		this.xValueListingSaleListView = (ListView) this.findViewById(R.id.listView_XValuePlusSale);
		textViewKeyWord = (ClearableAutoCompleteTextView)this.findViewById(R.id.textview_keyword);
        imageViewSearch = (ImageView) this.findViewById(R.id.searchImageView);
    	// Search restarts the active side at page 1 in replace mode, so the keyword's results
    	// replace the current rows, and resets the delete button label.
    	imageViewSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSale){
					salePageNo = 1;
					loadMoreSale = false;
					isInEditMode = false;
					btnDelete.setText(getString(R.string.delete));
					refreshListView();
				}else{
					rentPageNo = 1;
					isInEditMode = false;
					loadMoreRent = false;
					btnDelete.setText(getString(R.string.delete));
	        		refreshListView();
				}
			}
		});
        this.textViewTabRent = (TextView) this.findViewById(R.id.textViewTab2);
        this.textViewTabSale = (TextView) this.findViewById(R.id.textViewTab1);
        this.textMainTitle = (TextView) this.findViewById(R.id.textView_title);
        this.textViewTabSale.setText("Sale");
        this.textViewTabRent.setText("Rent");
        this.btnGetXValue = (Button) this.findViewById(R.id.btnGetXValue);
        // Passes the active tab so the new request is made for sale or rent; an OK result returns
        // under CREATE_NEW_X_VALUE_REQUEST and reloads from page one.
        this.btnGetXValue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XValuePlusActivity.this, RequestXValuePlusActivity.class);
				intent.putExtra("FROM TYPE", "XVALUE_PLUS");
				intent.putExtra("isSale", isSale);
				startActivityForResult(intent, CREATE_NEW_X_VALUE_REQUEST);
			}
		});
        this.btnDelete = (Button) this.findViewById(R.id.btnDelete);
        // The button's label serves as the edit-mode state. While it reads the delete string, a
        // tap shows delete buttons in the active list's rows, hides them in the other list and
        // switches the label to cancel. Otherwise a tap hides them in the active list and restores
        // the label.
        this.btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnDelete.getText().equals(getString(R.string.delete))){
					if(isSale){
						xvaluePlusSaleAdapter.setEditMode(true);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
						xvaluePlusRentAdapter.setEditMode(false);
						xvaluePlusRentAdapter.notifyDataSetChanged();
					}else{
						xvaluePlusRentAdapter.setEditMode(true);
						xvaluePlusRentAdapter.notifyDataSetChanged();
						xvaluePlusSaleAdapter.setEditMode(false);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
					}
					
					btnDelete.setText(getString(R.string.cancel));
				}else{
					if(isSale){
						xvaluePlusSaleAdapter.setEditMode(false);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
					}else{
						xvaluePlusRentAdapter.setEditMode(false);
						xvaluePlusRentAdapter.notifyDataSetChanged();
					}
					btnDelete.setText(getString(R.string.delete));
				}
				
			}
		});
        // Sale starts as the active tab, matching isSale's initial true; the underline drawable
        // marks whichever tab is active.
        this.textViewTabSale.setBackgroundResource(R.drawable.textunderline);
        this.textViewTabRent.setBackgroundResource(0);
        // A tab switch swaps which list is visible and restarts that side at page 1 in replace
        // mode. The re-fetched list therefore does not keep rows from an earlier query, whether
        // the new page is empty or not.
        this.textViewTabSale.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textViewTabSale.setBackgroundResource(R.drawable.textunderline);
				textViewTabRent.setBackgroundResource(0);
				isSale = true;
				salePageNo = 1;
				loadMoreSale = false;
				isInEditMode = false;
				btnDelete.setText(getString(R.string.delete));
				xValueListingRentListView.setVisibility(View.GONE);
				xValueListingSaleListView.setVisibility(View.VISIBLE);
				refreshListView();
			}
		});
        this.textViewTabRent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textViewTabSale.setBackgroundResource(0);
				textViewTabRent.setBackgroundResource(R.drawable.textunderline);
				isSale = false;
				rentPageNo = 1;
				isInEditMode = false;
				loadMoreRent = false;
				btnDelete.setText(getString(R.string.delete));
				xValueListingRentListView.setVisibility(View.VISIBLE);
				xValueListingSaleListView.setVisibility(View.GONE);
				refreshListView();
			}
		});
        // RESULT_CANCELED is set before leaving so a caller waiting for a picked request receives
        // no selection.
        this.findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				XValuePlusActivity.this.onBackPressed();
			}
		});
        // Requests page 1 of the sale side, the active side at this point, with whatever text the
        // keyword box holds.
        refreshListView();
        // Picker mode has a single sale list with no tabs or action bar, so only the sale adapter
        // is created and only the sale list gets a load-more listener.
        if(FROM_TYPE.equals(FROM_TYPE_REQUEST_SRX_VALUATION)){
        	this.textMainTitle.setText("Pick a X-Value Plus™");
            this.tabBar.setVisibility(View.GONE);
            this.xValueListingRentListView.setVisibility(View.GONE);
            this.actionBarLayout.setVisibility(View.GONE);
            xvaluePlusSaleAdapter = new XValuePlusAdapter(XValuePlusActivity.this,saleRequests, true);
            this.xValueListingSaleListView.setAdapter(xvaluePlusSaleAdapter);
            xvaluePlusSaleAdapter.notifyDataSetChanged();
            ((LoadMoreListView) xValueListingSaleListView)
                    .setOnLoadMoreListener(new OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							
	                            // onLoadMoreComplete clears the list's loading state, which the
	                            // list waits for after each load-more callback, even when no fetch
	                            // is made.
	                            if(isInEditMode){
	                            	((LoadMoreListView) xValueListingSaleListView)
		                                    .onLoadMoreComplete();
	                            	return;
	                            }
	                            
								// Advances only while the last sale page was non-empty; once an
								// empty page sets loadMoreSale to false, scrolling to the end asks
								// for nothing more.
								if(loadMoreSale){
									salePageNo = salePageNo + 1;
		                            refreshListView();
								}
								
							
						}
                    });
        }else{
        	// Full mode has both tabs and both adapters, each over its own list, plus a load-more
        	// listener per list that pages only its own side.
        	this.tabBar.setVisibility(View.VISIBLE);
        	this.actionBarLayout.setVisibility(View.VISIBLE);
            xvaluePlusSaleAdapter = new XValuePlusAdapter(XValuePlusActivity.this,saleRequests, true);
            xvaluePlusRentAdapter = new XValuePlusAdapter(XValuePlusActivity.this,rentRequests, false);
            this.xValueListingSaleListView.setAdapter(xvaluePlusSaleAdapter);
            xvaluePlusSaleAdapter.notifyDataSetChanged();
            ((LoadMoreListView) xValueListingSaleListView)
                    .setOnLoadMoreListener(new OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							
	                            if(isInEditMode){
	                            	((LoadMoreListView) xValueListingSaleListView)
		                                    .onLoadMoreComplete();
	                            	return;
	                            }
	                            
								if(loadMoreSale){
									salePageNo = salePageNo + 1;
									refreshListView();
								}
							
							
						}
                    });
            this.xValueListingRentListView.setAdapter(xvaluePlusRentAdapter);
            xvaluePlusRentAdapter.notifyDataSetChanged();
            ((LoadMoreListView) xValueListingRentListView)
                    .setOnLoadMoreListener(new OnLoadMoreListener() {

						@Override
						public void onLoadMore() {
							
	                            if(isInEditMode){
	                            	((LoadMoreListView) xValueListingRentListView)
		                                    .onLoadMoreComplete();
	                            	return;
	                            }
	                            
								// Rent paging works like sale paging, using rentPageNo and
								// loadMoreRent.
								if(loadMoreRent){
									rentPageNo = rentPageNo + 1;
		                            refreshListView();
								}
							
							
						}
                    });
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Payment or photo upload finished with OK: the same OK is passed to this activity's
		// caller and this screen closes.
		if(requestCode == MAKE_PAYMENT_REQUEST && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			this.finish();
        }else if (requestCode == CREATE_NEW_X_VALUE_REQUEST && resultCode == RESULT_OK) {
			if(isSale){ salePageNo = 1; loadMoreSale = false; }else{ rentPageNo = 1; loadMoreRent = false; }
			refreshListView();
		}else if (requestCode == NEW_X_VALUE_REQUEST_DETAIL && resultCode == RESULT_OK) {
			if(isSale){ salePageNo = 1; loadMoreSale = false; }else{ rentPageNo = 1; loadMoreRent = false; }
			refreshListView();
		}else if(requestCode == NEW_X_VALUE_REQUEST_DETAIL && resultCode == 1){
			Intent intent = new Intent(this, ValuationRequestListingActivity.class);
			startActivityForResult(intent, 12);
		}else if(requestCode == NEW_X_VALUE_REQUEST_DETAIL && resultCode == RESULT_CANCELED){
			//do nothing
			
		}else{
			// Every other combination, such as RESULT_CANCELED from the create or payment screens,
			// reloads the active side from page 1 in replace mode.
			if(isSale){ salePageNo = 1; loadMoreSale = false; }else{ rentPageNo = 1; loadMoreRent = false; }
			refreshListView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	int getRootLayout() {
		return (R.layout.activity_xvalue_plus);
	}
	
    /**
     * Posts a getXValues query for the active side only: saleOrRent S or R, that side's page, ten
     * rows per page and the keyword. For example, page 3 on the rent tab with keyword "park" sends
     * saleOrRent=R, page=3, perPage=10, search=park. The response holds both a sale and a rental
     * block, so both tab captions get their totals, but only the active block's results are
     * parsed.
     */
    private void refreshListView(){
    	String keyWord = textViewKeyWord.getText().toString();
    	
    	Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getXValues");
    	params.put("saleOrRent", isSale ? "S" : "R");
    	params.put("page", String.valueOf(isSale ? salePageNo : rentPageNo));
        params.put("perPage", "10");
		params.put("search", keyWord);
    	// getJSONObject and getString throw when a key is missing, so this handler needs sale and
    	// rental objects that each carry total and results.
    	new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", params, "", new SimpleRequestResponseTaskInterface(){
			@Override
			public void handleResponse(JSONObject result) throws Exception {
				JSONObject saleResponse = result.getJSONObject("sale"); 
				JSONObject rentResponse = result.getJSONObject("rental");
				String saleTotal = saleResponse.getString("total");
				String rentTotal = rentResponse.getString("total");
				// Both captions change on every response, whichever tab asked; totals 25 and 4
				// give "Sale (25)" and "Rent (4)".
				textViewTabSale.setText("Sale " + "(" + saleTotal + ")");
				textViewTabRent.setText("Rent" + " (" + rentTotal + ")");
				if(isSale){
					((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
					// The TypeToken keeps the List element type past erasure so Gson builds
					// XValuationRequestPo objects from the results text.
					Type type = new TypeToken<List<XValuationRequestPo>>() {}.getType();
					List<XValuationRequestPo> requests = new Gson().fromJson(saleResponse.getString("results"), type);
					// Trace after a search (loadMoreSale false): a 10-row page clears the list,
					// sets the flag true and adds the rows, and the next load-more asks for page 2
					// and appends. An empty page in append mode shows noMoreResult and ends
					// paging. An empty page in replace mode empties the list and shows noResult.
					if(requests != null && requests.size() != 0){
						if(loadMoreSale);else{
							saleRequests.clear();
							loadMoreSale = true;
						}
						saleRequests.addAll(requests);
						xvaluePlusSaleAdapter.notifyDataSetChanged();
					}else{
						if(loadMoreSale){
							loadMoreSale = false;
							UIUtil.showToast(XValuePlusActivity.this, getString(R.string.noMoreResult));
						}else{
							saleRequests.clear();
							xvaluePlusSaleAdapter.notifyDataSetChanged();
							UIUtil.showToast(XValuePlusActivity.this, getString(R.string.noResult));
						}
					}
				}else{
					((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
					// The rent branch works like the sale branch, using rentRequests, loadMoreRent
					// and the rent adapter.
					Type type = new TypeToken<List<XValuationRequestPo>>() {}.getType();
					List<XValuationRequestPo> requests = new Gson().fromJson(rentResponse.getString("results"), type);
					if(requests != null && requests.size() != 0){
						if(loadMoreRent);else{
							rentRequests.clear();
							loadMoreRent = true;
						}
						rentRequests.addAll(requests);
						xvaluePlusRentAdapter.notifyDataSetChanged();
					}else{
						if(loadMoreRent){
							loadMoreRent = false;
							UIUtil.showToast(XValuePlusActivity.this, getString(R.string.noMoreResult));
						}else{
							rentRequests.clear();
							xvaluePlusRentAdapter.notifyDataSetChanged();
							UIUtil.showToast(XValuePlusActivity.this, getString(R.string.noResult));
						}
					}
				}
				
			}
    	}){
			// On cancel, and on failure below, both lists leave the loading state whichever side
			// asked, so neither stays marked as loading after a request that produced no response.
			@Override
			protected void onCancelled(Void result) {
				((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
				if(xValueListingRentListView != null){
					((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
				}
			
    			super.onCancelled(result);
    		}

    		@Override
    		protected void actionOnFailure() {
    			((LoadMoreListView) xValueListingSaleListView).onLoadMoreComplete();
    			if(xValueListingRentListView != null){
    				((LoadMoreListView) xValueListingRentListView).onLoadMoreComplete();
    			}
    			super.actionOnFailure();
    		}
		}.setCloseWhenError(false).setCheckResponse(false).execute();
    }
	
	/**
	 * Holds a row's views; it is stored as the inflated row's tag and read back when the row is
	 * recycled.
	 */
	static class XValuePlusHolder {
        TextView textPropertyType;
        TextView textAddress;
        TextView textSize;
        ImageView arrowIndicator;
        TextView textXValue;
        TextView textXValueHeader;
        TextView textName;
        TextView textExtraArea;
        TextView textRequestDate;
        TextView textRenovation;
        TextView textRefNo;
        TextView textListingPrice;
        ViewGroup bottomContainer;
        Button btnDelete;
    }
	
	
	/**
	 * Binds XValuationRequestPo rows for one side over the list reference it is given, not a copy.
	 * isEditModeX decides whether rows show a delete button. Callers call notifyDataSetChanged
	 * after setEditMode so visible rows are rebound.
	 */
	private class XValuePlusAdapter extends BaseAdapter {
		private Context context;
		private List<XValuationRequestPo> list;
		private boolean isSaleAdp;
		private boolean isEditModeX = false;
		 /**
		  * Leaves list null, so getCount reports 0 rows.
		  */
		 public XValuePlusAdapter(Context context) {
			 super();
			 this.context = context;
		 }

		 public XValuePlusAdapter(Context context, List<XValuationRequestPo> list, boolean isSale) {
			 super();
			 this.context = context;
			 this.list = list;
			 this.isSaleAdp = isSale;
		 }

		 @Override
		 public int getCount() {
			 if (this.list == null)
				 return 0;
			 return this.list.size();
		 }

		 /**
		  * getItem and getItemId return fixed values; getView and the delete callback read rows
		  * straight from list by position.
		  */
		 @Override
		 public Object getItem(int position) {
			 return null;
		 }

		 @Override
		 public long getItemId(int position) {
			 return 0;
		 }

		 public void setEditMode(boolean isEditMode){
			 this.isEditModeX = isEditMode;
		 }
		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			XValuePlusHolder holder;

			// New rows get an empty holder whose fields the lines below fill; recycled rows bring
			// their holder back from the tag.
			if (convertView == null) {
				holder = new XValuePlusHolder();
				convertView = View.inflate(this.context,
						R.layout.x_value_plus_row, null);
				convertView.setTag(holder);
			} else {
				holder = (XValuePlusHolder) convertView.getTag();
			}
			// Final so the delete and row-click listeners act on this request and position; a
			// recycled view gets fresh listeners on its next bind.
			final XValuationRequestPo valuationRequest = list.get(position);
			holder.textName = (TextView) convertView.findViewById(R.id.textViewName);
            if (!StringUtil.isNullOrEmpty(valuationRequest.projectName)) {
            	holder.textName.setText(valuationRequest.projectName);
            	holder.textName.setVisibility(View.VISIBLE);
            } else {
            	holder.textName.setVisibility(View.GONE);
            }
            
            holder.textRequestDate = (TextView) convertView.findViewById(R.id.textView_requestDate);
            // A missing date clears the text rather than hiding the view, so a recycled row does
            // not show another request's date.
            if (!StringUtil.isNullOrEmpty(valuationRequest.dateRequestedReadable)) {
                holder.textRequestDate.setText("Requested on: " + valuationRequest.dateRequestedReadable);
            } else {
                holder.textRequestDate.setText("");
            }
            
            holder.textAddress = (TextView) convertView.findViewById(R.id.textView_address);
            // Null or empty addresses hide the view and clear its text.
            String addressText = StringUtil.isNullOrEmpty(valuationRequest.fullAddress) ? "" : valuationRequest.fullAddress;
            if (StringUtil.isNullOrEmpty(addressText)) {
                holder.textAddress.setText(null);
                holder.textAddress.setVisibility(View.GONE);
            } else {
                holder.textAddress.setText(addressText);
                holder.textAddress.setVisibility(View.VISIBLE);
            }
            
            holder.textPropertyType = (TextView) convertView.findViewById(R.id.textView_propertyType);
            String propertyTypeText = valuationRequest.propertyType;
            if (StringUtil.isNullOrEmpty(propertyTypeText)) {
            	holder.textPropertyType.setText(null);
            	holder.textPropertyType.setVisibility(View.GONE);
            } else {
            	holder.textPropertyType.setText(propertyTypeText);
            	holder.textPropertyType.setVisibility(View.VISIBLE);
            }
            
            holder.textSize = (TextView) convertView.findViewById(R.id.textViewSize);
            String sizeText = valuationRequest.sizeSqft;
            if(StringUtil.isNullOrEmpty(sizeText)) {
                holder.textSize.setText(null);
                holder.textSize.setVisibility(View.GONE);
            } else {
            	// The size must be numeric text for Double.parseDouble. The line shows the stored
            	// square feet, then the square-metre value from sqftToSqm grouped with commas and
            	// no decimals, then " (S)".
            	holder.textSize.setText(sizeText + " " + this.context.getString(R.string.sqft) + " | " +
    					new DecimalFormat("###,###").format(StringUtil.sqftToSqm(Double.parseDouble(sizeText))) +  " "+ this.context.getString(R.string.sqm) +  " (S)");
                holder.textSize.setVisibility(View.VISIBLE);
            }
            
			// The headline price is the first value that is present and not "0", checked in the
			// order srxValuationPrice, xValuePlus, xValue, and the header names which one was
			// used. If none qualifies, both texts stay empty. Example: srxValuationPrice "0" and
			// xValuePlus "1234567.6" show "$1,234,568" under the X-Value Plus header.
			String srxValuationPrice = "";
			String x_typeVal = "";
			if (!StringUtil.isNullOrEmpty(valuationRequest.srxValuationPrice) &&
					!valuationRequest.srxValuationPrice.equals("0")) {
				srxValuationPrice = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.srxValuationPrice));
				x_typeVal = "X-Valuation Price™";
			} else if (!StringUtil.isNullOrEmpty(valuationRequest.xValuePlus) &&
					!valuationRequest.xValuePlus.equals("0")) {
				srxValuationPrice = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.xValuePlus));
				x_typeVal = "X-Value Plus™ ";
			} else if (!StringUtil.isNullOrEmpty(valuationRequest.xValue) &&
					!valuationRequest.xValue.equals("0")) {
				srxValuationPrice = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.xValue));
				x_typeVal = "X-Value™ ";
			}
			
			// The listing price follows the same rule and stays blank when missing or "0".
			String listingPrice = "";
			if (!StringUtil.isNullOrEmpty(valuationRequest.listingPrice) &&
					!valuationRequest.listingPrice.equals("0")) {
				listingPrice = new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.listingPrice));
			}
			holder.textXValue = (TextView) convertView.findViewById(R.id.textViewXValuePrice);
			holder.textXValue.setText(srxValuationPrice);
			holder.textXValueHeader = (TextView) convertView.findViewById(R.id.textViewXValuePriceHeader);
			holder.textXValueHeader.setText(x_typeVal);
			
			holder.textListingPrice = (TextView) convertView.findViewById(R.id.textViewListingPrice);
			holder.textListingPrice.setText(listingPrice);
			
			holder.textExtraArea = (TextView) convertView.findViewById(R.id.textViewExtraArea);
			// The extension area shows only when pesSize is present and not "0". For property
			// types that isPropertyHdb accepts, it is parsed as an int and converted with
			// NumberUtil.convertToSqM; otherwise it is printed as stored in square feet.
			if (!StringUtil.isNullOrEmpty(valuationRequest.pesSize) &&
					!valuationRequest.pesSize.equals("0")) {
				holder.textExtraArea.setVisibility(View.VISIBLE);
				if (isPropertyHdb(CommonUtil.getCDResearchSubPropertyTypeString(valuationRequest.propertyType))) {
					holder.textExtraArea.setText("Ext Area: " + NumberUtil.convertToSqM(Integer.parseInt(valuationRequest.pesSize)) +  " Sqm");
				} else {
					holder.textExtraArea.setText("Ext Area: " + valuationRequest.pesSize + " Sqft");
				}

			} else {
				holder.textExtraArea.setVisibility(View.GONE);
			}
			
			holder.textRenovation = (TextView) convertView.findViewById(R.id.textViewRenovation);
			if (!StringUtil.isNullOrEmpty(valuationRequest.renovationCost) &&
					!valuationRequest.renovationCost.equals("0")) {
				holder.textRenovation.setVisibility(View.VISIBLE);
				// For example, renovationCost "45000" shows "Renovation: $45,000".
				String reno = "Renovation: " + new DecimalFormat("$###,###").format(Double.parseDouble(valuationRequest.renovationCost));
				holder.textRenovation.setText(reno);
			} else {
				holder.textRenovation.setVisibility(View.GONE);
			}
			
			holder.textRefNo = (TextView) convertView.findViewById(R.id.textViewRefNo);
			if(!StringUtil.isNullOrEmpty(valuationRequest.srxValuationRequestId) &&
					!valuationRequest.srxValuationRequestId.equals("0")){
				// Html.fromHtml renders the id in bold after "Ref #:"; a missing or "0" id clears
				// the text.
				holder.textRefNo.setText(Html.fromHtml("Ref #:" + "<b>" + valuationRequest.srxValuationRequestId + "</b>"));
			}else{
				holder.textRefNo.setText("");
			}
			
			holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			
			// In edit mode each bind gives the row's delete button a new listener. Yes in the
			// confirmation dialog calls deleteXValue with this row's requestId and position;
			// Cancel only closes the dialog.
			if(isEditModeX){
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.btnDelete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
			            new AlertDialog.Builder(XValuePlusActivity.this, R.style.AlertDialogTheme)
			            .setMessage(R.string.msg_delete_confirmation)
			                    .setNegativeButton(R.string.cancel, null)
			                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	
			                            deleteXValue(valuationRequest.requestId, position);
			                        }
			                    })
			            .show();
					}
				});
			}else{
				holder.btnDelete.setVisibility(View.GONE);
			}
			
            // In picker mode a tap opens payment for this request under MAKE_PAYMENT_REQUEST,
            // whose OK closes this screen with OK. Otherwise it opens the detail screen for the
            // adapter's side under NEW_X_VALUE_REQUEST_DETAIL.
            convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(FROM_TYPE.equals(FROM_TYPE_REQUEST_SRX_VALUATION)){
						Intent intent = new Intent(XValuePlusActivity.this, ValuationPaymentActivity.class);
						intent.putExtra("valuationRequestId", valuationRequest.srxValuationRequestId);
						intent.putExtra("ValuationRequest", valuationRequest);
						intent.putExtra("priceCharge", "");
						startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
					}else{
						if(isSaleAdp){
							Intent intent = new Intent(XValuePlusActivity.this, NewXValueActivity.class);
							intent.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_X_VALUE_SALE);
							intent.putExtra("VALUATION_REQUEST", valuationRequest);
							startActivityForResult(intent, NEW_X_VALUE_REQUEST_DETAIL);
						}else{
							Intent intent = new Intent(XValuePlusActivity.this, NewXValueActivity.class);
							intent.putExtra("FROM_TYPE", NewXValueActivity.FROM_TYPE_X_VALUE_RENT);
							intent.putExtra("VALUATION_REQUEST", valuationRequest);
							startActivityForResult(intent, NEW_X_VALUE_REQUEST_DETAIL);
						}
					}
					
				}
			});
			 return convertView;
		 }
		 
		 /**
		  * Posts submitSrxValuationRequest for requestId. If the response carries
		  * valuationRequest, it is turned into an XValuationRequestPo and opened in photo upload;
		  * without that key only the raw response is printed.
		  */
		 private void submitSRXValuationRequest(String requestId, final XValuationRequestPo oldRequest){
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "submitSrxValuationRequest");
				params.put("requestId", requestId);
				new SimpleRequestResponseTask(XValuePlusActivity.this, PackageUtil.getBaseUrl(XValuePlusActivity.this) + "/common/sveMobile.agent", params, "Success", new SimpleRequestResponseTaskInterface(){
					@Override
					public void handleResponse(JSONObject result) throws Exception {
						if(result.has("valuationRequest")){
							// Only the listed fields are copied, and srxValuationRequestId takes
							// the new request's id.
							SrxValuationRequestPO newRequest = new Gson().fromJson(result.getString("valuationRequest"), SrxValuationRequestPO.class);
							XValuationRequestPo requestPo = new XValuationRequestPo();
							requestPo.projectName = newRequest.projectName;
							requestPo.fullAddress = newRequest.fullAddress;
							requestPo.sizeSqft = newRequest.sizeSqft;
							requestPo.renovationCost = newRequest.renovationCost;
							requestPo.renovationYear = newRequest.renovationYear;
							requestPo.pesSize = newRequest.pesSize;
							requestPo.srxValuationRequestId = newRequest.id;
							Intent intent = new Intent(context, ValuationPhotoUploadActivity.class);
							intent.putExtra("ValuationRequest", requestPo);
							// MAKE_PAYMENT_REQUEST is used so an OK from photo upload finishes
							// this activity with OK in onActivityResult.
							startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
						}
						System.out.println("json submitSrxValuationRequest" + result.toString());
					}

				}).setCloseWhenError(false).setCheckResponse(true).execute();
			}
	
		/**
		 * Opens similar transactions without waiting for a result. isCurrentRefSale picks the auto
		 * price or auto rent as valuationPrice and is passed on as isSale. includePes is true only
		 * when getIncludePES is "YES" in any letter case.
		 */
		private void goToViewSimilarTransactions(ValuationRequestPo valuationData, boolean isCurrentRefSale){
			Intent intent = new Intent(context, ValuationViewSimilarTransactionsActivity.class);
			intent.putExtra("valuationId", valuationData.getId());
			intent.putExtra("address", valuationData.getAddress());
			intent.putExtra("valuationPrice", isCurrentRefSale ? valuationData.getAutoPrice() : valuationData.getAutoRent());
			intent.putExtra("size", valuationData.getSize());
			intent.putExtra("streetId", valuationData.getStreetId());
			intent.putExtra("pesSize", valuationData.getPesSize());
			intent.putExtra("includePes", "YES".equalsIgnoreCase(valuationData.getIncludePES()));
			intent.putExtra("isHdb", valuationData.isHdb());
			intent.putExtra("leaseCommence", valuationData.getLeaseCommence());
			intent.putExtra("isSale", isCurrentRefSale);
			intent.putExtra("rentId", valuationData.getRentId());
			context.startActivity(intent);
		}
		
		/**
		 * The deleteRequest action is given in the URL query and the id in params. The response
		 * handler removes the row at the captured position from list, which is the activity's
		 * saleRequests or rentRequests, then redraws. A position of -1 skips the removal but still
		 * redraws.
		 */
		private void deleteXValue(String requestId, final int position){
			Map<String, String> params = new HashMap<String, String>();
        	params.put("id", requestId);
			
        	new SimpleRequestResponseTask(XValuePlusActivity.this, PackageUtil.getBaseUrl(XValuePlusActivity.this) + "/common/sveMobile.agent?action=deleteRequest", params, "result", new SimpleRequestResponseTaskInterface(){

				@Override
				public void handleResponse(JSONObject result) throws Exception {
					if(position != -1){
						list.remove(position);
					}
					notifyDataSetChanged();
				}
				
			}).setCloseWhenError(false).setResponseCheckingSituation(SimpleRequestResponseTask.RESPONSE_CHECKING_SVE).execute();
		}
		 private boolean isPropertyHdb(String cdSubPropertyType) {
			 // Null or empty type text counts as not HDB; otherwise the text must parse as an int
			 // code for CommonUtil.isHDB.
			 return StringUtil.isNullOrEmpty(cdSubPropertyType) ? false : CommonUtil.isHDB(Integer.parseInt(cdSubPropertyType));
		 }
		}

	
}
