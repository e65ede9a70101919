/*
 * Holds only constants for the location-permission confirmation screen. These are Intent extra
 * keys for location posting and guest registration, timing values, accuracy thresholds, a fallback
 * map position and zoom, and the default map zoom; the class declares no behaviour of its own.
 */
package jp.valdefen.baseball;

/**
 * 位置情報許諾チェック画面
 */
public class LocationConfirmActivity {
    static final String EXTRAS_KEY_LOCATION = "location";

    public static final String EXTRAS_MANUALLY_CANCELED = "manuallyCanceled";
    public static final String EXTRAS_POST_LOCATION_URL = "postLocationUrl";
    public static final String EXTRAS_POST_RESULT = "postResult";

    public static final String EXTRA_GUEST_REGISTRATION_GUID = "guid";
    public static final String EXTRA_GUEST_REGISTRATION_HASH = "hash";
    public static final String EXTRA_GUEST_REGISTRATION_TIME = "time";
    public static final String EXTRA_GUEST_REGISTRATION_AID = "aid";

    /**
     * Package-private, like EXTRAS_KEY_LOCATION and DEFAULT_MAP_ZOOM_LEVEL, so only classes in
     * this package can read it.
     */
    static final int DELAY_TO_RELEASE_WAKELOCK = 5;
    /** 複数の位置情報のメッセージ切り替わり間隔 **/
    private static final int MESSAGE_CHANGE_INTERVAL = 10;
    /** 位置情報の取得を開始し、取得に失敗したとみなすまでの経過時間(秒) **/
    private static final int TIME_TO_GET_LOCATION = 60;
    /** 最初の位置情報の取得を開始し、取得に失敗したとみなすまでの経過秒 **/
    private static final int TIMER_COUNT_TO_FIRST_LOCATION = 120;

    /** thresholdのデフォルト値 **/
    private static final int THRESHOLD_DEFAULT = 20000;
    /** docomoAPIのthresholdのデフォルト値 **/
    private static final int THRESHOLD_DOCOMOAPI = 20000;
    /** 位置情報が取れなかったときのデフォルト位置(緯度・経度) **/
    private static final double LAT_WHEN_NO_LOCATION = 40.177751;
    /**
     * Together with LAT_WHEN_NO_LOCATION and ZOOM_WHEN_NO_LOCATION, this forms one fallback map
     * view used when no position is available.
     */
    private static final double LON_WHEN_NO_LOCATION = 137.702637;
    /** 位置情報が取れなかったときのズームレベル **/
    private static final int ZOOM_WHEN_NO_LOCATION = 6;

    public static final String EXTRA_IS_GUEST_REGISTRATION = "isguest";
    private static final String TAG = "LocationConfirmActivity";

    /** 地図のズームレベルのデフォルト値 */
    static final int DEFAULT_MAP_ZOOM_LEVEL = 18;
}
