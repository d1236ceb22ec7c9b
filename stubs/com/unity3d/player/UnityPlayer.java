/*
 * Stand-in for Unity's UnityPlayer (the engine that loads the plugin is not rebuilt here): it holds
 * the game's activity and writes each UnitySendMessage to the log and to standard output, so a run
 * shows what the game's scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")";
        Log.i("Unity", line);
        System.out.println(line);
    }
}
