/*
 * Stand-in for React Native's ReadableNativeArray, which needs the bridge's JNI library: a plain
 * Java array for command arguments.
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
    return mValues.length;
  }

  @Override
  public boolean isNull(int index) {
    return mValues[index] == null;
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
    return ((Number) mValues[index]).intValue();
  }

  @Override
  public String getString(int index) {
    return (String) mValues[index];
  }

  @Override
  public ReadableArray getArray(int index) {
    return (ReadableArray) mValues[index];
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) mValues[index];
  }

  @Override
  public ReadableType getType(int index) {
    return JavaMap.of("value", mValues[index]).getType("value");
  }
}
