/*
 * Declares how a pointer tracker drives a more keys panel and how the panel gets on screen.
 * showMoreKeysPanel hands the panel to a Controller that shows and dismisses it, and the touch
 * calls arrive after translateX/translateY map parent coordinates into the panel's own.
 */
package com.android.inputmethod.keyboard;

import android.view.View;
import android.view.ViewGroup;

public interface MoreKeysPanel {
    interface Controller {
        /** Adds the panel to the view that shows it. */
        void onShowMoreKeysPanel(MoreKeysPanel panel);

        /** Removes the panel from that view. */
        void onDismissMoreKeysPanel();

        /**
         * Whether a panel is shown now.
         */
        boolean isShowingMoreKeysPanel();
    }

    /**
     * Shows the panel with its bottom centre at (pointX, pointY) of the parent view.
     */
    void showMoreKeysPanel(View parentView, Controller controller, int pointX, int pointY,
            KeyboardActionListener listener);

    /**
     * Hides the panel; MoreKeysKeyboardView reaches the Controller only while its container is
     * attached.
     */
    void dismissMoreKeysPanel();

    /** Touch events of the pointer that opened the panel, in the panel's coordinates. */
    void onDownEvent(int x, int y, int pointerId, long eventTime);

    void onMoveEvent(int x, int y, int pointerId, long eventTime);

    void onUpEvent(int x, int y, int pointerId, long eventTime);

    /** Turns a coordinate of the parent view into one of the panel. */
    int translateX(int x);

    int translateY(int y);

    /**
     * Attaches the panel to parentView at the place chosen in showMoreKeysPanel, first detaching
     * it from any other parent.
     */
    void showInParent(ViewGroup parentView);

    void removeFromParent();

    /**
     * True while the panel is attached to a parent.
     */
    boolean isShowingInParent();
}
