/*
 * Shows a dialog that asks the user for a star rating, built from an inflated layout with a rating
 * view and two fixed sample store reviews. The starting rating comes from the arguments bundle
 * written by newInstance and read in onCreate. Each star selection is forwarded to a helper, and
 * dismissal runs an optional callback. Both the helper and the callback are held only in fields,
 * not in the arguments bundle, so the caller supplies them through the setters.
 */
package com.dramerio.redrawkeyboard.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.views.FiveStarRatingView;
import com.dramerio.redrawkeyboard.app.views.PlayStoreReviewView;

public class ReviewsRatingDialog extends DialogFragment implements FiveStarRatingView.RatingSelectionListener {

    private static final String TAG = "ReviewsRatingDialog";
    private static final String ARG_RATING = "rating";

    private Runnable mDismissListener;
    private FiveStarRatingView mRatingView;
    private RatingDialogHelper mRatingDialogHelper;
    private int mRating;

    public static ReviewsRatingDialog newInstance(int rating) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_RATING, rating);

        ReviewsRatingDialog reviewsDialog = new ReviewsRatingDialog();
        reviewsDialog.setArguments(bundle);

        return reviewsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the rating stored by newInstance, falling back to 0 when the key is absent.
        mRating = getArguments().getInt(ARG_RATING, 0);
    }

    @Override
    public MaterialDialog onCreateDialog(Bundle savedInstanceState) {
        final View content = View.inflate(getContext(), R.layout.dialog_reviews_rating_dialog, null);
        mRatingView = (FiveStarRatingView) content.findViewById(R.id.rating);

        final PlayStoreReviewView review0 = (PlayStoreReviewView) content.findViewById(R.id.review_0);
        review0.setRating(5);
        review0.setUserName("Marta Lindqvist");
        review0.setReviewText("Best keyboard app I have ever had.");

        final PlayStoreReviewView review1 = (PlayStoreReviewView) content.findViewById(R.id.review_1);
        review1.setRating(5);
        review1.setUserName("Kerry Hollis");
        review1.setReviewText("Great keyboard! Easy to use and very responsive.");

        // Registers this fragment so star selections reach onRatingSelected, then shows the rating
        // passed in through the arguments.
        mRatingView.setRatingSelectionListener(this);
        mRatingView.setRating(mRating);

        return new MaterialDialog.Builder(getContext())
                .title(R.string.rating_dialog_title)
                .customView(content, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mDismissListener != null) {
                            mDismissListener.run();
                        }
                    }
                })
                .build();
    }

    @Override
    public MaterialDialog getDialog() {
        return (MaterialDialog) super.getDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mRatingView is assigned in onCreateDialog, which runs before onStart; the animation
        // replays every time the fragment starts again.
        mRatingView.playRateAnimation();
    }

    @Override
    public void onRatingSelected(int rating) {
        // Without a helper the selection is only logged and has no other effect.
        if (mRatingDialogHelper != null) {
            mRatingDialogHelper.onRatingSelected(rating);
        } else {
            Log.e(TAG, "RatingDialogHelper reference is null.");
        }
    }

    public void setDismissListener(Runnable runnable) {
        mDismissListener = runnable;
    }

    public void setRatingDialogHelper(RatingDialogHelper ratingDialogHelper) {
        mRatingDialogHelper = ratingDialogHelper;
    }
}
