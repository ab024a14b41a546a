package sg.eldaza.mobile.common;

import android.os.Debug;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import sg.eldaza.mobile.domain.ProjectAnnouncementPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.domain.ProjectNotificationPO;

/**
 * App-wide constants and shared state. The server paths are appended to PackageUtil.getBaseUrl.
 */
public class Constants {

	// Server paths, relative to the base URL
	public static final String consumerServicing = "/mobile/cobroke/consumerServicing.cobroke";
	public static final String consumerAPI = "/mobile/iphone/consumer.mobile3";
	public static final String consumerAPI2 = "/mobile/android/consumer.mobile3";
	public static final String LOAD_PROPERTYNEWS = "/mobile/iphone/loadPropertyNews.mobile3";
	public static final String MORTGAGE_RATE = "/mobile/cobroke/mortgageRate.cobroke";
	public static final String MORTGAGE_RATE_2 = "/mobile/cobroke/mortgageRate2.cobroke";
	public static final String X_VALUE_ENDPOINT = "/mobile/cobroke/xValue.cobroke";
	public static final String domListings = "/mobile/cobroke/domListings.cobroke";

	// Outside addresses, used as they are; the postal code is appended to ONE_MAP_URL
	public static final String ONE_MAP_URL = "https://www.onemap.gov.sg/main/v2/?postalcode=";
	public static final String ANDROID_MARKET_BASE_URL = "market://details?id=";
	public static final String ADVISOR_PLAY_STORE_URL = ANDROID_MARKET_BASE_URL + "sg.eldaza.mobile.advisor";
	public static final String FACEBOOK_LINK = "https://www.facebook.com/example.agency";
	public static final String FEEDBACK_EMAIL = "feedback@company.example";

	public static final String SUBSCRIPTION_TYPE_STARTER = "STA";

	// SSM conversation types as stored in the ssmConversation table and sent by the server
	public static final String SSM_CONVERSATION_TYPE_ONE_TO_MANY = "1";
	public static final String SSM_CONVERSATION_TYPE_ONE_TO_ONE = "2";
	public static final String SSM_CONVERSATION_TYPE_GROUP_CHAT = "4";
	// Type lists for loading conversations: cobroke is types 1, 2 and 4, customer leads only type 2
	public static final String SSM_CONVERSATION_TYPE_COBROKE = "1,2,4";
	public static final String SSM_CONVERSATION_TYPE_CUSTOMER = "2";
	// oneToOneType of a one-to-one conversation: 1 another agent, 2 a customer
	public static final String SSM_CONVERSATION_USER_TYPE_COBROKE = "1";
	public static final String SSM_CONVERSATION_USER_TYPE_CUSTOMER = "2";
	public static final String SSM_CONVERSATION_NAME_SRX = "SRX";
	public static final String SSM_CONVERSATION_NAME_MY_CIRCLES = "My Circles";

	// Sources of the conversations screen
	public static final String SSM_SSM_COBROKE = "SSM Cobroke";
	public static final String SSM_CUSTOMER_LEADS = "Customer Leads";

	public static final String SSM_NEW_CHAT_FUNCTION_NEW_CHAT = "newChat";
	public static final String SSM_NEW_CHAT_FUNCTION_ADD_MEMBER = "addMember";

	// Progress modes of SimpleRequestResponseTask ("0" is its default dialog mode)
	public static final String SSM_MESSAGE_PROGRESS = "1";
	public static final String SSM_CONVERSATION_PROGRESS = "2";
	public static final String CUSTOMER_ENQUIRY_PROGRESS = "3";
	public static final String MY_DASHBOARD_PROGRESS = "4";
	public static final String SSM_SEARCH_AGENT_PROGRESS = "5";
	public static final String PROGRESS_WITHOUT_SHOWING_STATUS = "6";

	/**
	 * This build is the agent app, not the X valuation variant.
	 */
	private static final boolean X_VALUATION_APP = false;

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER
	}

	public static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	// New project communications, shared between the project selection and communication screens
	public static List<ProjectAnnouncementPO> announcements = new ArrayList<ProjectAnnouncementPO>();
	public static List<ProjectNotificationPO> notifications = new ArrayList<ProjectNotificationPO>();
	public static List<ProjectBroadcastablePO> broadcastableProjects = new ArrayList<ProjectBroadcastablePO>();

	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	private static ObjectMapper mapper;

	public static boolean isXValuationApp() {
		return X_VALUATION_APP;
	}

	/**
	 * One shared mapper that ignores JSON properties the class does not have.
	 */
	public static ObjectMapper getJacksonObjMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return mapper;
	}

	public static void logHeap() {
		Runtime runtime = Runtime.getRuntime();
		Log.d("heap", "native: " + Debug.getNativeHeapAllocatedSize() / 1024 + " KB, java: "
				+ (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " of " + runtime.maxMemory() / 1024 + " KB");
	}
}
