/*
 * Reads the clipboard's current text for the caller's context.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class MyClipboardManager {

    /**
     * The text of the first item on the clipboard, or null when the clipboard is empty.
     */
    public String readFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also gives text for items that hold a URI or an intent, so an item need not
        // carry plain text to return a string.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null ? text.toString() : null;
    }
}
