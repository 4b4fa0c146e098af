/*
 * Turns JSON text, an outer array of category arrays of strings, into a SparseArray keyed by the
 * outer index. The work runs in doInBackground, off the main thread.
 */
package com.android.inputmethod.keyboard.emoji.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the emoticon JSON, one array of emoji strings per category, into category index to
 * emoji list.
 */
public class FillEmojiCategoriesTask extends AsyncTask<Void, Void, SparseArray<List<String>>> {
    private static final String TAG = FillEmojiCategoriesTask.class.getSimpleName();

    private final String mJson;

    public FillEmojiCategoriesTask(final String json) {
        mJson = json;
    }

    @Override
    protected SparseArray<List<String>> doInBackground(final Void... params) {
        final SparseArray<List<String>> categories = new SparseArray<>();
        try {
            final JSONArray jsonCategories = new JSONArray(mJson);
            for (int i = 0; i < jsonCategories.length(); i++) {
                final JSONArray jsonEmoji = jsonCategories.getJSONArray(i);
                final List<String> emoji = new ArrayList<>(jsonEmoji.length());
                for (int j = 0; j < jsonEmoji.length(); j++) {
                    emoji.add(jsonEmoji.getString(j));
                }
                // Example: [["a","b"],["c"]] gives 0 → [a, b] and 1 → [c].
                categories.put(i, emoji);
            }
        } catch (final JSONException e) {
            // A parse error is logged, and the categories completed before it are still returned;
            // text that is malformed from the start gives an empty SparseArray, never null.
            Log.e(TAG, "cannot parse the emoticons", e);
        }
        return categories;
    }
}
