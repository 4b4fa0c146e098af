/*
 * Describes one key shape option with two background flags, a shape code and a border flag, plus a
 * copy constructor that duplicates all four.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard.key.shape;

public class CustomKeyShape {

    /**
     * Shape codes 0, 1 and 2; keyStyleSquare is a plain int, so nothing in this class limits it to
     * these values.
     */
    public static final int KEY_SHAPE_SQUARE = 0;
    public static final int KEY_SHAPE_ROUNDED = 1;
    public static final int KEY_SHAPE_CIRCLE = 2;

    public boolean backgroundLight;
    public boolean backgroundVisible;
    public int keyStyleSquare;
    public boolean borderVisible;

    public CustomKeyShape(boolean backgroundLight, boolean backgroundVisible, int keyStyleSquare, boolean borderVisible) {
        this.backgroundLight = backgroundLight;
        this.backgroundVisible = backgroundVisible;
        this.keyStyleSquare = keyStyleSquare;
        this.borderVisible = borderVisible;
    }

    public CustomKeyShape(CustomKeyShape keyShape) {
        this.backgroundLight = keyShape.backgroundLight;
        this.backgroundVisible = keyShape.backgroundVisible;
        this.keyStyleSquare = keyShape.keyStyleSquare;
        this.borderVisible = keyShape.borderVisible;
    }

}
