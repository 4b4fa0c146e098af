/*
 * Keeps the app-wide list of keyboard languages and tells listeners when the active language or
 * the enabled set changes. initialize must run once before getInstance is used. loadLanguages
 * requests the server list, and the callback hands it to processLanguagesList, which merges it
 * with languages saved in RedrawPreferences, stores the result back and pushes it to the
 * registered fragment. Selection changes write through to RedrawPreferences, and a change to the
 * installed-languages preference is relayed to listeners via onPreferenceChanged.
 */
package com.dramerio.redrawkeyboard.languages;

import android.content.Context;
import android.util.Log;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.languages.LanguagesFragment;
import com.dramerio.redrawkeyboard.net.LanguageGoogleResponse;
import com.dramerio.redrawkeyboard.net.NetService;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import com.android.inputmethod.latin.DictionaryFacilitator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageManager implements RedrawPreferences.Listener {
    public static final String TAG = LanguageManager.class.getName();

    private static LanguageManager sInstance;

    /**
     * A second call throws IllegalStateException, so only one instance exists per process.
     */
    public static void initialize(Context context) {
        if (sInstance != null) throw new IllegalStateException();
        sInstance = new LanguageManager(context);
    }

    public static LanguageManager getInstance() {
        if (sInstance == null) throw new IllegalStateException();
        return sInstance;
    }

    public interface Listener {
        public void onSelectedLanguageChanged();

        public void onEnabledLanguageListChanged();
    }

    private final WeakList<Listener> mListeners = new WeakArrayList<>();

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    private final Context mContext;

    /**
     * Stays null until loadLanguages, getLanguages or processLanguagesList fills it. After a
     * successful download it holds the saved selected languages first, followed by the sorted
     * remainder.
     */
    private ArrayList<Language> mLanguages;
    private Language mSelectedLanguage;

    private LanguagesFragment mContentFragment;


    private LanguageManager(final Context context) {
        // Keeps the application context so the long-lived singleton does not hold the caller's
        // context. It also registers for preference changes.
        mContext = context.getApplicationContext();
        RedrawPreferences.getInstance().addListener(this);
    }

    /**
     * The fragment is kept so processLanguagesList can push the result to it later, because the
     * request completes asynchronously.
     */
    public void loadLanguages(LanguagesFragment fragment) {
        mContentFragment = fragment;
        if (mLanguages == null) {
            mLanguages = new ArrayList<>();
        }
        initLanguagesDownload();
    }


    private void initLanguagesDownload() {
        Call<List<LanguageGoogleResponse>> downloadLanguages =
                NetService.getRestApi(NetService.ApiType.DIRECT, mContext).getGoogleLanguages();
        downloadLanguages.enqueue(new LanguagesDownloadCallback());
    }

    public class LanguagesDownloadCallback implements Callback<List<LanguageGoogleResponse>> {
        @Override
        public void onResponse(Call<List<LanguageGoogleResponse>> call, Response<List<LanguageGoogleResponse>> response) {
            // An HTTP error and a network failure both pass null, which falls back to the saved
            // list. A successful response with a null body does nothing, and the fragment is not
            // reloaded.
            if (response.isSuccessful()) {
                List<LanguageGoogleResponse> languageResponse = response.body();
                if (languageResponse != null) {
                    processLanguagesList(languageResponse);
                }
            } else {
                processLanguagesList(null);
            }
        }

        @Override
        public void onFailure(Call<List<LanguageGoogleResponse>> call, Throwable t) {
            processLanguagesList(null);
        }
    }

    /**
     * Worked example: saved selection is [German] and the server sends German, French and Arabic.
     * German is skipped as already present. French, Arabic and the default English entry are all
     * unselected, so they sort by name into Arabic, English (QWERTY), French. The final list is
     * German, Arabic, English (QWERTY), French.
     */
    public void processLanguagesList(List<LanguageGoogleResponse> languagesResponses) {
        if (languagesResponses != null) {
            if (mLanguages != null) {
                mLanguages.clear();
            } else {
                mLanguages = new ArrayList<>();
            }
            // Saved selected languages go in first so their selected flags are kept rather than
            // replaced by the unselected server copies.
            List<Language> installedLocale = RedrawPreferences.getInstance().getLanguagesSelected();
            if (installedLocale != null) {
                mLanguages.addAll(installedLocale);
            }
            List<Language> transformedLanguages = new ArrayList<>();
            for (LanguageGoogleResponse languageResponse: languagesResponses) {
                Language l = new Language(languageResponse);
                // contains uses Language.equals, so a match means the same locale.
                if (!mLanguages.contains(l)) {
                    transformedLanguages.add(l);
                }
            }
            // Add English by default, and only one copy
            Language l = new Language("English (QWERTY)", "English", "en_US",
                    false, false);
            // The check looks only at the saved languages already in mLanguages, not at the server
            // entries collected so far.
            if (!mLanguages.contains(l)) {
                transformedLanguages.add(l);
            }
            Collections.sort(transformedLanguages);
            mLanguages.addAll(transformedLanguages);
            // Persisting the merged list lets the fallback branch below reuse it when a later
            // download fails.
            RedrawPreferences.getInstance().setListOfLanguages(mLanguages);
        } else {
            mLanguages = RedrawPreferences.getInstance().getListOfLanguages();
        }
        if (mContentFragment != null) {
            mContentFragment.reloadLanguages(mLanguages);
        }
    }

    public List<Language> getSelectedLanguages() {
        return RedrawPreferences.getInstance().getLanguagesSelected();
    }

    /**
     * Matching is case-insensitive, so "en_us" finds en_US. Returns null when nothing matches or
     * the list has not been loaded.
     */
    public Language geLanguageByLocale(String locale) {
        if (mLanguages != null) {
            for (Language language : mLanguages) {
                if (language.getLocale().toLowerCase().equals(locale.toLowerCase())) return language;
            }
        }
        return null;
    }

    /**
     * Finds list entries by locale and updates their flag. Selecting also starts a dictionary
     * download and records the language in preferences, while deselecting removes it there. The
     * argument lang, not the list entry, is what gets downloaded and persisted.
     */
    public void setLanguageSelected(Language lang, boolean value) {
        for (int i = 0; i < mLanguages.size(); i++) {
            if (lang.getLocale() != null && mLanguages.get(i).getLocale() != null) {
                if (lang.getLocale().equals(mLanguages.get(i).getLocale())) {
                    mLanguages.get(i).setSelected(value);
                    if (value) {
                        downloadDictionary(lang);
                        RedrawPreferences.getInstance().addSelectedLanguage(lang);
                    } else {
                        RedrawPreferences.getInstance().removeLanguageSelected(lang);
                    }
                }
            }
        }
    }

    /** Fetches the dictionary of a language that has one on the server into the keyboard's dictionaries folder. */
    private void downloadDictionary(final Language lang) {
        final File file = DictionaryFacilitator.getDictionaryFile(mContext, lang.getLocale());
        // Returns early when there is no URL or the dictionary file already exists, so selecting a
        // language again does not download again.
        if (lang.getDicUrl() == null || lang.getDicUrl().isEmpty() || file.isFile()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bytes go to a ".part" file that is renamed onto the dictionary path only after
                // the whole stream is copied. On an IOException the partial file is deleted and
                // nothing is renamed.
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(lang.getDicUrl()).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream, and the loop stops on any count not above
                    // zero.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "dictionary download failed: " + lang.getDicUrl(), e);
                    part.delete();
                    return;
                }
                part.renameTo(file);
            }
        }, TAG).start();
    }

    /**
     * Loads the saved list on first use and returns an empty list rather than null.
     */
    public List<Language> getLanguages() {
        if (mLanguages == null) {
            mLanguages = RedrawPreferences.getInstance().getListOfLanguages();
        }
        if (mLanguages == null) {
            mLanguages = new ArrayList<>();
        }
        return mLanguages;
    }

    /**
     * Returns the stored choice when it is among the selected languages, and otherwise the first
     * selected language.
     */
    public Language getSelectedLanguage() {
        mSelectedLanguage = RedrawPreferences.getInstance().getSelectedLang();
        if (!getSelectedLanguages().contains(mSelectedLanguage)) {
            mSelectedLanguage = getSelectedLanguages().get(0);
        }
        if (mSelectedLanguage == null) {
            mSelectedLanguage = getSelectedLanguages().get(0);
        }
        return mSelectedLanguage;
    }

    /**
     * Persists the choice before notifying listeners, so a listener that reads preferences sees
     * the new value.
     */
    public void setSelectedLanguage(Language language) {
        mSelectedLanguage = language;
        RedrawPreferences.getInstance().setSelectedLang(mSelectedLanguage);
        for (Listener listener : mListeners) {
            listener.onSelectedLanguageChanged();
        }
    }

    @Override
    public void onPreferenceChanged(int key) {
        // Only the installed-languages key is relayed; all other preference changes are ignored.
        if (key == R.string.pref_key_languages_installed) {
            for (Listener listener : mListeners) {
                listener.onEnabledLanguageListChanged();
            }
        }
    }
}
