/*
 * Stand-in for React Native's CatalystInstance, the bridge to the JavaScript side, which can't
 * run on the JVM: its RCTEventEmitter records each event that the views send to JS.
 */
package com.dorrorel.stubs;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.MemoryPressure;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RecordingCatalystInstance implements CatalystInstance {
  /** An event as JS receives it. */
  public static class Event {
    public final int target;
    public final String name;
    public final WritableMap params;

    Event(int target, String name, WritableMap params) {
      this.target = target;
      this.name = name;
      this.params = params;
    }

    @Override
    public String toString() {
      return name + " to " + target + ": " + params;
    }
  }

  public final List<Event> events = new ArrayList<>();

  private final RCTEventEmitter mEventEmitter = new RCTEventEmitter() {
    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
      // Events are only kept in this list and never reach JavaScript, whereas in React Native
      // receiveEvent passes them over the bridge to JS.
      events.add(new Event(targetTag, eventName, event));
    }

    @Override
    public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
      throw new UnsupportedOperationException();
    }
  };

  @Override
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    // Only RCTEventEmitter is served, whereas React Native returns a proxy for any registered
    // JavaScript module interface.
    if (jsInterface != RCTEventEmitter.class) {
      throw new UnsupportedOperationException(jsInterface.getName());
    }
    return jsInterface.cast(mEventEmitter);
  }

  @Override
  public void runJSBundle() {
  }

  @Override
  public void invokeCallback(int callbackID, NativeArray arguments) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void destroy() {
  }

  @Override
  public boolean isDestroyed() {
    // Always false, even after destroy, whereas React Native's instance reports true once it is
    // destroyed.
    return false;
  }

  @Override
  public void initialize() {
  }

  @Override
  public ReactQueueConfiguration getReactQueueConfiguration() {
    // ReactContext keeps these queues; the views run on none of them.
    return new ReactQueueConfiguration() {
      @Override
      public MessageQueueThread getUIQueueThread() {
        return null;
      }

      @Override
      public MessageQueueThread getNativeModulesQueueThread() {
        return null;
      }

      @Override
      public MessageQueueThread getJSQueueThread() {
        return null;
      }
    };
  }

  @Override
  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Collection<NativeModule> getNativeModules() {
    return Collections.emptyList();
  }

  @Override
  public void handleMemoryPressure(MemoryPressure level) {
  }

  @Override
  public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
  }

  @Override
  public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) {
  }

  @Override
  public boolean supportsProfiling() {
    return false;
  }

  @Override
  public void startProfiler(String title) {
  }

  @Override
  public void stopProfiler(String title, String filename) {
  }

  @Override
  public void setGlobalVariable(String propName, String jsonValue) {
  }
}
