package jp.valdefen.libs;

import android.app.IntentService;
import android.content.Intent;

/**
 * Each request is handled on the IntentService worker thread, so the native call never runs on the
 * main thread.
 */
public class AssetService extends IntentService
{

	// Loads the 'asset' native library when this class is initialized.
	static
	{
		System.loadLibrary( "asset" );
	}


	public AssetService( String name )
	{
		super( name );
	}


	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public AssetService()
	{
		super( "AssetService" );
	}


	private static boolean loaded = false;

	/**
	 * The IntentService calls this method from the default worker thread with the intent that started the service.
	 * When this method returns, IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent( Intent intent )
	{
		String arg = intent.getStringExtra( "asset" );
		// The native call runs on every "start" request, and on the first request of any kind
		// (one without an "asset" extra too) while the process has not yet called it.
		if ( "start".equals( arg ) || !loaded )
		{
			this.asset();
			loaded = true;
		}
	}

	/**
	 * A native method that is implemented by the 'asset' native library, which is packaged
	 * with this application.
	 */
	public native void asset();

}
