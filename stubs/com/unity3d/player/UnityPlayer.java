// Stand-in for the Unity player (com.unity3d.player.UnityPlayer, Unity's Android engine): keeps and logs each message sent to the engine.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Each message sent, in order: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] { gameObject, method, message });
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
