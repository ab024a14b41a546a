/*
 * Renders project-information rows from maps keyed "description", "data" and "showGeneralInfo". A
 * row whose description is exactly "show help" becomes a non-clickable help panel. The panel is
 * visible only when construction happened after a fixed cutoff date. Every other row shows its
 * description and data, and it gets a detail indicator and tap handling only when flagged "YES", a
 * project is present and the data isn't "Others". Tapping such a row opens the general-info screen
 * for the project's street id and runs a lead-generation task.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsGeneralInfoActivity;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;

public class SearchResultListingsProjectInfoAdapter extends SimpleAdapter {

	// region members
	private Context context;
	private int layoutResource;
	private ProjectPO projectPO;
	/**
	 * Computed once in the constructor by comparing the clock with the cutoff, so an adapter built
	 * before the cutoff keeps false for its whole life.
	 */
	boolean isShowST = false;
	
	// end region members

	public SearchResultListingsProjectInfoAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ProjectPO projectPO) {
		super(context, data, resource, from, to);
		this.context = context;
		this.layoutResource = resource;
		this.projectPO = projectPO;
		Date date = DateUtil.convert("17/10/2014", "dd/MM/yyyy");  
		isShowST = (new Date()).after(date);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter builds its own rows from layoutResource instead of letting SimpleAdapter
		// bind from/to. Passing false as the last argument sizes the row by the parent without
		// attaching it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(this.layoutResource, parent, false);
		}

		// Items must be HashMap<String, String>. Any other Map type in the data list fails this
		// cast with ClassCastException.
		HashMap<String, String> hashMap = (HashMap<String, String>) getItem(position);
		if("show help".equals(hashMap.get("description"))) {
			// A recycled row may still carry a detail click listener from an info row, so the help
			// row removes it first.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
	        	if(isShowST){
	        		convertView.findViewById(R.id.linearlayout_help).setVisibility(View.VISIBLE);
	        		convertView.findViewById(R.id.white_divider).setVisibility(View.VISIBLE);
	        		convertView.findViewById(R.id.linearlayout_info).setVisibility(View.GONE);
	        	} else {
				// Before the cutoff, all three sections are hidden and the help row takes up no
				// content.
				convertView.findViewById(R.id.linearlayout_help).setVisibility(View.GONE);
				convertView.findViewById(R.id.white_divider).setVisibility(View.GONE);
				convertView.findViewById(R.id.linearlayout_info).setVisibility(View.GONE);
	        	}
		} else {
			// Both branches set all three sections, so a recycled row never shows the other kind's
			// layout.
			convertView.findViewById(R.id.linearlayout_help).setVisibility(View.GONE);
			convertView.findViewById(R.id.white_divider).setVisibility(View.GONE);
			convertView.findViewById(R.id.linearlayout_info).setVisibility(View.VISIBLE);
			
			String description = hashMap.get("description");
			String data = hashMap.get("data");
			
			TextView textViewDisplayDescription = (TextView) convertView.findViewById(R.id.textview_description);
			textViewDisplayDescription.setText(description);
			TextView textViewDisplayData = (TextView) convertView.findViewById(R.id.textview_data);
			textViewDisplayData.setText(data);
			String showGeneralInfo = hashMap.get("showGeneralInfo");
			ImageView imageViewIndicator = (ImageView) convertView.findViewById(R.id.imageView_detailIndicator);
			// The match is exact and case-sensitive. For example, "yes" or a missing key leaves
			// the indicator hidden, as do a null projectPO or data equal to "Others".
			if (StringUtil.isNullOrEmpty(showGeneralInfo) || !"YES".equals(showGeneralInfo) || projectPO == null || "Others".equals(data)) {
				// INVISIBLE rather than GONE keeps the indicator's space, so text in rows with and
				// without it stays aligned.
				imageViewIndicator.setVisibility(View.INVISIBLE); 
				convertView.setClickable(false);
			} else {
				imageViewIndicator.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The general-info screen receives only the project's street id under the
						// "crunchResearchStreetId" extra.
						Intent intent = new Intent(context, SearchListingsGeneralInfoActivity.class);
						intent.putExtra("crunchResearchStreetId", projectPO.getCrunchResearchStreetId());
						context.startActivity(intent);
						// After starting the screen, a LeadGenerationTask is built with the
						// current user id from UserDao and the same street id, and run() is called
						// on it.
						new LeadGenerationTask(context).setFeature("5").setFromUserId(
								UserDao.getUserId(context)).setMedium(
								"5").setCrunchResearchStreetId(
								projectPO == null ? null : projectPO.getCrunchResearchStreetId()).run();
					}
				});
			}
		}
		
		return convertView;
	}
	
}
