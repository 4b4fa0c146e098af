/*
 * Maps an icon name from a layout to its index in a fixed name table, and that index is the id a
 * key stores.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Names of the key icons a layout can ask for. The drawables themselves come from the keyboard
 * theme; a key only carries the id of its icon name.
 */
public final class KeyboardIconsSet {
    public static final int ICON_UNDEFINED = 0;

    /**
     * The position of each name is its icon id, so inserting a name shifts the ids of every name
     * after it; index 0 matches ICON_UNDEFINED.
     */
    private static final String[] NAMES = {
            "undefined",
            "shift_key",
            "shift_key_shifted",
            "delete_key",
            "space_key",
            "space_key_for_number_layout",
            "enter_key",
            "done_key",
            "search_key",
            "go_key",
            "send_key",
            "next_key",
            "emoji_action_key",
    };

    /**
     * Linear search, e.g. "enter_key" gives 6; a null or unknown name gives ICON_UNDEFINED, the
     * same id as "undefined".
     */
    public static int getIconId(final String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return ICON_UNDEFINED;
    }
}
