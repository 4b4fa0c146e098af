/*
 * Keeps two in-memory custom keyboard themes: a preview that the editor changes and a selected one
 * that the keyboard applies. Both are built from the index choices stored in CustomThemeSystem
 * slots, looked up in the component lists from ThemeComponentsLoader. The class is a process-wide
 * singleton, created once by initialize and fetched by getInstance. The slot currently selected in
 * CustomThemeSystem is shared state: the background-file helpers and initCurrentTheme read it, so
 * a slot is selected before a picture is read or schemes are rebuilt. editingIndex and oldIndex
 * track an edit session, which confirmNewTheme or resetToCurrentTheme closes.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dramerio.redrawkeyboard.app.customkeyboard.CustomThemeScheme;
import com.dramerio.redrawkeyboard.app.customkeyboard.background.CustomBackground;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.color.CustomKeyLabelColors;
import com.dramerio.redrawkeyboard.app.customkeyboard.key.shape.CustomKeyShape;
import com.dramerio.redrawkeyboard.themes.ThemeBackgroundDrawable;
import com.dramerio.redrawkeyboard.themes.ThemeManager;

import java.io.File;
import java.util.List;

public class CustomThemeManager {

    /**
     * Id handed to ThemeManager to mark the custom theme as active; isThemeApplied compares the
     * current theme description's id with it.
     */
    public static final int CUSTOM_THEME_ID = 999999999;

    private Context mContext; // Parent application context

    /**
     * The scheme the editor changes. The selected scheme below is what applyTheme publishes.
     */
    private CustomThemeScheme mPreviewCustomTheme;
    private CustomThemeScheme mSelectedCustomTheme;

    /**
     * Indices into the ThemeComponentsLoader lists for the preview's choices, which
     * saveCurrentTheme writes into a slot. Only the preview setters update them, so the
     * non-preview setters leave them untouched.
     */
    private int mPreviewIndexBackground;
    private int mPreviewIndexKeyColor;
    private int mPreviewIndexKeyLabelColor;
    private int mPreviewIndexKeyShape;


    private static CustomThemeManager sInstance;
    /**
     * -1 means no edit session. confirmNewTheme then saves to the last slot instead of this index.
     */
    int editingIndex = -1;
    /**
     * Slot that was selected before editing began; resetToCurrentTheme selects it again.
     */
    int oldIndex = -1;

    /**
     * Throws if called a second time, and getInstance throws until this has run.
     */
    public static void initialize(Context context) {
        if (sInstance != null) {
            throw new IllegalStateException();
        }

        sInstance = new CustomThemeManager(context);
    }

    public static CustomThemeManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException();
        }
        return sInstance;
    }

    /**
     * Keeps the application context, so the singleton is not tied to the lifetime of the passed
     * Context. Construction already reads the selected slot through initCurrentTheme.
     */
    private CustomThemeManager(Context context) {
        this.mContext = context.getApplicationContext();
        initCurrentTheme();

    }

    /**
     * onSuccess runs right after the purchase, before slots are notified and before the new slot
     * is selected. The method then opens an edit session on that slot and rebuilds both schemes
     * from it.
     */
    public void tryToBuyNewSlot(Runnable onSuccess, Runnable onFailure)
    {
        if (CustomThemeSystem.getInstance().hasEnoughCash())
        {
            CustomThemeSystem.getInstance().buySlotAndGetCurrentPrice();
            onSuccess.run();
            CustomThemeSystem.getInstance().notifySlotsChanged();
            // The last index is taken as the slot just bought. The prior selection is kept in
            // oldIndex so it can be restored later.
            this.editingIndex = CustomThemeSystem.getInstance().getLastIndex();
            this.oldIndex = CustomThemeSystem.getInstance().getSelectedIndex();
            CustomThemeSystem.getInstance().selectTheme(editingIndex);
            initCurrentTheme();

        } else {
            onFailure.run();
        }
    }
    /**
     * Both schemes get separate copies of each component, built from the same indices and
     * transparency. This lets preview edits leave the selected scheme alone until applyTheme.
     */
    public void initCurrentTheme() {

        this.mPreviewIndexBackground = CustomThemeSystem.getInstance().getCurrentIndexBackground();
        mPreviewIndexKeyColor = CustomThemeSystem.getInstance().getCurrentIndexKeyColor();
        mPreviewIndexKeyLabelColor = CustomThemeSystem.getInstance().getCurrentIndexKeyLabelColor();
        mPreviewIndexKeyShape = CustomThemeSystem.getInstance().getCurrentIndexKeyShape();

        int transparency = CustomThemeSystem.getInstance().getCurrentTransparency();

        mPreviewCustomTheme = new CustomThemeScheme();

        mPreviewCustomTheme.background =  new CustomBackground(
                ThemeComponentsLoader.getCustomBacks(mContext).get(mPreviewIndexBackground));

        mPreviewCustomTheme.keyColor =  new CustomKeyColors(
                ThemeComponentsLoader.getCustomKeys(mContext).get(mPreviewIndexKeyColor));

        mPreviewCustomTheme.keyLabelColor =  new CustomKeyLabelColors(
                ThemeComponentsLoader.getCustomKeysLabel(mContext).get(mPreviewIndexKeyLabelColor));

        mPreviewCustomTheme.keyShape = new CustomKeyShape (ThemeComponentsLoader.getCustomKeyShapes()
                .get(mPreviewIndexKeyShape));

        mPreviewCustomTheme.transparency = transparency;

        mSelectedCustomTheme = new CustomThemeScheme();

        mSelectedCustomTheme.background = new CustomBackground(
                ThemeComponentsLoader.getCustomBacks(mContext).get(mPreviewIndexBackground));

        mSelectedCustomTheme.keyColor =  new CustomKeyColors(
                ThemeComponentsLoader.getCustomKeys(mContext).get(mPreviewIndexKeyColor));

        mSelectedCustomTheme.keyLabelColor =  new CustomKeyLabelColors(
                ThemeComponentsLoader.getCustomKeysLabel(mContext).get(mPreviewIndexKeyLabelColor));

        mSelectedCustomTheme.keyShape = new CustomKeyShape (ThemeComponentsLoader.getCustomKeyShapes()
                .get(mPreviewIndexKeyShape));

        mSelectedCustomTheme.transparency = transparency;

        // The picture is loaded only when a slot is current and its file exists. The same Drawable
        // instance is then set on both schemes.
        if (CustomThemeSystem.getInstance().getCurrentTheme() != null) {
            if (existsPicture()) {
                // No separator is added between the files directory and the slot path, so the
                // stored path supplies its own leading one.
                Drawable backgroundImage = Drawable.createFromPath(mContext.getFilesDir()
                        + CustomThemeSystem.getInstance().getCurrentBackgroundPath());
                if (backgroundImage != null)
                {
                    mPreviewCustomTheme.background.setBackgroundImage(backgroundImage);
                    mSelectedCustomTheme.background.setBackgroundImage(backgroundImage);

                    // A file can exist while the slot's hasImage flag is false. In that case both
                    // backgrounds are switched back to solid after the image is set.
                    if (!CustomThemeSystem.getInstance().getCurrentTheme().hasImage)
                    {
                        mPreviewCustomTheme.background.setBackgroundSolid();
                        mSelectedCustomTheme.background.setBackgroundSolid();
                    }
                }
            }
        }
    }

    public CustomThemeScheme getPreviewCustomTheme() {
        return mPreviewCustomTheme;
    }

    /**
     * Replaces the whole object; the preview index fields keep their old values.
     */
    public void setPreviewCustomTheme(CustomThemeScheme theme) {
        mPreviewCustomTheme = theme;
    }

    public CustomThemeScheme getSelectedCustomTheme() {
        return mSelectedCustomTheme;
    }

    /**
     * Copies colours into the existing background object rather than replacing it, so that object,
     * and any image already set on it, is kept.
     */
    public void setPreviewCustomBackgroundIndex(final int value) {
        final CustomBackground s = ThemeComponentsLoader.getCustomBacks(mContext).get(value);
        this.mPreviewIndexBackground = value;
        this.mPreviewCustomTheme.background.name = s.name;
        this.mPreviewCustomTheme.background.baseColor = s.baseColor;
        this.mPreviewCustomTheme.background.lightColor = s.lightColor;
        this.mPreviewCustomTheme.background.darkColor = s.darkColor;
        this.mPreviewCustomTheme.background.baseFontColor = s.baseFontColor;
        this.mPreviewCustomTheme.background.lightFontColor = s.lightFontColor;
        this.mPreviewCustomTheme.background.darkFontColor = s.darkFontColor;
    }

    /**
     * Same copy into the selected scheme, but mPreviewIndexBackground is not changed.
     */
    public void setCustomBackgroundIndex(final int value) {

        final CustomBackground s = ThemeComponentsLoader.getCustomBacks(mContext).get(value);
        this.mSelectedCustomTheme.background.name = s.name;
        this.mSelectedCustomTheme.background.baseColor = s.baseColor;
        this.mSelectedCustomTheme.background.lightColor = s.lightColor;
        this.mSelectedCustomTheme.background.darkColor = s.darkColor;
        this.mSelectedCustomTheme.background.baseFontColor = s.baseFontColor;
        this.mSelectedCustomTheme.background.lightFontColor = s.lightFontColor;
        this.mSelectedCustomTheme.background.darkFontColor = s.darkFontColor;
    }

    /**
     * A new copy is made so that later edits to the scheme never change the shared list entry.
     */
    public void setPreviewCustomKeyColorIndex(final int value) {
        final CustomKeyColors s = ThemeComponentsLoader.getCustomKeys(mContext).get(value);
        this.mPreviewIndexKeyColor = value;
        this.mPreviewCustomTheme.keyColor = new CustomKeyColors(s);
    }

    public void setPreviewCustomKeyLabelColorIndex(final int value) {
        final CustomKeyLabelColors s = ThemeComponentsLoader.getCustomKeysLabel(mContext).get(value);
        this.mPreviewIndexKeyLabelColor = value;
        this.mPreviewCustomTheme.keyLabelColor = new CustomKeyLabelColors(s);
    }

    /**
     * Selected-scheme setters copy the entry but record no index.
     */
    public void setCustomKeyColorIndex(final int value) {
        final CustomKeyColors s = ThemeComponentsLoader.getCustomKeys(mContext).get(value);
        this.mSelectedCustomTheme.keyColor = new CustomKeyColors(s);
    }

    public void setCustomKeyLabelColorIndex(final int value) {
        final CustomKeyLabelColors s = ThemeComponentsLoader.getCustomKeysLabel(mContext).get(value);
        this.mSelectedCustomTheme.keyLabelColor = new CustomKeyLabelColors(s);
    }

    public void setPreviewCustomKeyShapeIndex(final int value) {

        final CustomKeyShape s = ThemeComponentsLoader.getCustomKeyShapes().get(value);
        this.mPreviewIndexKeyShape = value;
        this.mPreviewCustomTheme.keyShape = new CustomKeyShape(s);
    }

    public void setCustomKeyShapeIndex(final int value) {
        final CustomKeyShape s = ThemeComponentsLoader.getCustomKeyShapes().get(value);
        this.mSelectedCustomTheme.keyShape = new CustomKeyShape(s);
    }

    /**
     * Transparency has no index field; saveCurrentTheme reads it straight from the preview scheme.
     */
    public void setPreviewCustomTransparency(final int value) {
        this.mPreviewCustomTheme.transparency = value;
    }

    public void setCustomTransparency(final int value) {
        this.mSelectedCustomTheme.transparency = value;
    }


    /**
     * Image mode needs both the flag and an existing file; otherwise the background falls back to
     * solid. For example, true with a missing file gives solid.
     */
    public void setPreviewCustomBackground(boolean isImageBackground) {
        if (isImageBackground && existsPicture())
        {
            Drawable b = getBackgroundDrawable();
            this.mPreviewCustomTheme.background.setBackgroundImage(b);
        } else
        {
            this.mPreviewCustomTheme.background.setBackgroundSolid();
        }
    }

    public void setBackground(boolean isImageBackground) {
        if (isImageBackground && existsPicture())
        {
            Drawable b = getBackgroundDrawable();
            this.mSelectedCustomTheme.background.setBackgroundImage(b);
        } else
        {
            this.mSelectedCustomTheme.background.setBackgroundSolid();
        }
    }

    /**
     * After this, selected and preview are the same object, so any further preview edit also
     * changes the applied theme until initCurrentTheme rebuilds them.
     */
    public void applyTheme()
    {
        // Sharing the object also means the preview index fields now describe the applied theme.
        mSelectedCustomTheme = mPreviewCustomTheme;
        ThemeManager.getInstance().selectThemeById(CUSTOM_THEME_ID);
    }

    /**
     * Pass-throughs to ThemeComponentsLoader; the index setters look up the same lists.
     */
    public List<CustomBackground> getCustomBacks() {
        return ThemeComponentsLoader.getCustomBacks(mContext);
    }

    public List<CustomKeyColors> getCustomKeys() {
        return ThemeComponentsLoader.getCustomKeys(mContext);
    }

    public List<CustomKeyLabelColors> getCustomKeysLabel() {
        return ThemeComponentsLoader.getCustomKeysLabel(mContext);
    }

    public List<CustomKeyShape> getKeys() {
        return ThemeComponentsLoader.getCustomKeyShapes();
    }

    /**
     * The slot is selected first, so that existsPicture and getBackgroundDrawable in the
     * background setters read that slot's picture path.
     */
    public void useThemeAtIndex(int index) {
        CustomThemeSystem.getInstance().selectTheme(index);
        CustomSlot s = CustomThemeSystem.getInstance().getThemeAtPosition(index);

        // Each component is written to both schemes from the same slot index. For example, a slot
        // with indexKeyColor 3 gives both schemes their own copy of key colour entry 3.
        setPreviewCustomBackgroundIndex(s.indexBackground);
        setCustomBackgroundIndex(s.indexBackground);

        setPreviewCustomKeyColorIndex(((s.indexKeyColor)));
        setCustomKeyColorIndex((s.indexKeyColor));

        setPreviewCustomKeyLabelColorIndex((s.indexKeyLabelColor));
        setCustomKeyLabelColorIndex((s.indexKeyLabelColor));

        setPreviewCustomKeyShapeIndex(( (s.indexKeyShape)));
        setCustomKeyShapeIndex(( (s.indexKeyShape)));

        setPreviewCustomTransparency((s.transparency));
        setCustomTransparency((s.transparency));

        // The background mode is set last, after the colours have been copied into the background
        // objects.
        setPreviewCustomBackground(s.hasImage);
        setBackground(s.hasImage);
    }

    public void saveCurrentTheme(View view, int theme)
    {
        // The slot is built only from preview state: the index fields, the preview transparency
        // and whether the preview background is an image. The view is passed to saveEditedTheme
        // with it.
        CustomThemeSystem.getInstance().saveEditedTheme(theme, new CustomSlot( mPreviewIndexBackground, (mPreviewCustomTheme.background.isBackgroundImage()),
                (mPreviewIndexKeyColor), (mPreviewIndexKeyLabelColor), (mPreviewIndexKeyShape),
                (mPreviewCustomTheme.transparency), null), view);
        CustomThemeSystem.getInstance().notifySlotsChanged();
    }





    /**
     * With no session open, the theme is saved to the last slot. Otherwise it is saved to
     * editingIndex and the session is closed. tryToBuyNewSlot sets editingIndex to the last index,
     * so a bought slot takes the second branch.
     */
    public void confirmNewTheme(View previewView)
    {


        if (editingIndex==-1) {
            saveCurrentTheme(previewView, CustomThemeSystem.getInstance().getLastIndex());
            applyTheme();
        } else {
            saveCurrentTheme(previewView, editingIndex);
            applyTheme();
            oldIndex = -1;
            editingIndex = -1;

        }
    }

    public File getCustomPreviewFile()
    {
        return CustomUtils.getCustomPreviewFile(this.mContext, CustomThemeSystem.getInstance().getCurrentPath());
    }

    /**
     * True only when ThemeManager's active theme is the custom one and the given position is the
     * selected slot.
     */
    public boolean isThemeApplied(int position)
    {
        if (ThemeManager.getInstance().getCurrentThemeDescription().id == CUSTOM_THEME_ID
                && CustomThemeSystem.getInstance().getSelectedIndex() == position)
        {
            return true;
        } else return false;
    }

    /**
     * Copies the slot into both schemes, then publishes them as the active theme.
     */
    public void applyExistingTheme(int position)
    {
        useThemeAtIndex(position);
        applyTheme();
    }

    public boolean isThemeDeleted(int position)
    {
        return CustomThemeSystem.getInstance().getThemeAtPosition(position).isDeleted();
    }

    /**
     * Listeners are notified right after removal so they see the changed slot list.
     */
    public void removeTheme(int position)
    {
        CustomThemeSystem.getInstance().removeTheme(position);
        CustomThemeSystem.getInstance().notifySlotsChanged();

    }

    /**
     * Remembers the current selection, selects the slot to edit and rebuilds both schemes from it
     * before onSuccess runs.
     */
    public void setEditingSlot(int position, Runnable onSuccess)
    {
        this.editingIndex = position;
        this.oldIndex = CustomThemeSystem.getInstance().getSelectedIndex();
        CustomThemeSystem.getInstance().selectTheme((position));
        initCurrentTheme();

        onSuccess.run();
    }

    /**
     * Decodes the current slot's background file as ARGB_8888 and pairs the full image with a crop
     * of its lower part.
     */
    public void loadThemeBackground() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeFile(mContext.getFilesDir()
                + CustomThemeSystem.getInstance().getCurrentBackgroundPath(), bounds );

        // Bottom 40% of the image is used for the space area
        Bitmap bmpSpace = Bitmap.createBitmap(bmp,  0, (int) ((double) bmp.getHeight() * 0.6), bmp.getWidth(),
                (int) ((double) bmp.getHeight() * 0.4));
        // With a 999-pixel-tall image, the crop starts at row (int)599.4 = 599 and is (int)399.6 =
        // 399 rows tall, ending at row 997. Truncation keeps it inside the bitmap.
        ThemeBackgroundDrawable screen_ = new ThemeBackgroundDrawable(mContext, new BitmapDrawable(mContext.getResources(), bmp)
                ,new BitmapDrawable(mContext.getResources(), bmpSpace)
        );

        // Sets the image only on the preview scheme, reached through the singleton rather than
        // this.
        CustomThemeManager.getInstance().getPreviewCustomTheme()
                .background.setBackgroundImage(screen_);



    }

    /**
     * Creates the parent directories so a caller can write to the returned file, which may not
     * exist yet.
     */
    public File getBackgroundFile()
    {
        File file = new File(mContext.getFilesDir()
                + CustomThemeSystem.getInstance().getCurrentBackgroundPath());
        file.getParentFile().mkdirs();
        return file;
    }



    public Drawable getBackgroundDrawable()
    {

        // Drawable.createFromPath returns null when the file cannot be opened or decoded.
        return Drawable.createFromPath(mContext.getFilesDir()
                + CustomThemeSystem.getInstance().getCurrentBackgroundPath());
    }

    /**
     * Checks only that the file exists, not that it decodes.
     */
    public boolean existsPicture()
    {
        File background = new File(mContext.getFilesDir()
                + CustomThemeSystem.getInstance().getCurrentBackgroundPath());
        return background.exists();
    }

    /**
     * Reads the current slot's flag, not the file. A slot can have a file while this is false.
     */
    public boolean isImageLoaded() {
        return CustomThemeSystem.getInstance().getCurrentTheme().hasImage;
    }

    /**
     * Writes the flag directly on the current slot object without notifying slot listeners.
     */
    public void putIsImageLoaded(boolean loaded) {
        CustomThemeSystem.getInstance().getCurrentTheme().hasImage = (loaded);
    }
    /**
     * These read the stored values of the current slot, not the preview index fields, which can
     * differ during editing.
     */
    public int getCurrentIndexKeyColor()
    {
        return CustomThemeSystem.getInstance().getCurrentIndexKeyColor();
    }

    public int getCurrentIndexKeyLabelColor()
    {
        return CustomThemeSystem.getInstance().getCurrentIndexKeyLabelColor();
    }

    public int getCurrentIndexBackgroundColor()
    {
        return CustomThemeSystem.getInstance().getCurrentIndexBackground();
    }

    public int getCurrentIndexKeyShape()
    {
        return CustomThemeSystem.getInstance().getCurrentIndexKeyShape();
    }

    public int getCurrentTransparency()
    {
        return CustomThemeSystem.getInstance().getCurrentTransparency();

    }

    /**
     * Selects the slot saved when the session began and closes the session. The schemes are not
     * rebuilt here.
     */
    public void resetToCurrentTheme()
    {
        CustomThemeSystem.getInstance().selectTheme((oldIndex));
        this.editingIndex = -1;
        this.oldIndex = -1;
    }
    public int getCurrentTheme() {
        // Position of the current slot in the slot list, found with List.indexOf, which returns -1
        // when it is absent.
        return CustomThemeSystem.getInstance().getCustomSlots().indexOf(CustomThemeSystem.getInstance().getCurrentTheme());
    }

}
