/*
 * Checks what the ruler RecyclerView does when ScrollerView's config changes with no main-looper
 * pass. With the ruler unfrozen, the new items are laid out at once. While it is frozen with
 * setLayoutFrozen, the change is held back until it is unfrozen.
 */
package com.dorrorel.views;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorrorel.stubs.JavaMap;
import com.dorrorel.stubs.ReactHost;
import com.facebook.react.uimanager.ReactStylesDiffMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerViewTest {
  private final ReactHost host = new ReactHost();
  private final View view = host.createView("ScrollerView", 960, 300);
  /**
   * Child 1 of the ScrollerView is the ruler, the same child that ScrollerViewTest reads.
   */
  private final RecyclerView ruler = (RecyclerView) ((ViewGroup) view).getChildAt(1);

  /** Sets the config with no pass of the main looper, so no traversal follows. */
  private void configStartingAt(int start) {
    JavaMap config = JavaMap.of(
        "start", start, "end", 10, "interval", 1, "roundTo", 0, "number", start);
    // ReactHost.setProps would idle the main looper, and that traversal could lay the ruler out
    // and hide whether the request took effect at once.
    host.manager("ScrollerView").updateProperties(view, new ReactStylesDiffMap(JavaMap.of("config", config)));
  }

  private String firstLabel() {
    return ReactHost.label(ruler.getChildAt(0), 0).getText().toString();
  }

  @Test
  public void layoutRequestLaysOutAtOnceOrIsEatenWhileSuppressed() {
    configStartingAt(0);
    assertEquals("laid out at once", "0", firstLabel());

    ruler.setLayoutFrozen(true);
    configStartingAt(5);
    assertEquals("0", firstLabel());

    ruler.setLayoutFrozen(false);
    assertEquals("the eaten request lays out on release", "5", firstLabel());
  }
}
