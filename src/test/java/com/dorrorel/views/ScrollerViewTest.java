/*
 * Drives ScrollerView through ReactHost. Each test gets a fresh 960 × 300 view and sets all five
 * config keys together. It then checks the ruler's items and scroll offset, the big label, the
 * onValueChange events, the click sound, the scrollToValue command and the drawn screen. Drags run
 * along y 260, and sound timing follows Robolectric's clock, which the 40 ms waits move on.
 */
package com.dorrorel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorel.R;
import com.dorrorel.stubs.JavaMap;
import com.dorrorel.stubs.ReactHost;
import com.dorrorel.stubs.RecordingCatalystInstance.Event;
import com.dorrorel.utils.FontHelper;
import com.dorrorel.utils.ManualLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScrollerViewTest {
  private static final int WIDTH = 960; // the display's width at xxhdpi
  private static final int HEIGHT = 300;
  private static final int STEP = ManualLayout.dp(22); // one interval of the ruler

  private final ReactHost host = new ReactHost();
  private final ViewGroup view = (ViewGroup) host.createView("ScrollerView", WIDTH, HEIGHT);
  private final RecyclerView ruler = (RecyclerView) view.getChildAt(1);
  private final TextView label = ReactHost.label(view, 2);

  private void config(double start, double end, double interval, int roundTo, double number) {
    host.setProps("ScrollerView", view, "config", JavaMap.of(
        "start", start, "end", end, "interval", interval, "roundTo", roundTo, "number", number));
  }

  private String smallLabel(int child) {
    return ReactHost.label(ruler.getChildAt(child), 0).getText().toString();
  }

  private void drag(int... distances) {
    ReactHost.drag(view, HEIGHT - 40, distances);
  }

  /** The views' System.currentTimeMillis is Robolectric's clock (see robolectric.properties). */
  private static void wait40Ms() {
    // 40 ms is just past the 33 ms that must pass between clicks.
    ShadowSystemClock.advanceBy(Duration.ofMillis(40));
  }

  private int clicks() {
    // Reads the view's private soundPool field by reflection, so renaming that field breaks these
    // tests.
    ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(view, "soundPool"));
    return sounds.getResourcePlaybacks(R.raw.scroller_click).size();
  }

  @Test
  public void configLabelsTheStepsAndCentresTheNumber() {
    config(0, 10, 0.5, 1, 3);

    // 10 / 0.5 + 1 = 21 items, with both ends included.
    assertEquals(21, ruler.getAdapter().getItemCount());
    assertEquals("3.0", label.getText().toString());
    for (int i = 0; i < ruler.getChildCount(); i++) {
      // Only attached children are checked, and child i must read i × 0.5 to one decimal, so the
      // first attached child must be item 0.
      assertEquals(String.format("%.1f", i * 0.5), smallLabel(i));
    }
    // 3 / 0.5 gives item 6, so the ruler is scrolled by 6 × 66 = 396 px.
    assertEquals(6 * STEP, ruler.computeHorizontalScrollOffset());
    // Left plus right is twice the child's centre, so matching WIDTH within one STEP puts item 6
    // within half a step of the view's centre.
    int centred = ruler.getChildAt(6).getLeft() + ruler.getChildAt(6).getRight();
    assertEquals(WIDTH, centred, STEP);
  }

  @Test
  public void labelsRoundAndTheLastPartialStepIsDropped() {
    config(-1, 10, 3, 0, 2.5);

    // (10 − (−1)) / 3 is 3.67 steps, and only the 3 whole ones count, so 11 is left off.
    assertEquals(4, ruler.getAdapter().getItemCount()); // -1, 2, 5, 8
    assertEquals("-1", smallLabel(0));
    assertEquals("8", smallLabel(3));
    assertEquals("3", label.getText().toString()); // half up
  }

  @Test
  public void draggingSendsOneEventPerLabel() {
    config(0, 10, 0.5, 1, 3);
    host.catalyst.events.clear();

    // 16 moves: 60 px to pass the 48 px touch slop, then fifteen of 3 px. Fewer than 16 events
    // therefore means that moves staying within one label send nothing.
    drag(60, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3);

    List<Event> events = host.catalyst.events;
    assertTrue(events.size() > 2 && events.size() < 16);
    String previous = "3.0";
    for (Event event : events) {
      assertEquals(view.getId(), event.target);
      assertEquals("onValueChange", event.name);
      String text = String.format("%.1f", event.params.getDouble("value"));
      // Each event must change the one-decimal value, so no value is sent twice in a row.
      assertNotEquals(previous, text);
      previous = text;
    }
    assertEquals(previous, label.getText().toString());
    // Offset over STEP is the item at the centre, and × 0.5 gives its value: 660 px gives item 10,
    // which is 5.0.
    float centre = 0.5f * ruler.computeHorizontalScrollOffset() / STEP;
    assertEquals(String.format("%.1f", centre), previous);
  }

  @Test
  public void soundClicksOnDragsAtMostEvery33Ms() {
    host.setProps("ScrollerView", view, "soundOn", true);
    config(0, 10, 0.5, 1, 3);
    wait40Ms();
    int before = clicks();

    host.command("ScrollerView", view, "scrollToValue", 5);
    assertEquals("5.0", label.getText().toString());
    assertEquals("the first change after a programmatic scroll is silent", before, clicks());

    // The clock is not moved between these moves, so their two label changes fall within 33 ms and
    // click only once.
    drag(60, 15, 15);
    assertEquals("two changes within 33 ms click once", before + 1, clicks());
    wait40Ms();
    drag(60);
    assertEquals(before + 2, clicks());

    host.setProps("ScrollerView", view, "soundOn", false);
    wait40Ms();
    drag(60);
    assertEquals(before + 2, clicks());
  }

  @Test
  public void scrollToValueCommandScrollsTheRuler() {
    config(0, 10, 0.5, 1, 3);

    host.command("ScrollerView", view, "scrollToValue", 7.5);

    // 7.5 / 0.5 = 15 steps.
    assertEquals(15 * STEP, ruler.computeHorizontalScrollOffset());
    assertEquals("7.5", label.getText().toString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void screenShowsLineLabelTicksWithFadedEdgesAndMaskedCentre() {
    config(0, 10, 0.5, 1, 3);
    int colour = view.getResources().getColor(R.color.svartPrimary);
    // assertSame holds because FontHelper returns its cached Typeface for that path.
    assertSame(FontHelper.load(view.getContext(), "fonts/AvenirNext-Bold.ttf"), label.getTypeface());
    assertEquals(colour, label.getCurrentTextColor());

    Screen screen = new Screen(view);

    int line = HEIGHT - ManualLayout.dp(15);
    assertEquals("the line", colour, screen.pixel(WIDTH / 2, line));
    assertTrue("the big label", screen.dark(WIDTH / 3, 0, 2 * WIDTH / 3, label.getBottom()) > 500);
    int tickTop = line - ManualLayout.dp(5);
    // The band dp(5) = 15 px above the line must hold more than 60 dark pixels.
    assertTrue("the ticks", screen.dark(0, tickTop, WIDTH, line - 1) > 20 * ManualLayout.dp(1));
    assertEquals("the left edge fades", 0, screen.dark(0, line, 5, line + 1));
    assertEquals("the right edge fades", 0, screen.dark(WIDTH - 5, line, WIDTH, line + 1));
    TextView small = ReactHost.label(ruler.getChildAt(0), 0);
    assertTrue("small labels at the sides",
        screen.dark(WIDTH / 10, small.getTop(), WIDTH / 4, small.getBottom()) > 100);
    // The middle 30% of the small labels' row must be empty, where the big label masks the ruler.
    assertEquals("no small label under the big one",
        0, screen.dark(WIDTH * 35 / 100, small.getTop(), WIDTH * 65 / 100, small.getBottom()));
  }
}
