/*
 * Loads sound effects into StartActivity on a background thread, one slot per index.
 */
package jp.valdefen.libs.sound;

import android.content.Context;

import jp.valdefen.baseball.StartActivity;
import jp.valdefen.util.BetterAsyncTask;

public class SoundLoadTask extends BetterAsyncTask<Integer, Boolean>
{
	private StartActivity mStartActivity = null; //管理元のStartActivityを保持する変数
		
	/**
	 * コンストラクタ
	 */
	public SoundLoadTask(Context context)
	{
		super(context);
		
		// Any context other than StartActivity makes this cast throw.
		mStartActivity = ((StartActivity)context);
	}

	@Override
	protected Boolean doCheckedInBackground(Context context, Integer... params)
	{
		// Context defended check
		if(mStartActivity == null)
		{
			return new Boolean(false);
		}
		
		//SEファイルの読み込み
		final int se_num = params[ 0 ];
		// params[0] is the count; slot i gets the name se plus i padded to three digits, e.g. 7
		// gives se007.
		for( int i = 0; i < se_num; i++ )
		{
			final String se_name = String.format( "se%03d", i );
			mStartActivity.loadSound( i, se_name );
		}		
		
		return new Boolean(true);
	}
	@Override
	protected void after(Context context, Boolean result)
	{
	}
	@Override
	protected void handleError(Context context, Exception e)
	{
	}
}
