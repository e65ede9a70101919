/*
 * Gives each caller a RuntimePermissionRequest that completes once a runtime permission's outcome
 * is known. checkPermission finishes the request at once when the API level is below 23 or the
 * permission is already granted. Otherwise it stores the request in a map keyed by permission name
 * and opens the system prompt. The host Activity must forward its onRequestPermissionsResult call
 * here; matching entries are then removed and finished. A single shared instance means every
 * activity uses the same map.
 */
package jp.valdefen.baseball;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class RuntimePermissionManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static RuntimePermissionManager instance = new RuntimePermissionManager();
	
	/**
	 * Holds at most one pending request per permission name. An entry leaves the map only when a
	 * result for that name arrives.
	 */
	private HashMap<String, RuntimePermissionRequest> requestHashMap;

	/**
	 * Tags prompts started here, so onRequestPermissionsResult can ignore results carrying any
	 * other request code.
	 */
	private static final int REQUEST_ENABLE_PERMISSION = 13579;

	private RuntimePermissionManager() {
		requestHashMap = new HashMap<String, RuntimePermissionRequest>();
	}
	
	public static RuntimePermissionManager getInstance() {
		return instance;
	}
	
	public RuntimePermissionRequest checkPermission(Activity activity, String permission) {
		
		RuntimePermissionRequest request = new RuntimePermissionRequest();
		
		// <6
		if (Build.VERSION.SDK_INT < 23) {
			request.finish(true);
			return request;
		}
		
		// already granted
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			request.finish(true);
			return request;
		}
		
		// A repeat check while a permission is still pending returns the same request object, so
		// every such caller gets the one outcome. The system prompt is still requested again
		// below.
		if (requestHashMap.containsKey(permission)) {
			request = requestHashMap.get(permission);
		}
		else {
			requestHashMap.put(permission, request);
		}
		
		// show dialog
		ActivityCompat.requestPermissions(activity, new String[] {permission}, REQUEST_ENABLE_PERMISSION);
		
		return request;
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		if (requestCode != REQUEST_ENABLE_PERMISSION) {
			return;
		}
		
		// An empty result finishes nothing. Pending entries stay in the map, and a later
		// checkPermission for the same name reuses them.
		if (grantResults.length <= 0) {
			return;
		}
		
		for (int i = 0; i < grantResults.length; i++) {
			
			// permissions[i] and grantResults[i] pair by index. Removing before finishing means
			// each stored request is completed at most once from here, and names with no entry are
			// skipped.
			RuntimePermissionRequest request = requestHashMap.remove(permissions[i]);
			
			if (request != null) {
				request.finish(grantResults[i] == PackageManager.PERMISSION_GRANTED);
			}
		}
	}	
}
