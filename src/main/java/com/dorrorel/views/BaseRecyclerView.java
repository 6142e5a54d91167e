/*
 * Extends RecyclerView so a layout request takes effect at once. When RecyclerView's private
 * suppression counter and frozen flag both allow it, requestLayout also measures and lays the view
 * out at its current bounds instead of waiting for a later pass. When layout is suppressed, it
 * sets the private eaten-request flag instead. measureAndLayout does nothing until onMeasure has
 * run once.
 */
package com.dorrorel.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.lang.reflect.Field;

public class BaseRecyclerView extends RecyclerView {
  /**
   * Keeps up to eight off-screen item views before they are recycled.
   */
  private static final int OFFSCREEN_ITEM_CACHE_SIZE = 8;

  /**
   * Stays false until the first onMeasure, so measureAndLayout cannot run before the view has a
   * measured size to reuse.
   */
  private boolean mMeasuredOnce;
  private Field mEatRequestLayoutField;
  private Field mLayoutFrozenField;
  private Field mLayoutRequestEatenField;

  public BaseRecyclerView(Context context) {
    super(context);
    // Reflection reaches RecyclerView's private layout-suppression fields. If any lookup throws,
    // mEatRequestLayoutField is cleared, so requestLayout falls back to RecyclerView's own.
    try {
      Class rvClass = RecyclerView.class;
      mEatRequestLayoutField = rvClass.getDeclaredField("mEatRequestLayout");
      mEatRequestLayoutField.setAccessible(true);
      mLayoutFrozenField = rvClass.getDeclaredField("mLayoutFrozen");
      mLayoutFrozenField.setAccessible(true);
      mLayoutRequestEatenField = rvClass.getDeclaredField("mLayoutRequestEaten");
      mLayoutRequestEatenField.setAccessible(true);
    } catch (NoSuchFieldException e) {
      mEatRequestLayoutField = null;
    }
    this.setItemViewCacheSize(OFFSCREEN_ITEM_CACHE_SIZE);
  }

  @Override
  protected void onMeasure(int widthSpec, int heightSpec) {
    super.onMeasure(widthSpec, heightSpec);
    mMeasuredOnce = true;
  }

  @Override
  public void requestLayout() {
    if (mEatRequestLayoutField != null) {
      try {
        // Both must be clear, meaning no eat-request depth and not frozen, before the request goes
        // through.
        int eatRequestLayout = mEatRequestLayoutField.getInt(this);
        boolean layoutFrozen = mLayoutFrozenField.getBoolean(this);
        if (eatRequestLayout == 0 && !layoutFrozen) {
          super.requestLayout();
          // Runs right after the normal request, so the new layout shows without waiting for the
          // parent's next pass.
          measureAndLayout();
        } else{
          // override the mLayoutRequestEaten, so that it will go onLayout
          mLayoutRequestEatenField.setBoolean(this, true);
        }
      } catch (IllegalAccessException e) {
      }
    } else {
      super.requestLayout();
    }
  }

  public void measureAndLayout() {
    if (!mMeasuredOnce) {
      return;
    }
    // EXACTLY specs pin measurement to the current width and height, so the children are laid out
    // again but the view keeps its size.
    measure(
        MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    layout(getLeft(), getTop(), getRight(), getBottom());
  }
}
