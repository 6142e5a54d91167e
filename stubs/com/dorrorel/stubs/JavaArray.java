/*
 * Stand-in for React Native's ReadableNativeArray, which needs the bridge's JNI library: a plain
 * Java array for command arguments.
 * Members that React Native and these views never call throw UnsupportedOperationException.
 */
package com.dorrorel.stubs;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class JavaArray implements ReadableArray {
  private final Object[] mValues;

  public JavaArray(Object... values) {
    mValues = values;
  }

  @Override
  public int size() {
    // React Native's ReadableArray.size returns the element count; this one always throws,
    // although the values are held.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isNull(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) mValues[index];
  }

  @Override
  public double getDouble(int index) {
    return ((Number) mValues[index]).doubleValue();
  }

  @Override
  public int getInt(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getString(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReadableArray getArray(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReadableMap getMap(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ReadableType getType(int index) {
    throw new UnsupportedOperationException();
  }
}
