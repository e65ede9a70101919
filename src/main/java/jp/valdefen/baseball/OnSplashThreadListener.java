/*
 * Single-method listener that tells implementers the splash-screen thread work has finished.
 */
package jp.valdefen.baseball;

/**
 * スプラッシュ画面のスレッド処理が終了したことを通知するリスナー
 */
public interface OnSplashThreadListener {
    public void onFinishSplashThread();
}
