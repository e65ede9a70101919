package jp.valdefen.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Date;

import jp.valdefen.baseball.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings: the server's settings JSON (its URLs kept through UrlConfig), launch count,
 * install date, notice date and version codes. Every value lives in one preferences file, so all
 * instances agree.
 */
public class Config {

	public static boolean debuggable = false;
	public static String URL_SETTINGS = "https://baseball.valdefen.example/api/settings";
	public static final String[] CONNECT_LIST = {
			"https://baseball.valdefen.example/api/settings",
			"https://staging.baseball.valdefen.example/api/settings"
	};

	private static final String DEFAULT_COOKIE_DOMAIN = "baseball.valdefen.example";
	private static final String PREFERENCE_NAME = "jp.valdefen.config";
	private static final String PREF_SETTINGS = "settings";
	private static final String PREF_LAST_CHILDREN_NOTICE_DATE = "lastChildrenNoticeDate";
	private static final String PREF_VERSION_CODE_OF_LAST_LAUNCH = "versionCodeOfLastLaunch";

	private static final String KEY_COOKIE_DOMAIN = "cookieDomain";
	private static final String KEY_BASE = "urlOfBase";
	private static final String KEY_IMAGE_BASE = "urlOfImageBase";
	private static final String KEY_LOCATION_POST = "urlOfLocationPost";
	private static final String KEY_JSON_DATA_POST = "urlOfJsonDataPost";
	private static final String KEY_NOTIFICATION_DEVICE_POST = "urlOfNotificationDevicePost";
	private static final String KEY_BILLING_DEPOSIT = "urlOfBillingLibraryV3Deposit";

	/**
	 * The settings the app needs; setSettings refuses a JSON that lacks any of them.
	 */
	private static final String[] SETTINGS_KEYS = {
			KEY_COOKIE_DOMAIN, KEY_BASE, KEY_IMAGE_BASE, KEY_LOCATION_POST, KEY_JSON_DATA_POST,
			KEY_NOTIFICATION_DEVICE_POST, KEY_BILLING_DEPOSIT
	};

	private Context context;

	public Config(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the settings only when every needed value is present and not empty.
	 */
	public boolean setSettings(JSONObject json) {
		for (String key : SETTINGS_KEYS) {
			if (json.optString(key).isEmpty()) {
				return false;
			}
		}
		getPreferences().edit().putString(PREF_SETTINGS, json.toString()).apply();
		putUrls(json);
		return true;
	}

	private void putUrls(JSONObject json) {
		for (String key : SETTINGS_KEYS) {
			UrlConfig.setUrl(key, json.optString(key));
		}
	}

	/**
	 * UrlConfig is empty in a new process, so it is filled from the stored settings first.
	 */
	private String getSetting(String key) {
		if (UrlConfig.getUrl(key) == null) {
			String settings = getPreferences().getString(PREF_SETTINGS, null);
			if (settings != null) {
				try {
					putUrls(new JSONObject(settings));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return UrlConfig.getUrl(key);
	}

	/**
	 * The game's own domain until settings are kept (a first launch whose fetch failed still sets
	 * its version cookies).
	 */
	public String getCookieDomain() {
		String domain = getSetting(KEY_COOKIE_DOMAIN);
		return domain != null ? domain : DEFAULT_COOKIE_DOMAIN;
	}

	public String getUrlOfBase() {
		return getSetting(KEY_BASE);
	}

	public String getUrlOfImageBase() {
		return getSetting(KEY_IMAGE_BASE);
	}

	public String getUrlOfLocationPost() {
		return getSetting(KEY_LOCATION_POST);
	}

	public String getUrlOfJsonDataPost() {
		return getSetting(KEY_JSON_DATA_POST);
	}

	public String getUrlOfNotificationDevicePost() {
		return getSetting(KEY_NOTIFICATION_DEVICE_POST);
	}

	public String getUrlOfBillingLibraryV3Deposit() {
		return getSetting(KEY_BILLING_DEPOSIT);
	}

	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getAppVersionCookieName() {
		return "appVersion";
	}

	public String getOSVersionCookieName() {
		return "osVersion";
	}

	public String getAppTypeCookieName() {
		return "appType";
	}

	public String getAppTypeCookieValue() {
		return "android";
	}

	public void incrementNumberOfLaunches() {
		getPreferences().edit().putInt(context.getString(R.string.pref_num_of_launches),
				getNumberOfLaunches() + 1).apply();
	}

	public int getNumberOfLaunches() {
		return getPreferences().getInt(context.getString(R.string.pref_num_of_launches), 0);
	}

	public void setInstallDate(String installDate) {
		getPreferences().edit().putString(context.getString(R.string.pref_install_date), installDate).apply();
	}

	public String getInstallDate() {
		return getPreferences().getString(context.getString(R.string.pref_install_date), null);
	}

	/**
	 * Returns null until setLastChildrenNoticeDate has stored a date.
	 */
	public Date getLastChildrenNoticeDate() {
		SharedPreferences prefs = getPreferences();
		if (!prefs.contains(PREF_LAST_CHILDREN_NOTICE_DATE)) {
			return null;
		}
		return new Date(prefs.getLong(PREF_LAST_CHILDREN_NOTICE_DATE, 0));
	}

	public void setLastChildrenNoticeDate(Date date) {
		getPreferences().edit().putLong(PREF_LAST_CHILDREN_NOTICE_DATE, date.getTime()).apply();
	}

	/**
	 * Clears the settings, launch count, install date and version code; the session is kept in its
	 * own file and is not touched.
	 */
	public void clearAllExceptLastChildrenNoticeDate() {
		Date noticeDate = getLastChildrenNoticeDate();
		SharedPreferences.Editor editor = getPreferences().edit().clear();
		if (noticeDate != null) {
			editor.putLong(PREF_LAST_CHILDREN_NOTICE_DATE, noticeDate.getTime());
		}
		editor.apply();
	}

	public void updateVersionCodeOfLastLaunch() {
		getPreferences().edit().putInt(PREF_VERSION_CODE_OF_LAST_LAUNCH, getVersionCode()).apply();
	}

	/**
	 * Returns 0 until updateVersionCodeOfLastLaunch has run once.
	 */
	public int getVersionCodeOfLastLaunch() {
		return getPreferences().getInt(PREF_VERSION_CODE_OF_LAST_LAUNCH, 0);
	}

	public Session getSession() {
		return new Session(context);
	}
}
