/*
 * Wraps NumberPicker so that it selects among objects instead of numbers: the value range 0..n-1
 * indexes a private copy of the list, and the displayed strings come from the items.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling wheel that picks one item of a list; each item is shown by its toString().
 */
public class ListPicker extends NumberPicker {

    private List<?> mItems = new ArrayList<>();

    public ListPicker(Context context) {
        super(context);
    }

    public ListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the items and selects the first one. With wrapSelectorWheel the wheel runs on from
     * the last item to the first.
     */
    public void setItems(List<?> items, boolean wrapSelectorWheel) {
        // Copied so that later changes to the caller's list cannot put the labels out of step with
        // getSelected.
        mItems = new ArrayList<>(items);
        // An empty list still gets one blank label, because NumberPicker rejects a max below its
        // min; the range 0..0 then shows an empty row.
        String[] labels = new String[Math.max(1, mItems.size())];
        for (int i = 0; i < mItems.size(); i++) {
            // String.valueOf turns a null item into the text "null".
            labels[i] = String.valueOf(mItems.get(i));
        }
        if (mItems.isEmpty()) {
            labels[0] = "";
        }
        // the displayed values are cleared first, since the range must never exceed them
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setValue(0);
        setWrapSelectorWheel(wrapSelectorWheel);
    }

    /**
     * The selected item, or null when there are no items.
     */
    public Object getSelected() {
        // While items exist, getValue stays within 0..size-1, because setItems set the range to
        // match.
        return mItems.isEmpty() ? null : mItems.get(getValue());
    }

    /**
     * Jumps straight to the item, without the wheel animation.
     */
    public void setSelectedIndexWithoutScroll(int index) {
        // Indexes out of range, and any index on an empty list, are ignored and the selection
        // stays as it was.
        if (index >= 0 && index < mItems.size()) {
            setValue(index);
        }
    }
}
