/*
 * Exercises the suggestion path against real dictionaries: a DictionaryFacilitator loads a
 * locale's main dictionary on its own threads, and Host.waitFor pumps the looper until it is
 * ready. The first test feeds its suggestions into a RedrawSuggestionStripView and checks the word
 * views and the picked word. The second shows a German dictionary file written after a first,
 * empty load being picked up by the next reset.
 */
package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.DictionaryFacilitator;
import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.host.Host;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    @Test
    public void typedLettersShowFittingWordsAndATapPicksOne() throws Exception {
        // The app theme is applied so the strip view's themed attributes resolve when it inflates.
        final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final DictionaryFacilitator facilitator = new DictionaryFacilitator(context);
        facilitator.resetDictionaries(Locale.US);
        Host.waitFor(facilitator::hasAtLeastOneInitializedMainDictionary);
        final RedrawSuggestionStripView stripView = new RedrawSuggestionStripView(context, null);
        final List<String> picked = new ArrayList<>();
        stripView.setListener(new SuggestionStripView.Listener() {
            @Override
            public void pickSuggestionManually(SuggestedWords.SuggestedWordInfo word) {
                picked.add(word.mWord);
            }
        });

        stripView.setSuggestions(facilitator.getSuggestedWords("hel", true, 1), false);
        final ViewGroup strip = stripView.findViewById(R.id.suggestions_strip);
        final List<TextView> words = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Only children tagged with an Integer are counted as word views; other children of
            // the strip are skipped.
            if (strip.getChildAt(i).getTag() instanceof Integer) {
                words.add((TextView) strip.getChildAt(i));
            }
        }
        // For "hel" the strip holds three words: "held" at index 1, and "help" at index 2, which
        // the listener receives on click.
        assertEquals(3, words.size());
        assertEquals("held", words.get(1).getText().toString());
        assertEquals(View.VISIBLE, stripView.findViewById(R.id.suggestions_strip_layout).getVisibility());
        words.get(2).performClick();
        assertEquals("[help]", picked.toString());

        // with no words (predictions off) the strip shows its menu
        stripView.setSuggestions(SuggestedWords.getEmptyInstance(), false);
        assertTrue(stripView.findViewById(R.id.menu_strip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aDictionaryDownloadedForALanguageWithNoneServesItsNextInput() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final DictionaryFacilitator facilitator = new DictionaryFacilitator(context);
        facilitator.resetDictionaries(Locale.GERMANY);
        // Waits 500 ms of real time with no signal, giving the German load time to finish without
        // a dictionary before the check.
        Thread.sleep(500);
        assertFalse(facilitator.hasAtLeastOneInitializedMainDictionary());

        final File file = DictionaryFacilitator.getDictionaryFile(context, "de_DE");
        file.getParentFile().mkdirs();
        // One word per line, tab-separated from its frequency.
        Files.write(file.toPath(), "hallo\t100\nhalle\t90\n".getBytes(StandardCharsets.UTF_8));
        // The file is read only on the next reset, which is why resetDictionaries is called a
        // second time.
        facilitator.resetDictionaries(Locale.GERMANY);
        Host.waitFor(facilitator::hasAtLeastOneInitializedMainDictionary);
        // "hallo" has the higher frequency of the two words written, 100 against 90.
        assertEquals("hallo", facilitator.getSuggestedWords("hal", true, 1).getWord(1));
    }
}
