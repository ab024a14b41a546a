/*
 * Shows a project's general info as key/value rows, picking each row's look and tap action from
 * its key. A "disclaimer" key shows only the disclaimer text, string values show as text, and a
 * "Postal Code" row opens a map screen. Non-string values are serialised to JSON and open a
 * detail, floor-plan or site-map screen, chosen by key and the user's subscription type. The
 * address is taken while the "Address" row binds and later passed to the floor-plan screen.
 */
package sg.eldaza.mobile.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.FloorPlanActivity;
import sg.eldaza.mobile.activity.GoogleMapActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchTransactionsGeneralExtraInfoActivity;
import sg.eldaza.mobile.activity.SearchTransactionsGeneralInfoSiteMapActivity;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.ProjectPO;

public class GeneralInfoProjectInfoAdapter extends BaseAdapter {

	private BaseActivity context;
	private List<KeyValueMap> basicInfo;
	/**
	 * Null when built with the two-argument constructor; the floor-plan intent then carries no
	 * projectPO.
	 */
	private ProjectPO projectPO;
	/**
	 * Set while the "Address" row binds and read by every row's click listener when tapped.
	 */
	private String address;
	
	public GeneralInfoProjectInfoAdapter(BaseActivity context, List<KeyValueMap> basicInfo, ProjectPO projectPO){
		this.context = context;
		this.basicInfo = basicInfo;
		this.projectPO = projectPO;
	}
	
	public GeneralInfoProjectInfoAdapter(BaseActivity context, List<KeyValueMap> basicInfo){
		this.context = context;
		this.basicInfo = basicInfo;
	}
	@Override
	public int getCount() {
		return basicInfo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			view = (ViewGroup)inflater.inflate(R.layout.search_transactions_general_info_project_info_row, null);
		}
		
		KeyValueMap kvMap = basicInfo.get(position);
		TextView descriptionView = (TextView) view.findViewById(R.id.TextView_Description);
		TextView dataView = (TextView) view.findViewById(R.id.TextView_Data);
		ImageView previewView = (ImageView) view.findViewById(R.id.ImageView_Preview);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.LinearLayout_generalInfo);
		TextView disclaimerView = (TextView) view.findViewById(R.id.TextView_Disclaimer);
		final String description = kvMap.getKey();
		Object data = kvMap.getValue();
		
		// Disclaimer rows hide the key/value layout; the else branch restores it, so recycled rows
		// switch back.
		if("disclaimer".equals(description)){
			layout.setVisibility(View.GONE);
			disclaimerView.setVisibility(View.VISIBLE);
			disclaimerView.setText((String)data);
		}
		else{
			layout.setVisibility(View.VISIBLE);
			disclaimerView.setVisibility(View.GONE);
			// Clear any listener left on a recycled row; the branches below set one again only
			// where a tap is wanted.
			layout.setOnClickListener(null);
			layout.setClickable(false);

			String displayData = "";
			final String jsonData;
			if(data instanceof String){
				displayData = (String)data;
				// Final copy so the click listener can capture it.
				final String postalCode = displayData;
				if("Postal Code".equals(description)){
					previewView.setVisibility(View.VISIBLE);
					layout.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View arg0) {
							Intent googlemapActivity = new Intent(context, GoogleMapActivity.class);
							googlemapActivity.putExtra("postalCode", postalCode);
							context.startActivity(googlemapActivity);
						}
					});
				}
				else{
					previewView.setVisibility(View.GONE);
				}
			}
			else{
				// non-string values are nested data shown on a detail screen
				try{
					// The nested value is serialised once at bind time and sent to the next screen
					// as the "extraInfo" extra.
					jsonData = context.getJacksonObjMapper().writeValueAsString(data);
					previewView.setVisibility(View.VISIBLE);
					layout.setOnClickListener(new View.OnClickListener(){
						
						@Override
						public void onClick(View arg0){
							Intent intent;
							System.out.println("directToFloorPlan "+description);
							if("Site Map".equals(description) || "directToFloorPlan".equalsIgnoreCase(description)){
								String subscription = UserDao.getSubscriptionType(context);
								System.out.println("subscription "+subscription);
								// These five codes, compared ignoring case, open the floor-plan
								// screen; any other value, including null, opens the site-map
								// screen.
								if("NPI".equalsIgnoreCase(subscription) 
										|| "LTA".equalsIgnoreCase(subscription)
										|| "HRC".equalsIgnoreCase(subscription)
										|| "HRB".equalsIgnoreCase(subscription)
										|| "HRD".equalsIgnoreCase(subscription)){
									intent = new Intent(context, FloorPlanActivity.class);
									if(projectPO != null){
										intent.putExtra("projectPO", projectPO);
									}
									intent.putExtra("address", address);
									intent.putExtra("fromType", "Transaction");
								}
								else{
									intent = new Intent(context, SearchTransactionsGeneralInfoSiteMapActivity.class);
								}
							}
							else{
								intent = new Intent(context, SearchTransactionsGeneralExtraInfoActivity.class);
							}

							intent.putExtra("extraInfo", jsonData);
							intent.putExtra("title", description);
							context.startActivity(intent);
						}
					});
				}
				catch(Exception e){
					new ExceptionHandler(context,e).run();
				}
			}
			// For a non-string Address value, displayData is still "", so address becomes empty.
			if("Address".equalsIgnoreCase(description)){
				address = displayData;
			}

			// "Site Map" is relabelled only when a project is known and its research subtype is
			// not HDB; with no projectPO the row keeps the label "Site Map".
			if("Site Map".equals(description) && projectPO != null && !CommonUtil.isHDB(projectPO.getCdResearchSubtypeInt())){ 
				descriptionView.setText("Floor Plans, Site Map & Elevation Chart");
			}
			else if("directToFloorPlan".equalsIgnoreCase(description)){
				descriptionView.setText("Floor Plans, Site Map & Elevation Chart");
				// Overrides the GONE set above when this key carries a string value.
				previewView.setVisibility(View.VISIBLE);
			}
			else if("Postal Code".equals(description)){
				descriptionView.setText("Location Map");
			}
			else{
				descriptionView.setText(description);
			}
			// Empty for non-string values, so those rows show only their label.
			dataView.setText(displayData);
		}
		return view;
	}
}
