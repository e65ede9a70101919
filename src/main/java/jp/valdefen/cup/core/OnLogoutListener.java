/*
 * Callback reporting a logout attempt's outcome as a boolean status.
 */
package jp.valdefen.cup.core;

import androidx.annotation.Keep;

@Keep
public interface OnLogoutListener{

    @Keep
    void onLogout(boolean status);

}
