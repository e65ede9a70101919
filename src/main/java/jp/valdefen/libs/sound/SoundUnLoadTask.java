/*
 * Unloads sound slots 0 to count-1 from StartActivity on a background thread and, on success,
 * notifies an optional callback.
 */
package jp.valdefen.libs.sound;

import android.content.Context;
import android.util.Log;

import jp.valdefen.baseball.StartActivity;
import jp.valdefen.util.AsyncTask;

public class SoundUnLoadTask extends AsyncTask<Integer, Boolean>
{
	private StartActivity mStartActivity = null; //管理元のStartActivityを保持する変数
	private SoundUnLoadTaskCallback mCallback = null;
	
	public SoundUnLoadTask(Context context)
	{
		if( !(context instanceof StartActivity) ){
			// StartActivity 以外を受け取ることは想定していない
			mStartActivity = null;
		}
		
		// Any context other than StartActivity makes this cast throw.
		mStartActivity = ((StartActivity) context);
	}
	
	public void setCallback(SoundUnLoadTaskCallback callback){
		mCallback = callback;
	}

	@Override
	protected Boolean doInBackground(Integer... params)
	{
		Log.d( "SoundUnLoadTask", "doCheckedInBackground" );

		// Context defended check
		if( mStartActivity == null )
		{
			return new Boolean(false);
		}
		
		int se_num = params[ 0 ];
		for( int i = 0; i < se_num; i++ )
		{
			mStartActivity.unloadSound( i );
		}		
		
		return new Boolean(true);
	}
	@Override
	protected void onPostExecute(Boolean result){
		
		// The callback runs only if it was set before completion and the unload returned true.
		if( mCallback != null && result == true ){
			mCallback.onUnloadSoundSuccess(this);
		}
	}	
}
