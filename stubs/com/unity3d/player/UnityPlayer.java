// Stand-in for Unity's player (the engine is the host and is not rebuilt): it prints each message
// sent to the game and keeps it for a run or test to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Each message as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * Unlike Unity, which hands the message to the named method of the named GameObject in the
     * running scene, this stub delivers it nowhere.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[Unity] " + gameObject + "." + method + "(" + message + ")");
        messages.add(new String[] {gameObject, method, message});
    }
}
