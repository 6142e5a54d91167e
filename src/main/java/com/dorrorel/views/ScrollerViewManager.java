/*
 * Registers ScrollerView with React Native under the name ScrollerView. It creates instances, maps
 * the config and soundOn props onto them, exposes a scrollToValue command and declares the
 * onValueChange direct event that ScrollerView emits. When React Native drops an instance, its
 * sound pool is released.
 */
package com.dorrorel.views;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

public class ScrollerViewManager extends ViewGroupManager<ScrollerView> {
  private final String REACT_CLASS = "ScrollerView";
  private final int COMMAND_SCROLL_TO = 0;

  @Override
  protected ScrollerView createViewInstance(ThemedReactContext reactContext) {
    return new ScrollerView(reactContext);
  }

  @Override
  public void onDropViewInstance(ScrollerView view) {
    super.onDropViewInstance(view);
    view.releaseSound();
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    // JavaScript sends command id 0 with the target value as the first argument.
    return MapBuilder.of("scrollToValue", COMMAND_SCROLL_TO);
  }

  @Override
  public void receiveCommand(ScrollerView root, int commandId, @Nullable ReadableArray args) {
    // Unknown command ids fall through and are ignored.
    switch (commandId) {
      case COMMAND_SCROLL_TO:
        float value = (float)args.getDouble(0);
        root.scrollToValue(value);
        break;
    }
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
  // The native onValueChange event maps to the JavaScript prop of the same name.
  return MapBuilder.<String, Object>builder()
    .put(
      "onValueChange",
      MapBuilder.of("registrationName", "onValueChange"))
    .build();
}

  @ReactProp(name = "config")
  public void setConfig(ScrollerView scroller, ReadableMap config) {
    // All five keys are read; number becomes the value the view scrolls to after its next layout.
    float start = (float)config.getDouble("start");
    float end = (float)config.getDouble("end");
    float interval = (float)config.getDouble("interval");
    int roundTo = config.getInt("roundTo");
    float value = (float)config.getDouble("number");
    scroller.updateProps(start, end, interval, roundTo, value);
  }

  @ReactProp(name = "soundOn")
  public void setSoundOn(ScrollerView scroller, boolean soundOn) {
    scroller.setSoundOn(soundOn);
  }

  /**
   * True, so React Native leaves child layout to ScrollerView.onLayout, which places the label,
   * recycler and line itself.
   */
  @Override
  public boolean needsCustomLayoutForChildren() {
    return true;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
