/*
 * Renders a view into an ARGB_8888 bitmap of its own size. The counts judge darkness by the red
 * channel alone, below 128, so they suit dark text and ticks drawn on white.
 */
package com.dorrorel.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/** Draws a laid-out view on white, as the screen shows it, and counts its dark pixels. */
class Screen {
  private final Bitmap mBitmap;

  Screen(View view) {
    // The view must be laid out first: a zero width or height makes createBitmap throw.
    mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mBitmap);
    canvas.drawColor(Color.WHITE);
    view.draw(canvas);
  }

  /** Pixels darker than mid grey in the rectangle. */
  int dark(int left, int top, int right, int bottom) {
    int count = 0;
    for (int x = left; x < right; x++) {
      for (int y = top; y < bottom; y++) {
        if (Color.red(mBitmap.getPixel(x, y)) < 128) {
          count++;
        }
      }
    }
    return count;
  }

  int pixel(int x, int y) {
    return mBitmap.getPixel(x, y);
  }
}
