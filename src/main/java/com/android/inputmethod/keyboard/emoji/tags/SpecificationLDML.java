/*
 * Holds parsed emoji annotations as a public list of EmojiInfo, which EmojiTagLoader fills. Each
 * EmojiInfo pairs an emoji string with the tags split from one "|"-separated text.
 */
package com.android.inputmethod.keyboard.emoji.tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Emoji annotations in the LDML form: each emoji with the words (tags) that name it.
 */
public class SpecificationLDML {
    public final Annotations mAnnotations = new Annotations();

    public static class Annotations {
        public final List<EmojiInfo> list = new ArrayList<>();

        public static class EmojiInfo {
            private final String mEmoji;
            private final List<String> mTags;

            public EmojiInfo(final String emoji, final String tags) {
                mEmoji = emoji;
                mTags = new ArrayList<>();
                // Each piece is trimmed and blank ones are dropped; for example " face | grin || "
                // gives [face, grin]. tags must not be null, since split is called on it.
                for (final String tag : Arrays.asList(tags.split("\\|"))) {
                    if (!tag.trim().isEmpty()) {
                        mTags.add(tag.trim());
                    }
                }
            }

            public String getEmoji() {
                return mEmoji;
            }

            public List<String> getTags() {
                return mTags;
            }
        }
    }
}
