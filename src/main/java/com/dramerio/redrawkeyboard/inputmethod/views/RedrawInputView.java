/*
 * Root view of the keyboard's input area. It is inflated from a layout, and onFinishInflate then
 * looks up its child panels, wires four arrow buttons that send DPAD key events, and may lay a
 * consent overlay on top. The geometry methods size the keyboard, numbers row, container, menu and
 * emoji panel from stored preferences. A one-handed mode narrows the keys to 80% of the width and
 * fills the rest with a side panel. Giphy results flow through updateGiphyItems into a horizontal
 * RecyclerView backed by GiphyAdapter. setKeyboardViewsListeners must run before any arrow press,
 * because every key event goes through the stored service's input connection.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.github.efung.searchgiphy.model.GiphyImage;
import com.github.efung.searchgiphy.model.ImagesMetadata;
import com.github.efung.searchgiphy.util.DrawableHelper;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawApplication;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.app.views.ProgressWheel;
import com.dramerio.redrawkeyboard.inputmethod.AsyncLoadGif;
import com.dramerio.redrawkeyboard.inputmethod.RedrawInputMethodService;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.TranslateLanguagesKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEmojiSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawEncryptionDecryptedView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.tmelib.TmeAdvertisingId;

import java.util.ArrayList;
import java.util.List;

public class RedrawInputView extends FrameLayout {
    private RedrawKeyboardContainer mKeyboardContainer;
    private RedrawKeyboardView mKeyboardView;
    private RedrawNumbersView mNumbersView;
    private NewRedrawMenuKeyboardView mMenuView;
    private EmojiPalettesView mEmojiView;
    private TranslateLanguagesKeyboardView mTranslateLangView;
    private RedrawSuggestionStripView mSuggestionStripView;
    private ViewGroup mGiphyResultsRootView;
    private ViewGroup mDoctorRootView;
    private ViewGroup mThemeSearchResultsRootView;
    private ViewGroup mAdLayout;
    private RecyclerView mGiphyResultsContainer;
    private RecyclerView mThemeSearchResultsContainer;
    private RedrawEncryptionDecryptedView mEncryptionDecryptedView;
    private GiphyListener mGiphyListener;
    private ThemeSearchListener mThemeSearchListener;
    private KeyboardThemeResources mThemeResources;
    private RedrawInputMethodService mService;
    private LinearLayout arrowsLine;
    private LinearLayout expandedLeftLayout;
    private LinearLayout expandedRightLayout;
    private AppCompatImageView arrowBack;
    private AppCompatImageView arrowForward;
    private AppCompatImageView arrowUp;
    private AppCompatImageView arrowDown;
    /**
     * DPAD key code that mAction repeats. Each arrow's touch listener writes it just before
     * calling moveCursor, so whichever arrow was touched last decides the direction.
     */
    private int keyCodeEvent;
    /**
     * Non-null only while an arrow is held down. moveCursor uses it as the flag that a repeat is
     * running, so all four arrows share one repeat at a time.
     */
    private Handler mHandler;
    private AppCompatImageView expandLeft;
    private AppCompatImageView arrowLeft;
    private ImageView expandRight;
    private ImageView arrowRight;

    /**
     * Repeat loop for a held arrow. Each run sends one key event for keyCodeEvent and schedules
     * the next run 150 ms later while mHandler is still set. moveCursor removes the callbacks and
     * nulls mHandler on release, which ends the chain. Example: a press held for 1 second repeats
     * at about 400, 550, 700 and 850 ms, then near 1000 ms.
     */
    Runnable mAction = new Runnable() {
        @Override
        public void run() {
            mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, keyCodeEvent));
            if (mHandler != null) {
                mHandler.postDelayed(this, 150);
            }
        }
    };

    /**
     * Called by layout inflation. The child fields stay null until onFinishInflate fills them, so
     * no other method works before that.
     */
    public RedrawInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * attachToRoot is false, so root only supplies layout parameters and the caller must add the
     * returned view itself.
     */
    public static RedrawInputView inflate(Context context, ViewGroup root) {
        return (RedrawInputView) LayoutInflater.from(context).inflate(R.layout.kbd_input_view, root, false);
    }

    /**
     * Opens the terms page named by a string resource with an ACTION_VIEW intent.
     * FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a view's context,
     * which need not be an Activity. If no app can handle the URI, the exception is printed and
     * the tap does nothing.
     */
    private View.OnClickListener termsOfServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent webPage = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(v.getContext().getString(R.string.eula_uri)));
                webPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(webPage);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same as termsOfServiceListener, but opens the privacy policy URI resource.
     */
    private View.OnClickListener privacyAndPolicyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final Intent webPage = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(v.getContext().getString(R.string.privacy_and_policy_uri)));
                webPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(webPage);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sizes the keyboard view to the given size and the numbers row to the same width and a
     * quarter of the height (height 800 gives a 200 px row). It then calls refreshMenuGeometry,
     * which resizes these same two views again from the default width and the stored height.
     */
    public void setKeyboardGeometry(int width, int height) {
        mKeyboardView.getLayoutParams().width = width;
        mKeyboardView.getLayoutParams().height = height;
        mKeyboardView.requestLayout();

        mNumbersView.getLayoutParams().width = width;
        mNumbersView.getLayoutParams().height = height / 4;
        mNumbersView.requestLayout();

        refreshMenuGeometry(mNumbersView.getVisibility() == View.VISIBLE);
    }

    /**
     * Menu height is the stored keyboard height plus the container's top padding, plus a quarter
     * of the keyboard height when the numbers row shows. Example: height 800, padding 20, numbers
     * visible gives 800 + 20 + 200 = 1020. The arrow row's visibility follows the arrows
     * preference before the one-handed and menu sizes are applied.
     */
    public void refreshMenuGeometry(boolean isNumbersVisible) {
        final int keyboardWidth = ResourceUtils.getDefaultKeyboardWidth(getResources());
        final int keyboardHeight = RedrawPreferences.getInstance().getKeyboardHeight();

        int height = keyboardHeight + getResources().getDimensionPixelSize(R.dimen.kbd_container_top_padding);
        if (isNumbersVisible) {
            // The numbers row is visible
            height += keyboardHeight / 4;
        }

        if (RedrawPreferences.getInstance().isArrowsEnabled()) {
            arrowsLine.setVisibility(VISIBLE);
        } else {
            arrowsLine.setVisibility(GONE);
        }

        refreshMenuOneHandGeometry(keyboardWidth, keyboardHeight, height);
        setMenuGeometry(keyboardWidth, height);
    }

    public void refreshMenuOneHandGeometry(int keyboardWidth, int keyboardHeight, int height) {

        // A one-handed preference of 3 means full width; any other value takes the one-handed
        // branch. Example: width 1080 gives keys of (int)(1080 * 0.80) = 864 and a 216 px side
        // panel. The cast truncates, so 1081 gives 864 and 217, and the two parts always add up to
        // the full width.
        if (RedrawPreferences.getInstance().getOneHandedPref() != 3) {
            final int keyboardWidthOneHanded = (int) (keyboardWidth * 0.80);
            final int oneHandedWidthLayout = keyboardWidth - keyboardWidthOneHanded;
            resizeKeyboardGeometry(keyboardWidthOneHanded, keyboardHeight);
            setMenuGeometry(keyboardWidth, height);
            // Always passes mode 1 here, so a refresh stores 1 and shows the right panel even if
            // the stored mode was 0 before.
            setKeyboardContainerGeometry(keyboardWidth, height, keyboardWidthOneHanded, 1, oneHandedWidthLayout);
            initRightOneHanded(keyboardWidth, height, keyboardWidthOneHanded, oneHandedWidthLayout);
        } else {
            // Full-width mode hides both side panels and gives the container and the keys the
            // whole default width.
            expandedRightLayout = findViewById(R.id.expanded_right_layout);
            expandedLeftLayout = findViewById(R.id.expanded_left_layout);
            expandedRightLayout.setVisibility(GONE);
            expandedLeftLayout.setVisibility(GONE);
            mKeyboardContainer.getLayoutParams().width = keyboardWidth;
            mKeyboardContainer.getLayoutParams().height = height;
            mKeyboardContainer.requestLayout();
            resizeKeyboardGeometry(keyboardWidth, keyboardHeight);
        }
    }

    /**
     * The container takes only the one-handed key width; the side panel sits beside it.
     * saveToPrefs is stored as the one-handed mode: 0 puts the panel on the left, 1 on the right.
     * Any other value is stored and resizes the container but changes neither panel. keyboardWidth
     * is only passed on to initLeftOneHanded.
     */
    public void setKeyboardContainerGeometry(final int keyboardWidth, final int height, final int keyboardWidthOneHanded,
                                             int saveToPrefs, final int oneHandedWidthLayout) {
        mKeyboardContainer.getLayoutParams().width = keyboardWidthOneHanded;
        mKeyboardContainer.getLayoutParams().height = height;
        mKeyboardContainer.requestLayout();

        RedrawPreferences.getInstance().setOneHandedPref(saveToPrefs);

        expandedRightLayout = findViewById(R.id.expanded_right_layout);
        expandedLeftLayout = findViewById(R.id.expanded_left_layout);

        if (saveToPrefs == 0) {
            // With 0, the keys keep their one-handed width and only the side panel moves, so the
            // right panel is hidden before the left one is shown.
            expandedRightLayout.setVisibility(GONE);
            initLeftOneHanded(keyboardWidth, height, expandedLeftLayout, keyboardWidthOneHanded,
                    oneHandedWidthLayout);
        } else if (saveToPrefs == 1) {
            // Mode 1 sizes the right panel to the leftover width and shows it. It does not hide
            // the left panel; the left panel's arrow hides it before calling here.
            expandedRightLayout.getLayoutParams().width = oneHandedWidthLayout;
            expandedRightLayout.requestLayout();
            expandedRightLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the right side panel and attaches its two buttons. expandRight stores mode 3 and
     * refreshes, which goes back to full width. arrowRight hides this panel and switches to mode
     * 0, the left panel. The listeners capture the sizes passed in, and each call replaces the
     * previous listeners.
     */
    private void initRightOneHanded(final int keyboardWidth, final int height, final int keyboardWidthOneHanded,
                                    final int oneHandedWidthLayout) {

        expandedRightLayout = findViewById(R.id.expanded_right_layout);
        expandedRightLayout.getLayoutParams().width = oneHandedWidthLayout;
        expandedRightLayout.requestLayout();
        expandedRightLayout.setVisibility(VISIBLE);

        expandRight = findViewById(R.id.expand_right);
        expandRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RedrawPreferences.getInstance().setOneHandedPref(3);
                refreshMenuGeometry(mNumbersView.getVisibility() == View.VISIBLE);
            }
        });

        arrowRight = findViewById(R.id.arrow_right);
        arrowRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedRightLayout.setVisibility(GONE);
                setKeyboardContainerGeometry(keyboardWidth, height, keyboardWidthOneHanded, 0, oneHandedWidthLayout);
            }
        });
    }

    /**
     * Mirror of initRightOneHanded for the left panel. The expandedLeftLayout parameter shadows
     * the field of the same name, so the listeners work on the view passed in. arrowLeft switches
     * back to mode 1, and expandLeft returns to full width through mode 3.
     */
    private void initLeftOneHanded(final int keyboardWidth, final int height, final LinearLayout expandedLeftLayout,
                                   final int keyboardWidthOneHanded, final int oneHandedWidthLayout) {
        expandedLeftLayout.getLayoutParams().width = oneHandedWidthLayout;
        expandedLeftLayout.requestLayout();
        expandedLeftLayout.setVisibility(VISIBLE);

        expandLeft = findViewById(R.id.expand_left);
        expandLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RedrawPreferences.getInstance().setOneHandedPref(3);
                refreshMenuGeometry(mNumbersView.getVisibility() == View.VISIBLE);
            }
        });

        arrowLeft = findViewById(R.id.arrow_left);
        arrowLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedLeftLayout.setVisibility(GONE);
                setKeyboardContainerGeometry(keyboardWidth, height, keyboardWidthOneHanded, 1, oneHandedWidthLayout);
            }
        });
    }

    /**
     * Applies only to the key area and the numbers row. The numbers row keeps the same width and a
     * quarter of the height, matching setKeyboardGeometry.
     */
    private void resizeKeyboardGeometry(int keyboardWidthOneHanded, int keyboardHeight) {

        mKeyboardView.getLayoutParams().width = keyboardWidthOneHanded;
        mKeyboardView.getLayoutParams().height = keyboardHeight;
        mKeyboardView.requestLayout();

        mNumbersView.getLayoutParams().width = keyboardWidthOneHanded;
        mNumbersView.getLayoutParams().height = keyboardHeight / 4;
        mNumbersView.requestLayout();
    }

    /**
     * The menu body and emoji panel both get the full keyboard width. When arrows are enabled,
     * they also add the arrow row's height so they cover that row too. Example: height 1020 with a
     * 120 px arrow dimension gives 1140.
     */
    private void setMenuGeometry(final int keyboardWidth, final int height) {
        final int menuHeight = RedrawPreferences.getInstance().isArrowsEnabled() ?
                height + getResources().getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height) : height;

        final View menuBody = mMenuView.findViewById(R.id.menu_body);
        menuBody.getLayoutParams().width = keyboardWidth;
        menuBody.getLayoutParams().height = menuHeight;
        menuBody.requestLayout();

        mEmojiView.getLayoutParams().width = keyboardWidth;
        mEmojiView.getLayoutParams().height = menuHeight;
        mEmojiView.requestLayout();
    }

    /**
     * Stores the theme and passes it to each themed child. This must be called again after a theme
     * change, since the children are not notified any other way.
     */
    public void setKeyboardTheme(KeyboardThemeResources themeResources) {
        mThemeResources = themeResources;
        mKeyboardView.setKeyboardTheme(themeResources);
        mMenuView.setKeyboardTheme(themeResources);
        mSuggestionStripView.setKeyboardTheme(themeResources);
        mNumbersView.setKeyboardTheme(themeResources);
        mKeyboardContainer.setKeyboardTheme(themeResources);
        // The arrows row and the one-handed side panels show the keyboard's background too.
        ((RedrawKeyboardContainer) findViewById(R.id.keyboard_background)).setKeyboardTheme(themeResources);
    }

    /**
     * A tap sends one DPAD_LEFT event through the click listener. A press that is held also starts
     * the repeat through moveCursor. The touch listener returns false after handling DOWN and UP,
     * so the view's own touch handling still runs and can deliver the click.
     */
    public void moveBackCursor() {
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_LEFT));
            }
        });

        arrowBack.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_LEFT;
                return moveCursor(motionEvent.getAction());
            }
        });
    }

    /**
     * Same tap and hold behavior as moveBackCursor, for DPAD_RIGHT.
     */
    public void moveForwardCursor() {
        arrowForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
        });

        arrowForward.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
                return moveCursor(motionEvent.getAction());
            }
        });
    }

    /**
     * Same tap and hold behavior as moveBackCursor, for DPAD_UP.
     */
    public void moveUpCursor() {
        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_UP));
            }
        });

        arrowUp.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_UP;
                return moveCursor(motionEvent.getAction());
            }
        });
    }

    /**
     * Same tap and hold behavior as moveBackCursor, for DPAD_DOWN.
     */
    public void moveDownCursor() {
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mService.getInputLogic().mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_DPAD_DOWN));
            }
        });

        arrowDown.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                keyCodeEvent = KeyEvent.KEYCODE_DPAD_DOWN;
                return moveCursor(motionEvent.getAction());
            }
        });
    }

    /**
     * DOWN starts the repeat with a 400 ms first delay unless one is already running, in which
     * case the touch is consumed (true) and nothing new is scheduled. UP and CANCEL stop the
     * repeat, or just consume the event when none is running. Other actions such as MOVE fall
     * through and return false.
     */
    private boolean moveCursor(int motionEventAction) {
        switch (motionEventAction) {
            case MotionEvent.ACTION_DOWN:
                if (mHandler != null)
                    return true;
                // The no-argument Handler binds to the calling thread's looper. Touch callbacks
                // run on the UI thread, so mAction runs there too.
                mHandler = new Handler();
                mHandler.postDelayed(mAction, 400);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandler == null)
                    return true;
                mHandler.removeCallbacks(mAction);
                mHandler = null;
                break;
        }

        return false;
    }

    public LinearLayout getArrowsView() {
        return arrowsLine;
    }

    /**
     * Only triggers a redraw so the container repaints its background; sizes are left alone.
     */
    public void updateKbdContainerBg() {
        mKeyboardContainer.invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mKeyboardView.setTypeface(typeface);
        mSuggestionStripView.setTypeface(typeface);
        mNumbersView.setTypeface(typeface);
    }

    /**
     * Stores the service that the arrow buttons and mAction use to send key events, and registers
     * it as the action listener of the keyboard, emoji, suggestion and numbers views.
     */
    public void setKeyboardViewsListeners(RedrawInputMethodService service) {
        mService = service;
        mKeyboardView.setKeyboardActionListener(service);
        mEmojiView.setKeyboardActionListener(service);
        mSuggestionStripView.setListener(service);
        mNumbersView.setKeyboardActionListener(service);
    }

    public ViewGroup getAdLayout() {
        return mAdLayout;
    }

    public RedrawKeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    public NewRedrawMenuKeyboardView getMenuView() {
        return mMenuView;
    }

    public EmojiPalettesView getEmojiView() {
        return mEmojiView;
    }

    public RedrawSuggestionStripView getSuggestionStripView() {
        return mSuggestionStripView;
    }

    public RedrawNumbersView getNumbersView() {
        return mNumbersView;
    }

    public RedrawEncryptionDecryptedView getEncryptionDecryptedView() {
        return mEncryptionDecryptedView;
    }

    public TranslateLanguagesKeyboardView getTranslateLanguagesView() {
        return mTranslateLangView;
    }

    public ViewGroup getGiphyResultsRootView() {
        return mGiphyResultsRootView;
    }

    public ViewGroup getThemeSearchResultsRootView() {
        return mThemeSearchResultsRootView;
    }

    public ViewGroup getDoctorRootView() {
        return mDoctorRootView;
    }

    /**
     * Child lookups must finish here before any geometry, theme or getter method is used, since
     * those methods dereference the fields without checks. The Giphy list gets its horizontal
     * layout manager and GiphyAdapter here, which the cast in updateGiphyItems relies on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mKeyboardView = findViewById(R.id.keyboard);
        mMenuView = findViewById(R.id.menu);
        mEmojiView = findViewById(R.id.emoji);
        mTranslateLangView = findViewById(R.id.translate_languages);
        mSuggestionStripView = findViewById(R.id.suggestion_strip_view);
        mGiphyResultsRootView = findViewById(R.id.giphy_root_view);
        mGiphyResultsContainer = mGiphyResultsRootView.findViewById(R.id.gifs_container);
        mGiphyResultsContainer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mGiphyResultsContainer.setAdapter(new GiphyAdapter());
        mDoctorRootView = findViewById(R.id.doctor_root_view);
        mNumbersView = findViewById(R.id.kbd_numbers_view);
        mKeyboardContainer = findViewById(R.id.keyboard_container);
        mEncryptionDecryptedView = findViewById(R.id.encryption_decrypted_view);
        arrowsLine = findViewById(R.id.arrows_line);
        arrowBack = findViewById(R.id.arrow_back);
        arrowForward = findViewById(R.id.arrow_forward);
        arrowUp = findViewById(R.id.arrow_up);
        arrowDown = findViewById(R.id.arrow_down);
        mAdLayout = findViewById(R.id.native_ad_container);

        // The consent overlay is built only when the stored outside-EU flag is false.
        if (!RedrawPreferences.getInstance().getUserOutsideEU()) {

            // Deferred with post so it runs later on the UI thread, after inflation. The overlay's
            // height copies main_keyboard_frame's height as it is at that moment.
            this.post(new Runnable() {
                @Override
                public void run() {

                    if (getContext() != null) {

                        ViewGroup main_keyboard_frame = findViewById(R.id.main_keyboard_frame);

                        final View gdprView = LayoutInflater.from(getContext())
                                .inflate(R.layout.view_gdpr, RedrawInputView.this, false);

                        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                main_keyboard_frame.getHeight()
                        );
                        lparams.gravity = Gravity.BOTTOM;

                        gdprView.setLayoutParams(lparams);
                        // When libraries were already initialized, the overlay is still added but
                        // hidden, so its links and button are still found by the lookups that
                        // follow.
                        if (RedrawPreferences.getInstance().getDataLibsInit()) {
                            gdprView.setVisibility(View.GONE);
                        }
                        // Added last, so the FrameLayout draws it above the keyboard, anchored to
                        // the bottom. The three findViewById calls after this rely on the overlay
                        // now being a child.
                        RedrawInputView.this.addView(gdprView);

                        ((TextView) findViewById(R.id.terms_of_service_txt))
                                .setOnClickListener(termsOfServiceListener);

                        ((TextView) findViewById(R.id.privacy_and_policy_txt))
                                .setOnClickListener(privacyAndPolicyListener);

                        ((Button) findViewById(R.id.btn_agree_gdpr)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Initialize libs
                                ((RedrawApplication) getContext().getApplicationContext()).initLibs();

                                // Agreeing initializes the application's libraries, hides the
                                // overlay, saves the flag so later inflations hide it, and logs
                                // the event. A second event carrying the string from
                                // TmeAdvertisingId is logged only when that string is non-empty,
                                // and any failure while logging it is swallowed.
                                gdprView.setVisibility(View.GONE);
                                RedrawPreferences.getInstance().setDataLibsInit(true);

                                Analytics.getInstance().logEvent("gdpr-agree");
                                TmeAdvertisingId.getInstance(getContext().getApplicationContext())
                                        .addListener(new TmeAdvertisingId.Listener() {
                                            @Override
                                            public void onAdvertisingId(String s) {
                                                try {
                                                    if (!TextUtils.isEmpty(s)) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("gdpr-agree-hash", s);
                                                        Analytics.getInstance().logEvent("gdpr-agree", bundle);
                                                    }
                                                } catch (Throwable ignore) {

                                                }
                                            }
                                        });
                            }
                        });
                    }
                }
            });
        }

        // The arrow listeners are attached on every inflation, whether or not the overlay was
        // built.
        moveBackCursor();
        moveForwardCursor();
        moveUpCursor();
        moveDownCursor();
    }

    /**
     * Replaces the adapter's whole list. The cast holds because onFinishInflate installed a
     * GiphyAdapter.
     */
    public void updateGiphyItems(List<ImagesMetadata> items) {
        GiphyAdapter adapter = (GiphyAdapter) mGiphyResultsContainer.getAdapter();
        adapter.setItems(items);
    }

    /**
     * Appends one inflated text view per suggestion without clearing the container, so repeated
     * calls add to the earlier chips. mGiphyListener is read at click time, so it may be set after
     * the chips are created.
     */
    public void updateGiphySuggestions(String[] suggestions) {
        ViewGroup suggestionsContainer = mGiphyResultsRootView.findViewById(R.id.gif_search_suggestions);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final String suggestion : suggestions) {
            TextView suggestionView = (TextView) inflater.inflate(R.layout.giphy_suggestion_text_view, suggestionsContainer, false);
            suggestionView.setText(suggestion);
            suggestionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGiphyListener != null) {
                        mGiphyListener.onSuggestionClick(suggestion);
                    }
                }
            });
            suggestionsContainer.addView(suggestionView);
        }
    }

    /**
     * Replaces the single Giphy listener; passing null makes suggestion and GIF taps do nothing.
     */
    public void setGiphyItemClickListener(GiphyListener listener) {
        mGiphyListener = listener;
    }

    /**
     * Always returns null, so callers never get an emoji suggestion strip from this view.
     */
    public RedrawEmojiSuggestionStripView getEmojiSuggestionStripView() {
        return null;
    }

    /**
     * onSuggestionClick gets the tapped suggestion text, and onGifClick gets the original
     * rendition's URL, not the thumbnail's.
     */
    public interface GiphyListener {

        void onSuggestionClick(String query);

        void onGifClick(String url);
    }

    public interface ThemeSearchListener {

        void onSuggestionClick(String query);
    }

    /**
     * Keeps its own copy of the accepted items, so later changes to the list passed in do not
     * affect it.
     */
    private class GiphyAdapter extends RecyclerView.Adapter<GiphyViewHolder> {

        private final List<ImagesMetadata> mItems = new ArrayList<>();

        GiphyAdapter() {
        }

        /**
         * Clears the list, then keeps only items whose original image has a URL and whose
         * thumbnail rendition has a URL and non-zero width and height. An empty input leaves the
         * list empty. notifyDataSetChanged then rebinds every row.
         */
        public void setItems(List<ImagesMetadata> items) {
            mItems.clear();
            for (final ImagesMetadata imagesMetadata : items) {
                final GiphyImage original = imagesMetadata.images.original;
                if (original != null && original.url != null) {
                    final GiphyImage giphyImage = selectGiphyImage(imagesMetadata);
                    // Zero sizes are rejected here because onBindViewHolder divides by the
                    // thumbnail height.
                    if (giphyImage == null || giphyImage.height == 0 || giphyImage.width == 0 || giphyImage.url == null) {
                        continue;
                    }
                    mItems.add(imagesMetadata);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public GiphyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.giphy_result_thumbnail, parent, false);
            return new GiphyViewHolder(layout);
        }

        /**
         * The row height comes from a dimension resource, and the width keeps the GIF's aspect
         * ratio using integer math. Example: a 90 px row for a 100 x 75 GIF gives 90 * 100 / 75 =
         * 120 px. The progress wheel, error mark and old drawable are reset first so a recycled
         * row does not show the previous GIF while the new one loads.
         */
        @Override
        public void onBindViewHolder(final GiphyViewHolder viewHolder, int position) {
            final ImagesMetadata item = mItems.get(position);
            final GiphyImage giphy = selectGiphyImage(item);

            int giphyHeight = getContext().getResources().getDimensionPixelSize(R.dimen.giphy_results_height);
            viewHolder.image.getLayoutParams().width = giphyHeight * giphy.width / giphy.height;
            viewHolder.image.getLayoutParams().height = giphyHeight;
            viewHolder.image.requestLayout();
            viewHolder.image.setBackgroundColor(DrawableHelper.getRandomColor(getContext()));
            viewHolder.progressWheel.setVisibility(View.VISIBLE);
            viewHolder.errorSymbol.setVisibility(View.GONE);
            viewHolder.image.setImageDrawable(null);
            AsyncLoadGif.load(giphy.url, viewHolder.image, viewHolder.downloadListener);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is forwarded only when the image tag is null or a byte array; any
                    // other tag makes the tap do nothing. The listener receives the original
                    // rendition's URL.
                    Object loadedImage = viewHolder.image.getTag();
                    if ((loadedImage == null || (loadedImage instanceof byte[]))) {
                        if (mGiphyListener != null) {
                            mGiphyListener.onGifClick(item.images.original.url);
                        }
                    }
                }
            });
        }

        /**
         * Clears the click listener, tag and drawable, then asks AsyncLoadGif to cancel the task
         * for this image view before the holder is reused.
         */
        @Override
        public void onViewRecycled(GiphyViewHolder viewHolder) {
            super.onViewRecycled(viewHolder);
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.image.setTag(null);
            viewHolder.image.setImageDrawable(null);
            AsyncLoadGif.cancelTaskForImage(viewHolder.image);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Both the filter in setItems and the sizing in onBindViewHolder use this one rendition,
         * so they always agree on which image's size and URL are checked.
         */
        private GiphyImage selectGiphyImage(ImagesMetadata metadata) {
            return metadata.images.fixed_height_small;
        }
    }

    /**
     * The download listener is created once per holder and reused for every bind. Success hides
     * the progress wheel; failure hides it and shows the error mark.
     */
    private static class GiphyViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView title;
        public final ProgressWheel progressWheel;
        public final View errorSymbol;
        public final AsyncLoadGif.Listener downloadListener;

        GiphyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            progressWheel = itemView.findViewById(R.id.progress_wheel);
            errorSymbol = itemView.findViewById(R.id.error_symbol);
            downloadListener = new AsyncLoadGif.Listener() {
                @Override
                public void onSuccess() {
                    progressWheel.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    progressWheel.setVisibility(View.GONE);
                    errorSymbol.setVisibility(View.VISIBLE);
                }
            };
        }
    }

    /**
     * Holds the preview image, ads marker and name text of a theme search row, looked up by id
     * once per holder.
     */
    static class ThemeSearchViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageTheme;
        public ImageView adsMarker;
        public TextView textTitle;

        public ThemeSearchViewHolder(View itemView) {
            super(itemView);

            imageTheme = itemView.findViewById(R.id.image_preview);
            textTitle = itemView.findViewById(R.id.text_name);
            adsMarker = itemView.findViewById(R.id.ads_marker);
        }
    }
}
