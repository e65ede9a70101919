/*
 * Keeps session state for one context: the sid lives in a private preferences file named by
 * PREFERENCE_NAME, a session name is written to the default preferences, and signing out wipes
 * WebView cookies.
 */
package jp.valdefen.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class  Session {

	private static String PREFERENCE_NAME = "jp.valdefen.session";
	private Context context;
	
	Session(Context context){
		this.context = context;
	}
	
	/**
	 * Returns a fixed value and reads no stored preference.
	 */
	public String getName() {
		return "bbpt";
	}
	
	/**
	 * Null until setSid has stored a value.
	 */
	public String getSid() {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return sharedPrefs.getString("sid", null);
	}
	
	public void setName(String name) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPrefs.edit().putString("sessionName", name).apply();
	}
	
	public void setSid(String sid) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		sharedPrefs.edit().putString("sid", sid).apply();
	}
	
	public void signOut(){
		// createInstance must run before CookieSyncManager.getInstance, which needs an existing
		// instance; the stored sid is left as it is.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
