/*
 * Holds no state; the constructor takes a Context and keeps nothing.
 */
package jp.valdefen.libs;

import android.content.Context;

/**
 * アセット配信の情報
 */
public class AssetInfo {

    public AssetInfo(Context context) {
    }
}
