/*
 * Callback reporting whether an initialization finished, as a boolean status.
 */
package jp.valdefen.cup.core;

import androidx.annotation.Keep;

@Keep
public interface OnInitializeListener{

    @Keep
    void onInitialize(boolean status);

}
