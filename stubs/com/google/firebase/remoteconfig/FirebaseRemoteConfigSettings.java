// Stand-in for Firebase Remote Config's settings (needs the game's Firebase project credentials,
// which the project does not hold): nothing is fetched, so the settings are only taken.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
