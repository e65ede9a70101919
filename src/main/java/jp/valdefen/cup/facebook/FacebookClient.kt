/*
 * Wraps the Facebook Android SDK login flow behind listener callbacks, reporting each outcome as a
 * boolean or a token string. initialize must succeed first, because it sets the lateinit login and
 * callback managers that onActivityResult, logout and interactive login use. login reuses an
 * active token when a refresh succeeds. Otherwise it registers a LoginCallback and starts the SDK
 * login from the activity directly, or through a SnsLoginFragment found or added under one fixed
 * tag. Activity results must reach onActivityResult so the callback manager can deliver the login
 * outcome to the listener.
 */
package jp.valdefen.cup.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import jp.valdefen.cup.core.OnActivityResultListener
import jp.valdefen.cup.core.OnGetAccessTokenListener
import jp.valdefen.cup.core.OnInitializeListener
import jp.valdefen.cup.core.OnIsLoginListener
import jp.valdefen.cup.core.OnLoginListener
import jp.valdefen.cup.core.OnLogoutListener
import jp.valdefen.cup.core.OnSnsLogin
import jp.valdefen.cup.core.SnsLoginFragment

@Keep
class FacebookClient {
    private lateinit var loginManager: LoginManager
    private lateinit var callbackManager: CallbackManager

    @Keep
    fun initialize(context: Context, applicationId: String, listener: OnInitializeListener) {
        try {
            // When the SDK is already initialized, the given application id is not applied, but
            // both managers are still recreated on every call.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId(applicationId)
                FacebookSdk.sdkInitialize(context)
            }

            loginManager = LoginManager.getInstance()
            callbackManager = CallbackManager.Factory.create()

            listener.onInitialize(true)
        } catch (ex: Exception) {
            // Any exception, including one from sdkInitialize, reports false, and the managers may
            // then stay unset.
            listener.onInitialize(false)
        }
    }

    @Keep
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // initialize must have run first; reading the lateinit callbackManager before then throws.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    @Keep
    fun isLogin(listener: OnIsLoginListener) {
        // A missing or inactive token answers false at once with no network call; an active one
        // counts as logged in only if the refresh succeeds.
        if (!AccessToken.isCurrentAccessTokenActive()) {
            listener.onIsLogin(false)
        } else {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    listener.onIsLogin(true)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    listener.onIsLogin(false)
                }
            })
        }
    }

    @Keep
    fun login(activity: Activity, listener: OnLoginListener, useFragment: Boolean) {
        // Only the SDK's global state is checked here, not whether initialize ran on this
        // instance.
        if (!FacebookSdk.isInitialized()) {
            listener.onLogin(false)
            return
        }

        // A successful refresh reports true without showing any login UI; a failed one falls back
        // to interactive login.
        if (AccessToken.isCurrentAccessTokenActive()) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    listener.onLogin(true)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    loginWithFragment(activity, listener, useFragment)
                }
            })
        } else {
            loginWithFragment(activity, listener, useFragment)
        }
    }

    @Keep
    fun getAccessToken(listener: OnGetAccessTokenListener) {
        // Refreshes even when no token is active; both a failure and a null token produce an empty
        // string.
        AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
            override fun OnTokenRefreshed(accessToken: AccessToken?) {
                val token = accessToken?.token ?: ""
                listener.onGetAccessToken(token)
            }

            override fun OnTokenRefreshFailed(exception: FacebookException?) {
                listener.onGetAccessToken("")
            }
        })
    }

    @Keep
    fun logout(listener: OnLogoutListener) {
        // Any exception from logOut yields false, including the one thrown when loginManager was
        // never initialized.
        val result = try {
            loginManager.logOut()
            true
        } catch (ex: Exception) {
            false
        }
        listener.onLogout(result)
    }

    private fun loginWithFragment(activity: Activity, listener: OnLoginListener, useFragment: Boolean) {
        loginManager.registerCallback(this.callbackManager, LoginCallback(listener))

        if (useFragment) {
            val fragment: SnsLoginFragment?
            try {
                // If the lookup throws, the listener gets false and no login starts.
                fragment = SnsLoginFragment::Companion.get().findFragment(activity, TAG)
            } catch (ex: Exception) {
                listener.onLogin(false)
                return
            }

            // Reuses the fragment already under TAG, or creates a new one.
            val sns = fragment ?: SnsLoginFragment()

            sns.mOnSnsLogin = object : OnSnsLogin {
                override fun login() {
                    // Login launches from the fragment, so the activity result returns to that
                    // fragment.
                    loginManager.logInWithReadPermissions(sns, listOf())
                }
            }

            sns.mOnActivityResultListener = object : OnActivityResultListener {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    this@FacebookClient.onActivityResult(requestCode, resultCode, data)
                    // The result is forwarded to the callback manager before the fragment is
                    // removed, so the listener gets its outcome and the fragment lasts for one
                    // attempt.
                    sns.removeFragment(activity as FragmentActivity, TAG)
                }
            }

            // A fragment already attached starts the login right away; a new one is added first
            if (fragment == null) {
                sns.addFragment(activity as FragmentActivity, TAG)
            } else {
                sns.mOnSnsLogin?.login()
            }
        } else {
            // Here the host activity receives the result and must pass it to onActivityResult
            // itself.
            loginManager.logInWithReadPermissions(activity, listOf())
        }
    }

    /**
     * Success maps to true, while cancel and error both map to false, so the listener cannot tell
     * them apart.
     */
    class LoginCallback(private val listener: OnLoginListener) : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            listener.onLogin(true)
        }

        override fun onCancel() {
            listener.onLogin(false)
        }

        override fun onError(error: FacebookException) {
            listener.onLogin(false)
        }
    }

    @Keep
    companion object {
        /**
         * find, add and remove all share this tag, so each call locates the same fragment.
         */
        private const val TAG = "CupFacebookClient"
    }
}
