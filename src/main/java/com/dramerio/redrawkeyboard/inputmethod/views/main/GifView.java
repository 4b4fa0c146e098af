/*
 * Shows an animated GIF scaled to fill the view, with a translucent ring segment drawn on top
 * whose position the user sets by dragging, and optionally re-encodes the GIF with text laid along
 * an arc. A background thread created by startAnimationThread runs run(), pulling frames from the
 * decoder into tmpBitmap and posting invalidations to the main-thread handler, while drawRunnable
 * separately forces a redraw about 60 times a second. Text is lowercased and passed through a
 * character map, and its measured width sets the sweep angle; measurement must happen first, so
 * text set earlier waits in mPendingWidthText. setBytes must succeed before gotoFrame or
 * resetAnimation, which use the decoder directly. EncodeGifTask pauses playback, renders each
 * frame with the text at 300x300 into a GIF plus a PNG preview in the app's external images
 * folder, then restarts playback.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.GifViewListener;
import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.decoder.GifDecoder;
import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.encoder.HistogramGifEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom view to display animated gifs
 */
public class GifView extends View implements Runnable {

    private static final String TAG = "GifDecoderView";

    public final static int MIN_TEXT_SIZE_SP = 40;

    /**
     * Sweep in degrees of the ring segment and text arc; change it through setCurrentSweepAngle so
     * the lower-half bounds below stay in step.
     */
    private int currentSweepAngle = 90;
    /**
     * Start angle in canvas degrees, measured clockwise from the positive x axis. Zero is treated
     * by initDimensions as unset and replaced by 225.
     */
    private int currentStartAngle = 0;

    /**
     * Window of start angles for which the text arc is built backwards. Derived from the sweep: a
     * 90-degree sweep gives -45 to 135, so the segment's middle falls between 0 and 180, the lower
     * half of the circle.
     */
    private int lowerCircleStartAngle = -45;
    private int lowerCircleEndAngle = 135;

    /**
     * drawUserText flips useTextPaintA whenever the per-second draw counter is a multiple of this
     * value.
     */
    int changeFontAtFrames = 8;

    /**
     * setTextSize stores the same number in both fields with no unit conversion. The px value also
     * sets the ring thickness in initDimensions.
     */
    private float mTextSizeSp = 50;
    private float mTextSizePx = 160;

    /**
     * Text width that maps to a 90-degree sweep. Zero means the view is not measured yet, and
     * updateTextWidth then parks the text in mPendingWidthText until initDimensions replays it.
     */
    private float mDefTextWidth = 0;
    private String mPendingWidthText;

    /**
     * Arc path rebuilt by changeStartAngle on oval; shouldReverse records which direction it runs.
     */
    private Path mArc;
    private Paint mArchPaint;
    private Paint mBitmapPaint;
    /**
     * Two paints with identical settings, copied in initTextPaint and alternated through
     * useTextPaintA.
     */
    private Paint mPaintTextA, mPaintTextB;
    /**
     * Text after lowercasing and character mapping; createFiles maps it back with the reverse
     * mapping to build file names.
     */
    private String mCurrentText;
    private GifViewListener mListener;
    private EncodeGifTask encodeGifTask;

    /**
     * Vertical text offset as a fraction of the text size: Up for a forward arc, Down for a
     * reversed one. Example: a 25 px text size with 0.6 gives a 15 px offset.
     */
    float vOffsetPercentUp = 0.6f;
    float vOffsetPercentDown = 0.0f;

    /**
     * True when the arc was built from its end back to its start, so text placed along a segment
     * in the lower half reads upright instead of upside down.
     */
    boolean shouldReverse = true;

    private Context mContext;

    /**
     * Bound to the main looper because run() executes on the animation thread, and view
     * invalidation and cleanup must happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /* Parse GIF Data */
    private GifDecoder gifDecoder;
    /**
     * Substitution table for interpretText; with an empty map the text is returned unchanged.
     */
    private Map<Character, Character> map = new HashMap<>();
    /**
     * Latest decoded frame: written by the animation thread, read by onDraw on the main thread,
     * and nulled by cleanupRunnable.
     */
    private Bitmap tmpBitmap;

    /**
     * Source rectangle created from the first bitmap drawn and then reused, so later frames are
     * drawn with that first size as their source region.
     */
    private Rect bitmapRect;
    private int width, height;
    private int centerX, centerY;

    /**
     * Inset 14 px from the view bounds; it stays null until the first measure, which
     * changeStartAngle checks before building the arc.
     */
    private RectF oval;
    private RectF backRect;

    /**
     * Square bounds of the ring's outer and inner arcs around the view center. The inner radius is
     * smaller by the text size in px.
     */
    private RectF outerRect;
    private RectF innerRect;

    private String stickerAnalyticsName;
    /**
     * Appended to output file names by createFiles.
     */
    private int stickerId;

    // forced time that each frame is shown; when not positive, the GIF's own frame delay is used
    long framesDisplayDuration = -1;

    /**
     * Start of the current one-second window counted by printDrawLog.
     */
    private long lastDraw;

    /**
     * Posted once per decoded frame. The null and recycled check skips the redraw when
     * cleanupRunnable has already dropped the frame.
     */
    private final Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                GifView.this.invalidate();

            }
        }
    };

    /**
     * canStart refuses a new thread while this is non-null, so one decode thread normally runs at
     * a time. run() clears it only if it still points to that same thread.
     */
    private Thread animationThread;
    /**
     * Set by clear(); run() then posts cleanupRunnable again when its loop exits.
     */
    private boolean shouldClear;

    /**
     * Asks the thread for a single frame without animating; run() clears it after each decode, so
     * exactly one frame is rendered.
     */
    private boolean renderFrame;
    /**
     * Loop condition for run(); clearing it ends the thread after its current decode or sleep.
     */
    private boolean animating;

    /**
     * Stops a running encoding task and releases the decoded GIF data
     */
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing mRunning ends doInBackground's frame loop and makes it return false, so
            // onPostExecute deletes the partial files.
            if (encodeGifTask != null) {
                encodeGifTask.mRunning = false;
            }

            tmpBitmap = null;
            // Once the decoder is dropped, isLoaded returns false and canStart refuses new threads
            // until setBytes succeeds again.
            gifDecoder = null;
            animationThread = null;
            shouldClear = false;
        }
    };

    /**
     * Every constructor ends with init(), which creates the paints that setTextSize and
     * setTextColor need.
     */
    public GifView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /***
     * Measure view frame according to screen's size
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the measure mode; under UNSPECIFIED the size can be zero.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Runs on every measure pass, rebuilding the ring rectangles and the default text width
        // from the new size.
        initDimensions(measureWidth, measureHeight);

        setMeasuredDimension(measureWidth, measureHeight);
        // View.onMeasure sets the measured dimension again. For EXACTLY and AT_MOST specs that
        // gives the same spec sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draw GIF stuffs
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // tmpBitmap may be null before the first decoded frame; then only the ring segment is
        // drawn.
        drawToCanvas(canvas, tmpBitmap);
    }

    /**
     * Change angle/ rotation position when user drag
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // DOWN and MOVE both move the segment under the finger. Returning true keeps MOVE events
        // coming. No invalidate is issued here; the redraw comes from drawRunnable or the next
        // frame post.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            calculateAngle(event.getX(), event.getY());
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who);
    }

    /**
     * Decode and show GIF frames
     */
    @Override
    public void run() {
        // Runs continuously while animating, or once for a single renderFrame request from
        // gotoFrame.
        while (animating || renderFrame) {
            // The advance result decides later whether playback continues after this frame.
            boolean advance = gifDecoder.advance();
            long time = 0;

            try {
                long startTime = System.nanoTime();
                tmpBitmap = gifDecoder.getNextFrame();
                // Decode time in ms, subtracted from the frame delay below so the frame period
                // stays near the GIF delay.
                time = (System.nanoTime() - startTime) / 1000000;

                // frames are decoded on this thread, drawing happens on the main thread
                handler.post(updateResults);

            }
            catch (ArrayIndexOutOfBoundsException ignored) {
            }
            catch (IllegalArgumentException ignored) {
            }

            renderFrame = false;

            // Stops after a single-frame request or when advance reports no next frame. Clearing
            // animating here lets isAnimating report the stop.
            if (!animating || !advance) {
                animating = false;
                break;
            } else {

                try {
                    // Example: a 100 ms frame delay that took 30 ms to decode gives a 70 ms sleep.
                    int delay = (int) (gifDecoder.getNextDelay() - time);

                    if (delay > 0) {
                        // A positive framesDisplayDuration replaces the computed wait, but only
                        // when that wait is positive. With 50, the thread sleeps 50 ms whatever
                        // the decode time.
                        Thread.sleep(framesDisplayDuration > 0? framesDisplayDuration :delay);

                    }
                } catch (InterruptedException ignored) {
                }
                if (!animating) {
                    break;
                }
            }

        }

        // Cleanup is posted only after the loop has stopped touching tmpBitmap and the decoder.
        if (shouldClear) {
            handler.post(cleanupRunnable);
        }

        // If stopAnimation already nulled the field and a newer thread was stored, that newer
        // reference is left in place.
        if (animationThread == Thread.currentThread()) {
            animationThread = null;
        }
    }

    /**
     * Re-posts itself every 1000/60 = 16 ms (integer division) until stopDrawingText removes it,
     * so the view redraws continuously.
     */
    Runnable drawRunnable = new Runnable()
    {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(drawRunnable, 1000 / 60);
        }
    };

    private void startDrawingText()
    {
        if (handler == null)
        {
            return;
        }

        handler.post(drawRunnable);
    }

    private void stopDrawingText()
    {
        // Removes every pending post of drawRunnable, which ends its self-repeating loop.
        handler.removeCallbacks(drawRunnable);
    }

    /**
     * Load GIF image from byte array
     * @param bytes Byte array of a GIF image
     */
    public void setBytes(final byte[] bytes) {

        // The new decoder replaces the old one before reading. On failure the field is nulled, so
        // isLoaded reports false.
        gifDecoder = new GifDecoder();

        try {
            gifDecoder.read(bytes);
        }
        catch (Exception e) {
            gifDecoder = null;
            return;
        }

        // If already animating, startAnimationThread starts a thread only when none is stored;
        // otherwise the first frame is rendered once.
        if (animating) {
            startAnimationThread();
        }
        else {
            gotoFrame(0);
        }
    }

    /**
     * Start animation
     */
    public void startAnimation() {
        animating = true;
        startAnimationThread();
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Stop animation
     */
    public void stopAnimation() {
        animating = false;

        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
        stopDrawingText();
    }

    /**
     * A specific frame to render
     * @param frameNumber
     */
    public void gotoFrame(int frameNumber) {
        // Requires a decoder from a successful setBytes. Asking for the current frame does
        // nothing.
        if (gifDecoder.getCurrentFrameIndex() == frameNumber) {
            return;
        }

        // The thread calls advance() before getNextFrame(), so the index is set one before the
        // wanted frame. While animating, the running thread simply continues from the new index.
        if (gifDecoder.setFrameIndex(frameNumber - 1) && !animating) {
            renderFrame = true;
            startAnimationThread();
        }
    }

    public void resetAnimation() {
        gifDecoder.resetLoopIndex();
        gotoFrame(0);
    }

    /**
     * Flags are cleared before stopAnimation so the thread leaves its loop. cleanupRunnable is
     * posted here directly and again by run() if shouldClear is still set.
     */
    public void clear() {
        animating = false;
        renderFrame = false;
        shouldClear = true;
        stopAnimation();
        handler.post(cleanupRunnable);
    }

    /**
     * Does not rebuild the arc; callers follow it with changeStartAngle. Example: a sweep of 60
     * gives lower bounds -30 and 150.
     */
    public void setCurrentSweepAngle(int currentSweepAngle) {
        this.currentSweepAngle = currentSweepAngle;

        lowerCircleStartAngle = -currentSweepAngle / 2;
        lowerCircleEndAngle = 180 - currentSweepAngle / 2;
    }

    public void changeGifText(String text)
    {
        changeGifText(text, true);
    }

    /**
     * When changeFontSize is true, the sweep is sized from the text as given, before lowercasing
     * and mapping. toLowerCase uses the default locale.
     */
    public void changeGifText(String text, boolean changeFontSize)
    {
        mCurrentText = text;
        mCurrentText = text.toLowerCase();

        if (changeFontSize)
        {
            updateTextWidth(text);
        }

        mCurrentText = interpretText(mCurrentText);
    }

    private String interpretText(String text)
    {
        return interpretText(text, false);
    }

    /**
     * Replaces each key character with its value, or each value with its key when reverse is true.
     * Entries apply in HashMap order, so chained mappings such as a to b and b to c depend on that
     * order.
     */
    private String interpretText(String text, boolean reverse)
    {
        String newString = text;
        for (Map.Entry<Character, Character> entry : map.entrySet())
        {
            if (reverse)
            {
                newString = newString.replace(entry.getValue(), entry.getKey());
            }
            else
            {
                newString = newString.replace(entry.getKey(), entry.getValue());
            }
        }
        return newString;
    }

    public void setGifListener(GifViewListener listener)
    {
        mListener = listener;
    }

    /**
     * The angle is truncated to int and stored even before measuring. Example with a 90 sweep:
     * start 225 is above 135, so a forward arc runs 225 to 315; start 45 gives a reversed arc from
     * 135 back to 45. Angles are not normalized, so 300 counts as outside the window.
     */
    public void changeStartAngle(float angle) {
        this.currentStartAngle = (int) angle;

        if (this.oval == null)
        {
            return; // dimensions have not been initialized yet
        }

        this.mArc.reset();
        if (this.currentStartAngle < lowerCircleStartAngle || this.currentStartAngle > lowerCircleEndAngle)
        {
            shouldReverse = false;
            mArc.addArc(oval, this.currentStartAngle, currentSweepAngle);
        }
        else
        {
            shouldReverse = true;
            mArc.addArc(oval, this.currentStartAngle + currentSweepAngle, -currentSweepAngle);
        }
    }

    public void setTextSize(float gifTextSizeSp) {
        setTextSize(gifTextSizeSp, true);
    }

    /**
     * With changeFontSize true, mCurrentText is measured, so changeGifText should have set it once
     * the view has been measured.
     */
    public void setTextSize(float gifTextSizeSp, boolean changeFontSize) {
        mTextSizeSp = gifTextSizeSp;
        mTextSizePx = gifTextSizeSp;

        mPaintTextA.setTextSize(mTextSizePx);
        mPaintTextB.setTextSize(mTextSizePx);

        if (changeFontSize)
        {
            updateTextWidth(mCurrentText);
        }
    }

    public void setTextColor(int color) {
        mPaintTextA.setColor(color);
        mPaintTextB.setColor(color);
    }

    private void updateTextWidth(String text)
    {
        // Before measuring, only the latest text is kept; initDimensions calls this method again
        // with it.
        if (mDefTextWidth == 0) {
            mPendingWidthText = text;
            return;
        }
        float textWidth = getTextWidth(text);


        // Scales the sweep so that mDefTextWidth maps to 90 degrees. Example: text half that width
        // gets a 45-degree sweep. mDefTextWidth is 0 until the view is measured, so the width is
        // applied once the view has been measured.
        setCurrentSweepAngle((int) (90 * textWidth / mDefTextWidth));
        // Rebuilds the arc because the sweep and the lower-half bounds have just changed.
        changeStartAngle(currentStartAngle);
    }

    public float getTextSize()
    {
        return mTextSizePx;
    }

    public Paint getPaintTextA()
    {
        return mPaintTextA;
    }

    public Paint getPaintTextB()
    {
        return mPaintTextB;
    }

    public int getCurrentTextColor()
    {
        return mPaintTextA.getColor();
    }

    public float getTextSizeSp()
    {
        return mTextSizeSp;
    }

    /**
     * See how to change start Angle (also changes sweepAngle automatically)
     */
    public void startTutorialAnim()
    {
        // Swings the start angle 45 degrees each way and back over 3 s; each update goes through
        // changeStartAngle, which truncates to int.
        ValueAnimator animator = ValueAnimator.ofFloat(currentStartAngle, currentStartAngle - 45, currentStartAngle + 45, currentStartAngle);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                changeStartAngle((float) (valueAnimator.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /**
     * PRIVATE METHODS
     */
    boolean useTextPaintA;


    /**
     * True after a successful setBytes until cleanupRunnable runs.
     */
    public boolean isLoaded()
    {
        return gifDecoder != null;
    }

    /**
     * Init paints (stroke, text paint) and arc segment
     */
    private void init() {

        mArc = new Path();

        // Paints must exist before setTextSize below uses them.
        initTextPaint();

        mBitmapPaint = new Paint();
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setAntiAlias(true);

        mArchPaint = new Paint();
        mArchPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mArchPaint.setColor(Color.WHITE);
        mArchPaint.setAlpha(100);

        setCurrentSweepAngle(90);
        // changeFontSize is false because no text is set and the view is not measured yet.
        setTextSize(50, false);
    }


    private void initTextPaint()
    {
        mPaintTextA = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaintTextA.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTextA.setColor(Color.BLUE);
        mPaintTextA.setTextAlign(Paint.Align.CENTER);
        mPaintTextA.setTextSize(mTextSizePx);
        mPaintTextA.setFlags(Paint.ANTI_ALIAS_FLAG);

        // The copy takes all of A's settings; later size and color changes are applied to both
        // paints separately.
        mPaintTextB = new Paint(mPaintTextA);
    }

    /**
     * Init dimensions from the measured view size
     * @param measureWidth
     * @param measureHeight
     */
    private void initDimensions(int measureWidth, int measureHeight) {
        width = measureWidth;
        height = measureHeight;
        centerX = width / 2;
        centerY = height / 2;

        backRect = new RectF(0, 0, width, height);
        // Defaults the segment to 225 to 315 on the first measure, centered on the top of the
        // circle for a 90-degree sweep.
        oval = new RectF(14, 14, width - 14f, height - 14f);

        if (currentStartAngle == 0) {
            changeStartAngle(225f);
        }

        // Radii come from the width only, so both rects are squares. Example: width 400 gives an
        // outer radius of 193 and, with a text size of 50, an inner radius of 143.
        float ovalWidth = centerX - 7f;
        float circleWidth = ovalWidth - mTextSizePx;

        outerRect = new RectF(centerX - ovalWidth, centerY - ovalWidth, centerX + ovalWidth, centerY + ovalWidth);
        innerRect = new RectF(centerX - circleWidth, centerY - circleWidth, centerX + circleWidth, centerY + circleWidth);

        lastDraw = System.currentTimeMillis();

        // With the example radii: (286 + 386) * 0.57 = 383.04. Times pi/4, that gives about 300.8,
        // the length of a quarter circle whose diameter is 383.04.
        float averageWidth = (innerRect.width() + outerRect.width()) * 0.57f;

        mDefTextWidth = averageWidth * (float) Math.PI / 4;

        // Cleared before the replay, so the call below measures and applies the width instead of
        // parking the text again.
        if (mPendingWidthText != null) {
            String pendingText = mPendingWidthText;
            mPendingWidthText = null;
            updateTextWidth(pendingText);
        }
    }

    private int currentDrawnFrames = 0;
    /**
     * Counts draws per window of just over one second: when the window expires the count restarts
     * at 1 and this draw makes it 2. The count drives drawUserText's paint switching.
     */
    private void printDrawLog() {
        if (System.currentTimeMillis() - lastDraw > 1000) {
            currentDrawnFrames = 1;
            lastDraw = System.currentTimeMillis();

        }

        currentDrawnFrames++;

    }

    /**
     * Calculate angle to rotate
     * @param touchX
     * @param touchY
     */
    private void calculateAngle(float touchX, float touchY) {
        // atan2 of the touch-to-center vector plus 180 gives the direction from the center to the
        // touch, in canvas angles where y grows downward. Subtracting half the sweep centers the
        // segment on the finger. Example: a touch right of center gives 180 + 180 = 360, then 360
        // - 45 = 315, so a 90 segment spans 315 to 405.
        float angle = (float) Math.toDegrees(Math.atan2(centerY - touchY, centerX - touchX)) + 180;
        angle -= currentSweepAngle/2;

        changeStartAngle(angle);
    }


    /**
     * Animated text
     * @param canvas
     */
    private void drawUserText(Canvas canvas) {
        // Only flips the shared paint flag; the canvas is unused. With 8, it flips at counts 8, 16
        // and so on within each window.
        if (currentDrawnFrames % changeFontAtFrames == 0)
        {
            useTextPaintA = !useTextPaintA;
        }
    }

    private void drawBackground(Canvas canvas, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (bitmapRect == null) {
            bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        // scale the frame to the view bounds
        canvas.drawBitmap(bitmap, bitmapRect, backRect, mBitmapPaint);
    }

    private void drawToCanvas(Canvas canvas, Bitmap bitmap) {

        drawBackground(canvas, bitmap);
        // The radial edges run from radius 100 to width/2, while the curved edges come from
        // outerRect and innerRect; arcTo joins each arc to the current point with a straight line.
        drawArcSegment(canvas, centerX, centerY, 100, width/2, currentStartAngle, currentSweepAngle, mArchPaint, null);
        drawUserText(canvas);

        // Counted after drawing, so the flip in drawUserText reflects the previous draw's count.
        printDrawLog();
    }

    private void drawArcSegment(Canvas canvas, float cx, float cy, float r1, float r2, float start, float sweep, Paint fill, Paint stroke)
    {
        // The path goes inner start point, out to the outer start point, along the outer arc, in
        // to the inner end point, then back along the inner arc; filling closes it implicitly.
        Path p = new Path();

        double iarc = Math.cos(Math.toRadians(start)); // x
        double iars = Math.sin(Math.toRadians(start)); // y

        p.moveTo((float) (cx + r1 * iarc), (float) (cy + r1 * iars));
        p.lineTo((float) (cx + r2 * iarc), (float) (cy + r2 * iars));
        p.arcTo(outerRect, start, sweep);
        double earc = Math.cos(Math.toRadians(start + sweep)); // cos x
        double eari = Math.sin(Math.toRadians(start + sweep)); // sin y
        p.lineTo((float) (cx + r1 * earc), (float) (cy + r1 * eari));
        p.arcTo(innerRect, start + sweep, -sweep);

        // Either paint may be null to skip that pass.
        if (fill != null) {
            canvas.drawPath(p, fill);
        }
        if (stroke != null) {
            canvas.drawPath(p, stroke);
        }
    }

    private float getTextWidth(String text)
    {
        // Average of both paints' widths. They normally share the same size, so this equals either
        // one. text must be non-null.
        return (mPaintTextA.measureText(text,0, text.length()) + mPaintTextB.measureText(text,0, text.length())) / 2;
    }

    /**
     * The redraw loop starts even when no new decode thread is started.
     */
    private void startAnimationThread() {
        if (canStart()) {
            animationThread = new Thread(this);
            animationThread.start();
        }
        startDrawingText();
    }

    private boolean canStart() {
        return (animating || renderFrame) && gifDecoder != null && animationThread == null;
    }

    // ***************************************** Encode GIF ********************************************

    /**
     * AsyncTask to Encode Gif
     */
    private class EncodeGifTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Shadows the view's field: during encoding the paint flips every 5 output frames.
         */
        private int changeFontAtFrames = 5;

        /**
         * The decoder is stepped through its frames in doInBackground, which moves its frame
         * index.
         */
        private GifDecoder gifDecoder;
        private Bitmap brandBitmap;
        private int outWidth, outHeight;

        /**
         * Cleared by cleanupRunnable; checked before each frame and after finish.
         */
        public boolean mRunning;
        private float smallTextSize;
        /**
         * Both the brand image and each frame are drawn from this 0,0 to 300,300 source region
         * into outRect.
         */
        private Rect bitmapRect;
        private RectF outRect;
        private Path mArc;

        private Paint mPaintTextA, mPaintTextB;

        private boolean fromSaveButton;

        /**
         * Constructor
         * @param gifDecoder
         */
        EncodeGifTask(GifDecoder gifDecoder, boolean fromSaveButton)
        {
            this.fromSaveButton = fromSaveButton;
            this.gifDecoder = gifDecoder;
            this.mRunning = true;
        }

        /**
         * Init gif dimensions, size of texts....
         */
        private void initConfig()
        {
            outWidth = 300;
            outHeight = 300;

            outRect = new RectF(0, 0, outWidth, outHeight);
            bitmapRect = new Rect(0, 0, outWidth, outHeight);
            mArc = new Path();

            // 300 * 5 / 100 = 15 px padding around the output arc.
            float arcPadding = outWidth * 5 / 100f;
            RectF oval = new RectF(arcPadding, arcPadding, outWidth-arcPadding, outHeight-arcPadding);

            // Same reversal rule as changeStartAngle, using the view's angles. It writes the
            // view's shouldReverse field.
            if (GifView.this.currentStartAngle < GifView.this.lowerCircleStartAngle || GifView.this.currentStartAngle > GifView.this.lowerCircleEndAngle)
            {
                shouldReverse = false;
                mArc.addArc(oval, GifView.this.currentStartAngle, currentSweepAngle);
            }
            else
            {
                shouldReverse = true;
                mArc.addArc(oval, GifView.this.currentStartAngle + currentSweepAngle, -GifView.this.currentSweepAngle);
            }

            // Scales the text by output height over view height. Example: size 50 on a 600 px tall
            // view gives 25.
            smallTextSize = GifView.this.getTextSize() * outHeight / GifView.this.height;


            // Copies, so the smaller size does not change the view's own paints.
            mPaintTextA = new Paint(GifView.this.getPaintTextA());
            mPaintTextA.setTextSize(smallTextSize);

            mPaintTextB = new Paint(GifView.this.getPaintTextB());
            mPaintTextB.setTextSize(smallTextSize);
        }

        /**
         * Prepare stuffs to do, GIF animation pauses
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread, pausing the view's playback before frames are read in the
            // background.
            GifView.this.stopAnimation();

            if (GifView.this.mListener != null) {
                // The listener gets the frame count as the total for the progress updates that
                // follow.
                GifView.this.mListener.onEncodingStarted(gifDecoder.getFrameCount());
            }

        }

        /**
         * Do background jobs
         * @param params
         * @return
         */
        @Override
        protected Boolean doInBackground(String... params)
        {
            // Runs on the background thread and reads view fields such as angles, text size and
            // height.
            initConfig();

            // params[0] is the name used for the output files and must be present.
            String name = params[0];

            try {
                // create the files
                if (!createFiles(name)) {
                    return false;
                }

                FileOutputStream stream = null;

                stream = new FileOutputStream(fileGif);

                HistogramGifEncoder encoder = new HistogramGifEncoder();

                // Returning false here leads onPostExecute to delete whatever files exist.
                if (!encoder.start(stream)) {
                    return false;
                }

                // start encoding
                gifDecoder.setFrameIndex(-1);

                for (int i = 0; mRunning && i < gifDecoder.getFrameCount(); i ++) {

                    gifDecoder.advance();
                    Bitmap frame = gifDecoder.getNextFrame();

                    // draw
                    Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(out);

                    // frame and text on top of the background
                    draw(c, frame);

                    if (i == 0) {
                        // save preview image
                        savePreview(out, filePng);
                    }

                    // GIF frame delays are in hundredths of a second, while run() treats
                    // getNextDelay as milliseconds; dividing by 10 turns 100 ms into 10.
                    encoder.addFrame(out, gifDecoder.getNextDelay() / 10);

                    // recycle bitmaps. we don't use frame bitmap anymore
                    out.recycle();
                    frame.recycle();


                    // Alternates the text paint every 5 output frames. This changes the view's
                    // shared useTextPaintA flag.
                    if (i % changeFontAtFrames == 0)
                    {
                        GifView.this.useTextPaintA = !GifView.this.useTextPaintA;
                    }

                    // Reports the zero-based index of the frame just encoded.
                    this.publishProgress(i);
                }

                if (brandBitmap != null) {
                    brandBitmap.recycle();
                }

                encoder.finish();

                // A stop request still lets finish run, but returns false so the partial files are
                // deleted.
                if (!mRunning) {
                    return false;
                }
            }

            catch (IOException e)
            {
                // Only IOException is caught here; other exceptions propagate out of
                // doInBackground.
                return false;
            }

            return true;

        }

        /**
         * While doing background job, update progress
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the main thread with the index from publishProgress.
            super.onProgressUpdate(progress);

            if (GifView.this.mListener != null) {
                mListener.onEncodingUpdate(progress[0]);
            }
        }

        /**
         * Encoding finished; files are deleted if it failed or was stopped
         * @param b
         */
        @Override
        protected void onPostExecute(Boolean b)
        {
            super.onPostExecute(b);

            // Playback restarts whatever the outcome, and the listener is told before any files
            // are deleted.
            GifView.this.startAnimation();

            if (GifView.this.mListener != null)
            {
                mListener.onEncodingFinished();
            }

            // Files are removed when encoding failed or was stopped; they are null if createFiles
            // never ran.
            if (!b || !mRunning)
            {
                if (fileGif != null)
                {
                    fileGif.delete();
                }
                if (filePng != null)
                {
                    filePng.delete();
                }
            }
        }

        /**
         * PRIVATE METHODS
         * */
        private void draw(Canvas canvas, Bitmap bitmap) {
            // The brand image, when present, goes underneath the frame.
            if (brandBitmap != null) {
                canvas.drawBitmap(brandBitmap, bitmapRect, outRect, GifView.this.mBitmapPaint);
            }
            canvas.drawBitmap(bitmap, bitmapRect, outRect, GifView.this.mBitmapPaint);

            String text = GifView.this.mCurrentText;

            // The paint follows the shared flag. A reversed arc uses vOffsetPercentDown and a
            // forward arc vOffsetPercentUp, each times the scaled text size, to shift the text
            // across the path.
            if (GifView.this.useTextPaintA)
            {
                if (shouldReverse)
                {
                    canvas.drawTextOnPath(text, mArc, 0, smallTextSize * GifView.this.vOffsetPercentDown, mPaintTextA);
                } else
                {
                    canvas.drawTextOnPath(text, mArc, 0, smallTextSize * GifView.this.vOffsetPercentUp, mPaintTextA);
                }
            }
            else
            {
                if (shouldReverse)
                {
                    canvas.drawTextOnPath(text, mArc, 0, smallTextSize * GifView.this.vOffsetPercentDown, mPaintTextB);
                } else
                {
                    canvas.drawTextOnPath(text, mArc, 0, smallTextSize * GifView.this.vOffsetPercentUp, mPaintTextB);
                }
            }
        }

        private void savePreview(Bitmap bitmap, File out) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(out);
                // PNG is lossless, so the quality value 100 has no effect. Write failures are
                // ignored and the stream is still closed in finally.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (Exception e) {
                // ignore
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }

        /**
         * Set by createFiles; they stay null if it never ran, which onPostExecute checks.
         */
        File fileGif, filePng;

        private boolean createFiles(String fileName) {
            // Undoes the character mapping, strips non-ASCII characters and replaces spaces: "café
            // bar" with sticker id 7 becomes cafe_bar_7.gif. The same text and id overwrite
            // earlier files.
            fileName = normalizeString(interpretText(fileName, true)).replaceAll(" ", "_");

            File dir = mContext.getExternalFilesDir(null);
            File imgDir = new File(dir, "images");
            if (!imgDir.exists()) {
                // Failing to create the folder makes doInBackground return false.
                if (!imgDir.mkdir())
                    return false;
            }

            fileGif = new File(imgDir, fileName + "_" + stickerId + ".gif");
            filePng = new File(imgDir, fileName + "_" + stickerId + "_preview.png");
            return true;
        }
    }

    public void setStickerInfo(int stickerId, String analyticsName)
    {
        this.stickerId = stickerId;
        stickerAnalyticsName = analyticsName;
    }

    /**
     * NFD splits accented letters into a base letter and combining marks; the regex then drops
     * every non-ASCII character. "é" becomes "e", while a letter with no decomposition, such as
     * "ß", is removed.
     */
    public static String normalizeString(String string)
    {
        string = Normalizer.normalize(string, Normalizer.Form.NFD);
        return string.replaceAll("[^\\p{ASCII}]", "");
    }

}
