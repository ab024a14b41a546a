/*
 * Lays out projects in a MultiSectionsAdapter list: first a one-row all-projects header section,
 * then one section per property type, each with a title adapter and a ProjectRowAdapter.
 * handleProjectsDisplay builds or extends these sections, and onLayout binds the ListView and the
 * button bar once they are children. The selection lives in selectedProjects and in boolean arrays
 * held by the row and title adapters. A row checkbox reports to the host interface, which is
 * expected to call back addSelectedProject, removeSelectedProject and checkSectionHeaderCheckBox.
 * exportPDF posts the ticked projects' street ids to the server.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchListingsByProjectSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AgentConnectPropertyTypeProjectPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.listener.SearchListingSortByProjectCheckBoxListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Shows listings grouped by project: an "all sections" header, then one section of projects per
 * property type. Projects can be ticked (per project, per section or all) and exported as a PDF;
 * tapping a project opens its sale and rental listings. The hosting Context must be a
 * BaseActivity that implements ProjectListingsInterface; the checkboxes report to the host, which
 * hands the calls back to this layout.
 * <p>
 * Children the layout looks for: a ListView, and a LinearLayout whose first three children are the
 * Action, PDF and cancel Buttons, in that order.
 */
public class ProjectListingsLayout extends RelativeLayout {

	/**
	 * The "action" value that startExporting posts.
	 */
	protected static final String ACTION_EXPORT_PROJECT_LISTING_AS_PDF = "exportProjectListingAsPDF";
	/**
	 * The adapter key of the all-sections header. Property type strings are the keys of the other
	 * sections.
	 */
	private static final String SECTION_ALL = "all";

	/**
	 * sort() options, the positions of the section header's sort spinner.
	 */
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_TOTAL_LISTINGS = 1;

	/**
	 * Both fields hold the hosting context, cast in init. They stay null in the layout editor.
	 */
	protected BaseActivity baseActivity;
	protected ProjectListingsInterface interfaceActivity;
	/**
	 * Created in init, before any ListView exists, so sections can be added before the first
	 * layout.
	 */
	protected MultiSectionsAdapter adapter;
	protected ListView listView;
	/**
	 * Found by position in onLayout. They stay null when no matching LinearLayout child exists,
	 * which showActionBar checks through actionButton.
	 */
	private Button actionButton, pdfButton, crossButton;

	private String headerTitle;
	protected String fromSearchListing;
	protected boolean showDeleteListing;
	/**
	 * Read when new title and row adapters are created, so sections added while checkboxes show
	 * start with the checkboxes visible.
	 */
	private boolean showCheckBox = false;

	/**
	 * Section 0 is the all-sections header; property types take 1, 2, ... in arrival order.
	 */
	private final List<String> propertyTypes = new ArrayList<String>();
	/**
	 * Keyed by property type, with "" standing for a missing type. Each type has one title adapter
	 * here and one row adapter below.
	 */
	private final Map<String, SearchListingsByProjectSectionTitleAdapter> titleAdapters = new HashMap<String, SearchListingsByProjectSectionTitleAdapter>();
	private final Map<String, ProjectRowAdapter> projectAdapters = new HashMap<String, ProjectRowAdapter>();
	private SearchListingsByProjectSectionTitleAdapter allSectionsTitleAdapter;
	/**
	 * removeSelectedProject matches by identity, while the rebuild of tick states uses contains,
	 * which matches through equals.
	 */
	private final List<ProjectPO> selectedProjects = new ArrayList<ProjectPO>();

	public ProjectListingsLayout(Context context) {
		super(context);
		init(context);
	}

	public ProjectListingsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		adapter = new MultiSectionsAdapter(context, 50);
		// In the layout editor the context is not the hosting activity.
		if (!isInEditMode()) {
			// A host that is not both a BaseActivity and a ProjectListingsInterface fails here
			// with a ClassCastException.
			baseActivity = (BaseActivity) context;
			interfaceActivity = (ProjectListingsInterface) context;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ListView) {
				// onLayout runs on every layout pass. This identity check keeps the adapter and
				// click listener from being bound again to the same ListView.
				if (listView != view) {
					listView = (ListView) view;
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							ProjectPO projectPO = findProject(position);
							// While checkboxes show, a row tap does nothing. Header rows and items
							// that are not projects give null and are ignored.
							if (projectPO != null && !showCheckBox) {
								openProjectListings(projectPO);
							}
						}
					});
				}
			} else if (view instanceof LinearLayout) {
				LinearLayout buttons = (LinearLayout) view;
				// Only a LinearLayout with at least three children and a Button first counts as
				// the bar. Its second and third children are then cast to Button unchecked.
				if (buttons.getChildCount() >= 3 && buttons.getChildAt(0) instanceof Button) {
					actionButton = (Button) buttons.getChildAt(0);
					pdfButton = (Button) buttons.getChildAt(1);
					crossButton = (Button) buttons.getChildAt(2);
				}
			}
		}
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	/**
	 * Passed on to the listing screens as their "fromSearchListing" extra.
	 */
	public void setFromSearchListing(String fromSearchListing) {
		this.fromSearchListing = fromSearchListing;
	}

	/**
	 * When true, the listing screens learn the host's class ("caller"), which lets them delete the
	 * user's own listings.
	 */
	public void setShowDeleteListing(boolean showDeleteListing) {
		this.showDeleteListing = showDeleteListing;
	}

	public MultiSectionsAdapter getAdapter() {
		return adapter;
	}

	public void clearData() {
		adapter.clear();
		propertyTypes.clear();
		titleAdapters.clear();
		projectAdapters.clear();
		// The header adapter is rebuilt by the next handleProjectsDisplay, with a fresh unticked
		// state.
		allSectionsTitleAdapter = null;
		selectedProjects.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each element is one property type with its projects ({"propertyType": ..., "projects":
	 * [...]}). Sections already shown for a property type get the new projects added.
	 */
	public void handleProjectsDisplay(JSONArray projectsArray) {
		try {
			int total = 0;
			for (int i = 0; i < projectsArray.length(); i++) {
				JSONObject item = projectsArray.getJSONObject(i);
				// The host's Jackson mapper parses each element. A parse or JSON error jumps to
				// the catch, so elements already processed stay shown and later ones are skipped.
				AgentConnectPropertyTypeProjectPO typePO = baseActivity.getJacksonObjMapper().readValue(item.toString(),
						AgentConnectPropertyTypeProjectPO.class);
				// A property type with no projects gets no section.
				if (typePO.getProjects() == null || typePO.getProjects().isEmpty()) {
					continue;
				}
				// A null or empty type maps to the "" key, so all such projects share one section.
				String propertyType = StringUtil.isNullOrEmpty(typePO.getPropertyType()) ? "" : typePO.getPropertyType();
				ProjectRowAdapter projectAdapter = projectAdapters.get(propertyType);
				if (projectAdapter == null) {
					propertyTypes.add(propertyType);
					// The section index is the 1-based position in propertyTypes; the third new
					// type gets 3. This matches sectionPropertyType.
					int sectionIndex = propertyTypes.size();
					// A one-element array shared by the listener and the title adapter, so both
					// see the same header tick.
					boolean[] headerState = new boolean[1];
					SearchListingSortByProjectCheckBoxListener listener = new SearchListingSortByProjectCheckBoxListener(interfaceActivity,
							sectionIndex, false, headerState);
					SearchListingsByProjectSectionTitleAdapter titleAdapter = new SearchListingsByProjectSectionTitleAdapter(getContext(),
							sectionIndex, propertyType, showCheckBox, false, listener, headerState);
					projectAdapter = new ProjectRowAdapter(sectionIndex);
					titleAdapters.put(propertyType, titleAdapter);
					projectAdapters.put(propertyType, projectAdapter);
				}
				// Projects are appended, not replaced, and repeated calls keep any duplicates.
				projectAdapter.getProjects().addAll(typePO.getProjects());
				// The tick array is rebuilt at full length from selectedProjects. With 3 old
				// projects, 2 new ones and only the first old one selected, the array is
				// [true,false,false,false,false].
				boolean[] state = new boolean[projectAdapter.getProjects().size()];
				for (int j = 0; j < state.length; j++) {
					state[j] = selectedProjects.contains(projectAdapter.getProjects().get(j));
				}
				projectAdapter.setCheckBoxState(state);
			}
			// The total covers every section's projects, not just this batch: sections of 4 and 3
			// make the header read "... (7)".
			for (ProjectRowAdapter projectAdapter : projectAdapters.values()) {
				total += projectAdapter.getProjects().size();
			}

			// The all-sections header goes first, as a one-row section of its own.
			if (allSectionsTitleAdapter == null) {
				boolean[] allState = new boolean[1];
				SearchListingSortByProjectCheckBoxListener allListener = new SearchListingSortByProjectCheckBoxListener(interfaceActivity, 0,
						true, allState);
				allSectionsTitleAdapter = new SearchListingsByProjectSectionTitleAdapter(getContext(), 0, "", showCheckBox, true,
						allListener, allState);
			}
			allSectionsTitleAdapter.setTitle((StringUtil.isNullOrEmpty(headerTitle) ? getContext().getString(R.string.projectListings_allProjects)
					: headerTitle) + " (" + total + ")");
			// Sections already present are updated in place, so the header stays first.
			if (total > 0) {
				// With a total of 0, the header section is not added.
				adapter.updateOrAddSection(SECTION_ALL, null, false, allSectionsTitleAdapter);
			}
			// Iterating propertyTypes rather than the map keeps sections in arrival order.
			for (String propertyType : propertyTypes) {
				adapter.updateOrAddSection(propertyType, titleAdapters.get(propertyType), false, projectAdapters.get(propertyType));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(getContext(), e).run();
		}
	}

	/**
	 * Maps a list position to its project, counting rows the way MultiSectionsAdapter lays them
	 * out. Header rows give null.
	 */
	protected ProjectPO findProject(int position) {
		// Walks the sections in adapter order and subtracts each section's rows. With the header
		// section (1 row) followed by a type whose title has one row and 3 projects, position 0 is
		// the header (null), 1 is the title (null), and 2 maps to the first project.
		for (MultiSectionsAdapter.Section section : adapter.getSections()) {
			android.widget.Adapter content = section.getContentAdapter();
			// An empty section takes up only its title rows, and only when its title is forced to
			// show, which mirrors how the adapter counts it.
			if (content == null || content.getCount() == 0) {
				if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
					position -= section.getTitleAdapter().getCount();
				}
				continue;
			}
			if (section.getTitleAdapter() != null) {
				if (position < section.getTitleAdapter().getCount()) {
					return null;
				}
				position -= section.getTitleAdapter().getCount();
			}
			if (position < content.getCount()) {
				Object item = content.getItem(position);
				return item instanceof ProjectPO ? (ProjectPO) item : null;
			}
			position -= content.getCount();
		}
		return null;
	}

	/**
	 * The listing screens read the project from shared preferences; the extra names the key.
	 */
	protected void openProjectListings(ProjectPO projectPO) {
		// The project travels as JSON under KEY_TEMP_DATA. Opening another project overwrites it.
		PackageUtil.setValueByKeyToSharedPreference(getContext(), null, PackageUtil.KEY_TEMP_DATA, new Gson().toJson(projectPO));
		Intent intent = new Intent(getContext(), SearchListingsSalesRentListingsByKeysActivity.class);
		intent.putExtra("ProjectPO", PackageUtil.KEY_TEMP_DATA);
		// An empty caller is sent when deleting is off.
		intent.putExtra("caller", showDeleteListing ? baseActivity.getClass().getSimpleName() : "");
		if (!StringUtil.isNullOrEmpty(fromSearchListing)) {
			intent.putExtra("fromSearchListing", fromSearchListing);
		}
		// The subclass hook runs last, so it can overwrite the extras set above.
		addListingsExtras(intent);
		getContext().startActivity(intent);
	}

	/**
	 * Hook for subclasses to add extras for the listing screen.
	 */
	protected void addListingsExtras(Intent intent) {
	}

	private String sectionPropertyType(int sectionIndex) {
		// Section 0 and indexes out of range give null, which the section methods treat as nothing
		// to do.
		return sectionIndex >= 1 && sectionIndex <= propertyTypes.size() ? propertyTypes.get(sectionIndex - 1) : null;
	}

	public void addSelectedProject(ProjectPO projectPO) {
		// Removing first keeps a project in the list only once, even when it is added twice.
		removeSelectedProject(projectPO);
		selectedProjects.add(projectPO);
	}

	public void removeSelectedProject(ProjectPO projectPO) {
		for (int i = 0; i < selectedProjects.size(); i++) {
			if (selectedProjects.get(i) == projectPO) {
				selectedProjects.remove(i);
				break;
			}
		}
	}

	public void checkAllProjectsInSection(int sectionIndex, boolean isChecked) {
		String propertyType = sectionPropertyType(sectionIndex);
		if (propertyType == null) {
			return;
		}
		ProjectRowAdapter projectAdapter = projectAdapters.get(propertyType);
		// Builds a new array the length of the section, with every entry set to isChecked, and
		// adds or removes each project to match.
		boolean[] state = new boolean[projectAdapter.getProjects().size()];
		for (int i = 0; i < state.length; i++) {
			state[i] = isChecked;
			ProjectPO projectPO = projectAdapter.getProjects().get(i);
			if (isChecked) {
				addSelectedProject(projectPO);
			} else {
				removeSelectedProject(projectPO);
			}
		}
		projectAdapter.setCheckBoxState(state);
		titleAdapters.get(propertyType).getCheckBoxState()[0] = isChecked;
		// The all-sections box is recomputed before the list redraws.
		refreshAllSectionsHeader();
		adapter.notifyDataSetChanged();
	}

	public void checkAllSectionsProjects(boolean isChecked) {
		// Runs each section 1..n. Afterwards the all-sections box is set directly to isChecked,
		// even when there are no sections.
		for (int i = 1; i <= propertyTypes.size(); i++) {
			checkAllProjectsInSection(i, isChecked);
		}
		if (allSectionsTitleAdapter != null) {
			allSectionsTitleAdapter.getCheckBoxState()[0] = isChecked;
		}
		adapter.notifyDataSetChanged();
	}

	public void checkSectionHeaderCheckBox(boolean isChecked, int sectionIndex) {
		// Section 0 changes only the all-sections box and leaves the sections alone.
		if (sectionIndex == 0) {
			if (allSectionsTitleAdapter != null) {
				allSectionsTitleAdapter.getCheckBoxState()[0] = isChecked;
			}
		} else {
			String propertyType = sectionPropertyType(sectionIndex);
			if (propertyType == null) {
				return;
			}
			titleAdapters.get(propertyType).getCheckBoxState()[0] = isChecked;
			refreshAllSectionsHeader();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The all-sections box is ticked exactly when every section box is.
	 */
	private void refreshAllSectionsHeader() {
		if (allSectionsTitleAdapter == null) {
			return;
		}
		// Starts false when there are no sections, so an empty list never shows as all ticked.
		boolean all = !propertyTypes.isEmpty();
		for (String propertyType : propertyTypes) {
			all = all && titleAdapters.get(propertyType).getCheckBoxState()[0];
		}
		allSectionsTitleAdapter.getCheckBoxState()[0] = all;
	}

	/**
	 * Sorts the projects within each section; ticks follow their projects.
	 */
	public void sort(int sortingInd) {
		Comparator<ProjectPO> comparator;
		if (sortingInd == SORT_BY_TOTAL_LISTINGS) {
			comparator = new Comparator<ProjectPO>() {
				@Override
				public int compare(ProjectPO p1, ProjectPO p2) {
					// Sorts in descending order of total listings. Each total goes through String
					// and toInt, so a null or non-numeric total counts as 0.
					return toInt(String.valueOf(p2.getTotalListings())) - toInt(String.valueOf(p1.getTotalListings()));
				}
			};
		} else {
			comparator = new ProjectPO.NameComparator();
		}
		for (ProjectRowAdapter projectAdapter : projectAdapters.values()) {
			List<ProjectPO> projects = projectAdapter.getProjects();
			// Sorts in place. Positions change, so ticks are rebuilt from selectedProjects.
			Collections.sort(projects, comparator);
			boolean[] state = new boolean[projects.size()];
			for (int i = 0; i < projects.size(); i++) {
				state[i] = selectedProjects.contains(projects.get(i));
			}
			projectAdapter.setCheckBoxState(state);
		}
		adapter.notifyDataSetChanged();
	}

	private static int toInt(String value) {
		try {
			// " 12 " gives 12; "null" or any other unparseable text gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Shown: checkboxes appear and the PDF and cancel buttons replace Action. Hidden: everything is
	 * unticked and the selection emptied.
	 */
	public void showActionBar(boolean isShown) {
		showCheckBox = isShown;
		// The buttons are touched only when onLayout found the bar, which sets all three together.
		if (actionButton != null) {
			actionButton.setVisibility(isShown ? View.GONE : View.VISIBLE);
			pdfButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
			crossButton.setVisibility(isShown ? View.VISIBLE : View.GONE);
		}
		if (allSectionsTitleAdapter != null) {
			allSectionsTitleAdapter.setShowCheckBox(isShown);
		}
		for (SearchListingsByProjectSectionTitleAdapter titleAdapter : titleAdapters.values()) {
			titleAdapter.setShowCheckBox(isShown);
		}
		for (ProjectRowAdapter projectAdapter : projectAdapters.values()) {
			projectAdapter.setShowCheckBox(isShown);
		}
		if (!isShown) {
			// Unticking all sections clears the arrays and headers first, and then the list is
			// emptied.
			checkAllSectionsProjects(false);
			selectedProjects.clear();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Emails a PDF report of the ticked projects' listings.
	 */
	public void exportPDF(View view) {
		// With nothing ticked, an error alert shows and no request is sent.
		if (selectedProjects.isEmpty()) {
			UIUtil.getAlertDialog(getContext(), getContext().getString(R.string.error), getContext().getString(R.string.projectListings_selectProject)).show();
			return;
		}
		// The prompt cannot be cancelled, so only its buttons close it.
		new AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.projectListings_exportPrompt)).setCancelable(false)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.export, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startExporting();
					}
				}).create().show();
	}

	private void startExporting() {
		// Joins the street ids with commas, for example "12,34", in selection order.
		StringBuilder ids = new StringBuilder();
		for (ProjectPO projectPO : selectedProjects) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(projectPO.getCrunchResearchStreetId());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", ACTION_EXPORT_PROJECT_LISTING_AS_PDF);
		params.put("crunchResearchStreetIds", ids.toString());
		params.put("channelsFilter", "1");
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(getContext(),
				PackageUtil.getBaseUrl(getContext()) + "/mobile/cobroke/postCobrokeListing2.cobroke", params, "",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject result) throws Exception {
						UIUtil.getAlertDialog(getContext(), getContext().getString(R.string.app_name),
								getContext().getString(R.string.projectListings_exportSent)).show();
						// On success, hiding the action bar also unticks everything and empties
						// the selection.
						showActionBar(false);
					}
				});
		task.setCheckResponse(false).setCloseWhenError(false);
		task.execute();
	}

	/**
	 * The project rows of one section. A row tap is left to the list (it opens the project's
	 * listings); the checkbox reports to the host, together with whether the whole section is now
	 * ticked.
	 */
	private class ProjectRowAdapter extends BaseAdapter {
		private final int section;
		private final List<ProjectPO> projects = new ArrayList<ProjectPO>();
		private boolean[] checkBoxState = new boolean[0];
		/**
		 * Copies the outer flag when the adapter is created. Later changes come through
		 * setShowCheckBox.
		 */
		private boolean showRowCheckBox = showCheckBox;

		ProjectRowAdapter(int section) {
			this.section = section;
		}

		List<ProjectPO> getProjects() {
			return projects;
		}

		void setCheckBoxState(boolean[] checkBoxState) {
			this.checkBoxState = checkBoxState;
		}

		void setShowCheckBox(boolean showCheckBox) {
			this.showRowCheckBox = showCheckBox;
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
				// A recycled row is reused, and every field below is reset, including the click
				// listener, so it never keeps another project's state.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.project_listings_row, parent, false);
			}
			final ProjectPO projectPO = projects.get(position);
			((TextView) convertView.findViewById(R.id.textView_projectName)).setText(projectPO.getName());
			((TextView) convertView.findViewById(R.id.textView_district)).setText(projectPO.getDistrictDescription());
			((TextView) convertView.findViewById(R.id.textView_listingCount)).setText(
					getContext().getString(R.string.projectListings_listingCount, String.valueOf(projectPO.getTotalListings())));

			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check);
			checkBox.setVisibility(showRowCheckBox ? View.VISIBLE : View.GONE);
			// The bound check covers an array shorter than the list, such as the initial empty
			// array.
			checkBox.setChecked(position < checkBoxState.length && checkBoxState[position]);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < checkBoxState.length) {
						// Writes into the same array the layout holds, so the tick survives row
						// recycling and later ticks stay consistent.
						checkBoxState[position] = checkBox.isChecked();
					}
					if (checkBox.isChecked()) {
						interfaceActivity.addSelectedProject(projectPO);
					} else {
						interfaceActivity.removeSelectedProject(projectPO);
					}
					// Checks the section's whole array: [true,true,false] gives false. An empty
					// array gives true.
					boolean allChecked = true;
					for (boolean checked : checkBoxState) {
						allChecked = allChecked && checked;
					}
					// Goes through the host, which is expected to hand it back to
					// checkSectionHeaderCheckBox here.
					interfaceActivity.checkSectionHeaderCheckBox(allChecked, section);
				}
			});
			return convertView;
		}
	}
}
