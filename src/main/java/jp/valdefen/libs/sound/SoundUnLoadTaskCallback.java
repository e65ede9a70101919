package jp.valdefen.libs.sound;

/**
 * Callback fired on the UI thread after SoundUnLoadTask unloads its sounds successfully.
 */
public interface SoundUnLoadTaskCallback {

	/**
	 * 音ファイルのアンロード成功時に呼ばれる
	 * 
	 * @param _this 完了したタスク
	 */
	public void onUnloadSoundSuccess(SoundUnLoadTask _this);
}
