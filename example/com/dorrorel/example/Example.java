/*
 * Builds a ReactHost on Robolectric and prints each manager's name and command ids. It then gives
 * ScrollerView a config and the sound prop, drags it, prints its label with the onValueChange
 * events the recording catalyst caught, and scrolls it by command. Last it drives TimerView
 * through start, pause, resume and reset, with real sleeps so its label has time to change.
 */
package com.dorrorel.example;

import android.view.View;

import com.dorrorel.stubs.JavaMap;
import com.dorrorel.stubs.ReactHost;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does React Native's part for both views and prints what they show and send:
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws InterruptedException {
    ReactHost host = new ReactHost();
    for (ViewManager manager : host.managers) {
      System.out.println("package: " + manager.getName() + " " + manager.getCommandsMap());
    }

    View scroller = host.createView("ScrollerView", 960, 300);
    host.setProps("ScrollerView", scroller,
        "config", JavaMap.of("start", 0, "end", 10, "interval", 0.5, "roundTo", 1, "number", 3),
        "soundOn", true);
    System.out.println("ScrollerView config {0..10 by 0.5, 1 decimal, number 3}: label "
        + ReactHost.label(scroller, 2).getText());
    // Drops any events sent while the props were applied, so only the drag's events are printed
    // below.
    host.catalyst.events.clear();
    // 60 + 5 × 20 = 160 px to the left at y 260; the first move alone passes the 48 px touch slop.
    ReactHost.drag(scroller, 260, 60, 20, 20, 20, 20);
    System.out.println("dragged left 160 px: label " + ReactHost.label(scroller, 2).getText());
    for (Object event : host.catalyst.events) {
      System.out.println("  " + event);
    }
    host.command("ScrollerView", scroller, "scrollToValue", 7.5);
    System.out.println("scrollToValue [7.5]: label " + ReactHost.label(scroller, 2).getText());

    View timer = host.createView("TimerView", 960, 400);
    // false starts from zero; the true sent further down resumes from the paused time, as
    // TimerViewTest expects.
    host.command("TimerView", timer, "startTimer", false);
    ReactHost.letTimePass(300);
    System.out.println("TimerView startTimer [false], 300 ms on: label " + ReactHost.label(timer, 1).getText());
    host.command("TimerView", timer, "pauseTimer");
    System.out.println("pauseTimer: label " + ReactHost.label(timer, 1).getText());
    ReactHost.letTimePass(200);
    System.out.println("200 ms on: label " + ReactHost.label(timer, 1).getText());
    host.command("TimerView", timer, "startTimer", true);
    ReactHost.letTimePass(100);
    System.out.println("startTimer [true], 100 ms on: label " + ReactHost.label(timer, 1).getText());
    host.command("TimerView", timer, "resetTimer");
    System.out.println("resetTimer: label " + ReactHost.label(timer, 1).getText());
  }
}
