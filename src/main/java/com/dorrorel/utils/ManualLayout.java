/*
 * Converts dp to pixels and makes EXACTLY and AT_MOST measure specs for views that measure their
 * children in code.
 */
package com.dorrorel.utils;

import android.content.res.Resources;
import android.view.View;

/**
 * Sizes and measure specs for views that measure and place their children by hand.
 */
public class ManualLayout {
  /** Pixels for the system display's density; needs no Context, so it serves static fields. */
  public static int dp(int dp) {
    // Rounded to the nearest pixel: at density 3, dp(22) is 66.
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static int exactly(int size) {
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
  }

  public static int atMost(int size) {
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
  }
}
