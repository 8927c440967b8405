// Stand-in for Unity's UnityPlayer (the game engine host, not served): only the member the
// plug-ins read, the activity that hosts the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
