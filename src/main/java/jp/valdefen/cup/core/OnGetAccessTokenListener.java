/*
 * Callback that delivers an access token string to its caller.
 */
package jp.valdefen.cup.core;

import androidx.annotation.Keep;

@Keep
public interface OnGetAccessTokenListener{

    @Keep
    void onGetAccessToken(String accessToken);

}
