/*
 * Stand-in for Firebase Remote Config (stubs/), not served by the registries this project builds
 * from. The stand-in has no settings to take.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
