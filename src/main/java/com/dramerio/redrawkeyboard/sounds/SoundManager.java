/*
 * Holds the current keyboard sound and the list of installed sounds. The class is a singleton:
 * initialize must run once before getInstance. The sound list is built lazily on first request and
 * rebuilt after invalidation. selectSound swaps the current sound, tells weakly held listeners,
 * and then stores the choice in RedrawPreferences.
 */
package com.dramerio.redrawkeyboard.sounds;

import android.content.Context;

import com.dramerio.redrawkeyboard.RedrawPreferences;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    public static final String SOUNDS_DATA_DIR = "sound";

    /**
     * Set once by initialize. A second initialize, or getInstance before initialize, throws
     * IllegalStateException.
     */
    private static SoundManager sInstance;

    public interface Listener {
        void onSoundChanged(SoundDescription sound, int position);
    }

    private final Context mContext;
    /**
     * Listeners sit in a weak list, so one that is referenced nowhere else can drop out without a
     * call to removeListener.
     */
    private final WeakList<Listener> mListeners = new WeakArrayList<>();

    /**
     * Null means not yet scanned. It is filled by getInstalledSoundsList and cleared by
     * invalidateSoundsList.
     */
    private List<SoundDescription> mInstalledSounds;
    private SoundDescription mCurrentSoundDescription;

    private SoundManager(Context context) {
        // Keeping the application context rather than the caller's context avoids holding a
        // short-lived component alive through this singleton.
        mContext = context.getApplicationContext();
        // A stored name of null yields a description whose isDefault is true.
        mCurrentSoundDescription = new SoundDescription(RedrawPreferences.getInstance().getCurrentSoundName());
    }

    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new SoundManager(context);
    }

    public static SoundManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void addListenerIfNotExists(Listener listener) {
        // The membership check runs against the weak list's current items, so a listener already
        // registered is not added twice.
        List l = mListeners.getItems();
        if (!l.contains(listener)) {
            addListener(listener);
        }
    }

    public SoundDescription getCurrentSound() {
        return mCurrentSoundDescription;
    }

    public List<SoundDescription> getInstalledSoundsList() {
        // The list is built once and then reused until invalidateSoundsList clears it.
        if (mInstalledSounds == null) {
            mInstalledSounds = scanInstalledSounds();
        }

        return mInstalledSounds;
    }

    public void invalidateSoundsList() {
        mInstalledSounds = null;
    }

    public void refreshSoundsList() {
        invalidateSoundsList();
        getInstalledSoundsList();
    }

    public boolean selectSound(SoundDescription desc, int prevSoundId) {
        // The default sound skips the file check, because new File(null) would throw a
        // NullPointerException. Any other path must exist on disk.
        if (desc.isDefault() || new File(desc.getPath()).exists()) {
            mCurrentSoundDescription = desc;

            // The previously stored id is read before prevSoundId is saved below. Listeners
            // therefore receive the old position, and swapping the order would hand them the new
            // one.
            int lastSelection = RedrawPreferences.getInstance().getCurrentSoundById();

            for (Listener listener : mListeners) {
                listener.onSoundChanged(desc, lastSelection);
            }
            // Preferences are written only after every listener has been told.
            RedrawPreferences.getInstance().setCurrentSoundName(mCurrentSoundDescription);
            RedrawPreferences.getInstance().setCurrentSoundById(prevSoundId);
            return true;
        } else {
            // A missing file leaves the current sound, the listeners and the preferences
            // untouched.
            return false;
        }
    }

    public boolean selectSound(File file, int prevSoundId) {
        return selectSound(new SoundDescription(file.getPath()), prevSoundId);
    }

    private List<SoundDescription> scanInstalledSounds() {
        List<SoundDescription> soundsList = new ArrayList<>();
        // The default sound always comes first, at position 0, ahead of anything found on disk.
        soundsList.add(SoundDescription.DEFAULT);
        soundsList.addAll(scanDownloadsDir());

        return soundsList;
    }

    private List<SoundDescription> scanDownloadsDir() {
        ArrayList<SoundDescription> soundsList = new ArrayList<>();

        File downloadsPath = getDownloadsPath();
        File[] files = downloadsPath.listFiles();
        // listFiles returns null when the directory is absent or unreadable, which leaves only the
        // default entry in the result.
        if (files != null) {
            // downloaded files are not turned into sound descriptions
            for (File file : files) {
            }
        }

        return soundsList;
    }

    private File getDownloadsPath() {
        // Sounds live in the "sound" subdirectory of the app's private files directory.
        return new File(mContext.getFilesDir(), SOUNDS_DATA_DIR);
    }
}
