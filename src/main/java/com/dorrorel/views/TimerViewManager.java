/*
 * Exposes TimerView to React Native under the name TimerView and turns three JavaScript commands
 * into calls on the view. getCommandsMap gives each command name its integer id, and
 * receiveCommand switches on that id to call startTimer, pauseTimer or resetTimer. mTimer holds
 * only the most recently created view.
 */
package com.dorrorel.views;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

import javax.annotation.Nullable;

public class TimerViewManager extends ViewGroupManager<TimerView> {

    private final String REACT_CLASS = "TimerView";

    private final int COMMAND_START_TIMER = 0;
    private final int COMMAND_PAUSE_TIMER = 1;
    private final int COMMAND_RESET_TIMER = 2;

    private TimerView mTimer;

    public TimerViewManager() {
        super();
    }

    @Override
    protected TimerView createViewInstance(ThemedReactContext reactContext) {
        mTimer = new TimerView(reactContext);

        return mTimer;
    }

    @Override
    protected void onAfterUpdateTransaction(TimerView view) {
        super.onAfterUpdateTransaction(view);

    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "startTimer",
                COMMAND_START_TIMER,
                "pauseTimer",
                COMMAND_PAUSE_TIMER,
                "resetTimer",
                COMMAND_RESET_TIMER
        );
    }

    @Override
    public void receiveCommand(TimerView root, int commandId, @Nullable ReadableArray args) {

        switch (commandId) {
            case COMMAND_START_TIMER:
                // The first argument is the resume flag: true continues from the current time and
                // false restarts at zero. args must contain it.
                root.startTimer(args.getBoolean(0));
                return;
            case COMMAND_PAUSE_TIMER:
                root.pauseTimer();
                return;
            case COMMAND_RESET_TIMER:
                root.resetTimer();
                return;
            default:
                // Any id not listed in getCommandsMap is rejected with an exception naming that
                // id.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()
                ));
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // Tells React Native that TimerView positions its own children in onLayout.
        return true;
    }
}
