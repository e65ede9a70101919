/*
 * Callback receiving an activity result's request code, result code and intent.
 */
package jp.valdefen.cup.core;

import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public interface OnActivityResultListener{

    @Keep
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
