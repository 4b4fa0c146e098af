/*
 * Checks that the EmoticonLoader singleton loads every category: it waits until category 5 has a
 * list, then expects six categories, a given emoji first in category 0 and the text emoticon ':-)'
 * first in the last one.
 */
package com.android.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dramerio.redrawkeyboard.host.Host;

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
        // Loading finishes asynchronously, so reading category 5 before this wait could still give
        // null.
        Host.waitFor(() -> loader.getEmojiForCategory(5) != null);
        final List<String> last = loader.getEmojiForCategory(5);
        // recents plus one page per category: the seven emoji tab icons of EmojiAdapter
        assertEquals(6, loader.getNumberCategories());
        assertNotNull(last);
        assertEquals("\uD83D\uDE00", loader.getEmojiForCategory(0).get(0));
        assertEquals(":-)", last.get(0));
    }
}
