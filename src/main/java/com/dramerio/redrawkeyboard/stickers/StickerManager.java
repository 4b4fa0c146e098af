/*
 * Singleton registry of sticker loaders, keyed by id, that keeps one merged list of installed
 * packs. A refresh asks every loader asynchronously, tags each returned pack with its loader key,
 * and publishes the merged list only once all loaders have answered. It then notifies the
 * registered updaters and listeners on the main thread. Any package add, remove or change
 * broadcast starts a new refresh. initialize must be called once before getInstance.
 */
package com.dramerio.redrawkeyboard.stickers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.redrawkeyboard.stickers.redraw.RedrawStickerLoader;
import com.dramerio.redrawkeyboard.utils.PriorityExecutor;

import io.explod.android.collections.weak.WeakArrayList;
import io.explod.android.collections.weak.WeakList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerManager {

    private static final String TAG = "StickerManager";

    /**
     * Key of the only registered loader, and the value written into loaderId for its packs.
     */
    private static final int LOADER_LOCAL = 1;

    private static StickerManager sInstance;

    /**
     * The map's size is the number of responses a refresh waits for before publishing.
     */
    private final Map<Integer, StickerLoader> mStickerLoaders = new LinkedHashMap<>();

    private final WeakList<OnStickerListUpdated> mListeners = new WeakArrayList<>();

    private final WeakList<CheckListener> mCheckUpdatedListeners = new WeakArrayList<>();

    /**
     * The published list, also used as the lock for refresh state. It is updated in place with
     * clear and addAll, so callers holding this reference see later contents.
     */
    private final List<InstalledStickerDescription> mInstalledPacks = new ArrayList<>();

    /**
     * Updaters are held through WeakReferences. registerUpdater keeps at most one updater per
     * getType value.
     */
    private final List<WeakReference<OnStickerListUpdated>> mUpdates = new ArrayList<>();

    /**
     * A value of -1 means no refresh is running. Otherwise it counts the loader responses received
     * so far. Example with one loader: it is set to 0, incremented to 1, which equals the map
     * size, so the list is published and the value returns to -1.
     */
    private int mInstalledStickersAsync = -1;
    /**
     * Becomes true at the first loader response. Until then, getInstalledStickers starts a
     * refresh.
     */
    private boolean mIsInstalledListInitialized = false;

    static PriorityExecutor getExecutor() {
        return PriorityExecutor.INSTANCE;
    }

    public interface OnStickerListUpdated {
        void onStickersUpdated(List<InstalledStickerDescription> list);

        String getType();
    }

    private class PackageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching package broadcast restarts the refresh. The request is ignored if a
            // refresh is already running.
            resetItems();

        }
    }

    private StickerManager(Context context) {

        mStickerLoaders.put(LOADER_LOCAL, new RedrawStickerLoader(context));

        registerPackageBroadcastReceiver(context);
    }

    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }
        sInstance = new StickerManager(context);
        // The first refresh starts right after construction, so the list fills in the background.
        sInstance.resetItems();
    }

    public static StickerManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    public void resetItems() {
        getInstalledStickersAsync();
    }

    public List<InstalledStickerDescription> getInstalledStickers() {
        if (!mIsInstalledListInitialized) {
            getInstalledStickersAsync();
        }
        // Returns the live list at once. It may still be empty while the first refresh runs, and
        // callers learn of its contents through notifyUpdated.
        return mInstalledPacks;
    }

    public void getInstalledStickersAsync() {
        // A refresh already in flight absorbs this call, and its result is what gets published.
        if (isInstalledStickersAsyncRunning()) {
            return;
        }

        mInstalledStickersAsync = 0;
        // Results are gathered in this local list, so the published list keeps its old contents
        // until every loader has answered.
        final List<InstalledStickerDescription> installedPacks = new ArrayList<>();

        for (final Map.Entry<Integer, StickerLoader> entry : mStickerLoaders.entrySet()) {
            final StickerLoader loader = entry.getValue();
            loader.getInstalledStickersAsync(new StickerLoader.GetCallback() {
                @Override
                public void onResponse(List<InstalledStickerDescription> packs) {
                    boolean mustNotify = false;

                    // Callbacks may arrive on executor threads, so the counter and the shared
                    // lists change only while holding this lock.
                    synchronized (mInstalledPacks) {
                        Log.d("getStickersAsync", "onResponse (#" + entry.getKey() + ") " + Thread.currentThread());
                        ++mInstalledStickersAsync;
                        mIsInstalledListInitialized = true;

                        int key = entry.getKey();
                        for (InstalledStickerDescription pack : packs) {
                            // Tagging each pack with its loader key lets loadStickerResources and
                            // removeSticker pick the right loader later.
                            pack.loaderId = key;

                            installedPacks.add(pack);
                        }

                        Log.d("getStickersAsync", "mInstalledStickersAsync is " + mInstalledStickersAsync + "; mThemeLoaders.size() is " + mStickerLoaders.size());
                        // The published list is replaced only when the response count reaches the
                        // number of loaders.
                        if (mInstalledStickersAsync == mStickerLoaders.size()) {
                            mInstalledPacks.clear();
                            mInstalledPacks.addAll(installedPacks);
                            Log.d("getStickersAsync", "will notify from " + Thread.currentThread());
                            mInstalledStickersAsync = -1;
                            // Wakes any thread waiting on this monitor. notifyAll is legal here
                            // because the synchronized block holds the monitor.
                            mInstalledPacks.notifyAll();
                            mustNotify = true;
                        }
                    }

                    if (mustNotify) {
                        // Notification is posted to the main thread and runs outside the lock.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("getStickersAsync", "notifyUpdated from " + Thread.currentThread());
                                notifyUpdated();
                            }
                        });
                    }
                }
            });
        }
    }

    public boolean isInstalledStickersAsyncRunning() {
        return mInstalledStickersAsync > -1;
    }

    public InstalledStickerDescription findStickerById(int id) {
        synchronized (mInstalledPacks) {
            // Linear scan under the lock. It returns the first pack with a matching id, or null
            // when none matches.
            for (int i = 0; i < mInstalledPacks.size(); i++) {
                if (mInstalledPacks.get(i).id == id) {
                    return mInstalledPacks.get(i);
                }
            }
        }
        return null;
    }

    public StickerPack loadStickerResources(InstalledStickerDescription themeItem) {
        // The pack's loaderId selects the loader. An id with no registered loader throws
        // RuntimeException.
        StickerLoader loader = mStickerLoaders.get(themeItem.loaderId);
        if (loader == null) {
            throw new RuntimeException();
        }
        return loader.loadStickers(themeItem);
    }

    public void unregisterUpdaters() {
        mUpdates.clear();
    }

    public void registerUpdater(OnStickerListUpdated updater) {
        if (updater == null) {
            return;
        }
        WeakReference<OnStickerListUpdated> itemToDelete = null;
        for (WeakReference<OnStickerListUpdated> elem : mUpdates) {

            if (elem == null || elem.get() == null) continue;

            // An earlier updater with the same getType value is found here and replaced below, so
            // each type keeps only the newest updater.
            if (elem.get().getType().equals(updater.getType()) || elem.get().getType().equals(updater.getType()))
                itemToDelete = elem;
        }

        if (itemToDelete != null) {
            mUpdates.remove(itemToDelete);
        }
        mUpdates.add(new WeakReference<StickerManager.OnStickerListUpdated>(updater));
    }

    public void unregisterUpdater(OnStickerListUpdated updater) {
        for (Iterator<WeakReference<OnStickerListUpdated>> iter = mUpdates.iterator(); iter.hasNext(); ) {

            WeakReference<OnStickerListUpdated> elem = iter.next();

            // Besides the given updater, this also drops references whose target has been cleared.
            if (elem.get() == null || elem.get() == updater) {
                iter.remove();
            }
        }
    }

    public void removeSticker(InstalledStickerDescription item) {
        // A null item, or one that cannot be deleted, is ignored without any notification.
        if (item == null || !item.canDelete()) {
            return;
        }

        StickerLoader loader = mStickerLoaders.get(item.loaderId);
        if (loader == null) {
            throw new RuntimeException();
        }

        loader.removeSticker(item);

        // This returns mInstalledPacks itself, so the removal edits the published list directly.
        // It may also start a refresh if the list was never initialized.
        List<InstalledStickerDescription> installed = getInstalledStickers();
        synchronized (mInstalledPacks) {
            installed.remove(item);
        }

        // Unlike the refresh path, this notifies on the caller's thread.
        notifyUpdated();
    }


    /**
     * Synchronous counterpart of the refresh callback. It lists packs from the loader on the
     * calling thread, tags each with loaderId, and appends them to packs.
     */
    private void addInstalledStickersFromLoader(List<InstalledStickerDescription> packs, StickerLoader loader, int loaderId) {
        for (InstalledStickerDescription pack : loader.getInstalledStickers()) {
            pack.loaderId = loaderId;

            packs.add(pack);
        }
    }


    /**
     * Every receiver gets the live list rather than a copy. Updaters are called first, then
     * listeners.
     */
    public void notifyUpdated() {
        for (WeakReference<OnStickerListUpdated> updater : mUpdates) {
            if (updater == null || updater.get() == null) continue;
            updater.get().onStickersUpdated(mInstalledPacks);
        }

        if (mListeners != null) {
            for (OnStickerListUpdated l : mListeners) {
                l.onStickersUpdated(mInstalledPacks);
            }
        }


    }


    public void registerPackageBroadcastReceiver(Context context) {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a "package:" data URI. Without this scheme the filter would not
        // match them.
        packageFilter.addDataScheme("package");

        context.getApplicationContext().registerReceiver(new PackageBroadcastReceiver(), packageFilter);
    }

    public int getNumberOfStickerPacks() {
        return getInstalledStickers().size();
    }

    public Drawable getDrawableForPack(InstalledStickerDescription desc) {
        StickerPack sp = loadStickerResources(desc);
        if (sp != null)
            return sp.getPng(0);
        return null;
    }

    public String getStickerPngFullPath(Context context, StickerPack stickerPack, int stickerPos) {
        // The pack's relative name is joined under the app files directory. For example, pngName
        // "p/1.png" gives the files directory path plus "/p/1.png".
        String fullPath = context.getFilesDir().toString() + "/" + stickerPack.getPngPath(stickerPos);
        Log.d(TAG, "stickers png" + fullPath);
        return fullPath;
    }

    public String getStickerGifFullPath(Context context, StickerPack stickerPack, int stickerPos) {
        String fullPath = context.getFilesDir().toString() + "/" + stickerPack.getGifPath(stickerPos);
        Log.d(TAG, "stickers gif" + fullPath);
        return fullPath;
    }

    public void addListener(OnStickerListUpdated listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnStickerListUpdated listener) {
        for (Iterator<OnStickerListUpdated> iter = mListeners.iterator(); iter.hasNext(); ) {
            OnStickerListUpdated elem = iter.next();

            // Matches by identity and removes every occurrence of the listener.
            if (listener == elem) {
                iter.remove();
            }
        }
    }


    /**
     * Notified through {@link #notifyCheckUpdated()}.
     */
    public interface CheckListener {
        void onStickerCheckUpdated();
    }

    public void notifyCheckUpdated() {
        // Check listeners are called on the caller's thread, in list order.
        for (CheckListener listener : mCheckUpdatedListeners) {
            listener.onStickerCheckUpdated();
        }
    }

    public void addCheckListener(CheckListener listener) {
        mCheckUpdatedListeners.add(listener);
    }

    public void removeCheckListener(CheckListener listener) {
        for (Iterator<CheckListener> iter = mCheckUpdatedListeners.iterator(); iter.hasNext(); ) {
            CheckListener elem = iter.next();

            if (listener == elem) {
                try {
                    // An IllegalStateException from remove is printed rather than passed to the
                    // caller.
                    iter.remove();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
