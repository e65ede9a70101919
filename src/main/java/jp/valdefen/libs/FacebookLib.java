/*
 * Holds a public Facebook application ID constant for shared use.
 */
package jp.valdefen.libs;

public class FacebookLib {
	/**
	 * This is a compile-time constant, so referencing classes inline it and need recompiling after
	 * changes.
	 */
	public static final String	FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
}
