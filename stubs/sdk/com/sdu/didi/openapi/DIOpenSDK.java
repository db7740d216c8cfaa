// Stand-in for the Didi open SDK (com.sdu.didi.openapi), which no package registry serves.
// Here: registerApp only records the app id and secret (static fields, for tests).
package com.sdu.didi.openapi;

public class DIOpenSDK {
    public static volatile String registeredAppId;
    public static volatile String registeredSecret;

    public static void registerApp(String appId, String secret) {
        registeredAppId = appId;
        registeredSecret = secret;
    }
}
