/*
 * Shows a running stopwatch: a large centered label in minutes, seconds and hundredths, above a
 * horizontally scrolling ruler of tick intervals that each stand for five seconds. startTimer
 * schedules a java.util.Timer whose TimeTask fires every TIMER_INTERVAL milliseconds and hops to
 * the UI thread. There it adds that interval to the shared time field, rewrites the label and
 * calls scrollToTime to slide the ruler. pauseTimer cancels the Timer, and resetTimer also zeroes
 * time and the display, so startTimer builds a fresh Timer each time. Gradient masks drawn with
 * DST_IN fade the view's side edges and hide the upper band of the ruler around the middle.
 */
package com.dorrorel.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.UiThreadUtil;
import com.dorrorel.R;
import com.dorrorel.utils.FontHelper;
import com.dorrorel.utils.LP;
import com.dorrorel.utils.ManualLayout;

import java.util.Timer;
import java.util.TimerTask;

public class TimerView extends ViewGroup {

    /**
     * Item count for the adapter. ZERO_POSITION is its midpoint, 50,000,000, so time zero maps to
     * that item and the items before it represent negative times.
     */
    private static int NUMBER_OF_INTERVALS = 100000000;
    private static int ZERO_POSITION = NUMBER_OF_INTERVALS / 2;
    private static int TICKS_PER_INTERVAL = 5;
    private static int SECS_PER_INTERVAL = 5;
    /**
     * A float, so the divisions and remainders in scrollToTime and onBindViewHolder are done in
     * floating point. One interval is 5000 ms.
     */
    private static float MILLIS_PER_INTERVAL = SECS_PER_INTERVAL * 1000;
    /**
     * Timer period in milliseconds, and also the amount TimeTask adds to time per firing, so the
     * displayed time counts firings rather than reading a clock.
     */
    private static int TIMER_INTERVAL = 10;

    /**
     * Under DST_IN, transparent stops erase the children and black stops keep them, so FADE_COLORS
     * fades content in from the gradient's start and the reverse fades it out.
     */
    private static final int[] FADE_COLORS = {Color.TRANSPARENT, Color.BLACK};
    private static final int[] FADE_COLORS_REVERSE = {Color.BLACK, Color.TRANSPARENT};

    Paint gradientPaintLeft;
    Rect gradientRectLeft;
    Paint gradientPaintRight;
    Rect gradientRectRight;

    private int mLayoutWidth = 0;
    private boolean mTimerStop = false;

    /**
     * Elapsed milliseconds, changed by TimeTask's UI-thread runnable, startTimer and resetTimer.
     */
    private long time = 0;

    private Timer timer = new Timer();

    private TextView mTimeLabel;

    private LinearLayoutManager mScrollerLayoutManager;
    private ScrollerAdapter mAdapter;
    private FadeRecyclerView mScroller;

    public TimerView(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        // The display width serves as the layout width until onLayout supplies the real one, so
        // scrollToTime can center the ruler before the first layout.
        mLayoutWidth = size.x;

        Resources resources = context.getResources();

        mTimeLabel = new TextView(context);
        mTimeLabel.setTextColor(resources.getColor(R.color.svartPrimary));
        mTimeLabel.setTypeface(FontHelper.load(context, "fonts/AvenirNext-Bold.ttf"));
        mTimeLabel.setTextSize(38);
        mTimeLabel.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        mTimeLabel.setText(formatTime(0));
        mTimeLabel.setWidth(ManualLayout.dp(200));

        mScrollerLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mScrollerLayoutManager.setMeasurementCacheEnabled(false);

        mAdapter = new ScrollerAdapter(context);

        mScroller = new FadeRecyclerView(context);
        mScroller.setLayoutManager(mScrollerLayoutManager);
        mScroller.setAdapter(mAdapter);

        addView(mScroller);
        addView(mTimeLabel);

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        gradientPaintLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaintLeft.setXfermode(xfermode);
        gradientRectLeft = new Rect();

        gradientPaintRight = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaintRight.setXfermode(xfermode);
        gradientRectRight = new Rect();
    }

    /**
     * `resume` true resumes from the current time; false restarts from zero. A new Timer is needed
     * because a cancelled java.util.Timer cannot accept new tasks.
     */
    public void startTimer(boolean resume) {
        if(!resume) time = 0;
        mTimerStop = false;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimeTask(), 0, TIMER_INTERVAL);
    }

    public void pauseTimer() {
        // Stops future firings without touching time or the label, so a later startTimer(true)
        // continues from the paused value.
        timer.cancel();
        timer.purge();
    }

    public void resetTimer() {
        timer.cancel();
        timer.purge();
        // Runnables that the cancelled Timer already posted check this flag, so they cannot
        // advance time past the reset. Only startTimer clears it again.
        mTimerStop = true;
        time = 0;
        mTimeLabel.setText(formatTime(0));
        scrollToTime(0);
    }

    public void scrollToTime(long time) {
        // Converts milliseconds to pixels using the width of one interval, which is
        // TICKS_PER_INTERVAL ticks of TOTAL_TICK_WIDTH each. At 1 px per dp a tick is 22 px and an
        // interval 110 px, so 110 / 5000 = 0.022 px per ms.
        float pixelsPerMillis = (Tick.TOTAL_TICK_WIDTH * TICKS_PER_INTERVAL) / MILLIS_PER_INTERVAL;

        // Left edge that puts an interval's middle at the view's horizontal center. With a width
        // of 1080 and 110 px intervals it is 540 - 55 = 485.
        int center = (mLayoutWidth / 2 - (Tick.TOTAL_TICK_WIDTH * TICKS_PER_INTERVAL) / 2);
        int offset = Math.round(pixelsPerMillis * (time % MILLIS_PER_INTERVAL));

        // Picks the interval that contains time and shifts it left by the elapsed part. For 7500
        // ms the item is ZERO_POSITION + 1, the 2500 ms remainder gives round(0.022 * 2500) = 55,
        // and the item's left edge lands at 485 - 55 = 430.
        mScrollerLayoutManager.scrollToPositionWithOffset(ZERO_POSITION + ((int) (time / MILLIS_PER_INTERVAL)), center - offset);
    }

    private void initLeftGradient() {
        int totalWidth = getWidth();
        // Each edge fade covers a tenth of the width. In a 1000 px view the left strip spans 0 to
        // 100 and the right strip 900 to 1000.
        int fadeWidth = (int) (totalWidth * 0.1);

        int top = getPaddingTop();
        int right = fadeWidth;
        int bottom = getHeight() - getPaddingBottom();

        gradientRectLeft.set(0, top, right, bottom);

        // The gradient runs from transparent at x 0 to black at the strip's right edge, so
        // children are invisible at the left border and fully shown from a tenth of the way in.
        LinearGradient shader = new LinearGradient(0, top, right, top, FADE_COLORS, null, Shader.TileMode.CLAMP);

        gradientPaintLeft.setShader(shader);
    }

    private void initRightGradient() {
        int totalWidth = getWidth();
        int fadeWidth = (int) (totalWidth * 0.1);

        int top = getPaddingTop();
        int left = totalWidth - fadeWidth;
        int right = totalWidth;
        int bottom = getHeight() - getPaddingBottom();

        gradientRectRight.set(left, top, right, bottom);

        // The mirror of the left strip: black at its left edge and transparent at the view's right
        // border.
        LinearGradient shader = new LinearGradient(left, top, right, top, FADE_COLORS_REVERSE, null, Shader.TileMode.CLAMP);

        gradientPaintRight.setShader(shader);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the children into an offscreen layer so the DST_IN strips below cut only into this
        // view's pixels. restoreToCount then composites the result.
        int saveCount = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);

        // The gradients are rebuilt every frame from the current size, so no size-change hook is
        // needed.
        initLeftGradient();
        initRightGradient();

        // DST_IN masks the children so both edges fade out
        canvas.drawRect(gradientRectLeft, gradientPaintLeft);
        canvas.drawRect(gradientRectRight, gradientPaintRight);

        canvas.restoreToCount(saveCount);
    }

    /**
     * Measures and lays this view out again at its current bounds, so child layout requests, such
     * as RecyclerView scrolling, take effect without an outer layout pass.
     */
    private final Runnable mLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Every call posts another run, and each run just repeats the same pass.
        post(mLayoutRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The label is measured at most the full size, while the ruler is forced to the full width
        // and a fixed 30 dp height.
        mTimeLabel.measure(ManualLayout.atMost(width), ManualLayout.atMost(height));
        mScroller.measure(ManualLayout.exactly(width),
            ManualLayout.exactly(ManualLayout.dp(30)));

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        // A zero width keeps the earlier value, which before the first real layout is the display
        // width from the constructor.
        if(width > 0)
            mLayoutWidth = width;

        int x = (width - mTimeLabel.getMeasuredWidth()) / 2;
        // The label starts 5 dp above the top edge.
        int y = -ManualLayout.dp(5);

        mTimeLabel.layout(x, y, x + mTimeLabel.getMeasuredWidth(), mTimeLabel.getMeasuredHeight());

        x = 0;
        // The ruler starts 22 dp above the label's measured bottom, so the two overlap.
        y = mTimeLabel.getMeasuredHeight() - ManualLayout.dp(22);

        mScroller.layout(x, y, x + width, y + mScroller.getMeasuredHeight());
    }

    /**
     * Splits milliseconds into minutes, seconds and hundredths. For 75230, 75 s becomes 1 min 15 s
     * and 230 / 10 = 23, giving 01:15.23. Minutes do not wrap into hours, so 3600000 shows
     * 60:00.00.
     */
    private static String formatTime(long t) {
        int totalSeconds = (int) (t / 1000);

        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;

        int hundredths = (int) (t % 1000) / 10;

        return String.format(
                "%02d:%02d.%02d",
                minutes,
                seconds,
                hundredths
        );
    }

    /**
     * One ruler item: a small time label stacked above a row of numTicks ticks. scrollToTime
     * computes positions from TICKS_PER_INTERVAL tick widths per item.
     */
    private static class TickInterval extends LinearLayout {

        private Context mContext;

        private TextView mTimeLabel;

        public TickInterval(Context context, int numTicks) {
            super(context);
            mContext = context;

            initView(numTicks);
        }

        private void initView(int numTicks) {
            setOrientation(VERTICAL);

            Resources resources = mContext.getResources();

            mTimeLabel = new TextView(mContext);
            mTimeLabel.setTextColor(resources.getColor(R.color.svartPrimary));
            mTimeLabel.setTypeface(FontHelper.load(mContext, "fonts/AvenirNext-Bold.ttf"));
            mTimeLabel.setTextSize(8);

            LP.LinearLayoutBuilder labelLayoutParams = LP.linear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            // Leaves a 5 dp gap between the label and the tick row.
            addView(mTimeLabel, labelLayoutParams.setMargins(0, 0, 0, ManualLayout.dp(5)).build());

            LinearLayout tickContainer = new LinearLayout(mContext);
            tickContainer.setOrientation(HORIZONTAL);

            for(int i = 0; i < numTicks; i++) {
                tickContainer.addView(new Tick(mContext));
            }

            LP.LinearLayoutBuilder tickContainerLayoutParams = LP.linear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            addView(tickContainer, tickContainerLayoutParams.build());
        }

        public void setTimeLabel(String text) {
            mTimeLabel.setText(text);
        }
    }

    /**
     * Draws one tick 22 dp wide and 5 dp tall: a 10 dp crossbar, a 1 dp full-height line, another
     * crossbar, then a 3 dp short line in the last 1 dp column. TOTAL_TICK_WIDTH is also the unit
     * scrollToTime uses to turn milliseconds into pixels.
     */
    private static class Tick extends View {

        private static final int CROSSBAR_WIDTH = ManualLayout.dp(10);
        private static final int STROKE_WIDTH = ManualLayout.dp(1);
        private static final int LONG_TICK_HEIGHT = ManualLayout.dp(5);
        private static final int SHORT_TICK_HEIGHT = ManualLayout.dp(3);
        private static final int TOTAL_TICK_WIDTH = (CROSSBAR_WIDTH * 2) + (STROKE_WIDTH * 2);

        private Paint mPaint;

        public Tick(Context context) {
            super(context);

            Resources resources = context.getResources();

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(resources.getColor(R.color.svartPrimary));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Replaces whatever the parent asked for with a fixed size, so every tick, and
            // therefore every interval, has the same width.
            setMeasuredDimension(TOTAL_TICK_WIDTH, LONG_TICK_HEIGHT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float vCenter = LONG_TICK_HEIGHT / 2;

            //Draw the first crossbar
            canvas.drawRect(0, vCenter - STROKE_WIDTH / 2, CROSSBAR_WIDTH, vCenter + STROKE_WIDTH / 2, mPaint);

            float offset = CROSSBAR_WIDTH;

            //Draw the center line
            canvas.drawRect(offset, 0, offset + STROKE_WIDTH, LONG_TICK_HEIGHT, mPaint);

            offset += STROKE_WIDTH;


            //Draw the second crossbar
            canvas.drawRect(offset, vCenter - STROKE_WIDTH / 2, offset + CROSSBAR_WIDTH, vCenter + STROKE_WIDTH / 2, mPaint);

            offset += CROSSBAR_WIDTH;


            //Draw the small tick line
            canvas.drawRect(offset, vCenter - SHORT_TICK_HEIGHT / 2, offset + STROKE_WIDTH, vCenter + SHORT_TICK_HEIGHT / 2, mPaint);
        }
    }

    /**
     * Masks the ruler's upper band in the middle of the view. In a 1000 px width, content fades
     * out over 150 to 250, is hidden from 250 to 750 and fades back in over 750 to 850. The strips
     * stop bottomOffset above the bottom, so the lowest 17 dp stay unmasked.
     */
    private static class FadeRecyclerView extends BaseRecyclerView {

        private static final int[] FADE_COLORS = {Color.TRANSPARENT, Color.BLACK};
        private static final int[] FADE_COLORS_REVERSE = {Color.BLACK, Color.TRANSPARENT};
        private static final int[] TRANSPARENT_COLORS = {Color.TRANSPARENT, Color.TRANSPARENT};

        private static final int bottomOffset = ManualLayout.dp(17);

        Paint gradientPaintCenterLeft;
        Rect gradientRectCenterLeft;

        Paint gradientPaintCenter;
        Rect gradientRectCenter;

        Paint gradientPaintCenterRight;
        Rect gradientRectCenterRight;

        public FadeRecyclerView(Context context) {
            super(context);

            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

            gradientPaintCenterLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaintCenterLeft.setXfermode(xfermode);
            gradientRectCenterLeft = new Rect();

            gradientPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaintCenter.setXfermode(xfermode);
            gradientRectCenter = new Rect();

            gradientPaintCenterRight = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaintCenterRight.setXfermode(xfermode);
            gradientRectCenterRight = new Rect();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int saveCount = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

            super.dispatchDraw(canvas);

            initCenterLeftGradient();
            initCenterGradient();
            initCenterRightGradient();

            canvas.drawRect(gradientRectCenterLeft, gradientPaintCenterLeft);
            canvas.drawRect(gradientRectCenter, gradientPaintCenter);
            canvas.drawRect(gradientRectCenterRight, gradientPaintCenterRight);

            canvas.restoreToCount(saveCount);
        }

        private void initCenterLeftGradient() {
            int totalWidth = getWidth();
            int fadeWidth = (int) (totalWidth * 0.1);

            int top = getPaddingTop();
            int left = (int) (totalWidth * 0.15);
            int right = left + fadeWidth;
            int bottom = getHeight() - getPaddingBottom() - bottomOffset;

            gradientRectCenterLeft.set(left, top, right, bottom);

            LinearGradient shader = new LinearGradient(left, top, right, top, FADE_COLORS_REVERSE, null, Shader.TileMode.CLAMP);

            gradientPaintCenterLeft.setShader(shader);
        }

        private void initCenterGradient() {
            int totalWidth = getWidth();

            int left = (int) (totalWidth * 0.25);
            int right = (int) (totalWidth * 0.75);
            int top = getPaddingTop();
            int bottom = getHeight() - getPaddingBottom() - bottomOffset;

            gradientRectCenter.set(left, top, right, bottom);

            // Both stops are transparent, so under DST_IN everything inside this rectangle is
            // erased.
            LinearGradient shader = new LinearGradient(left, top, right, top, TRANSPARENT_COLORS, null, Shader.TileMode.CLAMP);

            gradientPaintCenter.setShader(shader);
        }

        private void initCenterRightGradient() {
            int totalWidth = getWidth();
            int fadeWidth = (int) (totalWidth * 0.1);

            int top = getPaddingTop();
            int left = (int) (totalWidth * 0.75);
            int right = left + fadeWidth;
            int bottom = getHeight() - getPaddingBottom() - bottomOffset;

            gradientRectCenterRight.set(left, top, right, bottom);

            LinearGradient shader = new LinearGradient(left, top, right, top, FADE_COLORS, null, Shader.TileMode.CLAMP);

            gradientPaintCenterRight.setShader(shader);
        }
    }

    /**
     * Runs on the Timer's background thread and posts the real work to the UI thread, where the
     * label and layout manager are changed.
     */
    private class TimeTask extends TimerTask {
        @Override
        public void run() {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(!mTimerStop) {
                        // Adds a fixed step per firing, so at a 10 ms period, 100 firings make one
                        // second.
                        TimerView.this.time += TIMER_INTERVAL;
                        long time = TimerView.this.time;

                        mTimeLabel.setText(formatTime(time));
                        scrollToTime(time);
                    }
                }
            });

        }
    }

    private static class ScrollerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;

        private ScrollerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every item has the same number of ticks, so all items share one view type and one
            // width.
            TickInterval tickInterval = new TickInterval(mContext, TICKS_PER_INTERVAL);

            return new ViewHolder(tickInterval);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Multiplies the position relative to time zero by 5000 ms. ZERO_POSITION + 3 gives
            // 15000, shown as 00:15.00, while items before ZERO_POSITION get a blank label.
            int offset = position - ZERO_POSITION;
            long time = (long)(offset * MILLIS_PER_INTERVAL);

            String timeLabel = time < 0 ? "" : formatTime(time);

            ((TickInterval) holder.itemView).setTimeLabel(timeLabel);
        }

        @Override
        public int getItemCount() {
            // A very large fixed count, so the ruler does not run out in practice: 50,000,000
            // intervals after zero cover about 69,000 hours.
            return NUMBER_OF_INTERVALS;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
