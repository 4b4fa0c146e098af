// Stand-in for android-gif-drawable's GifDrawable (served, but its native decoder is built only for
// Android ABIs and won't load on a desktop JVM): hands the GIF to the app's own GifDecoder and shows
// its frames one after another at their delays, looping, from the moment it is first drawn.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dramerio.redrawkeyboard.inputmethod.views.main.creator.decoder.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {

    private final GifDecoder mDecoder = new GifDecoder();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mFrame;
    private boolean mRunning = true;
    private boolean mScheduled;

    public GifDrawable(byte[] bytes) throws IOException {
        mDecoder.read(bytes);
        mDecoder.advance();
        mFrame = mDecoder.getNextFrame();
    }

    public GifDrawable(Resources resources, int id) throws IOException {
        this(readAll(resources.openRawResource(id)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
        scheduleNextFrame();
    }

    private void scheduleNextFrame() {
        if (mRunning && !mScheduled && mDecoder.getFrameCount() > 1) {
            mScheduled = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + mDecoder.getNextDelay());
        }
    }

    @Override
    public void run() {
        mScheduled = false;
        if (!mRunning || !mDecoder.advance()) {
            mRunning = false;
            return;
        }
        Bitmap previous = mFrame;
        mFrame = mDecoder.getNextFrame();
        previous.recycle();
        invalidateSelf();
    }

    @Override
    public void start() {
        mRunning = true;
        scheduleNextFrame();
    }

    @Override
    public void stop() {
        mRunning = false;
        mScheduled = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
