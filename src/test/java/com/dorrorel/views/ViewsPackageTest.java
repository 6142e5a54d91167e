/*
 * Checks what ViewsPackage hands React Native: the two managers in order, with their names,
 * command ids and onValueChange event mapping, and no native or JS modules.
 */
package com.dorrorel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsPackageTest {
  @Test
  public void packageHandsOverBothManagers() {
    ViewsPackage reactPackage = new ViewsPackage();
    // No catalyst is attached here, unlike in ReactHost; only the managers' names and maps are
    // read.
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    List<ViewManager> managers = reactPackage.createViewManagers(context);

    assertEquals(2, managers.size());
    ScrollerViewManager scroller = (ScrollerViewManager) managers.get(0);
    assertEquals("ScrollerView", scroller.getName());
    // ReactHost.command looks up the id it sends by name in this map.
    assertEquals(MapBuilder.of("scrollToValue", 0), scroller.getCommandsMap());
    assertEquals(
        MapBuilder.of("onValueChange", MapBuilder.of("registrationName", "onValueChange")),
        scroller.getExportedCustomDirectEventTypeConstants());
    TimerViewManager timer = (TimerViewManager) managers.get(1);
    assertEquals("TimerView", timer.getName());
    // Ids 0 to 2; TimerViewTest sends 7 to check that unknown ids are rejected.
    assertEquals(MapBuilder.of("startTimer", 0, "pauseTimer", 1, "resetTimer", 2),
        timer.getCommandsMap());
    assertTrue(reactPackage.createNativeModules(context).isEmpty());
    assertTrue(reactPackage.createJSModules().isEmpty());
  }
}
