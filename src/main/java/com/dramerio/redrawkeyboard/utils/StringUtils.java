package com.dramerio.redrawkeyboard.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;

import java.io.File;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Strips leading whitespace, and the lazy (.*?) leaves trailing whitespace to the final
     * class, so both ends are trimmed.
     */
    private final static Pattern sTrimPattern =
            Pattern.compile("^[\\s\\p{javaSpaceChar}]*(.*?)[\\s\\p{javaSpaceChar}]*$");

    public static int countWords(String s) {

        int wordCount = 0;

        boolean word = false;
        // A letter at the final index is counted right away, so "ab cd" counts 2. A single letter
        // such as "a" counts 1.
        int endOfLine = s.length() - 1;

        for (int i = 0; i < s.length(); i++) {
            // if the char is a letter, word = true.
            if (Character.isLetter(s.charAt(i)) && i != endOfLine) {
                word = true;
                // if char isn't a letter and there have been letters before,
                // counter goes up.
            } else if (!Character.isLetter(s.charAt(i)) && word) {
                wordCount++;
                word = false;
                // last word of String; if it doesn't end with a non letter, it
                // wouldn't count without this.
            } else if (Character.isLetter(s.charAt(i)) && i == endOfLine) {
                wordCount++;
            }
        }

        return wordCount;
    }

    /**
     * Returns the text after the last separator, e.g. "a/b/c.ogg" gives "c.ogg"; returns null when
     * there is no separator or it is the last character.
     */
    public static String getFileName(String url) {
        final int index = url.lastIndexOf(File.separator);
        if (index == -1) {
            return null;
        }
        if (index + 1 < url.length()) {
            return url.substring(index + 1);
        }
        return null;
    }

    public static String trim(CharSequence str) {
        if (str == null) {
            return null;
        }
        return sTrimPattern.matcher(str).replaceAll("$1");
    }

    public static Uri parseMarketUriFromTheme(StoreItemInfo theme) {
        if (!TextUtils.isEmpty(theme.marketUrl)) {
            return Uri.parse(theme.marketUrl);
        }

        // Falls back to a Play Store URI built from the package name when no market URL is set.
        return Uri.parse("market://details?id=" + theme.package_name);
    }
}
