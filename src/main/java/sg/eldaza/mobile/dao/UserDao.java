/*
 * Persists one signed-in user's profile in Android SharedPreferences and rebuilds UserPO objects
 * from it. Two private preference files are used: "userPO" holds the active user and
 * "default_userPO" holds a second saved copy under keys ending in "_default". Whole-profile reads
 * and writes copy every field between a UserPO and the file, while the static single-field getters
 * and setters read or change one key in "userPO" without building a UserPO. Values written through
 * any path are visible to all others because they share the same file names and keys, and
 * clearUser empties only the active-user file.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.UserPO;

public class UserDao {

	/**
	 * Keys for the active-user file. The stored strings, such as "useId", are what earlier
	 * installs wrote to disk, so changing any of them makes previously saved values unreadable
	 * under the new key.
	 */
	private static final String PARAM_USER_ID = "useId";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_USER_SUBSCRIPTION_EXPIRY = "subscriptionExpiry";
	private static final String PARAM_USER_EMAIL = "email";
	private static final String PARAM_CAN_SUBMIT_EXCLUSIVE = "canSubmitExclusive";
	private static final String PARAM_USER_SUBSCRIPTION_TYPE = "subscriptionType";
	private static final String PARAM_AGENCY = "agency";
	private static final String PARAM_IS_SRX_MEMBER = "isSrxMember";
	private static final String PARAM_ENCRYPTEDUSERID = "encryptedUserId";
	private static final String PARAM_ALS_CIRCLE_ID = "alsCircleId";

	/**
	 * Keys for the default-user file. Every field gets a "_default" suffix, so the two files never
	 * share a key name except CURRENT_VERSION, which is defined once below.
	 */
	private static final String PARAM_USER_ID_DEFAULT = "useId_default";
	private static final String PARAM_PASSWORD_DEFAULT = "password_default";
	private static final String PARAM_USER_SUBSCRIPTION_EXPIRY_DEFAULT = "subscriptionExpiry_default";
	private static final String PARAM_USER_EMAIL_DEFAULT = "email_default";
	private static final String PARAM_CAN_SUBMIT_EXCLUSIVE_DEFAULT = "canSubmitExclusive_default";
	private static final String PARAM_USER_SUBSCRIPTION_TYPE_DEFAULT = "subscriptionType_default";
	private static final String PARAM_AGENCY_DEFAULT = "agency_default";
	private static final String PARAM_IS_SRX_MEMBER_DEFAULT = "isSrxMember_default";
	private static final String PARAM_ENCRYPTEDUSERID_DEFAULT = "encryptedUserId_default";
	private static final String PARAM_ALS_CIRCLE_ID_DEFAULT = "alsCircleId_default";
	private static final String PARAM_EXPIRY_MESSAGE = "subscriptionExpiryMessage";
	private static final String PARAM_EXPIRY_MESSAGE_DEFAULT = "subscriptionExpiryMessage_default";
	private static final String PARAM_LAST_LOGIN_DATE = "lastLoginDate";
	private static final String PARAM_LAST_LOGIN_DATE_DEFAULT = "lastLoginDate_default";

	private static final String PARAM_IS_AGENT = "IsAgent";
	private static final String PARAM_IS_AGENT_DEFAULT = "IsAgent_default";

	/**
	 * Used unsuffixed in both files; since each file is a separate store, the two copies of this
	 * value stay independent.
	 */
	private static final String PARAM_CURRENT_VERSION_ON_SERVER = "CURRENT_VERSION";
	
	private static final String PARAM_USER_NAME = "user_name";
	private static final String PARAM_USER_NAME_DEFAULT = "user_name_default";
	private static final String PARAM_AGENCY_NAME = "agencyName";
	private static final String PARAM_AGENCY_NAME_DEFAULT = "agencyName_default";

	/**
	 * File names passed to getSharedPreferences; the same name returns the same preferences store
	 * throughout the app process.
	 */
	private static final String USERPO_FILE_NAME = "userPO";
	private static final String DEFAULT_USERPO_FILE_NAME = "default_userPO";

	/**
	 * Only the instance methods getUser and updateUser use this; every static method takes its own
	 * Context instead.
	 */
	private Context context;

	public UserDao(Context context) {
		this.context = context;
	}

	/**
	 * Builds a fresh UserPO from the active-user file. A key that was never written, or was
	 * removed, comes back as null for strings and false for the agent flag, so on a cleared or
	 * empty file every string field is null.
	 */
	public UserPO getUser() {
		UserPO userPO = new UserPO();
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);

		userPO.setUserId(appPreferences.getString(PARAM_USER_ID, null));
		userPO.setPassword(appPreferences.getString(PARAM_PASSWORD, null));
		userPO.setSubscriptionExpiry(appPreferences.getString(PARAM_USER_SUBSCRIPTION_EXPIRY, null));
		userPO.setEmail(appPreferences.getString(PARAM_USER_EMAIL, null));
		userPO.setCanSubmitExclusive(appPreferences.getString(PARAM_CAN_SUBMIT_EXCLUSIVE, null));
		userPO.setSubscriptionType(appPreferences.getString(PARAM_USER_SUBSCRIPTION_TYPE, null));
		userPO.setAgency(appPreferences.getString(PARAM_AGENCY, null));
		userPO.setSubscriptionExpiryMessage(appPreferences.getString(PARAM_EXPIRY_MESSAGE, null));
		userPO.setLastLoginDate(appPreferences.getString(PARAM_LAST_LOGIN_DATE, null));
		userPO.setIsSrxMember(appPreferences.getString(PARAM_IS_SRX_MEMBER, null));
		userPO.setEncryptedUserId(appPreferences.getString(PARAM_ENCRYPTEDUSERID, null));
		userPO.setAlsCircleId(appPreferences.getString(PARAM_ALS_CIRCLE_ID, null));
		// Stored as a boolean rather than a string, so this read must stay getBoolean to match the
		// putBoolean in updateUser.
		userPO.setIsAgentUser(appPreferences.getBoolean(PARAM_IS_AGENT, false));
		// The field is assigned directly because no setter is used for it here.
		userPO.currrentVersion = appPreferences.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
		
		userPO.setUsername(appPreferences.getString(PARAM_USER_NAME, null));
		userPO.setAgencyName(appPreferences.getString(PARAM_AGENCY_NAME, null));

		return userPO;
	}

	/**
	 * Reads the same keys with the same defaults as getUser, but takes the Context as an argument
	 * so callers need no UserDao instance.
	 */
	public static UserPO getLoginUser(Context context) {
		UserPO userPO = new UserPO();
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		userPO.setUserId(appPreferences.getString(PARAM_USER_ID, null));
		userPO.setPassword(appPreferences.getString(PARAM_PASSWORD, null));
		userPO.setSubscriptionExpiry(appPreferences.getString(PARAM_USER_SUBSCRIPTION_EXPIRY, null));
		userPO.setEmail(appPreferences.getString(PARAM_USER_EMAIL, null));
		userPO.setCanSubmitExclusive(appPreferences.getString(PARAM_CAN_SUBMIT_EXCLUSIVE, null));
		userPO.setSubscriptionType(appPreferences.getString(PARAM_USER_SUBSCRIPTION_TYPE, null));
		userPO.setAgency(appPreferences.getString(PARAM_AGENCY, null));
		userPO.setSubscriptionExpiryMessage(appPreferences.getString(PARAM_EXPIRY_MESSAGE, null));
		userPO.setLastLoginDate(appPreferences.getString(PARAM_LAST_LOGIN_DATE, null));
		userPO.setIsSrxMember(appPreferences.getString(PARAM_IS_SRX_MEMBER, null));
		userPO.setEncryptedUserId(appPreferences.getString(PARAM_ENCRYPTEDUSERID, null));
		userPO.setAlsCircleId(appPreferences.getString(PARAM_ALS_CIRCLE_ID, null));
		userPO.setIsAgentUser(appPreferences.getBoolean(PARAM_IS_AGENT, false));
		userPO.currrentVersion = appPreferences.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
		
		userPO.setUsername(appPreferences.getString(PARAM_USER_NAME, null));
		userPO.setAgencyName(appPreferences.getString(PARAM_AGENCY_NAME, null));
		return userPO;
	}

	/**
	 * Writes every field of userPO into the active-user file, one edit and commit per key. Each
	 * commit is a synchronous write, so the file is updated field by field rather than in a single
	 * batch. A null getter result removes that key, as SharedPreferences treats putString with
	 * null as remove, and a later getUser then returns null for it.
	 */
	public void updateUser(UserPO userPO) {

		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);

		appPreferences.edit().putString(PARAM_USER_ID, userPO.getUserId()).commit();
		appPreferences.edit().putString(PARAM_PASSWORD, userPO.getPassword()).commit();
		appPreferences.edit().putString(PARAM_USER_SUBSCRIPTION_EXPIRY, userPO.getSubscriptionExpiry()).commit();
		appPreferences.edit().putString(PARAM_USER_EMAIL, userPO.getEmail()).commit();
		appPreferences.edit().putString(PARAM_CAN_SUBMIT_EXCLUSIVE, userPO.getCanSubmitExclusive()).commit();
		appPreferences.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE, userPO.getSubscriptionType()).commit();
		appPreferences.edit().putString(PARAM_AGENCY, userPO.getAgency()).commit();
		appPreferences.edit().putString(PARAM_EXPIRY_MESSAGE, userPO.getSubscriptionExpiryMessage()).commit();
		appPreferences.edit().putString(PARAM_LAST_LOGIN_DATE, userPO.getLastLoginDate()).commit();
		appPreferences.edit().putString(PARAM_IS_SRX_MEMBER, userPO.getIsSrxMember()).commit();
		appPreferences.edit().putString(PARAM_ENCRYPTEDUSERID, userPO.getEncryptedUserId()).commit();
		appPreferences.edit().putString(PARAM_ALS_CIRCLE_ID, userPO.getAlsCircleId()).commit();
		// The agent flag uses putBoolean, pairing with the getBoolean read with a default of
		// false.
		appPreferences.edit().putBoolean(PARAM_IS_AGENT, userPO.getIsAgentUser()).commit();

		appPreferences.edit().putString(PARAM_CURRENT_VERSION_ON_SERVER, userPO.currrentVersion).commit();
		
		appPreferences.edit().putString(PARAM_USER_NAME, userPO.getUsername()).commit();
		appPreferences.edit().putString(PARAM_AGENCY_NAME, userPO.getAgencyName()).commit();
	}

	/**
	 * Overwrites only the subscription-type key in the active-user file with whatever string is
	 * passed; getSubscriptionType and getUser will then return that value.
	 */
	public static void updateSubscriptionForTesting(Context context, String isSrxPremium) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		appPreferences.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE, isSrxPremium).commit();
	}

	/**
	 * Mirrors updateUser, but writes into the default-user file under the suffixed keys. It leaves
	 * the active-user file untouched, so the two copies can diverge until one of the update
	 * methods runs again.
	 */
	public static void updateDefaultUser(UserPO userPO, Context context) {

		SharedPreferences appPreferences = context.getSharedPreferences(DEFAULT_USERPO_FILE_NAME, Context.MODE_PRIVATE);

		appPreferences.edit().putString(PARAM_USER_ID_DEFAULT, userPO.getUserId()).commit();
		appPreferences.edit().putString(PARAM_PASSWORD_DEFAULT, userPO.getPassword()).commit();
		appPreferences.edit().putString(PARAM_USER_SUBSCRIPTION_EXPIRY_DEFAULT, userPO.getSubscriptionExpiry()).commit();
		appPreferences.edit().putString(PARAM_USER_EMAIL_DEFAULT, userPO.getEmail()).commit();
		appPreferences.edit().putString(PARAM_CAN_SUBMIT_EXCLUSIVE_DEFAULT, userPO.getCanSubmitExclusive()).commit();
		appPreferences.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE_DEFAULT, userPO.getSubscriptionType()).commit();
		appPreferences.edit().putString(PARAM_AGENCY_DEFAULT, userPO.getAgency()).commit();
		appPreferences.edit().putString(PARAM_EXPIRY_MESSAGE_DEFAULT, userPO.getSubscriptionExpiryMessage()).commit();
		appPreferences.edit().putString(PARAM_LAST_LOGIN_DATE_DEFAULT, userPO.getLastLoginDate()).commit();
		appPreferences.edit().putString(PARAM_IS_SRX_MEMBER_DEFAULT, userPO.getIsSrxMember()).commit();
		appPreferences.edit().putString(PARAM_ENCRYPTEDUSERID_DEFAULT, userPO.getEncryptedUserId()).commit();
		appPreferences.edit().putString(PARAM_ALS_CIRCLE_ID_DEFAULT, userPO.getAlsCircleId()).commit();
		appPreferences.edit().putBoolean(PARAM_IS_AGENT_DEFAULT, userPO.getIsAgentUser()).commit();
		// This key carries no suffix, unlike the rest of this method, and getDefaultUser reads it
		// back under the same unsuffixed name.
		appPreferences.edit().putString(PARAM_CURRENT_VERSION_ON_SERVER, userPO.currrentVersion).commit();

		appPreferences.edit().putString(PARAM_USER_NAME_DEFAULT, userPO.getUsername()).commit();
		appPreferences.edit().putString(PARAM_AGENCY_NAME_DEFAULT, userPO.getAgencyName()).commit();
	}

	/**
	 * Rebuilds a UserPO from the default-user file. If updateDefaultUser has never run, every
	 * string field is null and the agent flag is false. clearUser does not empty this file.
	 */
	public static UserPO getDefaultUser(Context context) {
		UserPO userPO = new UserPO();
		SharedPreferences appPreferences = context.getSharedPreferences(DEFAULT_USERPO_FILE_NAME, Context.MODE_PRIVATE);
		userPO.setUserId(appPreferences.getString(PARAM_USER_ID_DEFAULT, null));
		userPO.setPassword(appPreferences.getString(PARAM_PASSWORD_DEFAULT, null));
		userPO.setSubscriptionExpiry(appPreferences.getString(PARAM_USER_SUBSCRIPTION_EXPIRY_DEFAULT, null));
		userPO.setEmail(appPreferences.getString(PARAM_USER_EMAIL_DEFAULT, null));
		userPO.setCanSubmitExclusive(appPreferences.getString(PARAM_CAN_SUBMIT_EXCLUSIVE_DEFAULT, null));
		userPO.setSubscriptionType(appPreferences.getString(PARAM_USER_SUBSCRIPTION_TYPE_DEFAULT, null));
		userPO.setAgency(appPreferences.getString(PARAM_AGENCY_DEFAULT, null));
		userPO.setSubscriptionExpiryMessage(appPreferences.getString(PARAM_EXPIRY_MESSAGE_DEFAULT, null));
		userPO.setLastLoginDate(appPreferences.getString(PARAM_LAST_LOGIN_DATE_DEFAULT, null));
		userPO.setIsSrxMember(appPreferences.getString(PARAM_IS_SRX_MEMBER_DEFAULT, null));
		userPO.setEncryptedUserId(appPreferences.getString(PARAM_ENCRYPTEDUSERID_DEFAULT, null));
		userPO.setAlsCircleId(appPreferences.getString(PARAM_ALS_CIRCLE_ID_DEFAULT, null));
		userPO.setIsAgentUser(appPreferences.getBoolean(PARAM_IS_AGENT_DEFAULT, false));
		userPO.currrentVersion = appPreferences.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
		
		userPO.setUsername(appPreferences.getString(PARAM_USER_NAME_DEFAULT, null));
		userPO.setAgencyName(appPreferences.getString(PARAM_AGENCY_NAME_DEFAULT, null));
		return userPO;
	}

	/**
	 * Reads one key directly, without building a full UserPO; it returns null when no date has
	 * been stored or after clearUser.
	 */
	public static String getUserLastLoginDate(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_LAST_LOGIN_DATE, null);
	}

	/**
	 * Writes through PackageUtil with the same file name and key that getUserLastLoginDate and
	 * getUser read.
	 */
	public static void setUserLastLoginDate(Context context, String date) {
		PackageUtil.setValueByKeyToSharedPreference(context, USERPO_FILE_NAME, PARAM_LAST_LOGIN_DATE, date);
	}

	/**
	 * Returns false both when the user is not an agent and when no user is stored, so callers
	 * cannot tell those two cases apart from this value.
	 */
	public static boolean getIsAgentLogin(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getBoolean(PARAM_IS_AGENT, false);
	}

	public static String getUserEmail(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_USER_EMAIL, null);
	}

	/**
	 * Reads the same key that getUser maps to UserPO.setUserId.
	 */
	public static String getUserId(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_USER_ID, null);
	}

	/**
	 * Changes only the user id key; the other stored fields keep their previous values.
	 */
	public static void setUserId(Context context, String userId) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		appPreferences.edit().putString(PARAM_USER_ID, userId).commit();
	}

	/**
	 * Same key and effect as updateSubscriptionForTesting.
	 */
	public static void setSubscriptionType(Context context, String subscriptionType) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		appPreferences.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE, subscriptionType).commit();
	}

	public static String getSubscriptionType(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		String userId = appPreferences.getString(PARAM_USER_SUBSCRIPTION_TYPE, null);
		return userId;
	}

	/**
	 * Null when no agency has been stored.
	 */
	public static String getAgency(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_AGENCY, null);
	}

	/**
	 * Reads no stored value and ignores context; the result is true for every call.
	 */
	public static boolean hasHomeReportAccess(Context context) {
		return true;
	}

	/**
	 * Returned as the raw stored string, not parsed into a boolean.
	 */
	public static String getIsSrxMember(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		String isSrxMember = appPreferences.getString(PARAM_IS_SRX_MEMBER, null);
		return isSrxMember;
	}

	public static String getEncryptedUserId(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_ENCRYPTEDUSERID, null);
	}

	/**
	 * Writes through PackageUtil into the active-user file under the key that getEncryptedUserId
	 * reads.
	 */
	public static void setEncryptedUserId(Context context, String encryptedUserId) {
		PackageUtil.setValueByKeyToSharedPreference(context, USERPO_FILE_NAME, PARAM_ENCRYPTEDUSERID, encryptedUserId);
	}

	public static String getAlsCircleId(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_ALS_CIRCLE_ID, null);
	}

	/**
	 * Changes only this key; a later getUser picks it up together with the other stored fields.
	 */
	public static void setAlsCircleId(Context context, String alsCircleId) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		appPreferences.edit().putString(PARAM_ALS_CIRCLE_ID, alsCircleId).commit();
	}

	/**
	 * Removes every key in the active-user file, including the agent flag and CURRENT_VERSION, so
	 * later reads return null or false. The default-user file is left as it was.
	 */
	public static void clearUser(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		appPreferences.edit().clear().commit();
	}

	/**
	 * Reads the active-user copy only; the default-user file keeps its own value under the same
	 * key name.
	 */
	public static String getCurrentVersion(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
	}

	/**
	 * Read from the same key that updateUser fills from UserPO.getUsername.
	 */
	public static String getUserName(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_USER_NAME, null);
	}

	/**
	 * Null when no agency name has been stored.
	 */
	public static String getAgencyName(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return appPreferences.getString(PARAM_AGENCY_NAME, null);
	}
}
