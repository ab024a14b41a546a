package sg.eldaza.mobile.helper;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ProjectPO;

/**
 * Reads the "Projects" array of a searchProjectsByType reply into one list per property type.
 */
public class SearchResidentialTransactionsHelper {

	private static final String KEY_PROJECTS = "Projects";
	private static final String SECTION_OTHERS = "Others";

	/**
	 * Replaces the map's contents with the reply's projects, keyed by property type in the order
	 * the types first appear. A reply that cannot be read is reported and leaves the map empty.
	 */
	public static void handleSearchResult(Context context, JSONObject json, ObjectMapper mapper,
			Map<String, List<ProjectPO>> transactionsMap) {
		transactionsMap.clear();
		try {
			JSONArray projects = json == null ? null : json.optJSONArray(KEY_PROJECTS);
			if (projects == null) {
				return;
			}
			for (int i = 0; i < projects.length(); i++) {
				ProjectPO projectPO = mapper.readValue(projects.getJSONObject(i).toString(), ProjectPO.class);
				String key = StringUtil.isNullOrEmpty(projectPO.getPropertyType()) ? SECTION_OTHERS : projectPO.getPropertyType();
				List<ProjectPO> list = transactionsMap.get(key);
				if (list == null) {
					list = new ArrayList<ProjectPO>();
					transactionsMap.put(key, list);
				}
				list.add(projectPO);
			}
		} catch (Exception e) {
			transactionsMap.clear();
			new ExceptionHandler(context, e).run();
		}
	}

	/**
	 * The header for the result list, e.g. "12 projects found"; "" without a project list.
	 */
	public static String getTitle(Context context, JSONObject json) {
		JSONArray projects = json == null ? null : json.optJSONArray(KEY_PROJECTS);
		if (projects == null) {
			return "";
		}
		int count = projects.length();
		return count + (count == 1 ? " project" : " projects") + " found";
	}
}
