// Stand-in for the Unity engine's UnityPlayer: logs and records the messages the app sends to Unity.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent so far, as {gameObject, method, message}; tests read and clear it. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        sent.add(new String[] {gameObject, method, message});
    }
}
