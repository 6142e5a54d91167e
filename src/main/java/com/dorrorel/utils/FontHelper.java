/*
 * Caches one Typeface per asset path in a static map for the life of the process. synchronized
 * guards the map, and every later call returns the same object, which ScrollerViewTest checks with
 * assertSame.
 */
package com.dorrorel.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets, each path once.
 */
public class FontHelper {
  private static final Map<String, Typeface> sTypefaces = new HashMap<>();

  public static synchronized Typeface load(Context context, String path) {
    Typeface typeface = sTypefaces.get(path);
    if (typeface == null) {
      typeface = Typeface.createFromAsset(context.getAssets(), path);
      sTypefaces.put(path, typeface);
    }
    return typeface;
  }
}
