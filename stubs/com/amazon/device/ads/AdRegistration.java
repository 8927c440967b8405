// Stand-in for Amazon APS's registration (an ad service, not served): keeps the settings the
// parser gives it.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

public class AdRegistration {
    private static AdRegistration instance;
    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new AdRegistration(appId);
            Log.d("APS", "registered app " + appId);
        }
        return instance;
    }

    /**
     * The versions are dropped in this stub, unlike APS, which keeps them for its MRAID ads.
     */
    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void enableTesting(boolean enable) {
        Log.d("APS", "testing " + enable);
    }

    public static void enableLogging(boolean enable) {
    }
}
