/*
 * Keeps a process-wide list of installed keyboard themes gathered from three loaders, plus the
 * resources of the theme now in use. initialize must run once before getInstance and starts the
 * first asynchronous reload. In a reload each loader answers through a callback, and only after
 * every loader has answered is the shared list replaced, waiting threads woken and Listener
 * callbacks posted to the main thread. The selection methods look up a description, ask the loader
 * named by its loaderId for resources, clear the blurred-background cache and save the choice to
 * RedrawPreferences. A background task blurs the keyboard background and fills ImageViews
 * registered while it runs.
 */
package com.dramerio.redrawkeyboard.themes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.main.store.personalize.PersonalizeDownloader;
import com.dramerio.redrawkeyboard.themes.custom.CustomInstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.custom.CustomSlot;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeLoader;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeSystem;
import com.dramerio.redrawkeyboard.themes.go.GoInstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.go.GoThemeLoader;
import com.dramerio.redrawkeyboard.themes.redraw.RedrawThemeLoader;
import com.dramerio.redrawkeyboard.utils.BitmapUtils;
import com.dramerio.redrawkeyboard.utils.PriorityExecutor;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Implements ThemeLoader.Listener so that GoThemeLoader, which registers this instance in the
 * constructor, can trigger a reload through onThemeListChanged.
 */
public class ThemeManager implements ThemeLoader.Listener {

	private static final String TAG = "ThemeManager";

	public static HashMap<String, Integer> mAppThemes = new HashMap<String, Integer>();

	public interface Listener {
		void onThemesUpdated(List<InstalledThemeDescription> installedThemes);
	}

	public interface CostListener {
		void onThemeCostUpdated(List<StoreItemInfo> themes);
	}

	public interface CheckListener {
		void onThemeCheckUpdated();
	}

	public interface CheckCustomListener {
		void onThemeCheckCustomUpdated();
	}

	/**
	 * Loader ids stored in each description's loaderId and used as keys into mThemeLoaders, so
	 * selection and removal reach the loader that produced a description.
	 */
	private static final int LOADER_GO = 1;
	private static final int LOADER_REDRAW = 2;
	private static final int LOADER_CUSTOM = 3;

	private static ThemeManager sInstance;
	private KeyboardThemeResources mCurrentTheme;

	/**
	 * Insertion order is Redraw, Go, Custom, so a reload sends its requests in that order even
	 * though LOADER_GO is the smallest id.
	 */
	private final Map<Integer, ThemeLoader> mThemeLoaders = new LinkedHashMap<Integer, ThemeLoader>(); // order has meaning

	private final WeakList<Listener> mListeners = new WeakArrayList<ThemeManager.Listener>();

	private final WeakList<CostListener> mCostUpdatedListeners = new WeakArrayList<ThemeManager.CostListener>();
	private final WeakList<CheckListener> mCheckUpdatedListeners = new WeakArrayList<ThemeManager.CheckListener>();
	private final WeakList<CheckCustomListener> mCheckCustomUpdatedListeners = new WeakArrayList<ThemeManager.CheckCustomListener>();

	private InstalledThemeDescription mCurrentThemeDescription = null;
	/**
	 * Also serves as the monitor for reloads: getCurrentTheme waits on it, and the last loader
	 * response calls notifyAll on it.
	 */
	private final List<InstalledThemeDescription> mInstalledThemes = new ArrayList<InstalledThemeDescription>(); // protect on access

	private WeakReference<AsyncTask<Void, Void, Void>> mRemoveTask = new WeakReference<AsyncTask<Void, Void, Void>>(null);
	private int mRemovedPosition = -1;
	private InstalledThemeDescription mRemovedTheme = null;

	/**
	 * -1 means no reload is running; during a reload it counts the loader responses received so
	 * far.
	 */
	private int mInstalledThemesAsync = -1;
	private Context mContext;

	private static boolean isBlurLoaded;

	public boolean isInstalledThemesAsyncRunning() {
		return mInstalledThemesAsync > -1;
	}

	/**
	 * An empty list counts as not loaded, so callers that find it empty start a reload.
	 */
	private boolean isInstalledThemesValid() {
		return mInstalledThemes.size() > 0;
	}

	/**
	 * Throws on a second call; the first theme reload starts at once.
	 */
	public static void initialize(Context context) {
		if (sInstance != null) {
			throw new IllegalStateException();
		}

		ThemeManager instance = new ThemeManager(context);
		sInstance = instance;
		instance.resetThemes();
	}

	public static ThemeManager getInstance() {
		final ThemeManager instance = sInstance;
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	static PriorityExecutor getExecutor() {
		return PriorityExecutor.INSTANCE;
	}

	/**
	 * GoThemeLoader is a shared singleton, initialized here, while the other two loaders are
	 * created per manager.
	 */
	private ThemeManager(Context context) {
		mContext = context;

		GoThemeLoader.initialize(context);
		GoThemeLoader.getInstance().addListener(this);

		mThemeLoaders.put(LOADER_REDRAW, new RedrawThemeLoader(context));
		mThemeLoaders.put(LOADER_GO, GoThemeLoader.getInstance());

		mThemeLoaders.put(LOADER_CUSTOM, new CustomThemeLoader(context));

	}

	/**
	 * Reads the saved description from preferences only while no description is cached; after a
	 * successful selectTheme the cached value is returned.
	 */
	public InstalledThemeDescription getCurrentThemeDescription() {
		if (mCurrentThemeDescription == null) {
			mCurrentThemeDescription = RedrawPreferences.getInstance().getAppliedTheme();
		}
		return mCurrentThemeDescription;
	}

	/**
	 * With no resources yet, the saved theme is tried first. If that fails while the list is still
	 * loading, the thread blocks on the list monitor until the final loader response clears the
	 * running flag, then falls back to the default theme. The loop re-checks the flag after each
	 * wake-up, and interrupts are swallowed, so waiting resumes until the reload finishes. If the
	 * fallback also fails, null is returned.
	 */
	public KeyboardThemeResources getCurrentTheme() {
		if (mCurrentTheme == null) {
			if (!selectTheme(RedrawPreferences.getInstance().getAppliedTheme())) {
				final List<InstalledThemeDescription> result = ThemeManager.getInstance().getInstalledThemes();
				synchronized (result) {
					while (ThemeManager.getInstance().isInstalledThemesAsyncRunning()) {
						try {
							Log.d(TAG, "waiting from " + Thread.currentThread());
							result.wait();
						} catch (InterruptedException e) {}
					}
					selectTheme(null);
				}
			}
		}
		return mCurrentTheme;
	}

	public void resetThemes() {
		getInstalledThemesAsync();
	}

	/** @return the installedThemes of available installedThemes, includes default theme */
	public List<InstalledThemeDescription> getInstalledThemes() {
		if (!isInstalledThemesValid()) {
			getInstalledThemesAsync();
		}
		return mInstalledThemes;
	}

	/** Reloads the installed themes from all loaders and notifies listeners once every loader has responded */
	public void getInstalledThemesAsync() {
		// A call made during a running reload returns at once, so every caller shares the reload
		// already in progress.
		if (isInstalledThemesAsyncRunning()) {
			return;
		}
		mInstalledThemesAsync = 0;
		// Responses collect here so that readers keep seeing the old list until all loaders have
		// answered. With three loaders, the counter reaches 1 and then 2 and nothing changes; the
		// third response makes it 3, equal to the map size, and the list is swapped.
		final List<InstalledThemeDescription> result = new ArrayList<InstalledThemeDescription>();
		for (final Map.Entry<Integer, ThemeLoader> entry : mThemeLoaders.entrySet()) {
			entry.getValue().getInstalledThemesAsync(new ThemeLoader.GetCallback() {
				@Override
				public void onResponse(List<InstalledThemeDescription> response) {
					boolean shouldNotify;
					synchronized (mInstalledThemes) {
						Log.d("getInstalledThemesAsync", "onResponse (#" + entry.getKey() + ") " + Thread.currentThread());
						mInstalledThemesAsync++;
						for (InstalledThemeDescription description : response) {
							// Stamps the loader key so later selection and removal are routed back
							// to this loader.
							description.loaderId = entry.getKey();
							result.add(description);
						}
						Log.d("getInstalledThemesAsync", "mInstalledThemesAsync is " + mInstalledThemesAsync + "; mThemeLoaders.size() is "
								+ mThemeLoaders.size());
						if (mInstalledThemesAsync == mThemeLoaders.size()) {
							mInstalledThemes.clear();
							mInstalledThemes.addAll(result);
							Log.d("getInstalledThemesAsync", "will notify from " + Thread.currentThread());
							// Cleared before notifyAll so that woken waiters see that the reload
							// has finished and leave their wait loop.
							mInstalledThemesAsync = -1;
							mInstalledThemes.notifyAll();
							shouldNotify = true;
						} else {
							shouldNotify = false;
						}
					}
					// Listeners are called outside the lock and on the main looper, so they always
					// run on the UI thread.
					if (shouldNotify) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Log.d("getInstalledThemesAsync",
										"notifyUpdated from " + Thread.currentThread());
								notifyUpdated();
							}
						});
					}
				}

			});
		}
	}

	/** @return the installedThemes of available installedThemes, free of custom theme */
	public List<InstalledThemeDescription> getInstalledThemesWithoutCustom() {
		// Collections2.filter returns a live view, so it is copied into an ArrayList; entries from
		// the custom loader and the entry with id 999999999 are excluded.
		return new ArrayList<InstalledThemeDescription>(Collections2.filter(getInstalledThemes(), new Predicate<InstalledThemeDescription>() {

			@Override
			public boolean apply(@Nullable InstalledThemeDescription input) {
				return input != null && input.loaderId != LOADER_CUSTOM && input.id != 999999999;
			}
		}));
	}

	/**
	 * Any id other than 999999999 is simply looked up and selected. For 999999999, a missing entry
	 * is taken from the custom loader's first theme and appended. The entry is then rebuilt from
	 * CustomThemeSystem's current slot when their thumbnail URIs differ, and otherwise rebuilt
	 * from itself, so the list holds a custom-loader description with that id. Listeners are
	 * notified for that id even when nothing could be selected.
	 */
	public boolean selectThemeById(int themeId) {
		InstalledThemeDescription selectedTheme = null;
		selectedTheme = findThemeById(themeId);
		if (themeId != 999999999) {} else {
			boolean found = false;
			if (selectedTheme == null) {
				final List<InstalledThemeDescription> customes = mThemeLoaders.get(LOADER_CUSTOM).getInstalledThemes();
				if (!customes.isEmpty()) {
					selectedTheme = customes.get(0);
					selectedTheme.loaderId = LOADER_CUSTOM;
					mInstalledThemes.add(selectedTheme);
					found = true;
				}
			}
			if (selectedTheme != null) {
				CustomSlot currentTheme = CustomThemeSystem.getInstance().getCurrentTheme();
				if (currentTheme != null && currentTheme.getDescription() != null) {
					// Differing thumbnail URIs mean the current custom slot holds another theme;
					// the replacement happens only if the old entry was actually removed.
					if (!selectedTheme.getThumbnailUri().equals(currentTheme.getDescription().getThumbnailUri())) {
						if (mInstalledThemes.remove(selectedTheme)) {
							InstalledThemeDescription description = CustomThemeSystem.getInstance().getCurrentTheme().getDescription();
							selectedTheme = new CustomInstalledThemeDescription(description.thumbnailUri, description.name,
									999999999);
							selectedTheme.loaderId = LOADER_CUSTOM;
							mInstalledThemes.add(selectedTheme);
							found = true;
						}
					}
				}
			}
			// Re-creating the entry fixes its id at 999999999 and its loaderId at LOADER_CUSTOM,
			// so findThemeById(999999999) finds it next time.
			if (!found && selectedTheme != null) {
				if (mInstalledThemes.remove(selectedTheme)) {
					selectedTheme = new CustomInstalledThemeDescription(selectedTheme.thumbnailUri, selectedTheme.name,
							999999999);
					selectedTheme.loaderId = LOADER_CUSTOM;
					mInstalledThemes.add(selectedTheme);
				}
			}
		}
		boolean result = false;
		if (selectedTheme != null) {
			result = selectTheme(selectedTheme);
		}
		if (themeId == 999999999) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyUpdated();
				}
			});
		}
		return result;
	}

	/**
	 * Matches the package name, ignoring case, against Go-loader entries only. A null package name
	 * is reported to Crashlytics and skipped. Font and sound downloads start whether or not a
	 * theme matches, and false is returned when none matches.
	 */
	public boolean selectGoTheme(String packageName, StoreItemInfo fontData, StoreItemInfo soundData) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		InstalledThemeDescription selectedTheme = null;

		for (int i = 0; i < mInstalledThemes.size(); i++) {
			InstalledThemeDescription themeDescription = mInstalledThemes.get(i);
			if (themeDescription.loaderId == LOADER_GO) {
				// The cast relies on entries stamped with LOADER_GO coming from GoThemeLoader.
				GoInstalledThemeDescription goDescription = (GoInstalledThemeDescription) themeDescription;
				String goPackageName = goDescription.packageName;
				if (goPackageName == null) {
					FirebaseCrashlytics.getInstance().recordException((new NullPointerException(goDescription.name)));
				}
				if (goPackageName != null && goPackageName.equalsIgnoreCase(packageName)) {
					selectedTheme = themeDescription;
					break;
				}
			}
		}

		if (fontData != null)
			PersonalizeDownloader.downloadItem(mContext, fontData, false);

		if (soundData != null)
			PersonalizeDownloader.downloadItem(mContext, soundData, false);

		if (selectedTheme != null) {
			return selectTheme(selectedTheme);
		}
		return false;
	}

	/**
	 * Linear scan that returns the first entry with the id, or null when there is none.
	 */
	private InstalledThemeDescription findThemeById(int themeId) {
		for (int i = 0; i < mInstalledThemes.size(); i++) {
			if (mInstalledThemes.get(i).id == themeId) {
				return mInstalledThemes.get(i);
			}
		}
		return null;
	}

	/**
	 * Throws when loaderId names no registered loader, for example for a description that never
	 * passed through a reload.
	 */
	private KeyboardThemeResources loadThemeResources(InstalledThemeDescription theme) {
		final ThemeLoader loader = mThemeLoaders.get(theme.loaderId);
		if (loader == null) {
			throw new RuntimeException();
		} else {
			return loader.loadThemeResources(theme);
		}
	}

	/**
	 * Removes by identity, including repeated registrations of the same object.
	 */
	public void removeListener(Listener listener) {
		for (Iterator<Listener> it = mListeners.iterator(); it.hasNext();) {
			Listener item = it.next();
			if (listener == item) {
				it.remove();
			}
		}
	}

	/**
	 * An IllegalStateException from the iterator is printed and the loop continues.
	 */
	public void removeCostListener(CostListener listener) {
		for (Iterator<CostListener> it = mCostUpdatedListeners.iterator(); it.hasNext();) {
			CostListener item = it.next();
			if (listener == item) {
				try {
					it.remove();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void removeCheckListener(CheckListener listener) {
		for (Iterator<CheckListener> it = mCheckUpdatedListeners.iterator(); it.hasNext();) {
			CheckListener item = it.next();
			if (listener == item) {
				try {
					it.remove();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void removeCheckCustomListener(CheckCustomListener listener) {
		for (Iterator<CheckCustomListener> it = mCheckCustomUpdatedListeners.iterator(); it.hasNext();) {
			CheckCustomListener item = it.next();
			if (listener == item) {
				try {
					it.remove();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addCostListener(CostListener listener) {
		mCostUpdatedListeners.add(listener);
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void addCheckListener(CheckListener listener) {
		mCheckUpdatedListeners.add(listener);
	}

	public void addCheckLCustomListener(CheckCustomListener listener) {
		mCheckCustomUpdatedListeners.add(listener);
	}

	/**
	 * An empty list starts a reload and fails. A non-null theme that is absent from the list
	 * fails. Null falls back to the entry whose name equals the R.string.displayName string. Load
	 * exceptions or null resources return false and leave the current theme unchanged.
	 */
	public boolean selectTheme(InstalledThemeDescription theme) {
		if (!isInstalledThemesValid()) {
			getInstalledThemesAsync();
			return false;
		}
		if (mInstalledThemes.indexOf(theme) == -1) {
			if (theme != null) {
				return false;
			} else { // fall back to the default theme
				for (int i = 0; i < mInstalledThemes.size(); i++) {
					if (mContext != null && mInstalledThemes.get(i).name.equals(mContext.getString(R.string.displayName))) {
						theme = mInstalledThemes.get(i);
						break;
					}
				}
			}
		}
		final KeyboardThemeResources keyboardThemeResources;
		try {
			keyboardThemeResources = loadThemeResources(theme);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (keyboardThemeResources == null) {
			return false;
		}

		// Resets the blur cache so the next getBlurredBackground rebuilds it from the new theme's
		// background.
		isBlurLoaded = false;
		applyBlurViews.clear();
		blurredBackground = null;

		mCurrentTheme = keyboardThemeResources;
		mCurrentThemeDescription = theme;
		RedrawPreferences.getInstance().saveAppliedTheme(mCurrentThemeDescription);

		return true;
	}

	/**
	 * Same steps as selectTheme with lookup by id, but mCurrentThemeDescription is left as it was,
	 * so the resources change while the described and saved theme stay the previous one.
	 */
	public boolean selectAppTheme(int theme) {
		InstalledThemeDescription description = findThemeById(theme);
		if (!isInstalledThemesValid()) {
			getInstalledThemesAsync();
			return false;
		}
		if (mInstalledThemes.indexOf(description) == -1) {
			if (description != null) {
				return false;
			} else { // fall back to the default theme
				for (int i = 0; i < mInstalledThemes.size(); i++) {
					if (mContext != null && mInstalledThemes.get(i).name.equals(mContext.getString(R.string.displayName))) {
						description = mInstalledThemes.get(i);
						break;
					}
				}
			}
		}
		final KeyboardThemeResources keyboardThemeResources;
		try {
			keyboardThemeResources = loadThemeResources(description);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (keyboardThemeResources == null) {
			return false;
		}

		isBlurLoaded = false;
		applyBlurViews.clear();
		blurredBackground = null;

		mCurrentTheme = keyboardThemeResources;
		if (mCurrentThemeDescription != null)
			RedrawPreferences.getInstance().saveAppliedTheme(mCurrentThemeDescription);

		return true;
	}

	public void removeThemeById(int themeId) {
		removeTheme(findThemeById(themeId));
	}

	/**
	 * Null is ignored. The loader deletes the theme first, then it leaves the shared list, and
	 * listeners are notified on the calling thread rather than posted.
	 */
	public void removeTheme(InstalledThemeDescription theme) {
		if (theme == null) {
			return;
		}
		final ThemeLoader loader = mThemeLoaders.get(theme.loaderId);
		if (loader == null) {
			throw new RuntimeException();
		}
		loader.removeTheme(theme);
		getInstalledThemes().remove(theme);
		notifyUpdated();
	}

	private void notifyUpdated() {
		for (Listener listener : mListeners) {
			// Each listener receives the live shared list, not a snapshot.
			listener.onThemesUpdated(mInstalledThemes);
		}
	}

	public void notifyCostUpdated(List<StoreItemInfo> mPremiumThemes) {
		for (CostListener listener : mCostUpdatedListeners) {
			listener.onThemeCostUpdated(mPremiumThemes);
		}
	}

	public void notifyCheckUpdatedCustom() {
		for (CheckCustomListener listener : mCheckCustomUpdatedListeners) {
			listener.onThemeCheckCustomUpdated();
		}
	}

	private static int accentColor;
	private static Bitmap blurredBackground;

	private static Set<ImageView> applyBlurViews = new HashSet<ImageView>();

	/**
	 * While the blur has not finished, the given view is recorded so that BlurLoader can fill it
	 * later. The first call after a theme switch starts BlurLoader and returns an unblurred copy
	 * of the background right away, with the accent color taken from it. Because the field is then
	 * non-null, later calls do not start the task again.
	 */
	public Bitmap getBlurredBackground(ImageView applyOn) {
		if (!isBlurLoaded) {
			if (applyOn != null) {
				applyBlurViews.add(applyOn);
			}
		}
		if (blurredBackground == null) {
			new BlurLoader().execute();
			blurredBackground = BitmapUtils.getCustomBackgroundBitmapFromDrawable(getCurrentTheme().keyboardBackground);
			accentColor = BitmapUtils.getMainColor(mContext, blurredBackground);
		}
		return blurredBackground;
	}

	/**
	 * Rebuilds the background on a worker thread, blurs it with BitmapUtils.fastBlur and
	 * recomputes the accent color, replacing the unblurred bitmap. A failure is reported to
	 * Crashlytics with the theme name, and an error while reporting is only printed.
	 */
	private class BlurLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... parameter) {
			try {
				blurredBackground = BitmapUtils.getCustomBackgroundBitmapFromDrawable(getCurrentTheme().keyboardBackground);
				blurredBackground = BitmapUtils.fastBlur(blurredBackground, 0.5f, 25);
				accentColor = BitmapUtils.getMainColor(mContext, blurredBackground);
			} catch (Exception e) {
				try {
					FirebaseCrashlytics.getInstance().recordException(
							(new Exception("blurr failed on" + mCurrentThemeDescription.name)));
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			isBlurLoaded = true;
			// Iterates over a copy so that the set can change while the views are updated.
			List<ImageView> viewCopy = new ArrayList<ImageView>(applyBlurViews);
			for (ImageView imageView : viewCopy) {
				imageView.setImageBitmap(blurredBackground);
				imageView.invalidate();
			}
			// Cleared so the same views are not updated again by a later task.
			applyBlurViews.clear();
		}

	}

	@Override
	public void onThemeListChanged() {
		resetThemes();
	}
}
