package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

import sg.eldaza.mobile.activity.ProjectListingsInterface;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchListingsResultProjectListingsActivity;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.image.ImageLoader;

/**
 * Project rows of one section (one property type) of a listing search grouped by project. In
 * selection mode each row has a checkbox; checks are reported to the screen together with whether
 * the whole section is now checked. A tap on a row opens the listings of that project under the
 * same search criteria.
 */
public class SearchListingsResultProjectAdapter extends BaseAdapter {
	private Context context;
	private ProjectListingsInterface listingsInterface;
	private int section;
	private List<ProjectPO> projects;
	private boolean showCheckBox;
	private boolean[] checkBoxState;
	private HomeSearchCriteriaPO searchCriteria;
	private ImageLoader imageLoader;

	public SearchListingsResultProjectAdapter(Context context, ProjectListingsInterface listingsInterface, int section,
			List<ProjectPO> projects, boolean showCheckBox) {
		this.context = context;
		this.listingsInterface = listingsInterface;
		this.section = section;
		this.projects = projects;
		this.showCheckBox = showCheckBox;
		this.checkBoxState = new boolean[projects.size()];
		this.imageLoader = new ImageLoader(context, "listing");
	}

	/**
	 * Maps one project of the search response; the JSON keys are the ProjectPO field names.
	 */
	public static ProjectPO jsonToProjectPO(JSONObject json) {
		return new Gson().fromJson(json.toString(), ProjectPO.class);
	}

	/**
	 * Returns the live list; callers add to it and sort it in place.
	 */
	public List<ProjectPO> getProjects() {
		return projects;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public void setSearchCriteria(HomeSearchCriteriaPO searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Object getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_listings_result_by_project_row, parent, false);
		}
		final ProjectPO projectPO = projects.get(position);
		((TextView) convertView.findViewById(R.id.textView_projectName)).setText(projectPO.getName());
		((TextView) convertView.findViewById(R.id.textView_district)).setText(projectPO.getDistrictDescription());
		((TextView) convertView.findViewById(R.id.textView_distanceFromProject)).setText(projectPO.getEstateDistanceDescription());

		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_projectImg);
		String photoUrl = projectPO.getPhotoUrl();
		if (StringUtil.isNullOrEmpty(photoUrl)) {
			imageView.setImageDrawable(null);
		} else {
			// Relative URLs are resolved against the server base URL.
			if (photoUrl.startsWith("/")) {
				photoUrl = PackageUtil.getBaseUrl(context) + photoUrl;
			}
			imageLoader.DisplayImage(photoUrl.replaceAll(" ", "%20"), imageView);
		}

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
		checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		// Rows appended by a later page may be drawn before the screen resizes the state array.
		checkBox.setChecked(position < checkBoxState.length && checkBoxState[position]);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBoxState[position] = checkBox.isChecked();
				if (checkBox.isChecked()) {
					listingsInterface.addSelectedProject(projectPO);
				} else {
					listingsInterface.removeSelectedProject(projectPO);
				}
				listingsInterface.checkSectionHeaderCheckBox(isAllChecked(), section);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy narrowed to this project, so the screen's own criteria stay unchanged.
				Gson gson = new Gson();
				HomeSearchCriteriaPO projectCriteria = gson.fromJson(gson.toJson(searchCriteria), HomeSearchCriteriaPO.class);
				projectCriteria.setCrunchResearchStreetIds(projectPO.getId());
				projectCriteria.setResultGrouping("");
				Intent intent = new Intent(context, SearchListingsResultProjectListingsActivity.class);
				intent.putExtra("SearchCriteria", projectCriteria);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private boolean isAllChecked() {
		for (boolean checked : checkBoxState) {
			if (!checked) {
				return false;
			}
		}
		return true;
	}
}
