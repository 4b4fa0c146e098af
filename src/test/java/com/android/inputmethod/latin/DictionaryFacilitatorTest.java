package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DictionaryFacilitatorTest {

    private static DictionaryFacilitator load(final Locale locale) throws InterruptedException {
        final DictionaryFacilitator facilitator =
                new DictionaryFacilitator(RuntimeEnvironment.getApplication());
        facilitator.resetDictionaries(locale);
        for (int i = 0; i < 200 && !facilitator.hasAtLeastOneInitializedMainDictionary(); i++) {
            Thread.sleep(50);
        }
        assertTrue(facilitator.hasAtLeastOneInitializedMainDictionary());
        return facilitator;
    }

    @Test
    public void typedLettersGiveFittingWordsMostLikelyFirst() throws Exception {
        final SuggestedWords words = load(Locale.US).getSuggestedWords("Hel", true, 1);
        assertEquals("Hel", words.getWord(SuggestedWords.INDEX_OF_TYPED_WORD));
        assertEquals("Held", words.getWord(1));
        assertEquals("Help", words.getWord(2));
        assertTrue(words.mWillAutoCorrect);
    }

    @Test
    public void aTypoIsCorrectedButAWordIsLeftAlone() throws Exception {
        final DictionaryFacilitator facilitator = load(Locale.US);
        final SuggestedWords typo = facilitator.getSuggestedWords("teh", true, 1);
        assertEquals("the", typo.getWord(SuggestedWords.INDEX_OF_AUTO_CORRECTION));
        assertTrue(typo.mWillAutoCorrect);
        final SuggestedWords word = facilitator.getSuggestedWords("the", true, 2);
        assertTrue(word.mTypedWordValid);
        assertFalse(word.mWillAutoCorrect);
        assertFalse(facilitator.getSuggestedWords("teh", false, 3).mWillAutoCorrect);
    }

    @Test
    public void aDownloadedDictionaryIsRead() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final File file = DictionaryFacilitator.getDictionaryFile(context, "de_DE");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("haus\t10\nhallo\t20\n");
        }
        final SuggestedWords words = load(Locale.GERMANY).getSuggestedWords("ha", true, 1);
        assertEquals(3, words.size());
        assertEquals("hallo", words.getWord(1));
    }
}
