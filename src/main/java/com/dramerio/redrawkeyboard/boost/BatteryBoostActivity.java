/*
 * Plays a battery-boost sequence: a video and a Lottie animation, both unzipped from a bundled
 * asset into app files, run together while the icons of up to six other installed apps are laid
 * over the animation as ImageViews that follow the Lottie "app" layers frame by frame. Playback
 * starts only once the video is prepared and a background thread has loaded the icons, and
 * whichever comes second calls checkIfStartAnimation. A polling thread types a completion text at
 * ten seconds of video, and video completion swaps in a success view, a counter and an ad. Pause
 * and resume save and restore video position and Lottie progress, and report an elapsed fraction
 * to analytics.
 */
package com.dramerio.redrawkeyboard.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieRelativeIntegerValueCallback;
import com.airbnb.lottie.value.LottieRelativePointValueCallback;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.ScaleXY;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.utils.AppSettingsInfo;
import com.dramerio.redrawkeyboard.utils.AppUtils;
import com.dramerio.redrawkeyboard.utils.BoostUtils;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.redrawkeyboard.utils.FileUtils;
import com.dramerio.redrawkeyboard.utils.MathUtils;
import com.dramerio.redrawkeyboard.utils.ViewUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ad loading and randomness come from the base class through loadAds, isAdNativeLoaded and
 * getRandom; the fields below are shared between the UI thread, the polling thread and the Lottie
 * callbacks.
 */
public class BatteryBoostActivity extends BaseBoostActivity {

    /**
     * Created during construction on the main thread, so every Runnable posted from the worker
     * threads runs on the UI thread.
     */
    private Handler handler = new Handler();

    private Context context;

    private VideoView videoView;
    private LottieAnimationView lottieAnimationView;
    /**
     * Set by the video's first prepare; together with iconsReady it gates checkIfStartAnimation.
     */
    private boolean videoReady;
    /**
     * Set on the UI thread after the icon thread has filled appIconDrawables, so the Lottie start
     * callback only sees a complete list.
     */
    private boolean iconsReady;
    /**
     * Keeps onResume from resuming a Lottie animation that has already played through.
     */
    private boolean lottieAnimationFinished;
    private VideoProgressThread videoProgressThread;
    private LottieAnimationView successView;
    private TextView completedTextView;
    private CounterTextView counterTextView;
    /**
     * Latches the typing animation so the polling thread schedules it once.
     */
    private boolean completedTextViewAnimated;
    private View boostRootView;
    private String unzipFolderPath;
    private String videoPath;
    private String lottieAnimationPath;
    private ViewGroup mAdNative;
    private ConstraintLayout postBoostLayout;
    private View mLocalAdView;
    /**
     * Video position in ms saved in onPause; it stays zero until the first pause, so the first
     * onResume does not seek.
     */
    private int videoViewCurrentPosition;
    private int currentProgressValueAnimatorIndex = -1;
    private long currentProgressValueAnimatorTime;
    private List<ValueAnimator> progressValueAnimators = new ArrayList<>();
    /**
     * Fraction of the video watched, sent with the AnimationEnd event; the completion handler sets
     * it to 1 so a later onPause skips its own report.
     */
    private float elapsedPercentage = 0f;
    private List<Drawable> appIconDrawables;
    private List<ImageView> iconImageViews = new ArrayList<>();
    /**
     * Negative offset in px (-20 dp) added to each icon's y, raising the icon above its layer's
     * point.
     */
    private int appsExtraY;

    /**
     * Upper bound on icons taken from installed apps; fewer are used when fewer apps remain after
     * this package is excluded.
     */
    private final int ANIMATION_APP_COUNT = 6;
    /**
     * Range passed to getRandomInt for the number shown by the post-boost counter.
     */
    private final int MIN_FAKE_KILLED_APPS = 3;
    private final int MAX_FAKE_KILLED_APPS = 15;
    private final int DURATION_COUNTER = 2000;
    private final int DURATION_COMPLETED_TEXT_APPEAR_ANIMATION = 1000;
    /**
     * The appear and disappear animators both count from 0 to 1000; with the 1000 ms appear
     * duration, the value tracks elapsed ms.
     */
    private final int MIN_ANIMATED_VALUE = 0;
    private final int MAX_ANIMATED_VALUE = 1000;
    private final int DELAY_COMPLETED_TEXT_DISAPPEAR_ANIMATION = 500;
    private final int DURATION_COMPLETED_TEXT_DISAPPEAR_ANIMATION = 150;
    private final float MIN_ALPHA_COMPLETED_TEXT = 0;
    private final float MIN_SCALE_COMPLETED_TEXT = 0.7f;

    /**
     * Polls the video every 100 ms off the UI thread. The first time the position reaches 10000
     * ms, it posts the completion-text animation to the UI thread. onResume creates a new
     * instance, and onPause or video completion clears execute to end the loop.
     */
    private class VideoProgressThread extends Thread {

        private boolean execute = true;

        @Override
        public void run() {
            super.run();

            // The loop also ends once isActivitySafe returns false for this activity.
            while (execute && ContextUtils.isActivitySafe(BatteryBoostActivity.this)) {

                float currentPosition = videoView.getCurrentPosition();

                // VideoView reports its position in milliseconds, so the threshold is ten seconds
                // into playback.
                if (!completedTextViewAnimated && currentPosition >= 10000) {

                    // Set before posting so the next poll, 100 ms later, does not schedule a
                    // second animation.
                    completedTextViewAnimated = true;

                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            final String text = context.getString(R.string.battery_booster_completed);
                            // Example: a 20-character text gives 50 ms per letter.
                            final int durationPerLetter = DURATION_COMPLETED_TEXT_APPEAR_ANIMATION / text.length();

                            ValueAnimator appearAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                            appearAnimator.setDuration(DURATION_COMPLETED_TEXT_APPEAR_ANIMATION);
                            appearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {

                                    int animatedValue = (int) animation.getAnimatedValue();

                                    // Example at 50 ms per letter: a value of 275 gives n = 5 and
                                    // shows the first five characters; a value of 1000 gives 20,
                                    // the whole text.
                                    int n = animatedValue / durationPerLetter;
                                    String subText = text.substring(0, n);
                                    completedTextView.setText(subText);
                                }
                            });
                            // The shrink-and-fade starts only after typing ends; it then waits 500
                            // ms and runs for 150 ms.
                            appearAnimator.addListener(new AnimatorListenerAdapter() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    ValueAnimator disappearAnimator = ValueAnimator.ofInt(MIN_ANIMATED_VALUE, MAX_ANIMATED_VALUE);
                                    disappearAnimator.setStartDelay(DELAY_COMPLETED_TEXT_DISAPPEAR_ANIMATION);
                                    disappearAnimator.setDuration(DURATION_COMPLETED_TEXT_DISAPPEAR_ANIMATION);
                                    disappearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {

                                            float animatedValue = (int) animation.getAnimatedValue();

                                            // Feeds the animator value, the current scale and the
                                            // 0.7 floor to normalizeValue; the same result goes to
                                            // both axes so the text keeps its proportions.
                                            float newScale = MathUtils.normalizeValue(animatedValue
                                                    , completedTextView.getScaleX()
                                                    , MIN_SCALE_COMPLETED_TEXT
                                                    , MIN_ANIMATED_VALUE
                                                    , MAX_ANIMATED_VALUE);

                                            completedTextView.setScaleX(newScale);
                                            completedTextView.setScaleY(newScale);

                                            // Same call for alpha, with 0 as the floor.
                                            float newAlpha = MathUtils.normalizeValue(animatedValue
                                                    , completedTextView.getAlpha()
                                                    , MIN_ALPHA_COMPLETED_TEXT
                                                    , MIN_ANIMATED_VALUE
                                                    , MAX_ANIMATED_VALUE);

                                            completedTextView.setAlpha(newAlpha);
                                        }
                                    });
                                    disappearAnimator.start();
                                }
                            });
                            appearAnimator.start();
                        }
                    });
                }

                try {
                    // The 100 ms sleep bounds how late past ten seconds the text can start.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_boost);

        context = this;

        videoView = findViewById(R.id.video_view);
        // The video keeps its layout alpha until the first frame renders, then is made fully
        // opaque; returning true marks the event as handled.
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setAlpha(1);
                    return true;
                }
                return false;
            }
        });

        lottieAnimationView = findViewById(R.id.animation_view);
        successView = findViewById(R.id.success);
        completedTextView = findViewById(R.id.completed);
        counterTextView = findViewById(R.id.counter);
        boostRootView = findViewById(R.id.boost_root);
        // The video and the Lottie JSON are read from the unzipped files inside the app's files
        // directory.
        unzipFolderPath = context.getFilesDir().getPath();
        videoPath = unzipFolderPath + "/battery_animation.mp4";
        lottieAnimationPath = unzipFolderPath + "/battery_animation.json";
        mAdNative = findViewById(R.id.ad_native);
        postBoostLayout = findViewById(R.id.post_boost_layout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Converted once here because every icon position callback adds it.
        appsExtraY = ViewUtils.dpToPx(context, -20);
        mLocalAdView = findViewById(R.id.local_ad);
        mLocalAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtils.openPromotedApp(context);
            }
        });
        // loadAds fills mAdNative; on completion, isAdNativeLoaded chooses between it and the
        // local ad view.
        loadAds(mAdNative);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // Setting 1 before sending reports a full watch and keeps onPause from sending
                // again.
                elapsedPercentage = 1f;
                sendAnimationEndElapsedTimeEvent();

                // The thread is null between onPause and onResume, hence the check.
                if (videoProgressThread != null) {
                    videoProgressThread.execute = false;
                }

                // The unzipped video is deleted once played; each onCreate unzips it again.
                FileUtils.deleteFile(videoPath, null);

                // Update UI
                videoView.setVisibility(View.GONE);
                lottieAnimationView.setVisibility(View.GONE);
                completedTextView.setVisibility(View.GONE);
                postBoostLayout.setVisibility(View.VISIBLE);
                successView.playAnimation();

                // startCount receives DURATION_COUNTER and one value picked between
                // MIN_FAKE_KILLED_APPS and MAX_FAKE_KILLED_APPS; the "0" pattern formats numbers
                // without a fractional part.
                int randomInt = MathUtils.getRandomInt(getRandom(), MIN_FAKE_KILLED_APPS, MAX_FAKE_KILLED_APPS);
                DecimalFormat decimalFormat = new DecimalFormat("0");
                counterTextView.setDecimalFormat(decimalFormat);
                counterTextView.startCount(DURATION_COUNTER, new float[]{randomInt});

                if (isAdNativeLoaded()) {
                    mAdNative.setVisibility(View.VISIBLE);
                } else {
                    mLocalAdView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs on every Lottie start and hooks the group layer "apps" and each "app" layer, so
        // each frame also moves, scales and fades the matching icon view.
        lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {

            // Latest transform of the "apps" group, written by its callbacks and read by each app
            // callback; the values start at zero and change only if an "apps" layer resolves.
            private PointF appsPos = new PointF();
            private PointF appsScale = new PointF();
            private PointF appsAnchor = new PointF();

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                Rect bounds = lottieAnimationView.getComposition().getBounds();
                // The bounds' right and bottom edges are taken as the composition's width and
                // height when mapping Lottie coordinates to view pixels.
                final float boundsWidth = bounds.right;
                final float boundsHeight = bounds.bottom;

                // "**" matches any depth, so this finds an "apps" layer anywhere; only the first
                // match is hooked.
                KeyPath appsKeyPath = new KeyPath("**", "apps");
                List<KeyPath> appsKeyPaths = lottieAnimationView.resolveKeyPath(appsKeyPath);

                if (appsKeyPaths.size() > 0) {

                    lottieAnimationView.addValueCallback(
                            appsKeyPaths.get(0),
                            LottieProperty.TRANSFORM_POSITION,
                            new LottieValueCallback<PointF>() {

                                @Override
                                public PointF getValue(LottieFrameInfo<PointF> frameInfo) {
                                    // A relative callback with a zero offset returns the
                                    // interpolated keyframe value unchanged, so the layer animates
                                    // as authored while its value is recorded.
                                    LottieRelativePointValueCallback pointValue = new LottieRelativePointValueCallback(new PointF());
                                    PointF pointF = pointValue.getValue(frameInfo);
                                    appsPos = new PointF(pointF.x, pointF.y);
                                    return pointF;
                                }
                            }
                    );

                    lottieAnimationView.addValueCallback(
                            appsKeyPaths.get(0),
                            LottieProperty.TRANSFORM_SCALE,
                            new LottieValueCallback<ScaleXY>() {

                                @Override
                                public ScaleXY getValue(LottieFrameInfo<ScaleXY> frameInfo) {

                                    LottieRelativePointValueCallback pointValue = new LottieRelativePointValueCallback(new PointF());

                                    // The scale frame info is copied into a PointF frame info so
                                    // the point callback can interpolate scale x and y as a point.
                                    LottieFrameInfo<PointF> lottieFrameInfo = new LottieFrameInfo<>();
                                    lottieFrameInfo.set(
                                            frameInfo.getStartFrame(),
                                            frameInfo.getEndFrame(),
                                            new PointF(frameInfo.getStartValue().getScaleX(), frameInfo.getStartValue().getScaleY()),
                                            new PointF(frameInfo.getEndValue().getScaleX(), frameInfo.getEndValue().getScaleY()),
                                            frameInfo.getLinearKeyframeProgress(),
                                            frameInfo.getInterpolatedKeyframeProgress(),
                                            frameInfo.getOverallProgress());

                                    PointF pointF = pointValue.getValue(lottieFrameInfo);
                                    ScaleXY scale = new ScaleXY(pointF.x, pointF.y);

                                    appsScale.x = scale.getScaleX();
                                    appsScale.y = scale.getScaleY();

                                    return scale;
                                }
                            }
                    );

                    lottieAnimationView.addValueCallback(
                            appsKeyPaths.get(0),
                            LottieProperty.TRANSFORM_ANCHOR_POINT,
                            new LottieValueCallback<PointF>() {

                                @Override
                                public PointF getValue(LottieFrameInfo<PointF> frameInfo) {
                                    LottieRelativePointValueCallback pointValue = new LottieRelativePointValueCallback(new PointF());
                                    PointF pointF = pointValue.getValue(frameInfo);
                                    appsAnchor = new PointF(pointF.x, pointF.y);
                                    return pointF;
                                }
                            }
                    );
                }

                KeyPath appKeyPath = new KeyPath("**", "app");
                List<KeyPath> appKeyPaths = lottieAnimationView.resolveKeyPath(appKeyPath);

                // Icons are square, each side 30% of the Lottie view's width.
                final int iconSize = (int) (lottieAnimationView.getWidth() * 0.3f);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(iconSize, iconSize);
                ViewGroup boostRootViewGroup = ((ViewGroup) boostRootView);

                // Removes icons left by an earlier start so a replay does not leave duplicates.
                Iterator<ImageView> iterator = iconImageViews.iterator();
                while (iterator.hasNext()) {
                    ImageView imageView = iterator.next();
                    boostRootViewGroup.removeView(imageView);
                }
                iconImageViews.clear();

                // Icon i is paired with key path i; layers beyond the loaded icons get none. Icons
                // are added from the last layer to the first, which sets their drawing order.
                for (int i = appKeyPaths.size() - 1; i >= 0; i--) {

                    if (i >= appIconDrawables.size()) {
                        continue;
                    }

                    final ImageView appImageView = new ImageView(context);

                    // Pivot at bottom centre, matching the bottom-centre placement in the position
                    // callback.
                    appImageView.setPivotX(iconSize / 2);
                    appImageView.setPivotY(iconSize);

                    appImageView.setLayoutParams(layoutParams);
                    // Keep the icon off-screen until the first position callback places it
                    appImageView.setX(Integer.MAX_VALUE);
                    appImageView.setY(Integer.MAX_VALUE);
                    boostRootViewGroup.addView(appImageView);
                    iconImageViews.add(appImageView);

                    Drawable appIconDrawable = appIconDrawables.get(i);
                    appImageView.setImageDrawable(appIconDrawable);

                    final KeyPath keyPath = appKeyPaths.get(i);

                    lottieAnimationView.addValueCallback(
                            keyPath,
                            LottieProperty.TRANSFORM_POSITION,
                            new LottieValueCallback<PointF>() {

                                @Override
                                public PointF getValue(LottieFrameInfo<PointF> frameInfo) {
                                    LottieRelativePointValueCallback pointValue = new LottieRelativePointValueCallback(new PointF());
                                    PointF pointF = pointValue.getValue(frameInfo);

                                    PointF finalPointF = new PointF();

                                    // Offsets the app's position by the group's position minus its
                                    // anchor, then scales from composition units to view pixels.
                                    // Example: a 500 px view, bounds 1000, apps position 600,
                                    // anchor 100 and app x 200 give 500 × 700 / 1000 = 350 px.
                                    finalPointF.x = (lottieAnimationView.getWidth()) * (appsPos.x - appsAnchor.x + pointF.x) / boundsWidth;
                                    finalPointF.y = (lottieAnimationView.getHeight()) * (appsPos.y - appsAnchor.y + pointF.y) / boundsHeight;

                                    // Centres the icon on x and puts its bottom edge at y, lifted
                                    // by appsExtraY.
                                    appImageView.setX(finalPointF.x - appImageView.getWidth() / 2);
                                    appImageView.setY(finalPointF.y - appImageView.getHeight() + appsExtraY);
                                    return pointF;
                                }
                            }
                    );

                    lottieAnimationView.addValueCallback(
                            keyPath,
                            LottieProperty.TRANSFORM_SCALE,
                            new LottieValueCallback<ScaleXY>() {

                                @Override
                                public ScaleXY getValue(LottieFrameInfo<ScaleXY> frameInfo) {

                                    LottieRelativePointValueCallback pointValue = new LottieRelativePointValueCallback(new PointF());

                                    LottieFrameInfo<PointF> lottieFrameInfo = new LottieFrameInfo<>();
                                    lottieFrameInfo.set(
                                            frameInfo.getStartFrame(),
                                            frameInfo.getEndFrame(),
                                            new PointF(frameInfo.getStartValue().getScaleX(), frameInfo.getStartValue().getScaleY()),
                                            new PointF(frameInfo.getEndValue().getScaleX(), frameInfo.getEndValue().getScaleY()),
                                            frameInfo.getLinearKeyframeProgress(),
                                            frameInfo.getInterpolatedKeyframeProgress(),
                                            frameInfo.getOverallProgress());

                                    PointF pointF = pointValue.getValue(lottieFrameInfo);
                                    ScaleXY scale = new ScaleXY(pointF.x, pointF.y);
                                    // Icon scale is the group's scale times the layer's own, read
                                    // from appsScale as last written by the apps scale callback.
                                    appImageView.setScaleX(appsScale.x * scale.getScaleX());
                                    appImageView.setScaleY(appsScale.y * scale.getScaleY());

                                    // The pivot is recomputed from the new scale on each frame.
                                    appImageView.setPivotX(appImageView.getWidth() / 2 * appImageView.getScaleX());
                                    appImageView.setPivotY(appImageView.getHeight() * appImageView.getScaleY());

                                    return scale;
                                }
                            }
                    );

                    lottieAnimationView.addValueCallback(
                            keyPath,
                            LottieProperty.TRANSFORM_OPACITY,
                            new LottieValueCallback<Integer>() {

                                @Override
                                public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                                    // Zero offset again, so the layer's 0–100 opacity passes
                                    // through unchanged.
                                    LottieRelativeIntegerValueCallback pointValue = new LottieRelativeIntegerValueCallback();
                                    pointValue.setValue(0);
                                    int value = pointValue.getValue(frameInfo);
                                    // The 0–100 opacity and the 0–1 target bounds go to
                                    // normalizeValue to give the icon's view alpha.
                                    float newAlpha = MathUtils.normalizeValue(value, 0, 1f, 0, 100);
                                    appImageView.setAlpha(newAlpha);
                                    return value;
                                }
                            }
                    );
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Read by onResume.
                lottieAnimationFinished = true;
            }
        });

        try {

            // The unzip runs in onCreate, and all listener work below waits for it to call back.
            InputStream inputStream = context.getAssets().open("battery_animation.zip");
            FileUtils.unzipFileToDestinationFolder(inputStream, unzipFolderPath, new FileUtils.OnUnzipFileToDestinationListener() {

                @Override
                public void onUnzipFileToDestination(String destinationFolderFilePath) {

                    // Set before setVideoPath so the prepare it triggers is caught; the listener
                    // unregisters itself, so only the first prepare sets videoReady and tries to
                    // start.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            videoReady = true;
                            videoView.setOnPreparedListener(null);
                            checkIfStartAnimation();
                        }
                    });
                    videoView.setVideoPath(videoPath);

                    String lottieAnimationJson = null;
                    try {
                        // If reading or parsing fails, the error is only logged and the Lottie
                        // view is left without a composition.
                        lottieAnimationJson = FileUtils.convertStreamToString(new FileInputStream(lottieAnimationPath));
                        lottieAnimationView.setAnimationFromJson(lottieAnimationJson, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Icons load off the UI thread; appIconDrawables is read only after iconsReady is set on
        // the UI thread through handler.
        new Thread() {

            @Override
            public void run() {
                super.run();

                appIconDrawables = new ArrayList<>();

                List<AppSettingsInfo> appSettingsInfoList = AppUtils.getAppSettingsInfoList(context);

                Iterator<AppSettingsInfo> iterator = appSettingsInfoList.iterator();
                while (iterator.hasNext()) {
                    AppSettingsInfo appSettingsInfo = iterator.next();
                    // Excludes this app so its own icon never appears among the boosted apps.
                    if (appSettingsInfo.getPackageName().equals(context.getPackageName())) iterator.remove();
                }

                int min = Math.min(ANIMATION_APP_COUNT, appSettingsInfoList.size());

                for (int i = 0; i < min; i++) {

                    // Each pick is removed from the list, so no app is chosen twice; min keeps the
                    // loop within the list's size.
                    AppSettingsInfo appSettingsInfo = appSettingsInfoList.remove(MathUtils.getRandomInt(getRandom(), 0, appSettingsInfoList.size() - 1));

                    String packageName = appSettingsInfo.getPackageName();
                    int icon = appSettingsInfo.getIconResource();
                    Drawable icon2 = AppUtils.getAppDrawable(context, packageName, icon);
                    appIconDrawables.add(icon2);
                }

                // Posted back so iconsReady and the start check run on the UI thread, like
                // onPrepared.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        iconsReady = true;
                        checkIfStartAnimation();
                    }
                });
            }
        }.start();

        // Called last in onCreate with a null second argument, after the animation setup.
        BoostUtils.killBackgroundApps(context, null);
    }

    /**
     * Called from both readiness paths; only the second arrival, when both flags are true, starts
     * the video and Lottie together.
     */
    private void checkIfStartAnimation() {
        if (videoReady && iconsReady) {
            videoView.start();
            lottieAnimationView.playAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the polling loop; onResume starts a fresh thread.
        videoProgressThread.execute = false;
        videoProgressThread = null;
        // Saved before pausing so onResume can seek back.
        videoViewCurrentPosition = videoView.getCurrentPosition();
        videoView.pause();

        if (lottieAnimationView != null) {
            lottieAnimationView.pauseAnimation();
        }

        // Saves the play time of the progress animator at the current index and cancels it; this
        // is skipped when the index is out of range, as with its initial -1.
        if (currentProgressValueAnimatorIndex >= 0 && currentProgressValueAnimatorIndex < progressValueAnimators.size()) {
            ValueAnimator currentProgressValueAnimator = progressValueAnimators.get(currentProgressValueAnimatorIndex);
            currentProgressValueAnimatorTime = currentProgressValueAnimator.getCurrentPlayTime();
            currentProgressValueAnimator.cancel();
        }

        // Example: a pause at 6000 ms of a 12000 ms video reports 0.5; this is skipped once
        // completion has set 1.
        if (elapsedPercentage != 1) {
            elapsedPercentage = (float) videoViewCurrentPosition / videoView.getDuration();
            sendAnimationEndElapsedTimeEvent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        videoProgressThread = new VideoProgressThread();
        videoProgressThread.start();

        // On the first resume the position is zero, so the video waits for checkIfStartAnimation
        // instead.
        if (videoViewCurrentPosition > 0) {
            videoView.seekTo(videoViewCurrentPosition);
            videoView.start();
        }

        // Progress above zero means playback had begun, so an unstarted animation is not started
        // before the video and icons are ready.
        if (lottieAnimationView != null && !lottieAnimationFinished && lottieAnimationView.getProgress() > 0) {
            try {
                lottieAnimationView.resumeAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Restarts the saved animator, then jumps to the stored play time.
        if (currentProgressValueAnimatorIndex >= 0 && currentProgressValueAnimatorIndex < progressValueAnimators.size()) {
            ValueAnimator currentProgressValueAnimator = progressValueAnimators.get(currentProgressValueAnimatorIndex);
            currentProgressValueAnimator.start();
            currentProgressValueAnimator.setCurrentPlayTime(currentProgressValueAnimatorTime);
        }
    }

    /**
     * Logs AnimationEnd with the location and elapsedPercentage; it is sent from the completion
     * handler and from onPause.
     */
    private void sendAnimationEndElapsedTimeEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Location", "BatteryBooster");
        bundle.putFloat("ElapsedPercentage", elapsedPercentage);
        Analytics.getInstance().logEvent("AnimationEnd", bundle);
    }
}
