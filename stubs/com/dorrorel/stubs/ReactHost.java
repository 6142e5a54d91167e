/*
 * Plain stand-in for the React Native app that hosts these views: it takes the managers from
 * ViewsPackage, creates views on a ThemedReactContext in an activity, applies props and sends
 * commands through the managers, and measures and places each view itself, as React Native's
 * UIManager does. Its root view, like React Native's, lays out none of its children. It also
 * drags a finger across a view and lets time pass.
 */
package com.dorrorel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrorel.views.ViewsPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

import org.robolectric.Robolectric;

public class ReactHost {
  public final RecordingCatalystInstance catalyst = new RecordingCatalystInstance();
  public final List<ViewManager> managers;
  private final ThemedReactContext mContext;
  private final FrameLayout mRoot;
  private int mNextTag = 1;

  public ReactHost() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ReactApplicationContext appContext = new ReactApplicationContext(activity.getApplicationContext());
    appContext.initializeWithInstance(catalyst);
    mContext = new ThemedReactContext(appContext, activity);
    managers = new ViewsPackage().createViewManagers(appContext);
    mRoot = new FrameLayout(activity) {
      @Override
      protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      }
    };
    activity.setContentView(mRoot);
  }

  /** The manager registered under that name. */
  public ViewManager manager(String name) {
    for (ViewManager manager : managers) {
      if (manager.getName().equals(name)) {
        return manager;
      }
    }
    throw new IllegalArgumentException(name);
  }

  /** Creates a view through its manager, tags it and gives it its layout. */
  public View createView(String name, int width, int height) {
    View view = manager(name).createView(mContext, null);
    view.setId(mNextTag++);
    mRoot.addView(view);
    view.measure(
        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    idle();
    return view;
  }

  /** Props as JS sets them: alternating names and values. */
  public void setProps(String name, View view, Object... namesAndValues) {
    manager(name).updateProperties(view, new ReactStylesDiffMap(JavaMap.of(namesAndValues)));
    idle();
  }

  public void command(String name, View view, String command, Object... args) {
    ViewManager manager = manager(name);
    Integer id = (Integer) manager.getCommandsMap().get(command);
    manager.receiveCommand(view, id, new JavaArray(args));
    idle();
  }

  /**
   * A finger on the view at height y: down at its middle, then moved left by each distance in turn
   * (Android's touch slop is 48 px here), then up.
   */
  public static void drag(View view, int y, int... distances) {
    long time = SystemClock.uptimeMillis();
    float x = view.getWidth() / 2f;
    touch(view, MotionEvent.ACTION_DOWN, x, y, time);
    for (int distance : distances) {
      x -= distance;
      touch(view, MotionEvent.ACTION_MOVE, x, y, time += 1000);
    }
    touch(view, MotionEvent.ACTION_UP, x, y, time + 1000);
    idle();
  }

  private static void touch(View view, int action, float x, int y, long time) {
    // Every event gets downTime 0, whereas Android gives all events of a gesture the time of their
    // ACTION_DOWN.
    MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** The text view at that index among a view group's children, as a label is found. */
  public static TextView label(View group, int index) {
    return (TextView) ((ViewGroup) group).getChildAt(index);
  }

  /** Lets real time pass for threads such as TimerView's, then runs what they posted. */
  public static void letTimePass(long millis) throws InterruptedException {
    Thread.sleep(millis);
    idle();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
