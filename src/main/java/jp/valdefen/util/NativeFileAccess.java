package jp.valdefen.util;

/**
 * Android用のファイルアクセス関連クラスです
 */
public class NativeFileAccess {
	static {
		// The native method below links only after this library loads; a missing library fails
		// class initialization on first use.
		System.loadLibrary("fileaccess");
	}

	/**
	 * 指定したファイル、ディレクトリのアクセス日時を取得します
	 *
	 * @param path_name 対象のフォルダ、ファイルパス
	 * @return 日時
	 */
	public native static long getAccessTime(String path_name);
}
