/*
 * Pages the emoji and sticker pager: first getNumberEmoji() emoji pages, then one page per
 * installed sticker pack, then up to STICKER_PREVIEW_COUNT preview pages for store packs that are
 * not installed. Installed packs come from the StickerManager singleton, which calls
 * onStickersUpdated, and the store list arrives later through StoreLoaderCallback; both call
 * notifyDataSetChanged, and getItemPosition then uses each page's view tag to decide which pages
 * are kept. getIcons builds the matching tab icons, and getPage, getCategoryType, getSubpage and
 * getToBeSelected convert between pager positions and category and subpage pairs.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.details.PreDetailsActivity;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.main.OnlineStoreLoader;
import com.dramerio.redrawkeyboard.app.main.store.main.StoreItemInfo;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.stickers.InstalledStickerDescription;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;
import com.dramerio.redrawkeyboard.utils.MathUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends PagerAdapter implements StickerManager.OnStickerListUpdated {

    public static final String STICKERS_ONLINE = "STICKER_ONLINE";
    /**
     * Category type values that callers pass to getPage, getIcons and getToBeSelected;
     * getCategoryType returns them.
     */
    public static     int      EMOJI_PAGE        = 0;
    public static     int      STICKER_PAGE      = 1;

    /**
     * Upper limit on extra preview pages for store packs; see getNumberOfStoreStickers.
     */
    static int STICKER_PREVIEW_COUNT = 3;
    private Context           mContext;
    private OnEmojiListener   mEmojiListener;
    private OnStickerListener mStickerListener;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity; the
     * extra asks MainActivity for the sticker store.
     */
    private View.OnClickListener mStartStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_sticker_store", true);
            mContext.startActivity(intent);
        }
    };
    /**
     * Stays null until the store callback arrives; while it is null there are no preview pages and
     * no store tab icons.
     */
    private List<StoreItemInfo> mStoreStickerPacks = null;

    public EmojiAdapter(Context context, OnEmojiListener emojiListener,
                        OnStickerListener pStickerListener) {
        mContext = context;
        mEmojiListener = emojiListener;
        mStickerListener = pStickerListener;
        // Registers for installed-list updates before starting the async load, so the load result
        // reaches onStickersUpdated; the store request is started as well.
        StickerManager.getInstance().registerUpdater(this);
        StickerManager.getInstance().getInstalledStickersAsync();
        checkStorePacks();
    }

    protected void checkStorePacks() {
        OnlineStoreLoader.getInstance()
                .getStickers(0, STICKERS_ONLINE, new StoreLoaderCallback(this));
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        View newView = null;

        // Position 0 gets generate(-1) and the later emoji positions are shifted down by one; with
        // 8 categories getNumberEmoji() is 9, so positions 0 to 8 are emoji and position 3 calls
        // generate(2).
        if (position == 0) {
            LayoutEmoji layoutEmoji = (LayoutEmoji) LayoutInflater.from(mContext)
                    .inflate(R.layout.emoji_recycler, collection, false);
            newView = layoutEmoji;
            layoutEmoji.setListener(mEmojiListener);
            layoutEmoji.generate(-1);
        } else if (position < getNumberEmoji()) {
            LayoutEmoji layoutEmoji = (LayoutEmoji) LayoutInflater.from(mContext)
                    .inflate(R.layout.emoji_recycler, collection, false);
            newView = layoutEmoji;
            layoutEmoji.setListener(mEmojiListener);
            layoutEmoji.generate(position - 1);

        } else if (position - getNumberEmoji() < getNumberOfInstalledStickers()) {
            final LayoutSticker sticker = (LayoutSticker) LayoutInflater.from(mContext)
                    .inflate(R.layout.emoji_recycler_stick, collection, false);
            newView = sticker;
            sticker.setListener(mStickerListener);
            sticker.generate(position - getNumberEmoji());
            newView.setTag(sticker.getDescription());

        } else if (position - getNumberEmoji() < getNumberOfStoreStickers()) {
            View layout = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_stickers_preview, collection, false);
            newView = layout;

            Button downloadButton = layout.findViewById(R.id.button_download);
            Uri previewUri = Uri.EMPTY;
            // Counting starts at the installed count and only rises for store packs that are not
            // installed, so the n-th uninstalled store pack (counting from 0) maps to sticker
            // index installed + n.
            int index = getNumberOfInstalledStickers();
            final ProgressWheel progressWheel;
            View wheelView = null;
            if (mStoreStickerPacks != null) {
                for (final StoreItemInfo storeItemInfo : mStoreStickerPacks) {
                    if (StickerManager.getInstance().findStickerById(storeItemInfo.id) == null) {
                        if (index == position - getNumberEmoji()) {

                            previewUri = storeItemInfo.imagePreviewStickers;
                            downloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent =
                                            new Intent(mContext, PreDetailsActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("item-type", 1);
                                    intent.putExtra("item-id", storeItemInfo.id);
                                    mContext.startActivity(intent);
                                }
                            });
                            // Tagged with the store item so getItemPosition can drop this page
                            // once the pack is installed or leaves the store list.
                            newView.setTag(storeItemInfo);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
            }
            // Uri.EMPTY is compared by reference; it changes only when a matching store pack was
            // found, and only then is the image loaded and the spinner set up.
            if (previewUri != Uri.EMPTY) {
                wheelView = newView.findViewById(R.id.progress_wheel);
                if (wheelView instanceof ProgressWheel) {
                    progressWheel = (ProgressWheel) wheelView;
                } else {
                    progressWheel = null;
                }
                final ImageView image = newView.findViewById(R.id.preview);

                // The spinner shows while the load is pending and is hidden on success or failure;
                // the image's tag is cleared in both cases.
                RequestCreator rC = Picasso.get().load(previewUri);
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                        if (progressWheel != null) {
                            progressWheel.setVisibility(View.GONE);
                        }
                        image.setImageBitmap(bitmap);
                        image.setTag(null);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        if (progressWheel != null) {
                            progressWheel.setVisibility(View.GONE);
                        }
                        image.setTag(null);
                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                        if (progressWheel != null) {
                            progressWheel.setVisibility(View.VISIBLE);
                        }
                    }
                };
                rC.into(target);

                // Keep a strong reference to the target while it loads
                image.setTag(target);

                // Posted so the button has been laid out and getWidth is set; a 100 px wide button
                // gives a radius of 115.
                downloadButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressWheel != null) {
                            progressWheel.setCircleRadius(downloadButton.getWidth() * 115 / 100);
                            progressWheel.requestLayout();
                            progressWheel.spin();
                        }
                    }
                });
            }
        }

        // When no branch matches, nothing is added and null is returned.
        if (newView != null) {
            collection.addView(newView);
        }

        return newView;
    }

    /**
     * On notifyDataSetChanged, POSITION_NONE makes the pager destroy and rebuild the page, and
     * POSITION_UNCHANGED keeps it. Emoji pages carry no such tag and fall through to the
     * PagerAdapter default. An installed pack's page is kept while its description is still in the
     * installed list.
     */
    @Override
    public int getItemPosition(Object object) {
        Object tag = null;
        if (object instanceof View) {
            tag = ((View) object).getTag();
        }

        if (tag instanceof StoreItemInfo) {
            // Store sticker preview: drop it once the pack is installed or no longer listed
            if (StickerManager.getInstance().findStickerById(((StoreItemInfo) tag).id) != null) {
                return POSITION_NONE;
            } else {
                // Only reached when the pack is not installed.
                if (mStoreStickerPacks.indexOf(tag) != -1) {
                    return POSITION_UNCHANGED;
                } else {
                    return POSITION_NONE;
                }
            }
        } else if (tag instanceof InstalledStickerDescription) {
            if (StickerManager.getInstance().getInstalledStickers().indexOf(tag) != -1) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }

        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Emoji pages plus getNumberOfStoreStickers, which already counts the installed packs as well
     * as the previews.
     */
    @Override
    public int getCount() {
        return getNumberEmoji() + getNumberOfStoreStickers();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public String getType() {
        return "display";
    }

    /**
     * Any change to the installed list makes the pager ask getItemPosition about every page.
     */
    @Override
    public void onStickersUpdated(List<InstalledStickerDescription> stickerPackDescriptions) {
        notifyDataSetChanged();
    }

    /**
     * Returns the first page of a category; an unknown category type returns 0.
     */
    public int getPage(int categoryType) {
        if (categoryType == EMOJI_PAGE) {
            return 0;
        }

        if (categoryType == STICKER_PAGE) {
            return getNumberEmoji();
        }

        return 0;
    }

    public interface OnEmojiListener {
        void onEmojiClick(String emoji);
    }

    public int getCategoryType(int position) {
        int emoji = getNumberEmoji();
        if (position < emoji) {
            return EMOJI_PAGE;
        }

        return STICKER_PAGE;
    }

    /**
     * Position inside the category: emoji positions stay as they are, and sticker positions are
     * offset by the emoji page count.
     */
    public int getSubpage(int position) {
        int emoji = getNumberEmoji();
        if (position < emoji) {
            return position;
        }

        return position - emoji;
    }

    /**
     * The extra page is the one at position 0, which instantiateItem builds with generate(-1),
     * ahead of the loader's categories.
     */
    private int getNumberEmoji() {
        return EmoticonLoader.getInstance(mContext).getNumberCategories() + 1;
    }

    /**
     * The result stays between installed and installed + STICKER_PREVIEW_COUNT. With 2 installed
     * packs, a store list of 10 gives 5 (3 previews), and a store list of 1 gives 2 (no previews);
     * the whole store list size is used, installed packs included.
     */
    private int getNumberOfStoreStickers() {
        int installed = getNumberOfInstalledStickers();
        if (mStoreStickerPacks == null) {
            return installed;
        } else {
            return MathUtils.clamp(mStoreStickerPacks.size(), installed,
                    installed + STICKER_PREVIEW_COUNT);
        }
    }

    private int getNumberOfInstalledStickers() {
        return StickerManager.getInstance().getNumberOfStickerPacks();
    }

    /**
     * For emoji, seven fixed category icons are returned. For stickers, an add icon comes first
     * when the store lists more packs than are installed, then one icon per installed pack, then
     * faded icons for store packs that are not installed.
     */
    public List<ImageView> getIcons(int categoryType, int sz) {
        List<ImageView> imageViews = new ArrayList<>();
        if (categoryType == EmojiAdapter.EMOJI_PAGE) {
            ImageView iv;
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_recents_activated_lxx_light);
            imageViews.add(iv);
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_people_activated_lxx_light);
            imageViews.add(iv);
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_nature_activated_lxx_light);
            imageViews.add(iv);
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_objects_activated_lxx_light);
            imageViews.add(iv);
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_places_activated_lxx_light);
            imageViews.add(iv);
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_symbols_activated_lxx_light);
            imageViews.add(iv);
            iv = inflateNewView(sz);
            iv.setImageResource(com.android.inputmethod.latin.R.drawable.ic_emoji_emoticons_activated_lxx_light);
            imageViews.add(iv);
        } else if (categoryType == EmojiAdapter.STICKER_PAGE) {

            List<InstalledStickerDescription> installedStickerDescriptions =
                    StickerManager.getInstance().getInstalledStickers();
            if (mStoreStickerPacks != null &&
                    installedStickerDescriptions.size() < mStoreStickerPacks.size()) {
                ImageView iv;
                iv = inflateNewView(sz);
                iv.setImageResource(R.drawable.ic_add_circle_white_24dp);
                imageViews.add(iv);
                // Tapping the add icon opens the sticker store in MainActivity.
                iv.setOnClickListener(mStartStoreListener);
            }
            // Creating all active sticker packs
            for (int i = 0; i < installedStickerDescriptions.size(); i++) {
                // For each sticker pack
                InstalledStickerDescription desc = installedStickerDescriptions.get(i);
                ImageView iv = inflateNewView(sz);
                Drawable d = StickerManager.getInstance().getDrawableForPack(desc);
                iv.setImageDrawable(d);
                imageViews.add(iv);
            }

            if (mStoreStickerPacks != null) {
                for (StoreItemInfo item : mStoreStickerPacks) {
                    // Stops once imageViews.size() - 1 reaches the page total; with the add icon,
                    // 2 installed packs and a total of 5, this allows 3 preview icons, making 6
                    // icons in all.
                    if (imageViews.size() - 1 >= getNumberOfStoreStickers()) {
                        return imageViews;
                    }

                    // Packs that are already installed got their icon in the loop above.
                    if (StickerManager.getInstance().findStickerById(item.id) != null) {
                        continue;
                    }
                    // Faded icon for a pack that is not installed yet
                    ImageView iv = inflateNewView(sz);
                    if (item.imageStickersTab != null) {
                        Picasso.get().load(item.imageStickersTab).into(iv);
                        // A quarter alpha marks a pack that is not installed, whether or not a tab
                        // image URL is present.
                        iv.setAlpha(0.25f);
                    } else {
                        iv.setImageResource(R.drawable.ic_add);
                        iv.setAlpha(0.25f);
                    }
                    imageViews.add(iv);
                }
            }
        }
        return imageViews;
    }

    /**
     * The value is a subpage; sticker subpages are offset by the emoji page count, the reverse of
     * getSubpage.
     */
    public int getToBeSelected(int categoryType, int value) {
        if (categoryType == EMOJI_PAGE) {
            return value;
        }
        return getNumberEmoji() + value;
    }

    /**
     * Inflated with no parent, so the caller must add the view to a container itself.
     */
    private ImageView inflateNewView(int sz) {
        return (ImageView) LayoutInflater.from(mContext).inflate(sz, null);
    }

    public interface OnStickerListener {
        void onStickerClick(StickerPack stickerPack, int keysNeeded);
    }

    /**
     * Holds the adapter weakly so a pending store request does not keep it alive; if the adapter
     * has been collected, the result is dropped.
     */
    static class StoreLoaderCallback implements OnlineStoreLoader.Callback {
        WeakReference<EmojiAdapter> mAdapter;

        StoreLoaderCallback(EmojiAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void onCallback(final List<StoreItemInfo> stickersList) {
            EmojiAdapter adapter = mAdapter.get();
            if (adapter == null) {
                return;
            }
            // Replacing the list and notifying recomputes getCount and makes getItemPosition check
            // each preview page again.
            adapter.mStoreStickerPacks = stickersList;
            adapter.notifyDataSetChanged();
        }

        @Override
        public String getType() {
            return STICKERS_ONLINE;
        }
    }

}
