package com.dramerio.redrawkeyboard.app.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.utils.ContextUtils;

import java.util.concurrent.TimeUnit;

/**
 * A helper class to show rating dialogs
 */
public class RatingDialogHelper {

    /**
     * Key for storing the stars given by the user.
     */
    public static final String RATING_STARS = "rating_stars";
    /**
     * Key for storing if the rate us dialog was displayed the fisrt time to the user.
     */
    public static final String DISPLAY_RATE_US_AFTER_FIRST_DOWNLOAD = "display_rate_us_first_time";
    /**
     * Preference file for rating dialog related settings.
     */
    public static final String SHARED_PREFS_FILE = "rating_dialog.prefs";
    /**
     * Key to store if already sent an analytics event that the user didn't rate the app after 5 days
     */
    public static final String SENT_RATING_ANALYTICS_EVENT_AFTER_5_DAYS = "sent_rating_analytics_event";

    /**
     * Checks if we should show the dialog as well and optionally actually shows the dialog
     */
    public static RatingDialogHelper maybeShowDailyDialog(AppCompatActivity activity) {
        // If the user already rated, never show reminder.
        if (getSharedPrefs(activity).getInt(RatingDialogHelper.RATING_STARS, 0) != 0)
            return null;

        // Show the daily dialog after first one day after the initial install
        final long firstInstallTime = ContextUtils.getFirstInstallTime(activity);
        final long currentTimeMillis = System.currentTimeMillis();
        // Suppresses the reminder during the first 24 hours after install, and the caller gets
        // null.
        if (currentTimeMillis - firstInstallTime < TimeUnit.DAYS.toMillis(1)) {
            return null;
        }

        // The daily flag selects the daily message text in the stars view.
        RatingDialogHelper ratingDialogHelper = new RatingDialogHelper(activity, true);
        ratingDialogHelper.show();
        return ratingDialogHelper;
    }

    public static void sendAnalyticsEvent(AppCompatActivity activity) {
        // Only send the analytics event once
        if (!getSharedPrefs(activity).getBoolean(SENT_RATING_ANALYTICS_EVENT_AFTER_5_DAYS, false)) {
            final long firstInstallTime = ContextUtils.getFirstInstallTime(activity);
            final long currentTimeMillis = System.currentTimeMillis();
            // Fires only after more than 5 days without a rating; the flag is written only when
            // the event is sent, so the check repeats until then.
            if (currentTimeMillis - firstInstallTime > TimeUnit.DAYS.toMillis(5)) {
                if (getSharedPrefs(activity).getInt(RatingDialogHelper.RATING_STARS, 0) == 0) {
                    Analytics.getInstance().logEvent("notRatedApp5Days");
                    getSharedPrefs(activity).edit().putBoolean(SENT_RATING_ANALYTICS_EVENT_AFTER_5_DAYS, true).apply();
                }
            }
        }
    }

    /**
     * Returns the shared preferences, creating them if needed.
     *
     * @return the shared preferences instance.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        // Must match the file FiveStarsDialog reads; that class instead checks RATING_STARS in the
        // default preferences, which this helper never writes.
        return context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    // A dialog that lets the user rate the experience on a 5-stars base
    private final AppCompatActivity mActivity;
    private final SharedPreferences mSharedPreferences;
    private FiveStarsDialog mAchievementDialog;
    private ReviewsRatingDialog mReviewsDialog;
    private Runnable mDismissListener;

    public RatingDialogHelper(AppCompatActivity activity) {
        this(activity, false);
    }

    private RatingDialogHelper(AppCompatActivity activity, boolean dailyReminder) {

        mActivity = activity;
        mSharedPreferences = getSharedPrefs(activity);
        // Zero means not rated yet, and the dialog then plays its intro animation.
        int mStars = mSharedPreferences.getInt(RATING_STARS, 0);
        mReviewsDialog = null;
        mAchievementDialog = new FiveStarsDialog(activity, this, mStars, dailyReminder);
    }

    public void show() {
        mAchievementDialog.show();
    }

    public void dismiss() {
        mAchievementDialog.dismiss();
    }

    public void setDismissListener(Runnable runnable) {
        mDismissListener = runnable;
        // The same listener is passed to the stars dialog, so dismissing either dialog reports
        // back.
        mAchievementDialog.mDismissListener = runnable;
    }

    public void openMarket() {
        Analytics.getInstance().logEvent("openMarketFromRateDialog");
        String pkgName = mActivity.getPackageName();
        try {
            // Tries the store app's market scheme first, then the web page; if neither can be
            // handled, nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=" + pkgName));
            // NEW_TASK opens the store in its own task rather than on top of this activity's back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + pkgName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(mActivity.getPackageManager()) != null)
                mActivity.startActivity(intent);
        }
    }

    public void onRatingSelected(final int rating) {
        // If rating is >= 4 stars, ask the user to give a review in Google Play
        final Bundle analyticsEventBundle = new Bundle();
        analyticsEventBundle.putInt("stars", rating);
        Analytics.getInstance().logEvent("selectedRating", analyticsEventBundle);

        // Four or five stars go to the store; lower ratings go to the support email prompt
        // instead.
        if (rating >= 4) {
            GoogleApiHelper.getInstance().rateAppAchievement();
            openMarket();
        } else {
            showSupportDialog();
        }
        // Closing the stars dialog also fires the dismiss listener, which may run before the
        // support dialog is dismissed.
        dismiss();
        // Any nonzero stored rating stops future daily reminders and the 5-day analytics event.
        mSharedPreferences.edit().putInt(RATING_STARS, rating)
                .apply();
        // Save to pref that rate us dialog was displayed to the user for the first time
        mSharedPreferences.edit().putInt(DISPLAY_RATE_US_AFTER_FIRST_DOWNLOAD, 1)
                .apply();
    }

    private void showSupportDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                .title(mActivity.getString(R.string.rating_default_title_support))
                .positiveText(mActivity.getString(R.string.rating_accept))
                .negativeText(mActivity.getString(R.string.rating_refuse))
                .positiveColorRes(R.color.redraw_color_orange)
                .negativeColorRes(R.color.redraw_color_orange)
                .content(mActivity.getString(R.string.rating_support_text))
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.run();
                        }
                    }
                })
                .build();

        // Setting this click listener directly replaces the library's default handling, so tapping
        // positive does not close the dialog by itself.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send rate us achievement
                GoogleApiHelper.getInstance().rateAppAchievement();
                // Launch email intent with the content prefilled
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                email.setType("plain/text");

                email.putExtra(Intent.EXTRA_EMAIL, new String[]{mActivity.getString(R.string.rate_us_email)});
                email.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.feedback_email_subject));
                email.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.feedback_email_text_prefill));
                final Intent chooserIntent = Intent.createChooser(email, mActivity.getString(R.string.feedback_app_chooser_title));
                mActivity.startActivity(chooserIntent);
            }
        });
        dialog.show();
    }
}
