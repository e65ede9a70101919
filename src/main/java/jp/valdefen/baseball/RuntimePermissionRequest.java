/*
 * Carries the outcome of one permission check. finish records it a single time, and
 * setOnFinishedListener delivers it whether the listener is attached before or after that happens.
 */
package jp.valdefen.baseball;

public class RuntimePermissionRequest {

	public interface OnFinishedListener {
		void onFinished(RuntimePermissionRequest request);
	}
	
	/**
	 * Only one listener is kept; setting another replaces the previous one.
	 */
	private OnFinishedListener onFinishedListener;
	private boolean isFinished = false;
	private boolean isGranted = false;
	
	/**
	 * Package-private, so only code in this package, such as RuntimePermissionManager, can
	 * complete a request. Later calls return early, so the first outcome sticks.
	 */
	void finish(boolean isGranted) {

		if (isFinished) {
			return;
		}

		this.isFinished = true;
		this.isGranted = isGranted;
		
		if (this.onFinishedListener != null) {
			this.onFinishedListener.onFinished(this);
		}
	}
	
	public boolean isFinished() {
		return this.isFinished;		
	}
	
	public boolean isGranted() {
		return this.isGranted;
	}

	public void setOnFinishedListener(OnFinishedListener listener) {
		
		this.onFinishedListener = listener;
		
		// Covers requests that were already finished when returned, such as the immediate grant
		// below API 23, so the listener still fires once.
		if (this.isFinished) {
			listener.onFinished(this);
		}
	}
}
