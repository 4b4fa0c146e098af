/*
 * A card that shows one store review: a star rating, the quoted review text and the user name.
 * Each setter passes its value to a child view found in the inflated layout.
 */
package com.dramerio.redrawkeyboard.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dramerio.redrawkeyboard.R;

public class PlayStoreReviewView extends CardView {
    private FiveStarRatingView mFiveStarRatingView;
    private QuoteView mReview;
    private TextView mUser;

    /**
     * This is the only constructor, and it takes an AttributeSet, so the view is built from XML.
     */
    public PlayStoreReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setReviewText(CharSequence reviewText) {
        mReview.setText(reviewText);
    }

    public void setUserName(CharSequence userName) {
        mUser.setText(userName);
    }

    public void setRating(int rating) {
        mFiveStarRatingView.setRating(rating);
    }

    /**
     * Children are looked up after inflating. The card's color and corner radius come from
     * resources, and the rating defaults to five stars.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_play_store_review, this);
        mFiveStarRatingView = (FiveStarRatingView) findViewById(R.id.rating);
        mReview = (QuoteView) findViewById(R.id.review);
        mUser = (TextView) findViewById(R.id.user);

        setCardBackgroundColor(ContextCompat.getColor(context, R.color.play_store_review_card_background));
        setRadius(context.getResources().getDimensionPixelSize(R.dimen.play_store_review_card_corner_radius));
        setRating(5);
    }
}
