/*
 * Turns incoming Firebase Cloud Messaging traffic into app callbacks and system notifications. New
 * tokens go straight to ValdefenFCMHelper, as does every message that has a data map. For a
 * message, title, body and url come first from the notification part, then from a JSON string
 * under the data key "message", and the app name is the last resort for the title. A non-empty url
 * or option takes the extended path: it reads layout, icon and images from the option JSON, may
 * download images over HTTP, and opens the url through the app's own scheme; otherwise a plain
 * notification opens StartActivity.
 */
package jp.valdefen.libs.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.valdefen.baseball.AppResources;
import jp.valdefen.baseball.StartActivity;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

/**
 * Receives FCM tokens and messages, forwards them to ValdefenFCMHelper and posts a local
 * notification, using the extended layout when the data carries a url or option.
 */
public class ValdefenFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "ValdefenFbMsgService";

	@Override
	public void onNewToken(String token) {
		dLog("Refreshed token: " + token);

		ValdefenFCMHelper.onTokenRefresh(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		dLog("From: " + remoteMessage.getFrom());

		Map<String, String> m = remoteMessage.getData(); //通知のデータを取得
		// Without a data map the message is dropped entirely, with no helper call and no
		// notification, even if it has a notification part.
		if (m == null) {
			return;
		}
		String url = m.get("url");
		String option = m.get("option");

		String remoteMessageTitle = "";
		String remoteMessageBody = "";
		RemoteMessage.Notification n = remoteMessage.getNotification(); //通知データ本体を取得
		if (n != null) {
			//通知データが存在すれば
			remoteMessageTitle = n.getTitle();
			remoteMessageBody = n.getBody();
		}

		// dataのmessage(JSON)から未設定の項目を補う
		try {
			// Filling stops at the first failure. A missing "message" entry or invalid JSON skips
			// all three, and since getString throws on an absent key, a JSON without "subject"
			// also leaves body and url unfilled; errors are only printed.
			JSONObject messageJson = new JSONObject(m.get("message"));
			if (remoteMessageTitle == null || remoteMessageTitle.isEmpty()) {
				remoteMessageTitle = messageJson.getString("subject");
			}
			if (remoteMessageBody == null || remoteMessageBody.isEmpty()) {
				remoteMessageBody = messageJson.getString("message");
			}
			if (url == null || url.isEmpty()) {
				url = messageJson.getString("url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Guarantees a non-empty title; the body may still be empty or null.
		if (remoteMessageTitle == null || remoteMessageTitle.isEmpty()) {
			remoteMessageTitle = getString(AppResources.string.app_name);
		}

		// Sender metadata is written into the same data map before the helper sees it;
		// String.valueOf turns a null id or sender into the text "null".
		m.put("google.sent_time", String.valueOf(remoteMessage.getSentTime()));
		m.put("google.message_id", String.valueOf(remoteMessage.getMessageId()));
		m.put("from", String.valueOf(remoteMessage.getFrom()));
		ValdefenFCMHelper.onMessageReceived(remoteMessageTitle, remoteMessageBody, m);

		// urlかoptionがあれば拡張した通知を出す
		if ((url != null && !url.isEmpty()) || (option != null && !option.isEmpty())) {
			// Either value alone selects this path; with option but no url, the tap still opens
			// StartActivity through createPendingIntent.
			sendNotificationV2(this, remoteMessageTitle, remoteMessageBody, url, option);
		} else {
			sendNotification(remoteMessageTitle, remoteMessageBody);
		}
	}

	/**
	 * プッシュ通知を端末に通知するメソッド
	 *
	 * @param messageTitle プッシュ通知のタイトル文字列
	 * @param messageBody  プッシュ通知のメッセージ文字列
	 */

	private void sendNotification(String messageTitle, String messageBody) {
		// With request code 0 and notification ID 0, each plain notification replaces the previous
		// one, and FLAG_ONE_SHOT lets its tap intent fire once.
		Intent intent = new Intent(this, StartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

		int smallIconResId = AppResources.drawable.ic_notification0;

		NotificationCompat.Builder nb = createNotificationBuilder(this);
		if (nb != null) {
			nb
					.setSmallIcon(smallIconResId)
					.setContentTitle(messageTitle)
					.setContentText(messageBody)
					.setAutoCancel(true)
					.setContentIntent(pendingIntent)
			; //通知作成

			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); //通知管理開始
			manager.notify(0 /* ID of notification */, nb.build()); //通知発行
		}
	}

	/**
	 * From API 26 the builder is bound to the channel id from resources; earlier versions use the
	 * channel-less constructor.
	 */
	private NotificationCompat.Builder createNotificationBuilder(Context context) {
		NotificationCompat.Builder nb;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = getString(AppResources.string.notification_channel_id);
			nb = new NotificationCompat.Builder(context, channelId);
		} else {
			nb = new NotificationCompat.Builder(context);
		}
		return nb;
	}


	private void sendNotificationV2(Context context, String subject, String message, String url, String option) {
		dLog("sendNotification: subject = " + subject + ", message = " + message + ", url = " + url + ", option = " + option);

		// 通知アイコン、リソースID
		int layout = 0;
		int iconResId = AppResources.drawable.ic_notification0;
		// 通知の大アイコン
		Bitmap largeIconBmp = null;
		// 通知のタイトルと本文
		String bigContentSubject = subject;

		String bigContentMessage = message;
		Bitmap bigPictureBmp = null;
		String bannerImageUrl = "";
		String tag = "";

		// Invalid option JSON leaves optionObj null, so the default icons, the given subject and
		// message, no banner and an empty tag are used.
		JSONObject optionObj = null;
		if (option != null && !option.isEmpty()) {
			try {
				optionObj = new JSONObject(option);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (optionObj != null) {
			layout = optionObj.optInt("layout", 0);
			tag = optionObj.optString("tag", "");
			iconResId = optionObj.optInt("icon", -1);

			// The icon number picks a drawable by name, e.g. 3 gives ic_notification3; a missing
			// icon gives ic_notification-1, which is not found, so 0 falls back to the default.
			iconResId = this.getIdentifier(context, "ic_notification" + iconResId, "drawable");

			if (iconResId == 0) {
				iconResId = AppResources.drawable.ic_notification0;
			}

			// レイアウト1,2: タイトル・本文を差し替え、大アイコンを画像にする
			if (layout == 1 || layout == 2) {
				// In layouts 1 to 3 the option's title and message fully replace subject and
				// message, becoming empty strings when absent.
				bigContentSubject = optionObj.optString("title", "");
				bigContentMessage = optionObj.optString("message", "");
				String imgUrl = optionObj.optString("img", "");
				if (!imgUrl.equals("")) {
					// A failed download yields null, so the default large icon is used below.
					largeIconBmp = this.getImage(imgUrl);
				}
			}
			// レイアウト3: タイトル・本文を差し替え、バナー画像を表示する
			else if (layout == 3) {
				bigContentSubject = optionObj.optString("title", "");
				bigContentMessage = optionObj.optString("message", "");
				bannerImageUrl = optionObj.optString("img", "");
				if (!bannerImageUrl.equals("")) {
					bigPictureBmp = this.convertBigPicture(this.getImage(bannerImageUrl));
				}
			}
			// レイアウト4,5: バナー画像を表示する
			else if (layout == 4 || layout == 5) {
				// バナーがURLの場合はバナー画像を表示する
				bannerImageUrl = optionObj.optString("img", "");
				if (!bannerImageUrl.equals("")) {
					bigPictureBmp = this.convertBigPicture(this.getImage(bannerImageUrl));
				}
			}
		}

		// 画像が無ければデフォルトの大アイコン
		if (largeIconBmp == null) {
			largeIconBmp = BitmapFactory.decodeResource(getResources(), AppResources.drawable.ic_notification_large);
		}

		// 大アイコンのサイズ変換
		int largeIconWidth = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
		int largeIconHeight = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
		// Only oversized images are scaled, to exactly the system width and height, so a different
		// aspect ratio is stretched.
		if (largeIconBmp.getWidth() > largeIconWidth || largeIconBmp.getHeight() > largeIconHeight) {
			largeIconBmp = Bitmap.createScaledBitmap(largeIconBmp, largeIconWidth, largeIconHeight, true);
		}

		NotificationCompat.Builder nb = this.createNotificationBuilder(context);
		if (nb != null) {
			nb
					.setTicker(bigContentSubject)
					.setContentTitle(bigContentSubject)
					.setContentText(bigContentMessage)
					.setContentIntent(createPendingIntent(context, url, tag))
					.setSmallIcon(iconResId)
					.setLargeIcon(largeIconBmp)
					.setAutoCancel(true);

			if (bigPictureBmp != null) {
				nb.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPictureBmp));
			}

			// The ID is the resource ID of app_name, so a notification with the same tag replaces
			// the earlier one; cancel then notify reposts it.
			int notif_id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(tag, notif_id);
			nm.notify(
					tag,
					notif_id,
					nb.build());
		}
	}

	private PendingIntent createPendingIntent(Context context, String url, String tag) {
		Intent intent;
		String replacedUrl;
		if (url == null || url.isEmpty()) {
			intent = new Intent(context, StartActivity.class);
		} else {
			String scheme = getString(AppResources.string.valdefen_app_scheme);
			replacedUrl = url.replaceFirst("http://", scheme + "://").replaceFirst("https://", scheme + "://");
			long currentTimeMS = System.currentTimeMillis();
			replacedUrl += (replacedUrl.contains("?") ? "&" : "?") + "rt=" + currentTimeMS;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(replacedUrl));
		}
		intent.putExtra("notifyid", getResources().getIdentifier("app_name", "string", context.getPackageName()));
		intent.putExtra("notifytag", tag);

		return PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * リソースからIDを取得
	 */
	private int getIdentifier(Context context, String resName, String defType) {
		// Returns 0 when the app package has no resource of that name and type.
		return context.getResources().getIdentifier(resName, defType, context.getPackageName());
	}

	/**
	 * ファイルダウンロード
	 *
	 * @param url ダウンロードのURL
	 * @return ダウンロードされたBitmap
	 */
	private Bitmap getImage(String url) {
		// Returns null on a malformed URL, a failed connection or read, or an undecodable stream;
		// the connection is released in finally once opened.
		Bitmap b = null;
		HttpURLConnection conn = null;
		try {
			URL imgUrl = new URL(url);

			// 接続
			conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			// BitmapFactoryを使用して読み込み
			b = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return b;
	}

	/**
	 * BigPictureStyle向けの画像を作成するメソッド。
	 * 横幅が高さの1.8倍になる画像を作り、元画像を中央に配置する。
	 *
	 * @param img BigPictureStyleで使う画像
	 * @return 変換後の画像
	 */
	private Bitmap convertBigPicture(Bitmap img) {
		// Null from a failed download passes through, so no big picture style is set.
		if (img == null) {
			return null;
		}
		int origHeight = img.getHeight();
		int origWidth = img.getWidth();
		Bitmap.Config conf = img.getConfig();
		int size = origWidth * origHeight;
		int[] tmpArray = new int[size];
		img.getPixels(tmpArray, 0, origWidth, 0, 0, origWidth, origHeight);
		final float limitRatio = 1.8f;
		Bitmap adjusted;
		// Pads rather than crops: 400x100 is wider than 180, so the canvas is 400x222 with the
		// image at y=61; 100x100 gives 180x100 with the image at x=40. Uncovered pixels stay
		// blank.
		if (origWidth > origHeight * limitRatio) {
			adjusted = Bitmap.createBitmap(origWidth, (int) (origWidth / limitRatio), conf);
			int y = (adjusted.getHeight() - origHeight) / 2;
			adjusted.setPixels(tmpArray, 0, origWidth, 0, y, origWidth, origHeight);
		} else {
			adjusted = Bitmap.createBitmap((int) (origHeight * limitRatio), origHeight, conf);
			int x = (adjusted.getWidth() - origWidth) / 2;
			adjusted.setPixels(tmpArray, 0, origWidth, x, 0, origWidth, origHeight);
		}
		return adjusted;
	}

	/**
	 * Debug用Log出力メソッド
	 */
	private static void dLog(String msg) {
		Log.d(TAG, msg);
	}
}
