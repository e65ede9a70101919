/*
 * Checks and requests Android runtime permissions for location, account access and phone state,
 * and requests notification permission. Each PopUpAlert method passes a topic name, a denial
 * method name and an allow listener to the shared private helper, which shows a non-cancelable
 * explanation dialog. Pressing allow runs the listener, which calls requestPermissions with the
 * matching enum code. Pressing deny calls the named function on the StartActivity. The activity's
 * permission-result callback receives that code, so codes must stay distinct.
 */
package jp.valdefen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.valdefen.baseball.AppHelper;
import jp.valdefen.baseball.StartActivity;

import androidx.core.app.ActivityCompat;

/**
 * Android固有の権限を使用する際の関数群
 */
public class PermissionCommandList {

	final static private String[] UnityNeedPermissions = new String[]{
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.GET_ACCOUNTS,
			android.Manifest.permission.POST_NOTIFICATIONS
			};

	/**
	 * 権限リクエスト用のリクエストコード
	 */
	public enum REQUEST_CODE {
		/**
		 * Each constant carries the request code given to requestPermissions; distinct values let
		 * a result be matched to the permission asked for.
		 */
		READ_PHONE_STATE_PERMISSION(13579),
		LOCATION_PERMISSION(13580),
		GET_ACCOUNTS_PERMISSION(13581),
		POST_NOTIFICATIONS_PERMISSION(13582);

		REQUEST_CODE(int i) {
			this.code = i;
		}

		public int code;
	}


	/**
	 * 位置情報権限を持っているかどうか
	 *
	 * @return 許可されていればtrue
	 */
	public static boolean IsLocationPermissionGranted(Activity act) {
		// Delegates the grant check to AppHelper for fine location only; coarse location is not
		// checked here.
		return AppHelper.IsPermissionGranted(act, android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * 権限設定の必要性を通知
	 */
	public static void PopUpAlertInsufficientLocationPermission(final StartActivity act) {

		// ダイアログ本文に入れる項目名
		String titleText = "位置登録";

		// If the user earlier chose not to be asked again, the system request from the allow path
		// may show nothing, which is why the dialog text points to the device settings.
		PopUpAlertInsufficientPermission(act, titleText, "onLocationPermissionDenied",
				(DialogInterface dialog, int which) -> {
					RequestLocationPermission(act);
				});
	}

	public static void RequestNotificationPermission(Activity act) {
		// Unlike the other requests, no explanatory dialog in this class leads to this one.
		ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE.POST_NOTIFICATIONS_PERMISSION.code);
	}

	/**
	 * 位置情報権限のリクエスト
	 */
	public static void RequestLocationPermission(Activity act) {
		ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE.LOCATION_PERMISSION.code);
	}


	/**
	 * アカウント取得の権限を持っているかどうか
	 *
	 * @return 許可されていればtrue
	 */
	public static boolean IsGetAccountsPermissionGranted(Activity act) {
		return AppHelper.IsPermissionGranted(act, android.Manifest.permission.GET_ACCOUNTS);
	}

	/**
	 * 権限設定の必要性を通知
	 */
	public static void PopUpAlertInsufficientGetAccountsPermission(final StartActivity act) {
		// ダイアログ本文に入れる項目名
		String titleText = "アドバンストユーザー登録";

		// GetAccountsPermission用のダイアログ表示
		PopUpAlertInsufficientPermission(act, titleText, "onGetAccountsPermissionDenied",
				(DialogInterface dialog, int which) -> {
					RequestGetAccountsPermission(act);
				});
	}

	/**
	 * アカウント取得権限のリクエスト
	 */
	public static void RequestGetAccountsPermission(Activity act) {
		ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE.GET_ACCOUNTS_PERMISSION.code);
	}


	/**
	 * 電話アクセスの権限を持っているかどうか
	 *
	 * @return 許可されていればtrue
	 */
	public static boolean IsReadPhoneStatePermissionGranted(Activity act) {
		return AppHelper.IsPermissionGranted(act, android.Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * 権限設定の必要性を通知
	 */
	public static void PopUpAlertInsufficientReadPhoneStatePermission(final StartActivity act) {
		// ダイアログ本文に入れる項目名
		String titleText = "新規登録または機種変更";

		// PhoneStatePermission用のダイアログ表示
		PopUpAlertInsufficientPermission(act, titleText, "onReadPhoneStatePermissionDenied",
				(DialogInterface dialog, int which) -> {
					RequestReadPhoneStatePermission(act);
				});
	}

	/**
	 * 電話情報アクセス権限のリクエスト
	 */
	public static void RequestReadPhoneStatePermission(Activity act) {
		ActivityCompat.requestPermissions(act, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE.READ_PHONE_STATE_PERMISSION.code);
	}


	/**
	 * titleText goes into the message body rather than the dialog title; startActivityMethodName
	 * is what the deny button reports back.
	 */
	private static void PopUpAlertInsufficientPermission(final StartActivity act, String titleText, final String startActivityMethodName, DialogInterface.OnClickListener onClickListener) {
		// 引数でもらった項目名で本文を作成しダイアログを表示
		String messageText = "本アプリで" + titleText + "を行う際、端末の権限が必要です。\n\n" +
				"このダイアログの「許可する」を押した後、権限の許可を行ってください\n\n" +
				"「今後は確認しない」にチェックを入れた場合、本アプリでは権限の許可を行うことができません。" +
				"端末の「設定」にある「アプリ」から許可をお願いします";

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("Androidの端末権限が必要です"); // 決め打ちダイアログタイトル
		// Because back-press and outside taps are ignored, every dialog ends in either the
		// caller's request listener or the denial call.
		builder.setMessage(messageText).setCancelable(false) // ボタン以外でダイアログを閉じられないようにしている

				// 「許可する」を選択時の処理を追記
				.setPositiveButton("許可する", onClickListener)

				// 「許可しない」を選択時の処理を追記
				.setNegativeButton("許可しない", new DialogInterface.OnClickListener() {
					// ユーザーが許可しない（否定）を選択時の処理
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "Baseball" is passed unchanged for every permission; only the method
						// name tells the receiver which permission was refused.
						act.callJavaScriptFunction("Baseball", startActivityMethodName);
					}
				});
		// show() returns at once; the user's choice is handled later by the button listeners.
		builder.show();
	}
}
