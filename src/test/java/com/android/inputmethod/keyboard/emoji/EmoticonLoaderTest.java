package com.android.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmoticonLoaderTest {

    @Test
    public void everyEmojiTabHasItsCategory() throws Exception {
        final EmoticonLoader loader = EmoticonLoader.getInstance(RuntimeEnvironment.getApplication());
        List<String> last = null;
        for (int i = 0; i < 100 && last == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            last = loader.getEmojiForCategory(5);
        }
        // recents plus one page per category: the seven emoji tab icons of EmojiAdapter
        assertEquals(6, loader.getNumberCategories());
        assertNotNull(last);
        assertEquals("\uD83D\uDE00", loader.getEmojiForCategory(0).get(0));
        assertEquals(":-)", last.get(0));
    }
}
