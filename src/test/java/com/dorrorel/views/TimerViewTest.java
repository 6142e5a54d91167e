/*
 * Drives TimerView through ReactHost's commands, with real sleeps. It checks the mm:ss.cc label,
 * the ruler position for the shown time, rejection of unknown commands, minutes past 59 and the
 * drawn ruler. The ruler is child 0 and the big label child 1. shown parses the label into ms, and
 * assertRulerAt finds the attached interval labelled 00:00.00 and checks its left edge.
 */
package com.dorrorel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrorel.stubs.JavaArray;
import com.dorrorel.stubs.ReactHost;
import com.dorrorel.utils.ManualLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {
  private static final int WIDTH = 960; // the display's width at xxhdpi
  private static final int HEIGHT = 400;
  /**
   * 5 × 66 = 330 px at density 3, so each ms moves the ruler 0.066 px.
   */
  private static final int INTERVAL = 5 * ManualLayout.dp(22); // 5 s of the ruler

  private final ReactHost host = new ReactHost();
  private final TimerView view = (TimerView) host.createView("TimerView", WIDTH, HEIGHT);
  private final RecyclerView ruler = (RecyclerView) view.getChildAt(0);
  private final TextView label = ReactHost.label(view, 1);

  @After
  public void stopTheTimer() {
    // Stops the timer after every test, so its ticks don't keep posting.
    view.pauseTimer();
  }

  private void command(String command, Object... args) {
    host.command("TimerView", view, command, args);
  }

  /** The label's time in ms. */
  private long shown() {
    // For 01:02.34 the parts are 1, 2 and 34, giving 60000 + 2000 + 340 = 62340 ms.
    String[] parts = label.getText().toString().split("[:.]");
    assertEquals(3, parts.length);
    return Long.parseLong(parts[0]) * 60000 + Long.parseLong(parts[1]) * 1000
        + Long.parseLong(parts[2]) * 10;
  }

  private String smallLabel(View interval) {
    return ReactHost.label(interval, 0).getText().toString();
  }

  /** The left edge of the interval that starts at 0 ms. */
  private int zeroLeft() {
    // Only attached children are searched, so a scroll that takes zero out of sight throws below.
    for (int i = 0; i < ruler.getChildCount(); i++) {
      if (smallLabel(ruler.getChildAt(i)).equals("00:00.00")) {
        return ruler.getChildAt(i).getLeft();
      }
    }
    throw new AssertionError("zero is off the ruler");
  }

  private void assertRulerAt(long millis) {
    // With 0 ms centred, zero's interval starts at 480 − 165 = 315 px; 1000 ms later it sits 66 px
    // further left, at 249.
    int zeroAtCentre = WIDTH / 2 - INTERVAL / 2;
    assertEquals(zeroAtCentre - Math.round(INTERVAL / 5000f * millis), zeroLeft());
  }

  @Test
  public void startTimerCountsAndScrollsTheRuler() throws InterruptedException {
    long before = System.currentTimeMillis();
    command("startTimer", false);
    ReactHost.letTimePass(150);
    long elapsed = System.currentTimeMillis() - before;

    assertTrue(label.getText().toString().matches("\\d\\d:\\d\\d\\.\\d\\d"));
    long time = shown();
    // The +10 allows for one centisecond, the label's last digit.
    assertTrue(time > 0 && time <= elapsed + 10);
    assertRulerAt(time);
  }

  @Test
  public void pauseKeepsTheTimeAndStartTrueResumesFromIt() throws InterruptedException {
    command("startTimer", false);
    ReactHost.letTimePass(200);
    command("pauseTimer");
    ReactHost.letTimePass(20); // a tick that was running as the timer stopped
    long paused = shown();
    ReactHost.letTimePass(50);
    assertEquals(paused, shown());

    command("startTimer", true);
    ReactHost.letTimePass(50);
    // true resumes from the paused time rather than from zero.
    assertTrue(shown() > paused);
    assertRulerAt(shown());
  }

  @Test
  public void resetShowsZeroEvenWithATickQueued() throws InterruptedException {
    command("startTimer", false);
    ReactHost.letTimePass(100);
    Thread.sleep(50); // ticks queue up on the main looper

    // The ticks queued behind this command run in the idle that follows it, and they still must
    // not overwrite the reset.
    command("resetTimer");

    assertEquals("00:00.00", label.getText().toString());
    assertRulerAt(0);
  }

  @Test
  public void unknownCommandIsRejected() {
    try {
      host.manager("TimerView").receiveCommand(view, 7, new JavaArray());
      throw new AssertionError("no exception");
    } catch (IllegalArgumentException expected) {
      // The test pins the manager to this exact message.
      assertEquals("Unsupported command 7 received by TimerViewManager.", expected.getMessage());
    }
  }

  @Test
  public void minutesDoNotWrap() {
    // 3725000 ms is 62 min 5 s, so the label must read 62:05.00 and not wrap to 02:05.00.
    view.scrollToTime(3725000);
    // Runs what the scroll left on the main looper before the labels are read.
    ReactHost.idle();

    boolean found = false;
    for (int i = 0; i < ruler.getChildCount(); i++) {
      found |= smallLabel(ruler.getChildAt(i)).equals("62:05.00");
    }
    assertTrue(found);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void rulerHasFiveSecondIntervalsWithFadedEdgesAndMaskedCentre() {
    command("resetTimer");

    View zero = null;
    for (int i = 0; i < ruler.getChildCount(); i++) {
      View interval = ruler.getChildAt(i);
      assertEquals(INTERVAL, interval.getWidth());
      // Each interval's child 1 holds five ticks, one per second.
      assertEquals(5, ((ViewGroup) ((ViewGroup) interval).getChildAt(1)).getChildCount());
      if (zero != null) {
        // Intervals to the right of zero read 5 s per step along; for example, the third after
        // zero reads 00:15.00.
        long seconds = 5L * (i - ruler.indexOfChild(zero));
        assertEquals(String.format("00:%02d.00", seconds), smallLabel(interval));
      } else if (smallLabel(interval).equals("00:00.00")) {
        zero = interval;
      } else {
        assertEquals("left of zero is unlabelled", "", smallLabel(interval));
      }
    }
    // Zero is not the first attached child, so after a reset there are unlabelled intervals to its
    // left.
    assertTrue(ruler.indexOfChild(zero) > 0);

    Screen screen = new Screen(view);
    // dp(3) = 9 px above the intervals' bottom, shifted by the ruler's top into view coordinates.
    int tickRow = ruler.getTop() + ruler.getChildAt(0).getBottom() - ManualLayout.dp(3);
    assertTrue("the ticks", screen.dark(WIDTH / 4, tickRow, WIDTH * 3 / 4, tickRow + 1) > 100);
    assertEquals("the left edge fades", 0, screen.dark(0, tickRow, 5, tickRow + 1));
    assertEquals("the right edge fades", 0, screen.dark(WIDTH - 5, tickRow, WIDTH, tickRow + 1));
    TextView small = ReactHost.label(zero, 0);
    // The lower half of the small labels' row, below the big label's glyphs.
    int top = ruler.getTop() + (small.getTop() + small.getBottom()) / 2;
    int bottom = ruler.getTop() + small.getBottom();
    assertTrue("small labels at the sides", screen.dark(WIDTH * 3 / 4, top, WIDTH, bottom) > 50);
    assertEquals("no small label under the big one",
        0, screen.dark(WIDTH / 4, top, WIDTH * 3 / 4, bottom));
  }
}
