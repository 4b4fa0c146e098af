/*
 * Checks that EmojiSuggestionComponent adds an emoji to a typed-word suggestion list when the
 * typed word matches an emoji tag. The change happens only while emoji prediction is enabled in
 * RedrawPreferences. The test builds the real input method service, creates the component on it
 * and calls changeBeforeShowSuggestionStrip three times. Between calls it flips the preference and
 * checks the return value, the show callback and the words in the component's result.
 */
package com.dramerio.redrawkeyboard.inputmethod.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmojiSuggestionComponentTest {

    /**
     * Each word becomes a KIND_TYPED entry with score 1, and the first word is also passed as the
     * typed word, so at least one word is needed because list.get(0) throws on an empty list.
     */
    private static SuggestedWords typed(final String... words) {
        final ArrayList<SuggestedWordInfo> list = new ArrayList<>();
        for (final String word : words) {
            list.add(new SuggestedWordInfo(word, "", 1, SuggestedWordInfo.KIND_TYPED, Dictionary.DICTIONARY_HARDCODED, -1, -1));
        }
        return new SuggestedWords(list, null, list.get(0), true, false, false, SuggestedWords.INPUT_STYLE_TYPING, 1);
    }

    @Test
    public void anEmojiWhoseTagIsTheTypedWordGoesIntoTheStrip() {
        final RedrawInputMethodService ims = Robolectric.buildService(RedrawInputMethodService.class).create().get();
        final EmojiSuggestionComponent component = new EmojiSuggestionComponent(ims);
        component.onCreate();
        // A one-element array lets the anonymous Runnable record that it ran, since a captured
        // local must be effectively final.
        final boolean[] shown = new boolean[1];
        final Runnable show = new Runnable() {
            @Override
            public void run() {
                shown[0] = true;
            }
        };

        RedrawPreferences.getInstance().setEmojiPredictionEnabled(true);
        assertTrue(component.changeBeforeShowSuggestionStrip(typed("Pizza", "pizzas"), show));
        assertTrue(shown[0]);
        // For typed word "Pizza" the given words keep their places, so "pizzas" stays at index 1
        // and the emoji is appended after them at index 2.
        assertEquals("pizzas", component.getSuggestedWords().getWord(1));
        assertEquals("\uD83C\uDF55", component.getSuggestedWords().getWord(2));

        // A word with no matching tag gives false; shown[0] is left true from the first call, so
        // it is not checked again here.
        assertFalse(component.changeBeforeShowSuggestionStrip(typed("pizzeria"), show));
        RedrawPreferences.getInstance().setEmojiPredictionEnabled(false);
        // With prediction off, even the word that matched above gives false, so the setting is
        // read on every call.
        assertFalse(component.changeBeforeShowSuggestionStrip(typed("pizza"), show));
    }
}
