/*
 * Extends the inherited suggestion strip with a keyboard top bar that switches between several
 * panels: a row of word suggestions, a menu strip, translate and encryption input bars, GIF and
 * theme search bars, and an animated row of shortcut buttons. The constructor inflates one layout
 * and looks up every panel and button. It also prebuilds 18 word, divider and debug views for
 * SuggestionStripLayoutHelper, and wires click handlers that log events, start activities or call
 * optional listeners. setSuggestions clears the strip, lets the helper lay out the words, and then
 * picks the suggestions strip or the menu strip through StripVisibilityGroup. setKeyboardTheme
 * tints icons and text, and it must run before the shortcut row is animated, because those
 * animations read the stored theme.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.SuggestedWords.SuggestedWordInfo;
import com.android.inputmethod.latin.suggestions.SuggestionStripLayoutHelper;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.main.MainActivity;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.boost.BatteryBoostActivity;
import com.dramerio.redrawkeyboard.boost.CpuCoolActivity;
import com.dramerio.redrawkeyboard.boost.RamBoostActivity;
import com.dramerio.redrawkeyboard.inputmethod.AesCbcWithIntegrity;
import com.dramerio.redrawkeyboard.inputmethod.components.DisplayKeyboardMenuListener;
import com.dramerio.redrawkeyboard.inputmethod.views.RedrawListener;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.utils.Compat;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself as the click listener of every pooled word view, so one onClick
 * resolves all word taps by their tag.
 */
public class RedrawSuggestionStripView extends SuggestionStripView implements View.OnClickListener {

    /**
     * Length in milliseconds of each shortcut button's combined fade and slide animation.
     */
    private static final int FAB_ANIMATION_DURATION = 200;
    /**
     * Stagger in milliseconds between successive shortcut button animations, used both when
     * opening and when closing the row.
     */
    private static final int FAB_ANIMATION_DELAY = 150;
    /**
     * Pools of 18 views per list, created once in the constructor and handed to
     * SuggestionStripLayoutHelper, which lays suggestions out from them.
     */
    private final ArrayList<TextView> mWordViews = new ArrayList<>();
    private final ArrayList<TextView> mDebugInfoViews = new ArrayList<>();
    private final ArrayList<View> mDividerViews = new ArrayList<>();
    public final ImageButton menuButton;
    private final View mBackground;
    private final SuggestionStripLayoutHelper mLayoutHelper;
    /**
     * Switches between the suggestions strip and the menu strip. It is built in the constructor
     * before the GIF and theme search fields are assigned.
     */
    private final StripVisibilityGroup mStripVisibilityGroup;
    private final ViewGroup mSuggestionsStripLayout;
    private final ViewGroup mMenuStripLayout;
    private final ViewGroup mSuggestionsStrip;
    private int mStartIndexOfMoreSuggestions;
    /**
     * Starts as the empty instance, so a word tap before the first setSuggestions fails the index
     * check in onClick and does nothing.
     */
    private SuggestedWords mSuggestedWords = SuggestedWords.getEmptyInstance();
    private final List<Listener> mListeners = new ArrayList<>();
    private ViewGroup mLayoutPermanent;
    private ImageButton mTranslateButton;
    /**
     * True while the shortcut row is open. It is flipped at the start of showFabOptions and
     * hideFabOptions, not when their animations end.
     */
    private boolean isFabOpen;
    private ImageButton mSearchButton;
    private ImageButton mRouletteButton;
    private ImageButton mBoostButton;
    private ImageButton mBatteryBoostButton;
    private ImageButton mCoolCpuButton;
    private AppCompatImageView mMoreOptionsButton;
    private AppCompatImageView mDoctorButton;


    /**
     * The list is a plain ArrayList, so adding the same listener twice stores it twice.
     */
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface Listener {
        void onOpenTranslateClicked();
    }

    /**
     * Only showIncognitoPopup is declared here; the menu and encryption callbacks this class calls
     * on mTranslateListener come from RedrawListener.
     */
    public interface TranslateListener extends RedrawListener {
        void showIncognitoPopup();
    }

    /**
     * Text size in dip for the debug info views, whose text the constructor also sets to white.
     */
    private static final float DEBUG_INFO_TEXT_SIZE_IN_DIP = 6.0f;
    private Toast mToast;
    private ViewGroup mTranslateLayout;
    private TextView mTranslateTypeHere;
    private ImageButton mTranslateBackButton;
    private ImageButton mTranslateSettingsButton;
    private Button mTranslateSendButton;
    private TranslateListener mTranslateListener;
    private ImageView mNewNotifCircle;
    private ViewGroup mGiphyLayout;
    private ViewGroup mThemeSearchLayout;
    /**
     * Last text passed to setTextToTranslate; a null or empty value means the placeholder label is
     * shown.
     */
    private String mTranslatedText;
    KeyboardThemeResources mKeyboardTheme;
    /**
     * Tints for the encryption toggle icon, built in setKeyboardTheme and null until then.
     */
    private PorterDuffColorFilter mColorFilterEncryptionOff;
    private PorterDuffColorFilter mColorFilterEncryptionOn;
    private ImageButton mDecryptButton;
    private ImageButton mEnterEncryptionMode;
    private ViewGroup mEncryptionLayout;
    private TextView mEncryptionTypeHere;
    private ImageButton mEncryptionBackButton;
    private Button mEncryptionSendButton;
    /**
     * After a non-empty setTextToEncrypt, this holds the encrypted string shown in the bar rather
     * than the typed text.
     */
    private String mEncryptedText;
    private DisplayKeyboardMenuListener mDisplayKeyboardListener;
    private SearchClickListener mSearchClickListener;
    private DoctorClickListener mDoctorClickListener;
    private AesCbcWithIntegrity.SecretKeys mEncryptionKey;

    public RedrawSuggestionStripView(Context context, AttributeSet attrs) {
        // Delegates with the suggestion strip style attribute as the default style.
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public RedrawSuggestionStripView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);

        // Attaches the inflated layout to this view, so every later findViewById searches it.
        inflater.inflate(R.layout.suggestions_strip, this);
        mSuggestionsStripLayout = findViewById(R.id.suggestions_strip_layout);
        mMenuStripLayout = findViewById(R.id.menu_strip);

        mSuggestionsStrip = findViewById(R.id.suggestions_strip);

        // The group's constructor calls showSuggestionsStrip at once, while mGiphyLayout and
        // mThemeSearchLayout are still null, which is why that method null-checks them.
        mStripVisibilityGroup = new StripVisibilityGroup(mSuggestionsStripLayout, mSuggestionsStrip, mMenuStripLayout);

        mLayoutPermanent = findViewById(R.id.layout_permanent);
        mTranslateButton = findViewById(R.id.translate_button);
        mTranslateSendButton = findViewById(R.id.translate_send_button);
        mTranslateLayout = findViewById(R.id.layout_translate);
        mTranslateTypeHere = findViewById(R.id.type_here_view);
        mTranslateBackButton = findViewById(R.id.translate_back_button);
        mTranslateSettingsButton = findViewById(R.id.translate_settings_button);
        mNewNotifCircle = findViewById(R.id.menu_notification_marker);
        mGiphyLayout = findViewById(R.id.gif_topbar);
        mThemeSearchLayout = findViewById(R.id.theme_search_topbar);

        mEnterEncryptionMode = findViewById(R.id.encryption_button);
        mEncryptionLayout = findViewById(R.id.layout_encryption);
        mEncryptionTypeHere = findViewById(R.id.enc_type_here_view);
        mEncryptionBackButton = findViewById(R.id.encryption_back_button);
        mEncryptionSendButton = findViewById(R.id.encryption_send_button);

        mDecryptButton = findViewById(R.id.decrypt_button);
        mMoreOptionsButton = findViewById(R.id.btn_more_options);
        mDoctorButton = findViewById(R.id.btn_doctor);
        mCoolCpuButton = findViewById(R.id.cpu_cool_button);
        mBatteryBoostButton = findViewById(R.id.battery_boost_button);
        mBoostButton = findViewById(R.id.boost_button);
        mRouletteButton = findViewById(R.id.roulette_button);
        mSearchButton = findViewById(R.id.menu_search_button);

        mBackground = findViewById(R.id.background);

        // Builds a fixed pool of 18 suggestion slots. Each word view routes its taps to this
        // class's onClick, and each debug view is styled small and white.
        for (int pos = 0; pos < 18; pos++) {
            final TextView word = new TextView(context, null, R.attr.suggestionWordStyle);
            word.setOnClickListener(this);
            mWordViews.add(word);
            // Inflated with a null parent, so the divider stays unattached until it is added to a
            // container.
            mDividerViews.add(inflater.inflate(R.layout.suggestion_divider, null));
            final TextView info = new TextView(context, null, R.attr.suggestionWordStyle);
            info.setTextColor(Color.WHITE);
            info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEBUG_INFO_TEXT_SIZE_IN_DIP);
            mDebugInfoViews.add(info);
        }

        final TypedArray keyboardAttrs = context.obtainStyledAttributes(attrs, R.styleable.Keyboard, defStyle, R.style.SuggestionStripView);
        keyboardAttrs.recycle();

        // The helper receives these same list objects, so later changes such as setTypeface reach
        // the views it lays out.
        mLayoutHelper = new SuggestionStripLayoutHelper(context, attrs, defStyle, mWordViews, mDividerViews, mDebugInfoViews);



        // The translate button starts hidden. enableEncryptionView hides it as well, and nothing
        // in this class shows it again.
        mTranslateButton.setVisibility(View.GONE);

        menuButton = findViewById(R.id.menu_button);
        // The whole container takes the tap, not just menuButton. Both listeners are optional, and
        // when both are set the translate listener is called before the menu listener.
        findViewById(R.id.menu_button_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent("ClickKeyboardMenu");
                if (mTranslateListener != null) {
                    mTranslateListener.onShowKeyboardMenu();
                }
                if (mDisplayKeyboardListener != null) {
                    mDisplayKeyboardListener.onLoadKeyboardMenu();
                }
            }
        });

        // The view always starts with encryption off: the decrypt button is hidden and the stored
        // preference is reset. setKeyboardTheme later reads that preference to choose the toggle's
        // tint.
        mDecryptButton.setVisibility(View.GONE);
        RedrawPreferences.getInstance().setEncryptionEnabled(false);

        mMoreOptionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggles the shortcut row. Because isFabOpen flips immediately in each method, a
                // second tap, if the button is clickable, reverses the direction.
                if (isFabOpen) {
                    hideFabOptions();
                } else {
                    showFabOptions();
                }
            }
        });

        mDoctorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDoctorFix();
            }
        });

        // Each boost button starts its own activity. Android requires FLAG_ACTIVITY_NEW_TASK when
        // an activity is started from a context that is not an Activity.
        mCoolCpuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getContext(), CpuCoolActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        mBatteryBoostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getContext(), BatteryBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        mBoostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getContext(), RamBoostActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Opens the main activity with the show_roulette extra set to true, after logging the tap.
        mRouletteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Analytics.getInstance().logEvent("ClickKeyboardRoulette");
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("show_roulette", true);
                context.startActivity(intent);
            }
        });

        // Logs the tap, then calls the listener set through setSearchClickListener, if there is
        // one.
        mSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Analytics.getInstance().logEvent("ClickKeyboardSearch");
                if (mSearchClickListener != null) {
                    mSearchClickListener.onSearchClick();
                }
            }
        });
    }

    /**
     * Switches the top bar into encryption mode. It tells the listener first, then hides the
     * translate, doctor and more-options buttons, shows the decrypt button, and tints the toggle
     * with the accent filter. If setKeyboardTheme has not run yet, the filter is null and
     * setColorFilter clears the tint instead.
     */
    public void enableEncryptionView() {
        if (mTranslateListener != null) {
            mTranslateListener.onShowIncognitoEncryptView();
        }
        mTranslateButton.setVisibility(View.GONE);
        mDecryptButton.setVisibility(View.VISIBLE);
        mDoctorButton.setVisibility(View.GONE);
        mMoreOptionsButton.setVisibility(View.GONE);
        mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOn);
    }

    /**
     * Reverses enableEncryptionView, except that the translate button stays hidden and no listener
     * is called.
     */
    public void disableEncryptionView() {
        mDecryptButton.setVisibility(View.GONE);
        mDoctorButton.setVisibility(View.VISIBLE);
        mMoreOptionsButton.setVisibility(View.VISIBLE);
        mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOff);
    }

    public void setNotificationCircleVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the marker's space, so the views around it do not
        // shift.
        mNewNotifCircle.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setSearchClickListener(SearchClickListener listener) {
        mSearchClickListener = listener;
    }

    public void setDoctorClickListener(DoctorClickListener listener) {
        mDoctorClickListener = listener;
    }

    /**
     * Applies the font to the translate and encryption labels and buttons, and to every pooled
     * word and debug view. Dividers have no text and are left out.
     */
    public void setTypeface(Typeface font) {
        mTranslateTypeHere.setTypeface(font);
        mTranslateSendButton.setTypeface(font);
        mEncryptionSendButton.setTypeface(font);
        mEncryptionTypeHere.setTypeface(font);
        for (TextView word : mWordViews) {
            word.setTypeface(font);
        }
        for (TextView word : mDebugInfoViews) {
            word.setTypeface(font);
        }
    }

    /**
     * Makes the encryption bar the only bar shown. The permanent row and the suggestions become
     * INVISIBLE, keeping their space, while the translate, GIF and theme bars become GONE.
     * hideEncryptionLayout reverts this.
     */
    public void showEncryptionLayout() {
        mLayoutPermanent.setVisibility(View.INVISIBLE);
        mEncryptionLayout.setVisibility(View.VISIBLE);
        mTranslateLayout.setVisibility(View.GONE);
        mGiphyLayout.setVisibility(View.GONE);
        mThemeSearchLayout.setVisibility(View.GONE);
        mSuggestionsStripLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the permanent row and the suggestions strip; the other bars keep whatever
     * visibility they had.
     */
    public void hideGiphySearchLayout() {
        mLayoutPermanent.setVisibility(View.VISIBLE);
        mSuggestionsStripLayout.setVisibility(View.VISIBLE);
        mGiphyLayout.setVisibility(View.GONE);
    }

    public void hideThemeSearchLayout() {
        mLayoutPermanent.setVisibility(View.VISIBLE);
        mSuggestionsStripLayout.setVisibility(View.VISIBLE);
        mThemeSearchLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the GIF bar the visible bar while leaving the encryption bar as it is. While it is
     * visible, StripVisibilityGroup.showSuggestionsStrip does nothing, so new suggestions do not
     * cover it.
     */
    public void showGiphySearchLayout() {
        mLayoutPermanent.setVisibility(View.INVISIBLE);
        mSuggestionsStripLayout.setVisibility(View.INVISIBLE);
        mTranslateLayout.setVisibility(View.GONE);
        mThemeSearchLayout.setVisibility(View.GONE);
        mGiphyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the GIF case, for the theme search bar.
     */
    public void showThemeSearchLayout() {
        mThemeSearchLayout.setVisibility(View.VISIBLE);
        mLayoutPermanent.setVisibility(View.INVISIBLE);
        mSuggestionsStripLayout.setVisibility(View.INVISIBLE);
        mTranslateLayout.setVisibility(View.GONE);
        mGiphyLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the more-options marker only when the preference allows it and the application is not
     * in the foreground, then calls setShowMoreOptionsNotification on the preferences. If the
     * application context is not a RedrawApplication, the foreground check is skipped.
     */
    public void showMoreOptionsNotification() {
        if (!RedrawPreferences.getInstance().isShowMoreOptionsNotification()) {
            return;
        }

        if (getContext().getApplicationContext() instanceof RedrawApplication) {
            if (((RedrawApplication) getContext().getApplicationContext()).isInForeground) {
                return;
            }
        }

        // showFabOptions hides this marker again when the row opens.
        findViewById(R.id.options_notification).setVisibility(VISIBLE);
        RedrawPreferences.getInstance().setShowMoreOptionsNotification();
    }

    /**
     * Has three outcomes. With the doctor preference off, the options frame is shown and the
     * doctor frame is untouched. With the application in the foreground, nothing changes.
     * Otherwise the options frame is removed, the doctor frame zooms in, and an analytics event is
     * logged.
     */
    public void showDoctorIcon() {
        if (!RedrawPreferences.getInstance().isShowDoctorNotification()) {
            findViewById(R.id.fl_options).setVisibility(VISIBLE);
            return;
        }

        if (getContext().getApplicationContext() instanceof RedrawApplication) {
            if (((RedrawApplication) getContext().getApplicationContext()).isInForeground) {
                return;
            }
        }


        findViewById(R.id.fl_options).setVisibility(GONE);

        ViewGroup vg = findViewById(R.id.fl_doctor);
        vg.setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // setAnimation only attaches the animation; it runs when the view is next drawn.
        vg.setAnimation(animation);

        Analytics.getInstance().logEvent("show_doctor_icon");
    }

    public void hideDoctorIcon() {
        findViewById(R.id.fl_doctor).setVisibility(GONE);
    }

    /**
     * Forwards a doctor button tap to the listener from setDoctorClickListener, if set.
     */
    private void showDoctorFix() {
        if (mDoctorClickListener != null) {
            mDoctorClickListener.onDoctorClick();
        }
    }

    /**
     * INVISIBLE and GONE both count as not visible, here and in the other visibility checks.
     */
    public boolean isGiphySearchVisible() {
        return mGiphyLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isThemeSearchVisible() {
        return mThemeSearchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike hideEncryptionLayout, this sends no listener callback.
     */
    public void hideTranslateLayout() {
        mLayoutPermanent.setVisibility(View.VISIBLE);
        mTranslateLayout.setVisibility(View.GONE);
        mSuggestionsStripLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the strip first, then notifies the listener that the encryption view closed.
     */
    public void hideEncryptionLayout() {
        mLayoutPermanent.setVisibility(View.VISIBLE);
        mEncryptionLayout.setVisibility(View.GONE);
        mSuggestionsStripLayout.setVisibility(View.VISIBLE);
        if (mTranslateListener != null) {
            mTranslateListener.onCloseIncognitoEncryptView();
        }
    }

    public boolean isTranslateLayoutVisible() {
        return mTranslateLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isEncryptionLayoutVisible() {
        return mEncryptionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only resets the placeholder when no text has been typed, and leaves typed text alone. The
     * label is formatted with the selected target language from the preferences.
     */
    public void updateTranslatedData() {
        if (mTranslatedText == null || mTranslatedText.equals("")) {
            mTranslateTypeHere.setText(getResources().getString(R.string.translate_type_to_label, RedrawPreferences.getInstance()
                    .getSelectedToLang()));
        }
    }
    /**
     * Same as updateTranslatedData for the encryption bar, whose label takes no argument.
     */
    public void updateEncryptedData() {
        if (mEncryptedText == null || mEncryptedText.equals("")) {
            mEncryptionTypeHere.setText(getResources().getString(R.string.encrypt_type_to_label));
        }
    }


    /**
     * Remembers the text so updateTranslatedData can tell typed text from none; null and "" both
     * show the language placeholder.
     */
    public void setTextToTranslate(String text) {
        mTranslatedText = text;
        if (text != null && !text.equals("")) {
            mTranslateTypeHere.setText(text);
        } else {
            mTranslateTypeHere.setText(getResources().getString(R.string.translate_type_to_label, RedrawPreferences.getInstance()
                    .getSelectedToLang()));
        }
    }

    /**
     * mEncryptedText first takes the raw text; for non-empty input it is then replaced with the
     * encrypted output. For null or "" it keeps that value, and the bar shows the placeholder.
     */
    public void setTextToEncrypt(String text) {
        mEncryptedText = text;
        if (text != null && !text.equals("")) {
            String enc = AesCbcWithIntegrity.encryptString(text, 6);
            mEncryptionTypeHere.setText(enc);
            mEncryptedText = enc;
        } else {
            mEncryptionTypeHere.setText(getResources().getString(R.string.encrypt_type_to_label));
        }
    }

    public void setTranslateListener(TranslateListener translateListener) {
        mTranslateListener = translateListener;
    }

    public void setDisplayKeyboardMenuListener(DisplayKeyboardMenuListener displayKeyboardMenuListener) {
        mDisplayKeyboardListener = displayKeyboardMenuListener;
    }


    /**
     * Stores the theme for the shortcut animations and passes it to the layout helper, then tints
     * the icons. One SRC_ATOP filter of the topbar functions colour recolours each icon while
     * keeping its shape, and null drawables are skipped.
     */
    public void setKeyboardTheme(KeyboardThemeResources resources) {
        mKeyboardTheme = resources;
        mLayoutHelper.setKeyboardTheme(resources);

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(resources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);
        if (mTranslateButton.getDrawable() != null) {
            mTranslateButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mDecryptButton.getDrawable() != null) {
            mDecryptButton.getDrawable().setColorFilter(colorFilter);
        }
        if (menuButton.getDrawable() != null) {
            menuButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mTranslateBackButton.getDrawable() != null) {
            mTranslateBackButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mTranslateSettingsButton.getDrawable() != null) {
            mTranslateSettingsButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mEncryptionBackButton.getDrawable() != null) {
            mEncryptionBackButton.getDrawable().setColorFilter(colorFilter);
        }


        if (mMoreOptionsButton.getDrawable() != null) {
            mMoreOptionsButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mCoolCpuButton.getDrawable() != null) {
            mCoolCpuButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mBatteryBoostButton.getDrawable() != null) {
            mBatteryBoostButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mBoostButton.getDrawable() != null) {
            mBoostButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mRouletteButton.getDrawable() != null) {
            mRouletteButton.getDrawable().setColorFilter(colorFilter);
        }
        if (mSearchButton.getDrawable() != null) {
            mSearchButton.getDrawable().setColorFilter(colorFilter);
        }

        // Both encryption filters are kept so that enableEncryptionView and disableEncryptionView
        // can swap them later. The current choice follows the preference that the constructor
        // reset to off.
        mColorFilterEncryptionOff = new PorterDuffColorFilter(resources.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);
        mColorFilterEncryptionOn = new PorterDuffColorFilter(resources.colorPalette.accent, PorterDuff.Mode.SRC_ATOP);

        if (mEnterEncryptionMode.getDrawable() != null) {
            if (RedrawPreferences.getInstance().isEncryptionEnabled()) {
                mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOn);
            } else {
                mEnterEncryptionMode.getDrawable().setColorFilter(mColorFilterEncryptionOff);
            }
        }

        mTranslateTypeHere.setTextColor(resources.topbar.topbarTextColor);
        mTranslateSendButton.setTextColor(resources.topbar.topbarFunctionsColor);
        mEncryptionTypeHere.setTextColor(resources.topbar.topbarTextColor);
        mEncryptionSendButton.setTextColor(resources.topbar.topbarFunctionsColor);

        ((TextView) mGiphyLayout.findViewById(R.id.gif_search_field)).setTextColor(resources.topbar.topbarTextColor);
        ((TextView) mGiphyLayout.findViewById(R.id.gif_search_field)).setHintTextColor(resources.topbar.topbarTextColor);
        ((ImageView) mGiphyLayout.findViewById(R.id.gif_back_button)).getDrawable().setColorFilter(colorFilter);
        ((ImageView) mGiphyLayout.findViewById(R.id.gif_search_button)).getDrawable().setColorFilter(colorFilter);
        ((ProgressWheel) mGiphyLayout.findViewById(R.id.gif_progress_wheel)).setBarColor(resources.topbar.topbarFunctionsColor);


        ((TextView) mThemeSearchLayout.findViewById(R.id.theme_search_field)).setTextColor(resources.topbar.topbarTextColor);
        ((TextView) mThemeSearchLayout.findViewById(R.id.theme_search_field)).setHintTextColor(resources.topbar.topbarTextColor);
        ((ImageView) mThemeSearchLayout.findViewById(R.id.theme_search_back_button)).getDrawable().setColorFilter(colorFilter);
        ((ImageView) mThemeSearchLayout.findViewById(R.id.theme_search_button)).getDrawable().setColorFilter(colorFilter);
        ((ProgressWheel) mThemeSearchLayout.findViewById(R.id.theme_search_progress_wheel)).setBarColor(resources.topbar.topbarFunctionsColor);


        // The same topbar background is set on four panels. Each panel looks up its own background
        // child, except the menu strip, which is set directly.
        Compat.setViewBackgroundDrawable(mTranslateLayout.findViewById(R.id.background), resources.topbar.background);
        Compat.setViewBackgroundDrawable(mSuggestionsStripLayout.findViewById(R.id.suggestions_background), resources.topbar.background);
        Compat.setViewBackgroundDrawable(mMenuStripLayout, resources.topbar.background);

        Compat.setViewBackgroundDrawable(mEncryptionLayout.findViewById(R.id.background), resources.topbar.background);

        invalidate();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Called by the framework when the size is known.
        if (oldw <= 0 && w > 0) {
            // Runs only on the first change from zero to a positive width.
            // maybeShowImportantNoticeTitle returns false in this class.
            maybeShowImportantNoticeTitle();
        }
    }

    /**
     * With three suggestions, clear empties the strip, the helper refills it, the suggestions
     * strip shows and an open shortcut row is closed. With zero suggestions, the menu strip shows
     * instead.
     */
    @Override
    public void setSuggestions(final SuggestedWords suggestedWords, final boolean isRtlLanguage) {
        clear();
        // Direction is applied to both suggestion containers before the helper lays the words out.
        mStripVisibilityGroup.setLayoutDirection(isRtlLanguage);
        mSuggestedWords = suggestedWords;
        mStartIndexOfMoreSuggestions = mLayoutHelper.layoutAndReturnStartIndexOfMoreSuggestions(
                getContext(), mSuggestedWords, mSuggestionsStrip, this);
        // A null or empty list falls through to the menu strip branch.
        if (mSuggestedWords != null && mSuggestedWords.size() > 0) {
            mStripVisibilityGroup.showSuggestionsStrip();
            if (isFabOpen) {
                hideFabOptions();
            }
        } else {
            mStripVisibilityGroup.showMenuStrip();
        }
    }

    /**
     * Clear all suggestions and debug information
     */
    public void clear() {
        mSuggestionsStrip.removeAllViews();
        removeAllDebugInfoViews();
        // Leaves the menu strip hidden, unless a GIF or theme search bar is visible, in which case
        // showSuggestionsStrip changes nothing.
        mStripVisibilityGroup.showSuggestionsStrip();
    }

    /**
     * Remove all debug information views from their parents.
     */
    private void removeAllDebugInfoViews() {
        // Debug views may still sit in a parent from the last layout. Android throws if a view
        // that has a parent is added again, so they are detached before the pool is reused.
        for (final View infoView : mDebugInfoViews) {
            final ViewParent parent = infoView.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(infoView);
            }
        }
    }

    /**
     * Word taps carry their suggestion index as an Integer tag, and other tags are ignored. An
     * index past the current list returns without action; a valid index is passed to the inherited
     * listener as a manual pick. For example, with 3 suggestions, tag 1 picks the second word and
     * tag 5 does nothing.
     */
    @Override
    public void onClick(final View view) {
        final Object tag = view.getTag();
        if (tag instanceof Integer) {
            final int index = (Integer) tag;
            if (index >= mSuggestedWords.size()) {
                return;
            }
            final SuggestedWordInfo wordInfo = mSuggestedWords.getInfo(index);
            getListener().pickSuggestionManually(wordInfo);
        }
    }

    /**
     * Opens the shortcut row: it clears the suggestions, hides the options marker, plays the
     * chevron-open drawable, and slides the boost, battery and CPU buttons out one after another.
     * mKeyboardTheme must already be set.
     */
    private void showFabOptions() {
        isFabOpen = true;
        clear();
        findViewById(R.id.options_notification).setVisibility(GONE);
        List<View> animViews = new ArrayList<>();
        animViews.add(mBoostButton);
        animViews.add(mBatteryBoostButton);
        animViews.add(mCoolCpuButton);

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(mKeyboardTheme.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);

        AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.chevron_open);
        if (avdc != null) {
            avdc.setColorFilter(colorFilter);
            mMoreOptionsButton.setImageDrawable(avdc);
            // The button stays unclickable until the last button's animation ends or any animation
            // is cancelled. If the drawable cannot be created this step is skipped, and the button
            // stays clickable.
            mMoreOptionsButton.setClickable(false);
            avdc.start();
        }

        int duration = FAB_ANIMATION_DURATION;
        int delay = 0;
        int distance = 0;
        final int animViewsSize = animViews.size();
        // Example with each button 48 px wide: button 0 slides from 0 to -48 starting at 0 ms,
        // button 1 from -48 to -96 at 150 ms, and button 2 from -96 to -144 at 300 ms, each over
        // 200 ms while fading in. Widths are read now, so a button not yet laid out measures 0 and
        // does not move.
        for (int i = 0; i < animViewsSize; i++) {
            final View item = animViews.get(i);
            final int count = i;
            distance += item.getWidth();
            ObjectAnimator alpha = ObjectAnimator.ofFloat(item, "alpha", 0.0f, 1.0f);
            ObjectAnimator translation = ObjectAnimator.ofFloat(item, "translationX", -(distance - item.getWidth()),
                    -distance);

            AnimatorSet animatorTogether = new AnimatorSet();
            animatorTogether.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorTogether.setDuration(duration);
            animatorTogether.setStartDelay(delay);
            delay += FAB_ANIMATION_DELAY;
            animatorTogether.playTogether(alpha, translation);
            animatorTogether.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The button becomes visible only when its delayed animation begins, so it
                    // stays hidden during its start delay.
                    item.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (count == animViewsSize - 1) {
                        mMoreOptionsButton.setClickable(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mMoreOptionsButton.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorTogether.start();
        }
    }

    /**
     * Closes the row in reverse. With three buttons the delay starts at 450 ms, and each button's
     * start delay drops by 150 before use, giving 300, 150 and 0 ms for buttons 0, 1 and 2, so the
     * CPU button leaves first. The chevron-close drawable is posted to play at 450 ms.
     */
    public void hideFabOptions() {
        isFabOpen = false;
        List<View> animViews = new ArrayList<>();
        animViews.add(mBoostButton);
        animViews.add(mBatteryBoostButton);
        animViews.add(mCoolCpuButton);

        int duration = FAB_ANIMATION_DURATION;
        int delay = animViews.size() * FAB_ANIMATION_DELAY;
        int distance = 0;
        final int animViewsSize = animViews.size();
        mMoreOptionsButton.setClickable(false);
        mMoreOptionsButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(mKeyboardTheme.topbar.topbarFunctionsColor, PorterDuff.Mode.SRC_ATOP);

                AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.chevron_close);
                if (avdc != null) {
                    avdc.setColorFilter(colorFilter);
                    mMoreOptionsButton.setImageDrawable(avdc);
                    avdc.start();
                }
            }
        }, delay);

        for (int i = 0; i < animViewsSize; i++) {
            final View item = animViews.get(i);
            final int count = i;
            delay -= FAB_ANIMATION_DELAY;
            ObjectAnimator alpha = ObjectAnimator.ofFloat(item, "alpha", 1.0f, 0.0f);
            // A single-value ofFloat animates from the current translation. With 48 px buttons the
            // targets are 0, -48 and -96, because distance grows only after each animator is
            // built.
            ObjectAnimator translation = ObjectAnimator.ofFloat(item, "translationX", -distance);

            AnimatorSet animatorTogether = new AnimatorSet();
            animatorTogether.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorTogether.setDuration(duration);
            animatorTogether.setStartDelay(delay);
            animatorTogether.playTogether(alpha, translation);
            animatorTogether.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden once faded out. Clickability returns when index 2 ends; it has zero
                    // delay, so it ends first, at about 200 ms.
                    item.setVisibility(INVISIBLE);
                    if (count == animViewsSize - 1) {
                        mMoreOptionsButton.setClickable(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mMoreOptionsButton.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorTogether.start();

            distance += item.getWidth();
        }
    }

    /**
     * Cancels the previous toast if its view is still on screen, then shows a new one from a
     * string resource id and a Toast duration.
     */
    private void showToast(int message, int duration) {
        if (mToast != null) {
            if (mToast.getView() != null) {
                if (mToast.getView().isShown()) {
                    mToast.cancel();
                }
            }
        }
        mToast = Toast.makeText(getContext(), message, duration);
        mToast.show();
    }

    /**
     * Holds the choice between the suggestions container and the menu strip, and reads the outer
     * class's search bar fields when deciding.
     */
    private class StripVisibilityGroup {
        private final View mSuggestionsStripLayout;
        private final View mSuggestionsStrip;
        private final View mMenuStripLayout;

        public StripVisibilityGroup(final View suggestionStripLayout, final ViewGroup suggestionsStrip,
                                    final View menuStripLayout) {
            mSuggestionsStripLayout = suggestionStripLayout;
            mSuggestionsStrip = suggestionsStrip;
            mMenuStripLayout = menuStripLayout;
            showSuggestionsStrip();
        }

        /**
         * Only the two suggestion containers get the direction; the menu strip keeps its own.
         */
        public void setLayoutDirection(final boolean isRtlLanguage) {
            ViewCompat.setLayoutDirection(mSuggestionsStripLayout,
                    isRtlLanguage ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
            ViewCompat.setLayoutDirection(mSuggestionsStrip,
                    isRtlLanguage ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
        }

        /**
         * Does nothing while the GIF or theme search bar is visible, so those bars are not
         * covered. The null checks cover the call made from the constructor before those fields
         * are set.
         */
        public void showSuggestionsStrip() {
            if (mGiphyLayout != null && mGiphyLayout.getVisibility() == VISIBLE) {
                return;
            }
            if (mThemeSearchLayout != null && mThemeSearchLayout.getVisibility() == VISIBLE) {
                return;
            }
            mSuggestionsStripLayout.setVisibility(VISIBLE);
            // INVISIBLE keeps the hidden strip's space in the layout.
            mMenuStripLayout.setVisibility(INVISIBLE);
        }

        /**
         * Unconditional, unlike showSuggestionsStrip, so it switches to the menu strip even over a
         * visible search bar's strip state.
         */
        public void showMenuStrip() {
            mSuggestionsStripLayout.setVisibility(INVISIBLE);
            mMenuStripLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true without filling the event, which by the framework contract marks population as
     * complete, so child views do not add their text.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        return true;
    }

    /**
     * Always false in this class; onSizeChanged calls it on the first layout with a positive
     * width.
     */
    public boolean maybeShowImportantNoticeTitle() {
        return false;
    }

    /**
     * Receives taps on the menu search button, after the tap is logged.
     */
    public interface SearchClickListener {
        void onSearchClick();
    }

    /**
     * Receives taps on the doctor button through showDoctorFix.
     */
    public interface DoctorClickListener {
        void onDoctorClick();
    }
}
