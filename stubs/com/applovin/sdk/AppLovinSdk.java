// Stand-in for the AppLovin SDK (an ad service, not rebuilt): initialisation only. It calls the
// listener back through the main looper, after which the MAX stand-ins serve ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    public static final String VERSION = "stand-in";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static final AppLovinSdk instance = new AppLovinSdk();
    private boolean initialized;

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initialize with key " + config.sdkKey + ", mediation " + config.mediationProvider
                + ", test devices " + config.testDeviceAdvertisingIds);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void showMediationDebugger() {
        // Only logs here, unlike the AppLovin SDK, which opens its mediation debugger screen.
        Log.d("AppLovinSdk", "mediation debugger: no networks but the stand-in");
    }
}
