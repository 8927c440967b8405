// Stand-in for Unity's UnityPlayerActivity (the game engine host, not served): the launcher
// activity, which makes itself UnityPlayer.currentActivity as Unity's does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
