/*
 * Lets the user build a custom keyboard theme and shows each choice at once on a live preview
 * keyboard. onCreateView inflates the layout, then initViews sets up the preview views and
 * buttons, and the two add…Functionality methods attach the selector rows and the transparency
 * bar. Every selection writes a preview value into the CustomThemeManager singleton and calls
 * updateKeyboardTheme, which rebuilds theme resources from the preview scheme. A background
 * picture goes through a permission check, a gallery pick and a crop into the manager's background
 * file, with the results arriving in onRequestPermissionsResult and onActivityResult. The done
 * button confirms the preview and finishes the activity, while onCancel resets the manager to the
 * current theme.
 */
package com.dramerio.redrawkeyboard.app.customkeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.analytics.Analytics;
import com.dramerio.redrawkeyboard.api.GridSpacingItemDecoration;
import com.dramerio.redrawkeyboard.app.customkeyboard.background.BackgroundColorsAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.KeyColorsAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.KeyLabelColorsAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.KeysAdapter;
import com.dramerio.redrawkeyboard.app.customkeyboard.util.KeyShapePainter;
import com.dramerio.redrawkeyboard.app.googleapi.GoogleApiHelper;
import com.dramerio.redrawkeyboard.inputmethod.components.LegacyComponent;
import com.dramerio.redrawkeyboard.inputmethod.views.KeyboardTextSizes;
import com.dramerio.redrawkeyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawKeyboardView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawNumbersView;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.dramerio.redrawkeyboard.languages.Language;
import com.dramerio.redrawkeyboard.languages.LanguageManager;
import com.dramerio.redrawkeyboard.themes.KeyboardThemeResources;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeLoader;
import com.dramerio.redrawkeyboard.themes.custom.CustomThemeManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class CustomKeyboardFragment extends Fragment {
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_READ_STORAGE = 2;

    /**
     * Request codes for the gallery pick and the crop screen, routed in onActivityResult: a
     * successful pick starts the crop, and a successful crop applies the picture.
     */
    public static final int REQUEST_CODE_IMAGE_LOAD = 91;
    public static final int REQUEST_CODE_CROP = 92;

    private View mRoot;

    /**
     * Its visibility also serves as the "picture background in use" state: the use and remove
     * handlers test it so that they act only when the state actually changes.
     */
    private View mViewSelectorUse;
    private ImageView mImageRemove;
    private ImageView mImageUse;

    private ImageView mImageBackgroundPictureAdd;

    private FloatingActionButton mFabDone;

    private LinearLayout mKeyboardPreview;

    private RecyclerView mRecyclerBackgroundColors;
    private RecyclerView mRecyclerKeyColors;
    private RecyclerView mRecyclerLabelColors;
    private RecyclerView mRecyclerKeyShapes;

    private TextView mTextKeyTransparencyValue;
    private SeekBar mSeekBarKeyTransparency;

    /**
     * Preview keyboard parts that are themed from the preview scheme on every change.
     */
    private RedrawKeyboardContainer mTestKeyboardContainer;
    private RedrawKeyboardView mTestKeyboardView;
    private RedrawSuggestionStripView mTestStripView;
    private RedrawNumbersView mTestNumbersView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment host attaches the returned view
        // itself.
        mRoot = inflater.inflate(R.layout.fragment_custom_keyboard, container, false);

        // Must run first, because the next two methods use the recycler, seek bar and image fields
        // that initViews assigns.
        initViews();
        addBackgroundFunctionality();
        addKeyFunctionality();

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation, so returning to the screen counts
        // again.
        Analytics.getInstance().logScreen("create-theme");
    }

    private void initViews() {
        mKeyboardPreview = (LinearLayout) mRoot.findViewById(R.id.image_keyboard_preview);

        mFabDone = (FloatingActionButton) mRoot.findViewById(R.id.fab_done);

        mRecyclerBackgroundColors = (RecyclerView) mRoot.findViewById(R.id.recycler_background_color);
        mRecyclerKeyColors = (RecyclerView) mRoot.findViewById(R.id.recycler_key_color);
        mRecyclerLabelColors = (RecyclerView) mRoot.findViewById(R.id.recycler_label_color);
        mRecyclerKeyShapes = (RecyclerView) mRoot.findViewById(R.id.recycler_key_shape);

        mTextKeyTransparencyValue = (TextView) mRoot.findViewById(R.id.text_key_transparency_value);
        mSeekBarKeyTransparency = (SeekBar) mRoot.findViewById(R.id.seekbar_key_transparency);

        mImageBackgroundPictureAdd = (ImageView) mRoot.findViewById(R.id.image_background);

        mViewSelectorUse = mRoot.findViewById(R.id.selector_use);
        mImageRemove = (ImageView) mRoot.findViewById(R.id.image_remove);
        mImageUse = (ImageView) mRoot.findViewById(R.id.image_use);

        // Done saves the preview as the custom theme and returns its id to the caller with
        // RESULT_OK.
        mFabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GoogleApiHelper.getInstance().createThemeAchievement();

                // The preview layout is handed over along with the confirmation, so
                // confirmNewTheme can use the rendered preview.
                CustomThemeManager.getInstance().confirmNewTheme(mKeyboardPreview);

                Intent intent = new Intent();
                intent.putExtra("extra_theme", CustomThemeManager.CUSTOM_THEME_ID);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        mImageBackgroundPictureAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImageFromGallery();
            }
        });

        // Three states: with no saved picture, only the remove button shows. With a saved picture,
        // the thumbnail is loaded and the selector highlight shows only if the manager says the
        // picture is currently the background.
        if (!CustomThemeManager.getInstance().existsPicture()) {
            mViewSelectorUse.setVisibility(View.GONE);
            mImageUse.setVisibility(View.GONE);
            mImageRemove.setVisibility(View.VISIBLE);
        } else {
            mImageUse.setVisibility(View.VISIBLE);
            loadImageOnSelector();
            if (CustomThemeManager.getInstance().isImageLoaded()) {
                mViewSelectorUse.setVisibility(View.VISIBLE);
            } else {
                mViewSelectorUse.setVisibility(View.GONE);
            }
        }

        mTestStripView = (RedrawSuggestionStripView) mRoot.findViewById(R.id.suggestion_strip_view);
        mTestKeyboardContainer = (RedrawKeyboardContainer) mRoot.findViewById(R.id.keyboard_container);
        mTestNumbersView = (RedrawNumbersView) mRoot.findViewById(R.id.kbd_numbers_view);
        mTestKeyboardView = (RedrawKeyboardView) mRoot.findViewById(R.id.keyboard);

        // The preview keyboard has no editor, and its voice, language-switch and split options are
        // off. Its subtype comes from LegacyComponent.
        mTestKeyboardView.setKeyboardLayoutParams(new KeyboardLayoutParams.Builder()
                .setEditorInfo(null)
                .setSubtype(new RichInputMethodSubtype(LegacyComponent.createSubtype(getActivity())))
                .setVoiceInputKeyEnabled(false)
                .setLanguageSwitchKeyEnabled(false)
                .setSplitLayoutEnabledByUser(false)
                .build()
        );

        // Text sizes come from the user's preferences so that the preview keys match the real
        // keyboard.
        mTestKeyboardView.setKeyboardTextSizes(new KeyboardTextSizes(
                RedrawPreferences.getInstance().getCharKeyFontSize(),
                RedrawPreferences.getInstance().getLabelKeyFontSize(),
                RedrawPreferences.getInstance().getHintFontSize(),
                RedrawPreferences.getInstance().getKeyPreviewFontSize()));


        // The numbers row is hidden in the preview, which is why updateKeyboardTheme never
        // re-themes it.
        mTestNumbersView.setVisibility(View.GONE);

        List<Language> selectedLangs = LanguageManager.getInstance().getSelectedLanguages();
        // indexOf returns -1 if the selected language is missing from the selected list, and that
        // value is passed on unchanged.
        int selectedLang = selectedLangs.indexOf(LanguageManager.getInstance().getSelectedLanguage());
        mTestKeyboardView.setLanguages(selectedLangs, selectedLang);

        // All four views first get the installed theme. updateKeyboardTheme below then overrides
        // the keyboard, strip and container with the preview scheme.
        mTestKeyboardContainer.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        mTestKeyboardView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        mTestStripView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());
        mTestNumbersView.setKeyboardTheme(ThemeManager.getInstance().getCurrentTheme());

        updateKeyboardTheme();
    }

    private void addBackgroundFunctionality() {

        // Each tap on a background colour stores its position as the preview background index and
        // redraws the preview.
        BackgroundColorsAdapter adapterPrimary = new BackgroundColorsAdapter(getActivity(), CustomThemeManager.getInstance().getCustomBacks());
        adapterPrimary.setListener(new ColorsAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                CustomThemeManager.getInstance().setPreviewCustomBackgroundIndex(position);

                updateKeyboardTheme();
            }
        });
        mRecyclerBackgroundColors.setAdapter(adapterPrimary);
        mRecyclerBackgroundColors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The spacing decoration gets the item count, the circle item size and the tablet flag, so
        // it can space the row for the device.
        int colorSize = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        boolean isTable = getActivity().getResources().getBoolean(R.bool.is_tablet_device);
        mRecyclerBackgroundColors.addItemDecoration(new GridSpacingItemDecoration(adapterPrimary.getItemCount(), colorSize, false, isTable));


        // Switches the preview to the picture background only if it is not already in use. It sets
        // the manager flag, loads the picture into the theme and redraws.
        mImageUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewSelectorUse.getVisibility() != View.VISIBLE) {
                    mViewSelectorUse.setVisibility(View.VISIBLE);
                    CustomThemeManager.getInstance().putIsImageLoaded(true);
                    loadImageBackground();
                    updateKeyboardTheme();
                }
            }
        });

        // Switches back to a solid background only if the picture is in use. It clears the flag
        // and replaces the preview background with its solid form.
        mImageRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewSelectorUse.getVisibility() == View.VISIBLE) {
                    mViewSelectorUse.setVisibility(View.GONE);
                    CustomThemeManager.getInstance().putIsImageLoaded(false);
                    loadSolidBackground();
                    updateKeyboardTheme();
                }
            }
        });
    }

    private void addKeyFunctionality() {

        // The listener is registered before setProgress below, so restoring a saved value that
        // differs from the bar's current progress also updates the label, the painter and the
        // preview.
        mSeekBarKeyTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int transparency, boolean fromUser) {
                mTextKeyTransparencyValue.setText(Integer.toString(transparency));

                // The transparency goes both to the static KeyShapePainter and to the preview
                // scheme, so that key shapes and theme colours agree.
                KeyShapePainter.setTransparency(transparency);
                CustomThemeManager.getInstance().setPreviewCustomTransparency(transparency);

                updateKeyboardTheme();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int currentTransparency = CustomThemeManager.getInstance().getCurrentTransparency();
        mSeekBarKeyTransparency.setProgress(currentTransparency);

        // Key shapes are listed against the selected custom theme. A chosen index becomes the
        // preview key shape.
        KeysAdapter adapterShapes = new KeysAdapter(getContext(), CustomThemeManager.getInstance().getKeys(), CustomThemeManager.getInstance().getSelectedCustomTheme());
        adapterShapes.setListener(new KeysAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int index) {
                CustomThemeManager.getInstance().setPreviewCustomKeyShapeIndex(index);

                updateKeyboardTheme();
            }
        });

        KeyColorsAdapter adapterColors = new KeyColorsAdapter(getActivity(), CustomThemeManager.getInstance().getCustomKeys());
        adapterColors.setListener(new ColorsAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                CustomThemeManager.getInstance().setPreviewCustomKeyColorIndex(position);

                updateKeyboardTheme();
            }
        });


        KeyLabelColorsAdapter adapterLabel = new KeyLabelColorsAdapter(getActivity(), CustomThemeManager.getInstance().getCustomKeysLabel());
        adapterLabel.setListener(new ColorsAdapter.OnSelectedListener() {
            @Override
            public void onSelect(int position) {
                CustomThemeManager.getInstance().setPreviewCustomKeyLabelColorIndex(position);

                updateKeyboardTheme();
            }
        });
        // The three key rows are set up like the background row. The shape row uses the larger key
        // item dimension instead of the circle size.
        mRecyclerKeyColors.setAdapter(adapterColors);
        mRecyclerKeyColors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int itemCircle = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        boolean isTable = getActivity().getResources().getBoolean(R.bool.is_tablet_device);
        mRecyclerKeyColors.addItemDecoration(new GridSpacingItemDecoration(adapterColors.getItemCount(), itemCircle, false, isTable));

        mRecyclerLabelColors.setAdapter(adapterLabel);
        mRecyclerLabelColors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        itemCircle = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_circle);
        mRecyclerLabelColors.addItemDecoration(new GridSpacingItemDecoration(adapterLabel.getItemCount(), itemCircle, false, isTable));

        mRecyclerKeyShapes.setAdapter(adapterShapes);
        mRecyclerKeyShapes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        itemCircle = (int) getContext().getResources().getDimension(R.dimen.activity_personalize_selector_item_key);
        mRecyclerKeyShapes.addItemDecoration(new GridSpacingItemDecoration(adapterShapes.getItemCount(), itemCircle, false, isTable));
    }

    /**
     * From API 23 the storage permission is checked at runtime. If it is granted, the picker opens
     * at once. Otherwise the permission is requested, directly when the platform says a rationale
     * should be shown, and after an OK/cancel dialog when it does not. Below API 23 the permission
     * comes with installation, so the picker opens directly.
     */
    public void addImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showMessageOKCancel(getString(R.string.personalize_dialog_request_permission),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_CODE_PERMISSION_READ_STORAGE);
                                }
                            });
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSION_READ_STORAGE);
                }
                // Returns without opening the picker; onRequestPermissionsResult opens it after a
                // grant.
                return;
            }
            else {
                startAddImageActivity();
            }
        } else {
            startAddImageActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_READ_STORAGE: {
                // An empty result array, as happens when the request is interrupted, is treated as
                // a denial and only shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAddImageActivity();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.personalize_snack_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                // Other request codes are passed to the base implementation.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both the pick and the crop.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CODE_IMAGE_LOAD: {
                // The picked image's URI comes in the result data. The manager's background file
                // becomes the crop destination, and without it nothing can be written.
                if (data == null || data.getData() == null) return;
                File file = CustomThemeManager.getInstance().getBackgroundFile();
                if (file == null) return;
                Uri sourceUri = Uri.fromFile(file);
                if (sourceUri == null) return;
                UCrop.Options options = new UCrop.Options();
                // The crop screen is coloured with the app's primary, dark and accent colours.
                options.setStatusBarColor(getColor(R.color.colorPrimaryDark));
                options.setToolbarColor(getColor(R.color.colorPrimary));
                options.setActiveWidgetColor(getColor(R.color.colorAccent));
                options.setToolbarTitle(getString(R.string.activity_ucrop_keyboard_title));

                // Crop the picked image into the background file
                startActivityForResult(UCrop.of(data.getData(), sourceUri)
                        .withAspectRatio(8, 5)
                        .withMaxResultSize(600, 375)
                        .withOptions(options)
                        .getIntent(getContext()), REQUEST_CODE_CROP);
            }
            break;
            case REQUEST_CODE_CROP: {
                // The crop result data is not read, because the cropped picture is already in the
                // background file. The state is marked as picture in use, the selector and
                // thumbnail are shown and refreshed, and the picture is applied to the preview.
                CustomThemeManager.getInstance().putIsImageLoaded(true);
                mViewSelectorUse.setVisibility(View.VISIBLE);
                mImageUse.setVisibility(View.VISIBLE);

                loadImageOnSelector();
                loadImageBackground();
            }
            break;
        }
    }

    /**
     * The manager loads the saved picture into the theme background before the preview is rebuilt
     * from it.
     */
    private void loadImageBackground() {
        CustomThemeManager.getInstance().loadThemeBackground();
        updateKeyboardTheme();
    }

    private void loadSolidBackground() {
        // The preview scheme's background object is changed in place, so the next
        // updateKeyboardTheme picks up the solid form.
        CustomThemeScheme previewTheme = CustomThemeManager.getInstance().getPreviewCustomTheme();
        previewTheme.background.setBackgroundSolid();
        updateKeyboardTheme();
    }

    private void loadImageOnSelector() {
        // When the manager has no drawable, the thumbnail keeps whatever image it already showed.
        Drawable imageDraw = CustomThemeManager.getInstance().getBackgroundDrawable();
        if (imageDraw != null) {
            mImageUse.setImageDrawable(imageDraw);
        }
    }

    private void startAddImageActivity() {
        // The gallery pick over external images is wrapped in a chooser so the user can select the
        // app. Its result comes back as REQUEST_CODE_IMAGE_LOAD.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.personalize_image_app_chooser_title)), REQUEST_CODE_IMAGE_LOAD);
    }

    /**
     * Shows the message with OK and cancel. OK runs the given callback, and cancel only dismisses
     * the dialog.
     */
    private void showMessageOKCancel(String message, MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(getActivity())
                .content(message)
                .negativeText(R.string.generic_cancel)
                .positiveText(R.string.generic_ok)
                .onPositive(onPositive)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Rebuilds theme resources from the current preview scheme and applies them to the keyboard,
     * the strip and the container. It also paints the preview layout with the background's light
     * colour.
     */
    private void updateKeyboardTheme() {
        CustomThemeScheme previewTheme = CustomThemeManager.getInstance().getPreviewCustomTheme();

        KeyboardThemeResources theme = CustomThemeLoader.getThemeResourses(getContext(), previewTheme);

        mTestKeyboardView.setKeyboardTheme(theme);
        mTestStripView.setKeyboardTheme(theme);
        mTestKeyboardContainer.setKeyboardTheme(theme);
        mKeyboardPreview.setBackgroundColor(previewTheme.background.lightColor);
    }

    /**
     * Discards all preview edits by resetting the manager to the installed theme.
     */
    public void onCancel() {
        CustomThemeManager.getInstance().resetToCurrentTheme();
    }

    /**
     * Resolves a colour resource against the fragment's context, which requires the fragment to be
     * attached.
     */
    private int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }
}
