/*
 * Shows a horizontal ruler for React Native that picks a number by scrolling. updateProps stores
 * start, interval and decimal places and passes them to ScrollerAdapter, which builds one
 * TickInterval item per step, each labeled with its own value. As the inner FadeRecyclerView
 * scrolls, its pixel offset is turned back into a value. That value updates the large centered
 * label, may play a click and is sent to JavaScript as onValueChange. scrollToValue runs the same
 * mapping the other way, and both this view and the recycler mask their drawing with DST_IN
 * gradients.
 */
package com.dorrorel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.dorrorel.R;
import com.dorrorel.utils.FontHelper;
import com.dorrorel.utils.LP;
import com.dorrorel.utils.ManualLayout;

public class ScrollerView extends ViewGroup {
  /**
   * Fixed pixel width of the big label; onMeasure caps the label at this width and onLayout
   * centers a box of this width.
   */
  private static int LABEL_WIDTH = 300; // px
  /**
   * Clicks less than 33 ms after the previous one are skipped, so a fast fling does not pile
   * sounds into the pool.
   */
  private static long MIN_TICK_TIME = 33/*ms*/;
  /**
   * Under DST_IN only alpha matters: the TRANSPARENT end erases and the BLACK end keeps, and the
   * reverse pair fades the other way.
   */
  private static final int[] FADE_COLORS = {Color.TRANSPARENT, Color.BLACK};
  private static final int[] FADE_COLORS_REVERSE = {Color.BLACK, Color.TRANSPARENT};

  private float start;
  private float interval;
  private int roundTo;
  /**
   * Last value from props; the global layout listener scrolls back to it after every layout of the
   * recycler.
   */
  private float mValueToScroll;

  private ReactContext mContext;

  private View mLineView;
  private TextView mValueLabel;
  private FadeRecyclerView mScroller;
  private ScrollerAdapter mAdapter;
  private Paint gradientPaintLeft;
  private Paint gradientPaintRight;
  private Rect gradientRectLeft;
  private Rect gradientRectRight;

  /**
   * Starts as the display width and is replaced by the laid-out width whenever that width is
   * positive.
   */
  private int mLayoutWidth = 0;
  /**
   * onScrolled compares against this, so events and clicks happen only when the shown text
   * changes.
   */
  private String lastLabel = "";
  /**
   * Set by scrollToValue so that the first label change caused by a programmatic scroll makes no
   * click; onScrolled clears it after that change.
   */
  private boolean disableSound = false;
  private boolean soundOn;
  private long mLastScrollTime = 0/*ms*/;

  private SoundPool soundPool;
  private int soundId;

  public ScrollerView(ReactContext context) {
    super(context);
    mContext = context;

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point point = new Point();
    display.getSize(point);
    mLayoutWidth = point.x;

    // Pads the list by half the screen minus half a tick, so at offset zero the first item sits in
    // the middle; e.g. a 1080 px screen and a 66 px tick give 540 - 33 = 507 px on each side.
    int sidePadding = mLayoutWidth / 2 - Tick.TOTAL_TICK_WIDTH / 2;
    // Up to three streams at once, so a new click can start while earlier ones still play.
    soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    soundId = soundPool.load(mContext, R.raw.scroller_click, 0);
    int color = context.getResources().getColor(R.color.svartPrimary);
    Typeface tf = FontHelper.load(context, "fonts/AvenirNext-Bold.ttf");
    Paint tickPaint = new Paint();
    tickPaint.setStyle(Paint.Style.FILL);
    tickPaint.setColor(color);

    mLineView = new View(context);
    mLineView.setBackgroundColor(color);

    mValueLabel = new TextView(context);

    mValueLabel.setTextColor(color);
    mValueLabel.setTypeface(tf);
    mValueLabel.setTextSize(38);
    mValueLabel.setWidth(LABEL_WIDTH);
    mValueLabel.setGravity(Gravity.CENTER_HORIZONTAL);

    LinearLayoutManager layoutManager =
        new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    layoutManager.setMeasurementCacheEnabled(false);
    mAdapter = new ScrollerAdapter(context, color, tf, tickPaint);
    mScroller = new FadeRecyclerView(context);
    mScroller.setPadding(sidePadding, 0, sidePadding, 0);
    // With clipping off, items are still drawn inside the side padding instead of only in the
    // middle area.
    mScroller.setClipToPadding(false);
    mScroller.setLayoutManager(layoutManager);
    mScroller.setAdapter(mAdapter);
    mScroller.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The offset is in pixels from the first item, and the mapping treats each item as exactly
        // TOTAL_TICK_WIDTH wide. Example: start 0, interval 0.5, a 66 px tick and offset 132 give
        // 0 + 132 / 66 * 0.5 = 1.0.
        int scrolledX = mScroller.computeHorizontalScrollOffset();
        float value = start + (float) scrolledX / Tick.TOTAL_TICK_WIDTH * interval;
        String label = formatLabel(value, roundTo);

        // Scrolls that stay within one rounded label send nothing and play no click.
        if (lastLabel.equals(label)) {
          return;
        }

        long now = System.currentTimeMillis();

        if (soundOn && !disableSound && (now - mLastScrollTime > MIN_TICK_TIME)) {
          mLastScrollTime = now;
          soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }

        disableSound = false;

        sendValueChange(value);
        lastLabel = label;
        mValueLabel.setText(label);
      }
    });

    // Fires after every layout pass of the recycler, including the one that follows
    // notifyDataSetChanged, so the list lands on mValueToScroll once its items exist.
    mScroller.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            scrollToValue(mValueToScroll);
          }
        });

    addView(mLineView);
    addView(mScroller);
    addView(mValueLabel);

    // initialize paint & rect for gradient effect
    Xfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    gradientPaintLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
    gradientPaintLeft.setXfermode(pdMode);
    gradientRectLeft = new Rect();

    gradientPaintRight = new Paint(Paint.ANTI_ALIAS_FLAG);
    gradientPaintRight.setXfermode(pdMode);
    gradientRectRight = new Rect();
  }

  public void setSoundOn(boolean soundOn) {
    this.soundOn = soundOn;
  }

  /* Frees the click's sound pool once React Native drops the view. */
  public void releaseSound() {
    soundPool.release();
  }

  private void sendValueChange(float value) {
    WritableMap event = Arguments.createMap();
    event.putDouble("value", value);
    mContext.getJSModule(RCTEventEmitter.class)
        .receiveEvent(getId(), "onValueChange", event);
  }

  /**
   * The mask covers the first tenth of the width between the paddings, transparent at the edge and
   * opaque at 10%; for a 1000 px view it fades columns 0 to 100.
   */
  private void initLeftGradient() {
    int w = (int) (getWidth() * 0.1d);
    int h = getHeight();
    int top = getPaddingTop();
    int bottom = h - getPaddingBottom();
    gradientRectLeft.set(0, top, w, bottom);
    LinearGradient fade =
        new LinearGradient(0, top, w, top, FADE_COLORS, null, Shader.TileMode.CLAMP);
    gradientPaintLeft.setShader(fade);
  }

  /**
   * Mirror of the left mask over the last tenth: for a 1000 px view it runs from 900 to 1000,
   * opaque at 900 and gone at the edge.
   */
  private void initRightGradient() {
    int w = getWidth();
    int right = w - (int) (w * 0.1d);
    int h = getHeight();
    int top = getPaddingTop();
    int bottom = h - getPaddingBottom();
    gradientRectRight.set(right, top, w, bottom);

    LinearGradient fade =
        new LinearGradient(right, top, w, top, FADE_COLORS_REVERSE, null, Shader.TileMode.CLAMP);
    gradientPaintRight.setShader(fade);
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Children draw into an offscreen layer so the DST_IN masks touch only this view's pixels;
    // restoreToCount then composites the masked layer.
    int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
    super.dispatchDraw(canvas);

    // Both masks are rebuilt every frame from the current size, so a resize needs no extra
    // bookkeeping.
    initLeftGradient();

    initRightGradient();

    canvas.drawRect(gradientRectLeft, gradientPaintLeft);
    canvas.drawRect(gradientRectRight, gradientPaintRight);
    canvas.restoreToCount(count);
  }

  /* Scroll to provided value */
  public void scrollToValue(float value) {
    // Inverse of the onScrolled mapping; it scrolls by the difference from the current offset.
    // Example: start 0, interval 0.5 and value 2.0 give 4 steps, so 264 px with a 66 px tick; at
    // offset 132 it scrolls by 132. The int cast drops fractional pixels.
    float steps = (value - start) / interval;
    int scrolledX = mScroller.computeHorizontalScrollOffset();

    int expectedX = (int) (steps * Tick.TOTAL_TICK_WIDTH);

    int diff = expectedX - scrolledX;
    disableSound = true;
    mScroller.scrollBy(diff, 0);
  }

  public void updateProps(float start, float end, float interval, int roundTo, float value) {
    this.start = start;
    this.interval = interval;
    this.roundTo = roundTo;
    // Not scrolled here: the adapter's new items appear on the next layout, and the global layout
    // listener then scrolls to this value.
    this.mValueToScroll = value;
    mAdapter.updateProps(start, end, interval, roundTo);
    mValueLabel.setText(formatLabel(value, roundTo));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    // Each child gets explicit specs: the line is full width and 1 dp tall, the label is at most
    // LABEL_WIDTH, and the recycler takes the whole area.
    mLineView.measure(
        ManualLayout.exactly(width),
        ManualLayout.exactly(ManualLayout.dp(1)));
    mValueLabel.measure(ManualLayout.atMost(LABEL_WIDTH), ManualLayout.atMost(height));
    mScroller.measure(ManualLayout.exactly(width), ManualLayout.exactly(height));
    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    int height = b - t;
    if (width > 0) {
      mLayoutWidth = width;
    }
    // Centers the label box horizontally and lifts it 5 dp above the top edge; e.g. width 1080
    // gives labelStart (1080 - 300) / 2 = 390.
    int labelStart = (width - LABEL_WIDTH) / 2;
    int labelTop = -ManualLayout.dp(5);
    mValueLabel.layout(
        labelStart,
        labelTop,
        labelStart + LABEL_WIDTH,
        labelTop + mValueLabel.getMeasuredHeight());
    mScroller.layout(0, 0, width, height);
    int lineTop = height - ManualLayout.dp(15);
    mLineView.layout(0, lineTop, width, lineTop + ManualLayout.dp(1)); // line height 1
  }

  /**
   * Rounds to the given number of decimals with String.format in the default locale, so the
   * separator may be a comma; e.g. 3.14159 with 2 gives "3.14". The big label and the item labels
   * both use it, so they match.
   */
  private static String formatLabel(float value, int fixed) {
    return String.format("%." + fixed + "f", value);
  }

  /**
   * Recycler that hides items near the center, leaving room for the big label. Between 25% and 35%
   * of the width they fade out, 35% to 65% is cleared, and 65% to 75% fades back in. Nothing
   * outside those bands is masked.
   */
  private static class FadeRecyclerView extends BaseRecyclerView {
    private Paint gradientPaintCenter;
    private Rect gradientRectCenter;
    private Paint gradientPaintCenterLeft;
    private Rect gradientRectCenterLeft;
    private Paint gradientPaintCenterRight;
    private Rect gradientRectCenterRight;
    private static final int[] TRANSPARENT_COLORS = {Color.TRANSPARENT, Color.TRANSPARENT};
    private static final int[] FADE_COLORS = {Color.TRANSPARENT, Color.BLACK};
    private static final int[] FADE_COLORS_REVERSE = {Color.BLACK, Color.TRANSPARENT};
    /**
     * All three masks stop this far above the bottom padding, so the bottom strip is never faded.
     */
    private static final int bottomOffset = ManualLayout.dp(17);

    public FadeRecyclerView(Context context) {
      super(context);
      Xfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
      // left
      gradientPaintCenterLeft = new Paint(Paint.ANTI_ALIAS_FLAG);
      gradientPaintCenterLeft.setXfermode(pdMode);
      gradientRectCenterLeft = new Rect();
      // center
      gradientPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
      gradientPaintCenter.setXfermode(pdMode);
      gradientRectCenter = new Rect();
      // right
      gradientPaintCenterRight = new Paint(Paint.ANTI_ALIAS_FLAG);
      gradientPaintCenterRight.setXfermode(pdMode);
      gradientRectCenterRight = new Rect();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
      // Same offscreen-layer approach as the outer view; these masks act on item pixels before the
      // outer view applies its edge fade to the result.
      int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
      super.dispatchDraw(canvas);

      initCenterLeftGradient();
      initCenterGradient();
      initCenterRightGradient();

      canvas.drawRect(gradientRectCenterLeft, gradientPaintCenterLeft);
      canvas.drawRect(gradientRectCenter, gradientPaintCenter);
      canvas.drawRect(gradientRectCenterRight, gradientPaintCenterRight);
      canvas.restoreToCount(count);
    }

    private void initCenterLeftGradient() {
      int w = getWidth();
      int h = getHeight();

      int left = (int) (w * 0.25d);
      int top = getPaddingTop();

      int right = (int) (w * 0.1d) + left;
      int bottom = h - getPaddingBottom() - bottomOffset;
      gradientRectCenterLeft.set(left, top, right, bottom);

      LinearGradient fade =
          new LinearGradient(left, top, right, top, FADE_COLORS_REVERSE, null, Shader.TileMode.CLAMP);
      gradientPaintCenterLeft.setShader(fade);
    }

    private void initCenterRightGradient() {
      int w = getWidth();
      int h = getHeight();

      int left = (int) (w * 0.65d);
      int top = getPaddingTop();

      int right = (int) (w * 0.1d) + left;
      int bottom = h - getPaddingBottom() - bottomOffset;
      gradientRectCenterRight.set(left, top, right, bottom);

      LinearGradient fade =
          new LinearGradient(left, top, right, top, FADE_COLORS, null, Shader.TileMode.CLAMP);
      gradientPaintCenterRight.setShader(fade);
    }

    private void initCenterGradient() {
      int w = getWidth();
      int h = getHeight();

      int left = (int) (w * 0.35d);
      int top = getPaddingTop();
      int right = (int) (w * 0.65d);
      int bottom = h - getPaddingBottom() - bottomOffset;
      gradientRectCenter.set(left, top, right, bottom);

      // Both colors are transparent, so DST_IN clears this band completely.
      LinearGradient fade =
          new LinearGradient(left, top, right, top, TRANSPARENT_COLORS, null, Shader.TileMode.CLAMP);
      gradientPaintCenter.setShader(fade);
    }
  }

  /**
   * Item i shows start + i * interval. Items hold nothing but their position, so updateProps only
   * changes the count and calls notifyDataSetChanged.
   */
  private static class ScrollerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private int mColor;
    private Typeface mTypeface;
    private Paint mPaint;

    private ScrollerAdapter(Context context, int color, Typeface tf, Paint paint) {
      mContext = context;
      mColor = color;
      mTypeface = tf;
      mPaint = paint;
    }

    private float start = 0;
    private float interval = 0;
    private int roundTo = 0;
    private int totalItem = 0;

    private class ViewHolder extends RecyclerView.ViewHolder {
      ViewHolder(View item) {
        super(item);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      TickInterval item = new TickInterval(mContext, mColor, mTypeface, mPaint);
      return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      // e.g. start 10, interval 0.5, roundTo 1 and position 3 give "11.5".
      String valueLabel = formatLabel(start + position * interval, roundTo);
      ((TickInterval) holder.itemView).setValueLabel(valueLabel);
    }

    @Override
    public int getItemCount() {
      return totalItem;
    }

    private void updateProps(float start, float end, float interval, int roundTo) {
      this.start = start;
      this.interval = interval;
      this.roundTo = roundTo;
      // Counts steps with both ends included: start 0, end 10 and interval 0.5 give (int) 20 + 1 =
      // 21 items. A range that is not a whole number of steps is truncated down.
      this.totalItem = (int) ((end - start) / interval) + 1;
      notifyDataSetChanged();
    }
  }

  /**
   * Item view: a small value label pushed 45 dp down, above a row that holds one Tick.
   */
  private static class TickInterval extends LinearLayout {
    private Context mContext;
    private TextView mValueLabel;

    public TickInterval(Context context, int color, Typeface tf, Paint paint) {
      super(context);
      mContext = context;
      setOrientation(LinearLayout.VERTICAL);

      mValueLabel = new TextView(mContext);
      mValueLabel.setTextColor(color);
      mValueLabel.setTypeface(tf);
      mValueLabel.setTextSize(7);

      addView(mValueLabel,
          LP.linear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
              .setMargins(0, ManualLayout.dp(45), 0, 0)
              .build());

      LinearLayout layout = new LinearLayout(mContext);
      layout.setOrientation(HORIZONTAL);
      layout.addView(new Tick(mContext, paint));
      addView(layout, LP.linear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).build());
    }

    public void setValueLabel(String s) {
      mValueLabel.setText(s);
    }
  }

  /**
   * Draws one long and one short mark. If dp(10) is 30 px and dp(1) is 3 px, the item is 2*30 +
   * 2*3 = 66 px wide, the long mark spans x 30 to 33 and the short one x 63 to 66.
   */
  private static class Tick extends View {
    private static final int CROSSBAR_WIDTH = ManualLayout.dp(10);
    private static final int STROKE_WIDTH = ManualLayout.dp(1);
    private static final int LONG_TICK_HEIGHT = ManualLayout.dp(5);
    private static final int SHORT_TICK_HEIGHT = ManualLayout.dp(3);
    public static final int TOTAL_TICK_WIDTH = CROSSBAR_WIDTH * 2 + STROKE_WIDTH * 2;

    private Paint mPaint;

    public Tick(Context context, Paint paint) {
      super(context);
      mPaint = paint;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
      // Width is forced to TOTAL_TICK_WIDTH, the same step the offset-to-value mapping uses;
      // height follows whatever the parent spec offers.
      super.onMeasure(widthSpec, heightSpec);
      int parentHeight = MeasureSpec.getSize(heightSpec);
      setMeasuredDimension(TOTAL_TICK_WIDTH, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Half the long mark's height, using integer division, so the short mark is centered on the
      // long mark's middle height.
      float yOffset = LONG_TICK_HEIGHT / 2;
      float xOffset = CROSSBAR_WIDTH;

      int h = getHeight();

      // long tick
      canvas.drawRect(
          xOffset,
          h - ManualLayout.dp(12) - LONG_TICK_HEIGHT,
          xOffset + STROKE_WIDTH,
          h - ManualLayout.dp(12),
          mPaint);
      // short tick
      xOffset += STROKE_WIDTH + CROSSBAR_WIDTH;
      canvas.drawRect(
          xOffset,
          h - ManualLayout.dp(12) - yOffset - SHORT_TICK_HEIGHT / 2,
          xOffset + STROKE_WIDTH,
          h - ManualLayout.dp(12) - yOffset + SHORT_TICK_HEIGHT / 2,
          mPaint);
    }
  }
}
