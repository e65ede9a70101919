/*
 * Loads the appconsts native library on class init and exposes its native license-key getter.
 */
package jp.valdefen.baseball;

public final class AppConsts {

    static {
        System.loadLibrary("appconsts");
    }

    /**
     * アプリケーションのライセンスキーを返します。
     * 
     * @return アプリケーションのライセンスキー
     */
    public static native String getAppLicenseKey();
}
