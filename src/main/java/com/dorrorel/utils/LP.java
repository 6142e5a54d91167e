/*
 * Wraps a LinearLayout.LayoutParams in a chaining builder: linear sets width, height and
 * optionally gravity, and setMargins changes the wrapped params. build returns that same object
 * rather than a copy, so calls made on the builder after build still change params already handed
 * to a view.
 */
package com.dorrorel.utils;

import android.widget.LinearLayout;

/**
 * Builders for layout params.
 */
public class LP {
  public static LinearLayoutBuilder linear(int width, int height) {
    return new LinearLayoutBuilder(new LinearLayout.LayoutParams(width, height));
  }

  public static LinearLayoutBuilder linear(int width, int height, int gravity) {
    LinearLayoutBuilder builder = linear(width, height);
    builder.mParams.gravity = gravity;
    return builder;
  }

  public static class LinearLayoutBuilder {
    private final LinearLayout.LayoutParams mParams;

    private LinearLayoutBuilder(LinearLayout.LayoutParams params) {
      mParams = params;
    }

    public LinearLayoutBuilder setMargins(int left, int top, int right, int bottom) {
      mParams.setMargins(left, top, right, bottom);
      return this;
    }

    public LinearLayout.LayoutParams build() {
      return mParams;
    }
  }
}
