/*
 * Stand-in for Unity's UnityPlayer, which the Unity engine supplies in a real game. It only logs
 * each message the SDK sends to a Unity GameObject, with android.util.Log under the tag UnityPlayer.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unlike Unity, no GameObject method is called here.
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
