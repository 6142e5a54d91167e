/*
 * Stand-in for React Native's native maps (WritableNativeMap and ReadableNativeMap), which need
 * the bridge's JNI library: a plain Java map for props and event payloads.
 * Members that React Native and these views never call throw UnsupportedOperationException.
 */
package com.dorrorel.stubs;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaMap implements WritableMap {
  private final Map<String, Object> mValues = new LinkedHashMap<>();

  /** Builds a map from alternating keys and values. */
  public static JavaMap of(Object... keysAndValues) {
    JavaMap map = new JavaMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.mValues.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override
  public boolean hasKey(String name) {
    // React Native's maps answer hasKey with whether the key is present; this one always throws,
    // so code that probes for keys can't run on it.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isNull(String name) {
    return mValues.get(name) == null;
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mValues.get(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) mValues.get(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) mValues.get(name)).intValue();
  }

  @Override
  public String getString(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReadableArray getArray(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReadableMap getMap(String name) {
    return (ReadableMap) mValues.get(name);
  }

  @Override
  public ReadableType getType(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = mValues.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public void putNull(String key) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putBoolean(String key, boolean value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putString(String key, String value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putArray(String key, WritableArray value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void putMap(String key, WritableMap value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void merge(ReadableMap source) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
