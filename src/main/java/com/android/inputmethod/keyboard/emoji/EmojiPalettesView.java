/*
 * Shows the emoji and sticker pages of an EmojiAdapter in a ViewPager. Above the pages is a row of
 * tab icons, and there are buttons to return to letters, switch between emoji and stickers, type a
 * space and delete. The adapter is made on the first startEmojiPalettes and kept;
 * stopEmojiPalettes saves the current page index and the next start restores it. Every page change
 * goes through onPageSelected, which rebuilds the tab row when the kind of page changes and then
 * highlights the tab of the page's subpage. Typed text and keys go out through the keyboard action
 * listener, and stickers go out through the input method service.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.common.Constants;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.stickers.StickerPack;
import com.dramerio.redrawkeyboard.utils.ImageSender;

import java.util.List;

/**
 * The emoji and sticker palette: EmojiAdapter's pages with a row of tabs for the kind shown
 * (emoji categories or sticker packs), and keys to go back to letters, switch kinds, type a space
 * and delete. A tapped emoji is typed and added to the recents; a tapped sticker is sent to the
 * app of the field.
 */
public class EmojiPalettesView extends LinearLayout implements EmojiAdapter.OnEmojiListener,
        EmojiAdapter.OnStickerListener, ViewPager.OnPageChangeListener {
    private static final float UNSELECTED_TAB_ALPHA = 0.5f;

    /**
     * Starts as the empty listener, so the space, delete and emoji clicks can call it without a
     * null check before a real listener is set.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    private RedrawInputMethodService mService;
    private EmojiAdapter mAdapter;
    private ViewPager mPager;
    private LinearLayout mTabs;
    private TextView mAlphaButton;
    private TextView mTypeButton;
    private List<ImageView> mTabIcons;
    /**
     * Kind of page the tab row was last built for; -1 matches no kind, so the next onPageSelected
     * always rebuilds the row.
     */
    private int mTabsCategoryType = -1;
    /**
     * 1 when the first tab icon has its own click and stands for no page, else 0; adding it to a
     * subpage gives that subpage's tab index.
     */
    private int mFirstTabOffset;
    /**
     * Page index kept while the adapter is absent or the palette is stopped.
     */
    private int mLastCategoryState;

    public EmojiPalettesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The categories are parsed in the background; starting now has them ready when the
        // palette first opens.
        EmoticonLoader.getInstance(context);
        LayoutInflater.from(context).inflate(R.layout.emoji_palettes_content, this);
        mPager = findViewById(R.id.emoji_pager);
        mTabs = findViewById(R.id.emoji_category_tabs);
        mAlphaButton = findViewById(R.id.emoji_alpha_button);
        mTypeButton = findViewById(R.id.emoji_type_button);
        // Swipes, button jumps and tab jumps all reach onPageSelected through this listener, which
        // keeps the tabs in step with the page.
        mPager.addOnPageChangeListener(this);
        mAlphaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before setInputMethodService do nothing.
                if (mService != null) {
                    mService.getKeyboardSwitcher().setAlphabetKeyboard();
                }
            }
        });
        mTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null) {
                    // Reads the kind of the page shown and flips it, then jumps without animation
                    // to the page the adapter gives for the other kind; before the adapter exists
                    // the button does nothing.
                    final int type = mAdapter.getCategoryType(mPager.getCurrentItem()) == EmojiAdapter.EMOJI_PAGE
                            ? EmojiAdapter.STICKER_PAGE : EmojiAdapter.EMOJI_PAGE;
                    mPager.setCurrentItem(mAdapter.getPage(type), false);
                }
            }
        });
        findViewById(R.id.emoji_space_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are sent as key codes with no coordinates, like a key press with no
                // position.
                mKeyboardActionListener.onCodeInput(Constants.CODE_SPACE,
                        Constants.NOT_A_COORDINATE, Constants.NOT_A_COORDINATE, false);
            }
        });
        findViewById(R.id.emoji_delete_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeyboardActionListener.onCodeInput(Constants.CODE_DELETE,
                        Constants.NOT_A_COORDINATE, Constants.NOT_A_COORDINATE, false);
            }
        });
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public void setInputMethodService(final RedrawInputMethodService service) {
        mService = service;
    }

    /**
     * Only turns a hardware layer on; false leaves the layer type as it is.
     */
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        if (enabled) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    public void startEmojiPalettes(final String switchToAlphaLabel, final KeyVisualAttributes keyVisualAttr,
                                   final KeyboardIconsSet iconSet) {
        mAlphaButton.setText(switchToAlphaLabel);
        // The adapter is built once and reused by every later start, with this view as both the
        // emoji and the sticker listener.
        if (mAdapter == null) {
            mAdapter = new EmojiAdapter(getContext(), this, this);
            mPager.setAdapter(mAdapter);
        }
        // Reset so the call below rebuilds the tab row even when the restored page is of the kind
        // shown last time.
        mTabsCategoryType = -1;
        setLastCategoryState(mLastCategoryState);
    }

    public void stopEmojiPalettes() {
        if (mAdapter != null) {
            // Nothing is saved before the first start, so a value given earlier to
            // setLastCategoryState is kept.
            mLastCategoryState = mPager.getCurrentItem();
        }
    }

    public int getLastCategoryState() {
        // While the adapter exists, the pager's page is the live value; before that, the stored
        // one is returned.
        return mAdapter != null ? mPager.getCurrentItem() : mLastCategoryState;
    }

    public void setLastCategoryState(final int page) {
        mLastCategoryState = page;
        // A page beyond the adapter's count is only remembered. onPageSelected is called directly
        // because the pager does not notify its listeners when the page stays the same.
        if (mAdapter != null && page < mAdapter.getCount()) {
            mPager.setCurrentItem(page, false);
            onPageSelected(page);
        }
    }

    public void setStickerSubcategory(final int stickerPack) {
        // A negative pack index is ignored; otherwise the adapter maps the sticker kind and pack
        // to a page.
        if (mAdapter != null && stickerPack >= 0) {
            setLastCategoryState(mAdapter.getToBeSelected(EmojiAdapter.STICKER_PAGE, stickerPack));
        }
    }

    @Override
    public void onEmojiClick(final String emoji) {
        mKeyboardActionListener.onTextInput(emoji);
        // The emoji is typed first, then recorded among the recents.
        EmoticonLoader.getInstance(getContext()).addRecent(emoji);
    }

    @Override
    public void onStickerClick(final StickerPack stickerPack, final int position) {
        // With no service or no field being edited, the tap is dropped; otherwise the sticker at
        // position in the pack goes to the package named by the field's editor info.
        if (mService != null && mService.getCurrentInputEditorInfo() != null) {
            ImageSender.share(getContext(), mService.getCurrentInputEditorInfo().packageName, stickerPack, position);
        }
    }

    /**
     * The sticker tabs may start with the store's "+" icon, which has its own click and no page.
     */
    @Override
    public void onPageSelected(final int position) {
        // Needs the adapter; the pager calls this only after startEmojiPalettes has set it.
        final int type = mAdapter.getCategoryType(position);
        if (type != mTabsCategoryType) {
            mTabsCategoryType = type;
            mTabs.removeAllViews();
            mTabIcons = mAdapter.getIcons(type, R.layout.emoji_category_tab);
            // Example: sticker tabs led by the "+" icon give offset 1, so icon 1 is subpage 0 and
            // icon 3 is subpage 2.
            mFirstTabOffset = !mTabIcons.isEmpty() && mTabIcons.get(0).hasOnClickListeners() ? 1 : 0;
            for (int i = 0; i < mTabIcons.size(); i++) {
                final int subpage = i - mFirstTabOffset;
                final ImageView icon = mTabIcons.get(i);
                // The leading icon keeps its own click; every other icon jumps to its subpage.
                if (subpage >= 0) {
                    icon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPager.setCurrentItem(mAdapter.getToBeSelected(type, subpage), false);
                        }
                    });
                }
                // Each tab is a square as high as the tab height dimension.
                final int size = getResources().getDimensionPixelSize(R.dimen.emoji_category_tab_height);
                mTabs.addView(icon, new LinearLayout.LayoutParams(size, size));
            }
            // The button names the kind it switches to.
            mTypeButton.setText(type == EmojiAdapter.EMOJI_PAGE
                    ? R.string.emoji_palettes_stickers : R.string.emoji_palettes_emoji);
        }
        // Example: subpage 2 with offset 1 selects tab 3.
        final int selectedTab = mAdapter.getSubpage(position) + mFirstTabOffset;
        for (int i = 0; i < mTabIcons.size(); i++) {
            // Icons already below the unselected alpha are left untouched; the rest become fully
            // opaque for the selected tab and half transparent otherwise.
            if (mTabIcons.get(i).getAlpha() >= UNSELECTED_TAB_ALPHA) {
                mTabIcons.get(i).setAlpha(i == selectedTab ? 1.0f : UNSELECTED_TAB_ALPHA);
            }
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
