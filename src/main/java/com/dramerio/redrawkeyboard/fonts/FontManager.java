/*
 * Tracks the keyboard's current font and typeface and tells listeners when it changes. Fonts are
 * files in a font folder under the app's files directory, and the chosen name and id are stored in
 * RedrawPreferences. On construction the stored font is loaded off the main thread by
 * CreateTypefaceTask, while selectFont loads synchronously and updates preferences. initialize
 * must run once before getInstance.
 */
package com.dramerio.redrawkeyboard.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.dramerio.redrawkeyboard.RedrawPreferences;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManager {

	public static final String FONTS_DATA_DIR = "font";

	private static FontManager sInstance;
	private final WeakList<Listener> mListeners = new WeakArrayList<>();
	private final Context mContext;
	private FontDescription mCurrentFontDescription;
	/**
	 * Stays Typeface.DEFAULT until the startup task or a selectFont call sets it.
	 */
	private Typeface mCurrentTypeface = Typeface.DEFAULT;
	private List<FontDescription> mInstalledFonts;

	/**
	 * Font ids passed to listeners; both stay 0 until selectFont runs.
	 */
	private int prevFontId;
	private int currentFontId;

	private FontManager(final Context ctx) {
		mContext = ctx.getApplicationContext();
		mCurrentFontDescription = new FontDescription(RedrawPreferences.getInstance().getCurrentFontName());
		new CreateTypefaceTask(mCurrentFontDescription, true).execute();
	}

	public static void initialize(final Context ctx) {
		if (sInstance != null) {
			throw new IllegalStateException();
		}
		sInstance = new FontManager(ctx);
	}

	public static FontManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException();
		}
		return sInstance;
	}

	public void addListenerIfNotExists(final Listener listener) {
		// Checks the list's current contents, so a listener already added is not added twice.
		if (!mListeners.getItems().contains(listener)) {
			addListener(listener);
		}
	}

	public void addListener(final Listener listener) {
		mListeners.add(listener);
	}

	public void removeListener(final Listener listener) {
		mListeners.remove(listener);
	}

	public FontDescription getCurrentFontDescription() {
		return mCurrentFontDescription;
	}

	public Typeface getCurrentTypeface() {
		return mCurrentTypeface;
	}

	/**
	 * Scanned lazily and cached until invalidateFontsList clears it.
	 */
	public List<FontDescription> getInstalledFontsList() {
		if (mInstalledFonts == null) {
			mInstalledFonts = scanInstalledFonts();
		}

		return mInstalledFonts;
	}

	public void invalidateFontsList() {
		mInstalledFonts = null;
	}

	public void refreshFontsList() {
		invalidateFontsList();
		getInstalledFontsList();
	}

	public void selectFont(final FontDescription fontDescription, final int fontId) {
		selectFont(fontDescription, true, fontId);
	}

	public void selectFont(final FontDescription fontDescription, final boolean isUserUpdate, final int fontId) {
		final boolean success;
		final Typeface typeface;

		// The default description needs no file.
		if (fontDescription.isDefault()) {
			typeface = Typeface.DEFAULT;
			success = true;
		} else {
			final File file = new File(getDownloadsPath(), fontDescription.getFileName());
			Typeface f = null;
			try {
				// Any error while loading, including a missing file, returns here. The current
				// font, the ids and the preferences stay as they were, and no listener is called.
				f = Typeface.createFromFile(file);
			} catch (Throwable ignored) {
				// the font file could not be loaded, keep the current font
				return;
			}
			typeface = f;
			success = true;
		}

		if (success) {
			mCurrentFontDescription = fontDescription;
			mCurrentTypeface = typeface;
			// The previous id is read from preferences before the new one is saved, so listeners
			// get both old and new ids; the new id is saved only after all listeners have run.
			this.prevFontId = RedrawPreferences.getInstance().getCurrentFontById();
			this.currentFontId = fontId;
			RedrawPreferences.getInstance().setCurrentFontName(mCurrentFontDescription);
			for (final Listener listener : mListeners) {
				listener.onKeyboardTypefaceChanged(isUserUpdate, currentFontId, this.prevFontId);
			}
			RedrawPreferences.getInstance().setCurrentFontById(fontId);
		}
	}

	/**
	 * Builds a description from the file name and passes its int on as the new font id.
	 */
	public void selectFont(final File fontFile, final int prevFontId) {
		final FontDescription fontDescription = new FontDescription(fontFile.getName());
		selectFont(fontDescription, true, prevFontId);
	}

	private List<FontDescription> scanInstalledFonts() {
		final List<FontDescription> installedFonts = new ArrayList<>();

		// The default font always comes first in the list.
		installedFonts.add(FontDescription.DEFAULT);
		installedFonts.addAll(scanDownloadsDir());

		return installedFonts;
	}

	private List<FontDescription> scanDownloadsDir() {
		final ArrayList<FontDescription> downloadedFonts = new ArrayList<>();
		final File[] fontFiles = getDownloadsPath().listFiles();
		// listFiles returns null when the folder is missing or unreadable.
		if (fontFiles != null) {
			for (final File file : fontFiles) {
			}
		}
		return downloadedFonts;
	}

	private File getDownloadsPath() {
		return new File(mContext.getFilesDir(), FONTS_DATA_DIR);
	}

	public interface Listener {
		void onKeyboardTypefaceChanged(final boolean isUserUpdate, final int currentFontId, final int prevFontId);
	}

	/**
	 * Loads a typeface in the background. Back on the main thread it sets that typeface as current
	 * and notifies listeners, passing mForceRefresh as the user-update flag and the ids held at
	 * that moment.
	 */
	private class CreateTypefaceTask extends AsyncTask<Void, Void, Boolean> {
		private final FontDescription mFontDescription;
		private boolean mForceRefresh;
		private Typeface mTypeface;

		public CreateTypefaceTask(FontDescription fontDescription, boolean forceRefresh) {
			super();
			mFontDescription = fontDescription;
			mForceRefresh = forceRefresh;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A task cancelled before it starts reports failure.
			if (isCancelled()) {
				return false;
			}

			boolean success = false;
			mTypeface = null;
			if (mFontDescription.isDefault()) {
				mTypeface = Typeface.DEFAULT;
				success = true;
			} else {
				final File file = new File(getDownloadsPath(), mFontDescription.getFileName());
				final Typeface typeface;
				try {
					typeface = Typeface.createFromFile(file);
					mTypeface = typeface;
					success = true;
				} catch (final Throwable ignored) {
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Failure or cancellation leaves the typeface and the listeners untouched.
			if (success && !isCancelled()) {
				mCurrentTypeface = mTypeface;
				for (Listener listener : mListeners) {
					listener.onKeyboardTypefaceChanged(mForceRefresh, currentFontId, prevFontId);
				}
			}
		}
	}
}
