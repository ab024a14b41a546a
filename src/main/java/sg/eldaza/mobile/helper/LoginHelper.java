package sg.eldaza.mobile.helper;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.StatisticPO;
import sg.eldaza.mobile.domain.UserPO;

/**
 * The login request posted to /mobile/android/login.mobile3 and what is kept from its reply. The
 * reply's "user" object carries the account fields under the keys read in saveUserAccount.
 */
public class LoginHelper {

	private static final String ACTION_LOGIN = "login";

	/**
	 * True while no user is stored on this device.
	 */
	public static boolean needToLoginClient(Context context) {
		return StringUtil.isNullOrEmpty(UserDao.getUserId(context));
	}

	/**
	 * The "username" key replaces the stored e-mail that JSONHTTPPoster would send. An empty
	 * password (the silent re-login) sends the password stored at the last login.
	 */
	public static Map<String, String> getLoginParameter(Context context, String username, String password) {
		if (StringUtil.isNullOrEmpty(password)) {
			password = new UserDao(context).getUser().getPassword();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", ACTION_LOGIN);
		parameters.put("username", username);
		parameters.put("password", password == null ? "" : password);
		parameters.put("deviceId", PackageUtil.getDeviceId(context));
		return parameters;
	}

	/**
	 * A reply without an error and with a "user" that has a user id.
	 */
	public static boolean isLoginSuccessful(JSONObject json) {
		if (json == null || json.has("error") || json.has("Error")) {
			return false;
		}
		JSONObject user = json.optJSONObject("user");
		return user != null && !StringUtil.isNullOrEmpty(user.optString("userId", null));
	}

	/**
	 * Stores the logged-in account. A re-login keeps the stored password and any field the reply
	 * leaves out; a new login keeps the typed e-mail and password.
	 */
	public static void saveUserAccount(Context context, JSONObject user, boolean isRelogin, String username, String password) {
		UserDao userDao = new UserDao(context);
		UserPO userPO = isRelogin ? userDao.getUser() : new UserPO();
		if (!isRelogin) {
			userPO.setEmail(username);
			userPO.setPassword(password);
		}
		userPO.setUserId(get(user, "userId", userPO.getUserId()));
		userPO.setEmail(get(user, "email", userPO.getEmail()));
		userPO.setEncryptedUserId(get(user, "encryptedUserId", userPO.getEncryptedUserId()));
		userPO.setUsername(get(user, "name", userPO.getUsername()));
		userPO.setAgency(get(user, "agency", userPO.getAgency()));
		userPO.setAgencyName(get(user, "agencyName", userPO.getAgencyName()));
		userPO.setAlsCircleId(get(user, "alsCircleId", userPO.getAlsCircleId()));
		userPO.setCanSubmitExclusive(get(user, "canSubmitExclusive", userPO.getCanSubmitExclusive()));
		userPO.setIsSrxMember(get(user, "isSrxMember", userPO.getIsSrxMember()));
		userPO.setSubscriptionType(get(user, "subscriptionType", userPO.getSubscriptionType()));
		userPO.setSubscriptionExpiry(get(user, "subscriptionExpiry", userPO.getSubscriptionExpiry()));
		userPO.setSubscriptionExpiryMessage(get(user, "subscriptionExpiryMessage", userPO.getSubscriptionExpiryMessage()));
		userPO.setIsAgentUser(user.optBoolean("isAgent", userPO.getIsAgentUser()));
		userPO.currrentVersion = get(user, "currentVersion", userPO.currrentVersion);
		// Same pattern BaseActivity parses when deciding on a re-login.
		userPO.setLastLoginDate(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));
		userDao.updateUser(userPO);
	}

	/**
	 * The counts shown on the home and quick menu screens.
	 */
	public static void saveStatistics(Context context, JSONObject user) {
		StatisticDao statisticDao = new StatisticDao(context);
		StatisticPO statisticPO = statisticDao.getStats();
		statisticPO.setActiveListings(get(user, "activeListings", statisticPO.getActiveListings()));
		statisticPO.setActiveAgents(get(user, "activeAgents", statisticPO.getActiveAgents()));
		statisticPO.setActiveExclusives(get(user, "activeExclusives", statisticPO.getActiveExclusives()));
		statisticDao.updateStats(statisticPO);
	}

	/**
	 * Latest unless the server reported, at the last login, a version other than this one.
	 */
	public static boolean isLatestVersion(Context context) {
		String versionOnServer = UserDao.getCurrentVersion(context);
		return StringUtil.isNullOrEmpty(versionOnServer) || versionOnServer.equals(PackageUtil.getAppVersionName(context));
	}

	private static String get(JSONObject json, String key, String fallback) {
		return json.has(key) && !json.isNull(key) ? json.optString(key) : fallback;
	}
}
