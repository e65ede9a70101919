/*
 * Callback reporting whether a user is currently logged in.
 */
package jp.valdefen.cup.core;

import androidx.annotation.Keep;

@Keep
public interface OnIsLoginListener{

    @Keep
    void onIsLogin(boolean isLogin);

}
