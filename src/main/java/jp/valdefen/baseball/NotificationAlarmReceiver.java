/*
 * Turns an alarm broadcast into a status-bar notification. onReceive requires four string extras,
 * URL-decodes the option and hands all four to SendNotificationTask. The task parses the option as
 * JSON to choose a layout, small icon, tag, title and message, and fetches remote images over HTTP
 * when asked. It then scales the large icon and builds a tap intent that opens StartActivity or
 * the URL rewritten to the app's own scheme. Finally it posts under the fixed id R.string.app_name
 * and the chosen tag, replacing any earlier notification with that tag.
 */
package jp.valdefen.baseball;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import jp.valdefen.util.BetterAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

/**
 * 通知ブロードキャストレシーバ
 */
public class NotificationAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationAlarmReceiver";

    /**
     *
     * Notification を作成
     *
     * @param context
     *            コンテキスト
     * @param title
     *            Builder に設定するタイトル
     * @param contentText
     *            Builder に設定するメッセージ
     * @param tickerText
     *            ステータスバーに表示される文字列
     * @param iconResId
     *            アイコンのリソースID
     * @param largeIcon
     *            大アイコン画像
     * @param bigPicture
     *            ビッグピクチャ用画像
     * @param createContentIntent
     *            タップ時に発行する PendingIntent
     *
     */
    private Notification createNotification(Context context, String title, String contentText,
            String tickerText, int iconResId, Bitmap largeIcon, Bitmap bigPicture,
            PendingIntent createContentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        // Title, message and ticker go through Html.fromHtml, so markup in them is rendered rather
        // than shown literally.
        builder.setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(contentText))
                .setTicker(Html.fromHtml(tickerText)).setSmallIcon(iconResId).setLargeIcon(largeIcon)
                .setContentIntent(createContentIntent);

        // api26以上になったら、通知のチャンネルIDを付与
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26, a notification must name a channel to be shown, so the channel id from
            // resources is set there.
            builder.setChannelId(context.getString(R.string.notification_channel_id));
        }

        Notification notification;
        // With a picture, the big-picture style wraps this same builder and reuses contentText as
        // the expanded summary.
        if (bigPicture == null) {
            notification = builder.build();
        } else {
            // Bitmapぶち込み
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
            notification = style.bigPicture(bigPicture).setSummaryText(Html.fromHtml(contentText)).build();
        }

        return notification;
    }

    /**
     * 遷移するIntentの設定（PendingIntentの作成）
     *
     * @param context
     *            コンテキスト
     * @param url
     *            遷移先URL
     * @param tag
     *            通知タグ
     *
     */
    private PendingIntent createPendingIntent(Context context, String url, String tag) {
        // url is non-null here, because onReceive posts nothing unless the URL extra is present.
        Intent notiInt;
        // url空文字の場合はStartActivityを開く
        if (url.isEmpty()) {
            notiInt = new Intent(context, StartActivity.class);
        } else {
            String appScheme = context.getString(R.string.valdefen_app_scheme);
            String url2 = url.replaceFirst("http://", appScheme + "://").replaceFirst("https://", appScheme + "://");

            long rt = System.currentTimeMillis();
            // Appends the current time as rt, using "&" if the URL already has a query and "?"
            // otherwise; for example, "...?a=1" becomes "...?a=1&rt=" plus the milliseconds.
            // PendingIntent matching compares the data URI but not extras, so the unique rt gives
            // each URL notification its own PendingIntent.
            String direct = url2 + (url2.contains("?") ? "&" : "?") + "rt=" + rt;

            notiInt = new Intent(Intent.ACTION_VIEW, Uri.parse(direct));
        }

        // 通知IDとタグをインテントに設定
        notiInt.putExtra("notifyid", R.string.app_name);
        // notifyid and notifytag carry the same id and tag the notification is posted under.
        // Request code 0 is shared, so for the StartActivity case FLAG_UPDATE_CURRENT overwrites
        // the extras of an earlier pending intent. FLAG_IMMUTABLE is required from API 31 onward.
        notiInt.putExtra("notifytag", tag);

        // 待機状態のインテントを設定
        return PendingIntent.getActivity(context, 0, notiInt,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * drawable の識別子を返します．
     * 
     * @param context
     *            コンテキスト
     * @param name
     *            drawableの名前.
     * @param defType
     *            [drawable]
     * @return drawableの識別子
     */
    private int getIdentifier(Context context, String name, String defType) {
        Resources resources = context.getResources();
        // Returns 0 when no resource of that name and type exists in this package; callers treat 0
        // as not found.
        return resources.getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * URLから画像を取得
     *
     * @param urlString
     * @return 取得した画像。失敗時は null
     */
    private Bitmap getImage(String urlString) {
        Bitmap bmp = null;
        HttpURLConnection connection = null;

        // Any IOException, including a malformed URL, a failed connect or a failed read, is
        // printed and yields null. The connection is disconnected in finally either way.
        try {
            URL imgUrl = new URL(urlString);
            connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            // Returns null when decoding fails or an IOException occurs.
            bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bmp;
    }

    /**
     * 1.8:1の比率に余白を付けたビッグピクチャー画像を生成
     *
     * @param largeIcon
     *
     * @return bigPicture ビッグピクチャー画像
     */
    private Bitmap convertBigPicture(Bitmap largeIcon) {
        // A null input, such as a failed download, yields null, and the notification is then
        // posted without a big picture.
        if (largeIcon == null) {
            return null;
        }

        // ====================
        // bmpを1.8:1の比率に広げて中央に配置して返す
        // ====================
        int height = largeIcon.getHeight();
        int width = largeIcon.getWidth();
        Bitmap.Config configBmp = largeIcon.getConfig();

        // Copies every source pixel once so it can be written into the larger canvas at an offset.
        int[] pixels = new int[width * height];
        largeIcon.getPixels(pixels, 0, width, 0, 0, width, height);

        Bitmap bmpRet;

        float wf = width * 1.0f;          // float に変換
        float hf = height * 1.8f;         // float に変換

        // Compares the width with 1.8 times the height to decide which side gets padding. Wide
        // example, 400×100: 400 > 180, so the canvas is 400×222 ((int)(400/1.8)) and the image
        // starts 61 rows down ((222−100)/2). Square example, 100×100: the canvas is 180×100 and
        // the image starts 40 columns in. Padding keeps the new bitmap's initial zero pixels.
        if (wf > hf) {
            int widthNew = (int) (wf / 1.8f);

            bmpRet = Bitmap.createBitmap(width, widthNew, configBmp);

            int heightNew = bmpRet.getHeight();
            int adjust = (heightNew - height) / 2;

            bmpRet.setPixels(pixels, 0, width, 0, adjust, width, height);
        } else {
            int widthNew = (int) hf;

            bmpRet = Bitmap.createBitmap(widthNew, height, configBmp);

            int adjust = (bmpRet.getWidth() - width) / 2;

            bmpRet.setPixels(pixels, 0, width, adjust, 0, width, height);
        }

        return bmpRet;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String subject = intent.getStringExtra("SUBJECT");
        String message = intent.getStringExtra("MESSAGE");
        String url = intent.getStringExtra("URL");
        String option = intent.getStringExtra("OPTION");

        if (subject != null && message != null && url != null && option != null) {

            // 通知出力処理
            try {
                // The option arrives URL-encoded, for example %22 becomes a quote and "+" becomes
                // a space. UTF-8 is a required charset; if decoding still failed, option would
                // become null and the default layout would be used.
                option = URLDecoder.decode(option, "utf-8");
            } catch (UnsupportedEncodingException e) {
                option = null;
            }

            SendNotificationTask task = new SendNotificationTask(context);
            // sendNotification reads the arguments by these positions: subject, message, url,
            // option.
            task.execute(new String[] { subject, message, url, option });
        }
    }

    /**
     * 通知送信処理（スレッド）
     *
     */
    private class SendNotificationTask extends BetterAsyncTask<String, Boolean> {

        public SendNotificationTask(Context context) {
            super(context);
        }

        protected Boolean sendNotification(Context context, String... args) {

            String subjectData;
            String messageData;
            String urldata;
            String option;
            String title;
            // layout stays 0 unless the option parsed as JSON, so every nonzero branch below can
            // read json without a null check.
            int layout = 0; // レイアウトタイプ
            int largeIconResId = R.drawable.ic_notification_large;
            int smallIconResId = R.drawable.ic_notification0;

            Bitmap largeIcon = null;
            Bitmap bigPicture = null;
            // Stays empty unless the JSON gives a tag. Untagged notifications share one tag-and-id
            // slot and replace each other.
            String tag = "";

            subjectData = args[0];
            messageData = args[1];
            urldata = args[2];
            option = args[3];

            Log.d(TAG, "SendNotificationTask: subject = " + subjectData + ", message = "
                    + messageData + ", url = " + urldata + ", option = " + option);

            JSONObject json = null;
            // jsonデータが受け取れる場合
            if (option != null) {
                try {
                    // Malformed JSON leaves json null, which falls back to layout 0 with the
                    // default icon and an empty tag.
                    json = new JSONObject(option);
                } catch (JSONException ex) {
                    // とりあえずエラーじゃ無いから、何もしない
                }

                if (json != null) {
                    // json解析
                    layout = json.optInt("layout", 0);
                    tag = json.optString("tag", "");

                    // An icon value of 3 gives "ic_notification3". A missing icon key gives
                    // "ic_notification-1", which matches no drawable, so the default small icon
                    // stays.
                    String iconresStr = "ic_notification" + json.optInt("icon", -1);
                    int iconResId = getIdentifier(context, iconresStr, "drawable");
                    if (iconResId != 0) {
                        smallIconResId = iconResId;
                    }
                }
            }

            // ====================
            // レイアウトの種別ごとに処理を分岐
            // ====================
            if ((layout == 1) || (layout == 2)) {
                // Layouts 1 and 2: the JSON title and message replace the extras, and the img
                // download becomes the large icon, falling back to the bundled one.
                title = json.optString("title", "");
                messageData = json.optString("message", "");

                String urlImg = json.optString("img", "");
                if (!urlImg.equals("")) {
                    largeIcon = getImage(urlImg);
                }
                if (largeIcon == null) {
                    largeIcon = BitmapFactory.decodeResource(
                            context.getResources(), largeIconResId);
                }

            } else if (layout == 3) {
                // Layout 3: JSON title and message, the bundled large icon, and the img padded to
                // 1.8:1 as the expanded picture.
                title = json.optString("title", "");
                messageData = json.optString("message", "");

                largeIcon = BitmapFactory.decodeResource(
                        context.getResources(), largeIconResId);

                String imgUrlStr = json.optString("img", "");
                if (!imgUrlStr.equals("")) {
                    Bitmap img = getImage(imgUrlStr);
                    bigPicture = convertBigPicture(img);
                }

            } else if ((layout == 4) || (layout == 5)) {
                // Layouts 4 and 5: title and message stay from the extras; only img is read from
                // the JSON.
                largeIcon = BitmapFactory.decodeResource(
                        context.getResources(), largeIconResId);

                String imgUrlStr = json.optString("img", "");
                if (!imgUrlStr.equals("")) {
                    Bitmap img = getImage(imgUrlStr);
                    bigPicture = convertBigPicture(img);
                }
                title = subjectData;
            } else {
                // レイアウトの指定がない場合はlayout=0(通常通知)
                // それ以外の場合はlayout=0のように動作
                largeIcon = BitmapFactory.decodeResource(context
                        .getResources(), largeIconResId);
                title = subjectData;
            }

            // ====================
            // 通知アイコンのサイズ調整
            // ====================
            int widthLarge = context.getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_width);
            int heightLarge = context.getResources().getDimensionPixelSize(
                    android.R.dimen.notification_large_icon_height);

            // Scales only when a side exceeds the platform slot, and then to exactly that size
            // without keeping the aspect ratio; for example, 256×128 into a 64×64 slot becomes a
            // squashed 64×64.
            if ((largeIcon.getWidth() > widthLarge)
                    || (largeIcon.getHeight() > heightLarge)) {
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        widthLarge, heightLarge, true);
            }

            PendingIntent pi = createPendingIntent(context, urldata, tag);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);

            // The ticker is always the extras subject, even when the title came from the JSON.
            builder.setTicker(subjectData)
                    .setWhen(System.currentTimeMillis()).setSmallIcon(smallIconResId)
                    .setLargeIcon(largeIcon).setContentTitle(title)
                    .setContentText(messageData).setContentIntent(pi);

            // api26以上になったら、通知のチャンネルIDを付与
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(context.getString(R.string.notification_channel_id));
            }
            // Only layouts 3, 4 and 5 can set bigPicture, and only when the image downloaded.
            if (bigPicture != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture));
            }

            // ====================
            // 通知を行う
            // ====================
            final NotificationManager nm = (NotificationManager) (context
                    .getSystemService(Context.NOTIFICATION_SERVICE));

            // The id is the numeric value of R.string.app_name for every notification, so only the
            // tag tells them apart. Cancelling first clears the old one in that slot before the
            // new one is posted.
            int id = R.string.app_name;
            nm.cancel(tag, id);
            nm.notify(tag, id, builder.build());

            return true;
        }

        /**
         * Does nothing, so the result of sendNotification is discarded.
         */
        @Override
        protected void after(Context context, Boolean result) {
        }

        @Override
        protected Boolean doCheckedInBackground(Context context, String... args) {
            // Args arrive as passed to execute in onReceive: subject, message, url, option.
            return sendNotification(context, args);
        }

        /**
         * Errors passed here are dropped without logging.
         */
        @Override
        protected void handleError(Context context, Exception e) {
        }

    }

}
