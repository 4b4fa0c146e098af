/*
 * Loads emoticon categories from a bundled JSON asset and keeps a most-recently-used emoticon list
 * in shared preferences. The single shared loader runs generate when it is built. generate reads
 * the asset on the calling thread to count the top-level categories, then gives the same text to a
 * background task whose result replaces the category map when it finishes. Until then
 * getNumberCategories can report a count while getEmojiForCategory finds an empty map. addRecent
 * moves or inserts an emoticon at the front of the stored JSON array and notifies the one
 * registered listener, which reads the list back through getRecent.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.keyboard.emoji.tasks.FillEmojiCategoriesTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EmoticonLoader {

    private static final String TAG = EmoticonLoader.class.getSimpleName();

    public static final double MIN_SIZE = 8;
    /**
     * Category key that getEmojiForCategory answers from the stored recent list instead of the
     * map; LayoutEmoji passes the same -1 as a literal.
     */
    public static final int RECENT_CAT = -1;

    private static final String PREF_RECENT = "recent";

    private static final String PREFS_EMOTICONS = "PREFS_EMOTICONS";
    /**
     * The recent list lives in the "PREFS_EMOTICONS" file under the key PREFS_EMOJI_BASE +
     * PREF_RECENT, i.e. "PREFS_EMOJI_recent", as a JSON array string.
     */
    private static final String PREFS_EMOJI_BASE = "PREFS_EMOJI_";

    /**
     * Keyed by category; empty until the background task in generate delivers its map, which
     * replaces this one whole.
     */
    private SparseArray<List<String>> categories = new SparseArray<>();

    /**
     * Cap on stored recent entries; addRecent overwrites the last slot instead of growing past it.
     */
    private static final int MAX_RECENT = 50;

    /**
     * Set from the length of the top-level JSON array on the thread that runs generate, apart from
     * the task; stays 0 if the asset can't be read or parsed.
     */
    private int categoriesCount;

    /**
     * Built on the first getInstance call and kept for the life of the process, holding that first
     * caller's Context.
     */
    private static EmoticonLoader sInstance;

    private Context mContext;
    private AddedRecentListener mRecentListener;

    private EmoticonLoader(Context context) {
        mContext = context;
        generate();
    }

    /**
     * The context argument is used only on the first call; later calls return the existing loader.
     */
    public static EmoticonLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmoticonLoader(context);
        }

        return sInstance;
    }

    /**
     * On an IOException it returns before starting the task, so the map and count keep their
     * earlier values (empty and 0 on first run).
     */
    public void generate() {

        long startTimer = System.currentTimeMillis();

        String jsonEmoticons;
        try {
            InputStream is = mContext.getAssets().open("content/emoticon.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            jsonEmoticons = new String(buffer, "UTF-8");

        } catch (final IOException ex) {
            ex.printStackTrace();
            return;
        }

        Log.d(TAG, ".generate() reading json from input stream took: " + (System.currentTimeMillis() - startTimer) + " ms.");

        try {
            JSONArray categories = new JSONArray(jsonEmoticons);

            categoriesCount = categories.length();

        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // The task parses on THREAD_POOL_EXECUTOR; onPostExecute runs on the main thread, so the
        // map swap happens there.
        new FillEmojiCategoriesTask(jsonEmoticons) {

            @Override
            protected void onPostExecute(SparseArray<List<String>> result) {
                super.onPostExecute(result);

                Log.d(TAG, ".onPostExecute() is service running: " + EmoticonLoader.this.isServiceRunning());

                EmoticonLoader.this.categories = result;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used only for the log line above; true if any enabled input method's service name contains
     * the given substring.
     */
    private boolean isServiceRunning() {
        InputMethodManager imeManager = (InputMethodManager) mContext.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager == null) {
            return false;
        }
        List<InputMethodInfo> enabledInputMethodList = imeManager.getEnabledInputMethodList();
        for (InputMethodInfo imi : enabledInputMethodList) {
            if (imi.getServiceName().contains(".inputmethod.RedrawInputMethodService")) {
                return true;
            }
        }
        return false;
    }

    public int getNumberCategories() {
        Log.d(TAG, ".getNumberCategories()");

        return categoriesCount;
    }

    public List<String> getEmojiForCategory(int cat) {
        Log.d(TAG, ".getEmojiForCategory() cat: " + cat);

        if (cat == RECENT_CAT) {
            return getRecent();
        }

        // Falls back to key size()-1: with 8 entries a request for 12 returns get(7); with the map
        // still empty, get(-1) gives null, which callers must handle.
        if (cat >= categories.size() || cat < 0) {
            return categories.get(categories.size() - 1);
        }

        return categories.get(cat);
    }

    /**
     * Reads preferences on every call and builds a new list, defaulting to "[]"; returns null if
     * there is no context or the stored text is not valid JSON, and skips any entry whose read
     * throws.
     */
    public List<String> getRecent() {
        if (mContext == null) {
            return null;
        }

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_EMOTICONS,
                Context.MODE_PRIVATE);

        JSONArray recentArray = null;

        try {
            recentArray = new JSONArray(prefs.getString(PREFS_EMOJI_BASE + PREF_RECENT, "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (recentArray == null) {
            return null;
        }

        List<String> recentList = new ArrayList<>(recentArray.length());

        for (int i = 0; i < recentArray.length(); i++) {
            try {
                recentList.add(recentArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return recentList;
    }

    public void addRecent(String emoji) {
        Log.d(TAG, ".addRecent() emoji: " + emoji);

        if (emoji == null || mContext == null) {
            return;
        }

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_EMOTICONS,
                Context.MODE_PRIVATE);

        String recent = prefs.getString(PREFS_EMOJI_BASE + PREF_RECENT, null);

        JSONArray recentArray;

        if (recent == null) {
            recentArray = new JSONArray();
        } else {
            try {
                recentArray = new JSONArray(recent);
            } catch (final JSONException e) {
                recentArray = new JSONArray();
                e.printStackTrace();
            }
        }

        // Index of an existing copy of emoji, or -1 if it isn't stored yet.
        int start = -1;

        for (int i = 0; i < recentArray.length(); ++i) {
            try {
                if (emoji.equals(recentArray.getString(i))) {
                    start = i;
                    break;
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        // For [a,b,c] adding b: start=1, slot 1 is cleared, the loop copies a into slot 1, then b
        // goes to slot 0, giving [b,a,c] with no duplicate.
        if (start != -1) {
            try {
                recentArray.put(start, null);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A new emoticon shifts every entry up one, growing the array: [a,b,c] plus d gives
            // [d,a,b,c]. With 50 entries start is 49, so slots 0..48 move to 1..49, the old last
            // entry is overwritten and the length stays 50.
            start = recentArray.length();

            // keep the list at no more than MAX_RECENT entries
            if (start > MAX_RECENT - 1) {
                start = MAX_RECENT - 1;
            }
        }

        // Copies from the top index down so each value is moved before its slot is overwritten.
        for (int i = start-1; i >= 0; --i) {
            try {
                recentArray.put(i+1, recentArray.get(i));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            recentArray.put(0, emoji);
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREFS_EMOJI_BASE + PREF_RECENT, recentArray.toString());
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // listener's getRecent below already sees the new list.
        edit.apply();

        // Only one listener is held; setRecentListener replaces any earlier one.
        if (mRecentListener != null) {
            mRecentListener.notifyRecent();
        }
    }

    public void setRecentListener(AddedRecentListener recentListener) {
        Log.d(TAG, ".setRecentListener()");

        this.mRecentListener = recentListener;
    }

    public interface AddedRecentListener {
        void notifyRecent();
    }
}
