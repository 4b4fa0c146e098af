/*
 * Wraps a sound file path, where a null path stands for the built-in default sound. DEFAULT is the
 * shared instance of that default case.
 */
package com.dramerio.redrawkeyboard.sounds;

public class SoundDescription {
    public static final SoundDescription DEFAULT = new SoundDescription(null);

    private final String mPath;

    SoundDescription(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public String getFileFromPath() {
        if (mPath != null) {
            // Keeps the text after the last slash, so "a/b/click.ogg" gives "click.ogg", and a
            // path without a slash comes back whole.
            String[] fileSplit = mPath.split("/");
            return fileSplit[fileSplit.length - 1];
        }

        return null;
    }

    public boolean isDefault() {
        return mPath == null;
    }
}
