/*
 * Lets the input logic read and edit the text around the cursor with single calls. Writes go to
 * whatever connection the service reports at that moment. Reads give null, or 0 for the caps mode,
 * when there is none. The connection is looked up again on every call, so a connection that
 * changes between keys is followed. The word logic cuts the word before the cursor out of a short
 * look-back window by walking back over word code points.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * The editor's input connection as the keyboard uses it. Each call goes to the service's current
 * input connection (which may be an alternative one set by the service), and does nothing when
 * there is none.
 */
public final class RichInputConnection {
    /**
     * Look-back window for the word before the cursor: a word longer than this comes back as its
     * last part only.
     */
    private static final int LOOKBACK_CHARACTERS = 48;

    private final InputMethodService mParent;

    public RichInputConnection(final InputMethodService parent) {
        mParent = parent;
    }

    private InputConnection getConnection() {
        // Fetched on each call and never cached, so callers must treat null as no editor attached.
        return mParent.getCurrentInputConnection();
    }

    public void beginBatchEdit() {
        final InputConnection connection = getConnection();
        if (connection != null) {
            connection.beginBatchEdit();
        }
    }

    public void endBatchEdit() {
        final InputConnection connection = getConnection();
        if (connection != null) {
            connection.endBatchEdit();
        }
    }

    public void commitText(final CharSequence text, final int newCursorPosition) {
        final InputConnection connection = getConnection();
        if (connection != null) {
            connection.commitText(text, newCursorPosition);
        }
    }

    public void finishComposingText() {
        final InputConnection connection = getConnection();
        if (connection != null) {
            connection.finishComposingText();
        }
    }

    public void deleteTextBeforeCursor(final int length) {
        final InputConnection connection = getConnection();
        if (connection != null) {
            // The length counts UTF-16 chars, not code points, and nothing after the cursor is
            // removed.
            connection.deleteSurroundingText(length, 0);
        }
    }

    public void sendKeyEvent(final KeyEvent keyEvent) {
        final InputConnection connection = getConnection();
        if (connection != null) {
            connection.sendKeyEvent(keyEvent);
        }
    }

    public void performEditorAction(final int actionId) {
        final InputConnection connection = getConnection();
        if (connection != null) {
            connection.performEditorAction(actionId);
        }
    }

    public CharSequence getTextBeforeCursor(final int length) {
        final InputConnection connection = getConnection();
        // Flag 0 asks for plain text without styling; null means there is no connection or the
        // editor returned nothing.
        return connection == null ? null : connection.getTextBeforeCursor(length, 0);
    }

    public CharSequence getSelectedText() {
        final InputConnection connection = getConnection();
        return connection == null ? null : connection.getSelectedText(0);
    }

    public int getCursorCapsMode(final int inputType) {
        final InputConnection connection = getConnection();
        // 0 means no capitalization is requested.
        return connection == null ? 0 : connection.getCursorCapsMode(inputType);
    }

    /**
     * True when a delete would remove something: a selection or a character before the cursor.
     */
    public boolean canDeleteCharacters() {
        // One character is enough to know that a backspace has something to remove; a missing
        // connection reads as empty, giving false.
        return !TextUtils.isEmpty(getSelectedText()) || !TextUtils.isEmpty(getTextBeforeCursor(1));
    }

    /**
     * The word that ends at the cursor: the letters, digits and apostrophes right before it.
     */
    public String getWordBeforeCursor() {
        final CharSequence before = getTextBeforeCursor(LOOKBACK_CHARACTERS);
        if (before == null) {
            return "";
        }
        // Walks back from the end one code point at a time, stepping over surrogate pairs whole,
        // and stops at the first code point that is not a word code point. Example: "it's don't"
        // stops at start 5 and gives "don't"; text ending in a space gives "".
        int start = before.length();
        while (start > 0) {
            final int codePoint = Character.codePointBefore(before, start);
            if (!isWordCodePoint(codePoint)) {
                break;
            }
            start -= Character.charCount(codePoint);
        }
        return before.subSequence(start, before.length()).toString();
    }

    public static boolean isWordCodePoint(final int codePoint) {
        // The apostrophe counts so that contractions such as "don't" stay one word; spaces and all
        // other punctuation end a word.
        return Character.isLetterOrDigit(codePoint) || codePoint == '\'';
    }
}
