// Stand-in for the AppLovin SDK's utilities (an ad service, not rebuilt).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    /** A device whose smallest screen side is 600 dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
