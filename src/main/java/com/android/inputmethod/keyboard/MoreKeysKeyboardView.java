/*
 * Shows a more keys keyboard as a floating panel for the finger that long-pressed a key, and turns
 * that finger's moves and release into one typed key. showMoreKeysPanel works out two positions:
 * the container's place in the window, and the point in the parent view that maps to this view's
 * corner. It then hands itself to the Controller; showInParent later attaches the container at the
 * stored window position. Touches arrive already shifted by translateX/translateY, the nearest key
 * within the slide allowance is pressed, and onUpEvent sends that key to the listener. onDraw
 * draws the background, keys and labels itself, from the theme, text sizes and typeface set from
 * outside.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.CoordinateUtils;
import com.android.inputmethod.latin.common.StringUtils;
import com.android.inputmethod.latin.utils.ViewLayoutUtils;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;

/**
 * The more keys panel: a small keyboard shown over a long-pressed key, drawn in the theme's more
 * keys colours. The finger that opened it picks a key; lifting it types that key.
 */
public class MoreKeysKeyboardView extends KeyboardView implements MoreKeysPanel {
    // The key nearest the finger within the slide allowance, so a hold let go on the long-pressed
    // key below the panel types the more key right above it.
    private final KeyDetector mKeyDetector = new KeyDetector(0, 0) {
        private final float mSlideAllowance =
                getResources().getDimension(R.dimen.config_more_keys_keyboard_slide_allowance);

        @Override
        public Key detectHitKey(final int x, final int y) {
            Key nearestKey = null;
            // Starting at the squared allowance means a key counts only when its squared edge
            // distance is strictly below it. With an allowance of 20 pixels, a touch 15 pixels
            // away (225 < 400) picks the key, and one 25 pixels away (625) picks none. On a tie,
            // the first key in sorted order wins.
            float nearestDistance = mSlideAllowance * mSlideAllowance;
            for (final Key key : getKeyboard().getSortedKeys()) {
                final int distance = key.squaredDistanceToEdge(getTouchX(x), getTouchY(y));
                if (distance < nearestDistance) {
                    nearestKey = key;
                    nearestDistance = distance;
                }
            }
            return nearestKey;
        }
    };
    /**
     * Reused for every label; the text size and colour are set per key before each drawText.
     */
    private final Paint mPaint = new Paint();
    /**
     * Filled per key in onDraw to centre the label without a new allocation.
     */
    private final Paint.FontMetrics mFontMetrics = new Paint.FontMetrics();
    /**
     * Scratch array for the parent view's window location in showMoreKeysPanel.
     */
    private final int[] mCoordinates = CoordinateUtils.newInstance();
    private KeyboardThemeResources mThemeResources;
    private KeyboardTextSizes mTextSizes;
    private Controller mController;
    private KeyboardActionListener mListener;
    private Key mCurrentKey;
    /**
     * Window position of the container's top-left corner, read by showInParent.
     */
    private int mPanelX;
    private int mPanelY;
    /**
     * The point, in parent-view coordinates, that translateX/translateY subtract to get this
     * view's coordinates.
     */
    private int mOriginX;
    private int mOriginY;

    public MoreKeysKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreKeysKeyboardView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        // Centre alignment lets onDraw pass the key's horizontal middle as the text x.
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * onDraw reads the theme and the text sizes without a null check, so both must be set before a
     * keyboard is drawn; each setter redraws with the new value.
     */
    public void setKeyboardTheme(final KeyboardThemeResources themeResources) {
        mThemeResources = themeResources;
        invalidate();
    }

    public void setTypeface(final Typeface typeface) {
        mPaint.setTypeface(typeface);
        invalidate();
    }

    public void setKeyboardTextSizes(final KeyboardTextSizes textSizes) {
        mTextSizes = textSizes;
        invalidate();
    }

    @Override
    public void setKeyboard(final Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // onDraw adds the view padding to key positions, so key coordinates leave it out while
        // touches include it; the negated padding is given to the detector for that difference.
        mKeyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Once a keyboard is set, the size is exactly its keys plus padding, and the measure specs
        // are ignored.
        setMeasuredDimension(keyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight(),
                keyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    /** The view that holds this panel: the root of the more keys keyboard layout. */
    private View getContainerView() {
        // The cast requires a parent View; showing and removing move this whole container, not
        // this view alone.
        return (View) getParent();
    }

    @Override
    public void showMoreKeysPanel(final View parentView, final Controller controller,
            final int pointX, final int pointY, final KeyboardActionListener listener) {
        mController = controller;
        mListener = listener;
        final View container = getContainerView();
        parentView.getLocationInWindow(mCoordinates);
        final int parentX = CoordinateUtils.x(mCoordinates);
        final int parentY = CoordinateUtils.y(mCoordinates);
        // Uses the container's last measured size, so the container needs measuring before this
        // call for the position to come out right.
        final int width = container.getMeasuredWidth();
        final int height = container.getMeasuredHeight();
        // The bottom centre of the panel is at the point, and the panel stays inside the parent.
        final int x = pointX - width / 2;
        final int maxX = parentView.getWidth() - width;
        // Example: a 400-wide parent, a 150-wide container and pointX 380 give x = 305 and maxX =
        // 250, so panelX = 250 and the panel's right edge meets the parent's. pointX 30 gives x =
        // -45, which becomes 0. A container wider than the parent makes maxX negative, and the
        // result is 0.
        final int panelX = Math.max(0, Math.min(x, maxX));
        mPanelX = parentX + panelX;
        // Only x is limited; the panel's bottom always sits at pointY.
        mPanelY = parentY + pointY - height;
        // Kept in the parent view's coordinates, not the window's, because translateX/translateY
        // receive parent coordinates; the container's padding shifts it to this view's edge.
        mOriginX = panelX + container.getPaddingLeft();
        mOriginY = pointY - height + container.getPaddingTop();
        // The Controller takes over showing the panel, and showInParent uses the window position
        // stored above.
        controller.onShowMoreKeysPanel(this);
    }

    @Override
    public int translateX(final int x) {
        // Example: with mOriginX 250, a finger at parent x 300 is at 50 in this view.
        return x - mOriginX;
    }

    @Override
    public int translateY(final int y) {
        return y - mOriginY;
    }

    @Override
    public void onDownEvent(final int x, final int y, final int pointerId, final long eventTime) {
        // A down is handled as a move, so the nearest key is pressed at once; PointerTracker opens
        // the panel with such a down at the finger's last spot.
        onMoveEvent(x, y, pointerId, eventTime);
    }

    @Override
    public void onMoveEvent(final int x, final int y, final int pointerId, final long eventTime) {
        final Key key = mKeyDetector.detectHitKey(x, y);
        // The same key, or null on both sides, leaves pressed states and drawing as they are.
        if (key == mCurrentKey) {
            return;
        }
        if (mCurrentKey != null) {
            mCurrentKey.onReleased();
        }
        if (key != null) {
            key.onPressed();
        }
        mCurrentKey = key;
        // Both the old and the new key change state, so every key is redrawn.
        invalidateAllKeys();
    }

    @Override
    public void onUpEvent(final int x, final int y, final int pointerId, final long eventTime) {
        // The final position can still pick a different key; a lift outside the slide allowance
        // leaves no current key, and nothing is typed.
        onMoveEvent(x, y, pointerId, eventTime);
        final Key key = mCurrentKey;
        if (key == null) {
            return;
        }
        key.onReleased();
        mCurrentKey = null;
        // Output-text keys send their whole string; other keys send their code with
        // NOT_A_COORDINATE for x and y, and not as a repeat.
        if (key.getCode() == Constants.CODE_OUTPUT_TEXT) {
            // mListener comes from showMoreKeysPanel, which has to run before any release.
            mListener.onTextInput(key.getOutputText());
        } else {
            mListener.onCodeInput(key.getCode(), Constants.NOT_A_COORDINATE,
                    Constants.NOT_A_COORDINATE, false /* isKeyRepeat */);
        }
    }

    @Override
    public void dismissMoreKeysPanel() {
        // The Controller is asked only while the container still has a parent.
        if (isShowingInParent()) {
            mController.onDismissMoreKeysPanel();
        }
    }

    @Override
    public void showInParent(final ViewGroup parentView) {
        // Detaching first keeps addView from getting a container that already has a parent, and
        // lets the panel move from one parent to another.
        removeFromParent();
        final View container = getContainerView();
        parentView.addView(container, ViewLayoutUtils.newLayoutParam(parentView,
                container.getMeasuredWidth(), container.getMeasuredHeight()));
        ViewLayoutUtils.placeViewAt(container, mPanelX, mPanelY, container.getMeasuredWidth(),
                container.getMeasuredHeight());
    }

    @Override
    public void removeFromParent() {
        final View container = getContainerView();
        // When the container has no parent, or a parent that is not a ViewGroup, it stays where it
        // is.
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    @Override
    public boolean isShowingInParent() {
        // Showing means the container has any parent at all.
        return getContainerView().getParent() != null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        final KeyboardThemeResources.MoreKeysTheme theme = mThemeResources.moreKeys;
        if (theme.background != null) {
            // The panel background spans the whole view, padding included.
            theme.background.setBounds(0, 0, getWidth(), getHeight());
            theme.background.draw(canvas);
        }
        for (final Key key : keyboard.getSortedKeys()) {
            // Key positions exclude padding, so it is added to place each key inside the view.
            final int x = key.getX() + getPaddingLeft();
            final int y = key.getY() + getPaddingTop();
            // The same drawable is passed for all three choices, so every more key uses the
            // theme's one key background; the label colour below follows the state the drawable is
            // in after this call.
            final Drawable keyBackground = key.selectBackgroundDrawable(theme.keyBackground,
                    theme.keyBackground, theme.keyBackground);
            keyBackground.setBounds(x, y, x + key.getWidth(), y + key.getHeight());
            keyBackground.draw(canvas);
            final String label = key.getLabel();
            // A label of one code point, even one outside the BMP, uses the char size; longer
            // labels use the label size.
            mPaint.setTextSize(StringUtils.codePointCount(label) == 1
                    ? mTextSizes.getCharTextSize() : mTextSizes.getLabelTextSize());
            final ColorStateList labelColors = theme.keyLabelColor;
            mPaint.setColor(labelColors.getColorForState(keyBackground.getState(),
                    labelColors.getDefaultColor()));
            mPaint.getFontMetrics(mFontMetrics);
            // Font top is negative, so this centres the text. Example: height 60, top -30 and
            // descent 8 give baseY = y + (60 + 30) / 2 - 8 = y + 37.
            final float baseY = y + (key.getHeight() - mFontMetrics.top) * 0.5f - mPaint.descent();
            canvas.drawText(label, x + key.getWidth() * 0.5f, baseY, mPaint);
        }
    }
}
