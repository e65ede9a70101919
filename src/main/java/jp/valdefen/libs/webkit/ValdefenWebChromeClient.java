/*
 * Shows the WebView's JavaScript alert, confirm and prompt dialogs with the app's ValdefenDialog
 * instead of the default ones, logs page console output, and raises the storage quota on request.
 * The three dialog methods share one scheme. The message is split on "~~" into two texts, and the
 * buttons and back-key cancel set a confirmed flag on the dialog. The dismiss listener then turns
 * that flag into one confirm or cancel of the JsResult.
 */
package jp.valdefen.libs.webkit;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;

import jp.valdefen.baseball.AppResources;
import jp.valdefen.baseball.StartActivity;
import jp.valdefen.dialog.ValdefenDialog;

/**
 * シンプルなWebChromeClientの実装
 */
public class ValdefenWebChromeClient extends WebChromeClient {
	private static final String TAG = "ValdefenWebChromeClient";
	
	/**
	 * Text before it goes to text2 and text after it to text1.
	 */
	private static final String DELIMITER = "~~"; 

	private StartActivity mActivity;
	
	public ValdefenWebChromeClient(StartActivity activity) {
		mActivity = activity;

	}
	
	@Override
	public void onConsoleMessage(final String msg, final int lineno, final String file) {		
		Log.d(TAG, "[console] "+ msg +" at "+ file +":"+ lineno);
	}
	
	
	@Override
	public void onExceededDatabaseQuota(final String url, final String name, final long required, final long estimatedDatabaseSize, final long quota, final WebStorage.QuotaUpdater quotaUpdater) {		
		
		// Grants a fixed 3 MiB (3145728 bytes) whatever size was requested.
		final long QUOTA = 3 * 1024 * 1024;
		quotaUpdater.updateQuota(QUOTA);
	}
		
	@Override
	public boolean onJsAlert(final WebView webview, final String url, String message, final JsResult result) {
		
		// Returning false leaves an empty message to the WebView's default handling.
		if( TextUtils.isEmpty( message ) ){
			// メッセージが空だったら表示しない
			return false;
		}
		
		String text1 = null;
		String text2 = null;

		// A message starting with ~~ is shown whole, delimiter included, as text2. Otherwise split
		// gives text2 then text1 and drops later parts: Body~~Head~~x yields Body and Head, Body~~
		// yields only Body because split drops trailing empty strings, and text without ~~ stays
		// whole as text2.
		int cr = message.indexOf( DELIMITER );
		if( cr == 0 ){
			text1 = null;
			text2 = message;
		}else{
			String[] str_ary = message.split( DELIMITER );
			if( str_ary != null ){
				text2 = str_ary[ 0 ];
				if( str_ary.length > 1 ){
					text1 = str_ary[ 1 ];
				}
			}
		}

		final ValdefenDialog dialog = new ValdefenDialog.Builder(mActivity).createJsAlertDialog();
		// setText1 is skipped when text1 is null or empty.
		if( !TextUtils.isEmpty( text1 ) )
		{
			dialog.setText1( text1 );
		}
		dialog.setText2( text2 );
		dialog.setPositiveButton(AppResources.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.setConfirmed(true);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((ValdefenDialog)dialog).setConfirmed(false);
				dialog.dismiss();
			}
		});
		// Every exit, whether OK or back-key cancel, ends in dismiss, so the JsResult is settled
		// here and nowhere else.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if( ((ValdefenDialog)dialog).isConfirmed() ){
					result.confirm();
				}else{
					result.cancel();
				}
			}
		});
		dialog.show();
		
		// True tells the WebView that this dialog will settle the result, so the page waits until
		// dismissal.
		return true;
	}

	@Override
	public boolean onJsConfirm(final WebView webview, final String url, String message, final JsResult result) {

		if( TextUtils.isEmpty( message ) ){
			// メッセージが空だったら表示しない
			return false;
		}
		
		String text1 = null;
		String text2 = null;
		int cr = message.indexOf( DELIMITER );
		if( cr == 0 ){
			text1 = null;
			text2 = message;
		}else{
			String[] str_ary = message.split( DELIMITER );
			if( str_ary != null ){
				text2 = str_ary[ 0 ];
				if( str_ary.length > 1 ){
					text1 = str_ary[ 1 ];
				}
			}
		}

		final ValdefenDialog dialog = new ValdefenDialog.Builder(mActivity).createJsAlertDialog();
		if( !TextUtils.isEmpty( text1 ) )
		{
			dialog.setText1( text1 );
		}
		dialog.setText2( text2 );
		dialog.setPositiveButton(AppResources.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.setConfirmed(true);
				dialog.dismiss();
			}
		});
		// Cancel clears the flag, so the page's confirm() gets false.
		dialog.setNegativeButton(AppResources.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.setConfirmed(false);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((ValdefenDialog)dialog).setConfirmed(false);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if( ((ValdefenDialog)dialog).isConfirmed() ){
					result.confirm();
				}else{
					result.cancel();
				}
			}
		});
		dialog.show();	
		return true;
	}
	
	@Override
	public boolean onJsPrompt(final WebView webview, final String url, String message, final String defaultValue, final JsPromptResult result) {
		
		if( TextUtils.isEmpty( message ) ){
			// メッセージが空だったら表示しない
			return false;
		}
		
		String text1 = null;
		String text2 = null;
		int cr = message.indexOf( DELIMITER );
		if( cr == 0 ){
			text1 = null;
			text2 = message;
		}else{
			String[] str_ary = message.split( DELIMITER );
			if( str_ary != null ){
				text2 = str_ary[ 0 ];
				if( str_ary.length > 1 ){
					text1 = str_ary[ 1 ];
				}
			}
		}

		final ValdefenDialog dialog = new ValdefenDialog.Builder(mActivity).createJsAlertDialog();
		// The alert dialog layout must contain this stub; it is filled with the text-input layout
		// before the dialog is shown.
		ViewStub stub = (ViewStub)dialog.findViewById(AppResources.id.stub);
		stub.setLayoutResource(AppResources.layout.valdefen_dialog_edittext);
		View view = stub.inflate();
		
		final EditText edittext = (EditText) view.findViewById(AppResources.id.edit1);
		if( !TextUtils.isEmpty( text1 ) )
		{
			dialog.setText1( text1 );
		}
		dialog.setText2( text2 );
		dialog.setPositiveButton(AppResources.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.setConfirmed(true);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(AppResources.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.setConfirmed(false);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((ValdefenDialog)dialog).setConfirmed(false);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if( ((ValdefenDialog)dialog).isConfirmed() ){
					// Only a confirmed prompt returns the typed text; cancel or the back key gives
					// the page null.
					result.confirm(edittext.getText().toString());
				}else{
					result.cancel();
				}
			}
		});
		dialog.show();	
		return true;
	}
	/**
	 * SslError版　未interface
	 */
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
								   SslError error) {
		// 証明書エラー時は読み込みを中止する
		handler.cancel();
	}

}
