/*
 * Callback reporting a login attempt's outcome as a boolean status.
 */
package jp.valdefen.cup.core;

import androidx.annotation.Keep;

@Keep
public interface OnLoginListener{

    @Keep
    void onLogin(boolean status);

}
