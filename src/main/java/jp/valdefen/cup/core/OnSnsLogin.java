/*
 * Single-method hook that starts a login, with no arguments or result.
 */
package jp.valdefen.cup.core;

import androidx.annotation.Keep;

public interface OnSnsLogin {

    @Keep
    void login();
}
