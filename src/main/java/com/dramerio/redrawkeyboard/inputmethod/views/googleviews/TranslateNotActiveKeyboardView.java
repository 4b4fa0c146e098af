/*
 * Provides a keyboard panel shown when translation is not active. It offers a button that opens
 * MainActivity with cashier-related extras, a button that opens a help link in an external viewer,
 * and a live countdown to the next daily reset. The countdown start time is kept in
 * RedrawPreferences. Each updateSize call, made on inflation and whenever the panel becomes
 * visible, resizes the panel, restarts the countdown from the stored start and reapplies the
 * section visibility. The inner MyCountDownTimer writes the formatted remaining time into the
 * timer TextView once per second.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.MainActivity;

import java.util.concurrent.TimeUnit;

public class TranslateNotActiveKeyboardView extends BaseGoogleKeyboardView
{
    private Context mContext;
    /**
     * Height in pixels used by onMeasure. It starts as the stored container height and is replaced
     * by updateSize with the suggestion strip height plus that container height.
     */
    public int mEmojiKeyboardHeight;
    private ImageButton mButtonClose;
    private Button mGetItNowButton;
    private Button mHowItWorksButton;
    private RelativeLayout mFreeClaimLayout;
    private View mViewSeparator1;
    private View mViewSeparator2;
    private RelativeLayout mLifetimeClaimLayout;
    private TextView mTranslateTimer;
    private MyCountDownTimer myCountDownTimer;

    public TranslateNotActiveKeyboardView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TranslateNotActiveKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        context.setTheme(R.style.AppTheme);
        mEmojiKeyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();
        // A stored height of 0 falls back to the default keyboard width, used here as the height.
        if (mEmojiKeyboardHeight == 0){
            mEmojiKeyboardHeight = ResourceUtils.getDefaultKeyboardWidth(res);
        }
        setMeasuredDimension(
                ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight(),
                mEmojiKeyboardHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        mTranslateTimer = (TextView) findViewById(R.id.translate_timer);
        mLifetimeClaimLayout = (RelativeLayout) findViewById(R.id.layout_lifetime_translate);
        mFreeClaimLayout = (RelativeLayout) findViewById(R.id.free_claim_layout);
        mViewSeparator1 = findViewById(R.id.view_separator_1);
        mViewSeparator2 = findViewById(R.id.view_separator_2);
        mButtonClose = (ImageButton) findViewById(R.id.translate_not_active_close_button);
        mGetItNowButton = (Button) findViewById(R.id.get_it_button);
        mGetItNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extras tell MainActivity that it was opened from the keyboard and should
                // show the cashier. FLAG_ACTIVITY_NEW_TASK lets startActivity succeed from a
                // context that is not an Activity.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("coming_from_kb", true);
                intent.putExtra("show_cashier", true);
                intent.putExtra("achievements_leaderboards_screen_root", "keyboard");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        mHowItWorksButton = (Button) findViewById(R.id.how_works_button);
        mHowItWorksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to parse the link or start a viewer, such as no app handling the
                // URL, is printed and swallowed, so the tap then does nothing.
                try {
                    Intent toGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.translate_how_to_link)));
                    toGooglePlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(toGooglePlay);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        updateSize();
        updateLayout();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE)
        {
            updateSize();
        }
    }

    /**
     * Applies the same visibility on every call: the free-claim section and the first separator
     * are hidden, and the lifetime section and the second separator are shown.
     */
    public void updateLayout(){
        RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
        mFreeClaimLayout.setVisibility(GONE);
        mViewSeparator1.setVisibility(GONE);
        mLifetimeClaimLayout.setVisibility(VISIBLE);
        mViewSeparator2.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Consumes every touch so that events do not fall through to views beneath the panel.
        return true;
    }

    /**
     * Besides resizing the panel, this restarts the countdown and reapplies the layout, so a panel
     * that becomes visible again shows a fresh timer. The cast requires the view to sit in a
     * FrameLayout parent.
     */
    private void updateSize()
    {
        int suggestionHeight = getContext().getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        int keyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight();
        mEmojiKeyboardHeight = suggestionHeight + keyboardHeight;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.height = mEmojiKeyboardHeight;
        params.gravity = Gravity.BOTTOM;

        setLayoutParams(params);

        final long interval = 1000;
        long untilDate = RedrawPreferences.getInstance().getTimerTranslateDate();
        long currentTime = System.currentTimeMillis();
        // Restart the daily countdown if the stored start lies in the future or more than a day ago
        if (untilDate > currentTime || currentTime - untilDate > TimeUnit.DAYS.toMillis(1)){
            RedrawPreferences.getInstance().setTimerTranslateDate(currentTime);
            untilDate = currentTime;
        }
        // The countdown ends one day after the stored start. A start 5 hours ago leaves 19 hours,
        // or 68,400,000 ms. A start 30 hours ago was reset to now above, leaving a full 24 hours.
        long tilDate = untilDate + TimeUnit.DAYS.toMillis(1);
        long timeRemaining = tilDate - currentTime;
        // Cancels the previous timer so that only one timer writes to the label after repeated
        // visibility changes.
        if (myCountDownTimer != null){
            myCountDownTimer.cancel();
        }
        myCountDownTimer = new MyCountDownTimer(timeRemaining, interval );
        myCountDownTimer.start();
        updateLayout();
        invalidate();
        requestLayout();
    }

    @Override
    public Listener getListener()
    {
        return super.getListener();
    }

    @Override
    public void setListener(final BaseGoogleKeyboardView.Listener listener)
    {
        if (!(listener instanceof Listener))
        {
            throw new IllegalArgumentException();
        }
        super.setListener(listener);
    }

    /**
     * CountDownTimer calls onTick every interval until the start time has elapsed. onFinish is
     * empty, so the label keeps its last ticked value until updateSize starts a new timer.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }
        @Override
        public void onFinish() {
        }
        @Override
        public void onTick(long millisUntilFinished) {
            mTranslateTimer.setText(getTranslateCounterLabelText(millisUntilFinished));
        }
    }

    /**
     * Splits the milliseconds into whole hours, minutes within the hour and seconds within the
     * minute, and passes all three as longs to the resource format string. For 3,723,500 ms this
     * gives 1 hour, 62 − 60 = 2 minutes and 3723 − 3720 = 3 seconds. Hours are not wrapped, but
     * the countdown never exceeds one day.
     */
    public String getTranslateCounterLabelText(long millisUntilFinished)
    {
        return String.format(getContext().getResources().getString(R.string.cashier_daily_reward_inactive_label_format),
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
        );
    }

}
