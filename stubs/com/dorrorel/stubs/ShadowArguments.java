/*
 * Stand-in for React Native's Arguments.createMap(), whose WritableNativeMap loads the bridge's
 * JNI library: under Robolectric it hands out a plain JavaMap.
 */
package com.dorrorel.stubs;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric routes Arguments.createMap here; no other Arguments method is shadowed.
 */
@Implements(value = Arguments.class, isInAndroidSdk = false)
public class ShadowArguments {
  @Implementation
  protected static WritableMap createMap() {
    return new JavaMap();
  }
}
