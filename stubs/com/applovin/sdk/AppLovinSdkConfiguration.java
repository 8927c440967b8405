// Stand-in for the AppLovin SDK's configuration result (an ad service, not rebuilt).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
