/*
 * Holds one process-wide key-to-URL table behind static methods that forward to a lazily built
 * singleton.
 */
package jp.valdefen.config;

import java.util.HashMap;

public class UrlConfig {

	private HashMap<String, String> mUrlMap;
	private static UrlConfig instance;
	
	private UrlConfig(){
		mUrlMap = new HashMap<String, String>();
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	private static synchronized UrlConfig getInstance(){
		
		if(instance == null){
			instance = new UrlConfig();
		}
		return instance;
	}
	
	public static void clearAll() {
		getInstance().clearAllSetting();
	}
	
	public static void setUrl(String key, String url){
		getInstance().setUrlString(key, url);
	}
	
	public static String getUrl(String key){
		return getInstance().getUrlString(key);
	}
	
	private void setUrlString(String key, String url){
		// Null keys are dropped silently; a null url is still stored, and an unknown key reads
		// back as null.
		if(key == null) return;
		mUrlMap.put(key, url);
	}
	
	private void clearAllSetting() {
		mUrlMap.clear();
	}
	
	private String getUrlString(String key){
		return mUrlMap.get(key);
	}
	
}
