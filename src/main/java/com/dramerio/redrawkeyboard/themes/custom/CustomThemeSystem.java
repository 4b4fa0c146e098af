/*
 * Keeps the user's custom keyboard theme slots in a process-wide singleton; initialize must run
 * once before getInstance, and the constructor loads the selected index and the slot list from the
 * default SharedPreferences. Slots are added by sync or by a CashierManager purchase, then edited,
 * cleared and selected by position, and each change to the list is written back as one serialized
 * string. The selected index decides which slot the getCurrent getters read, with fixed defaults
 * when it is out of range. Each slot carries an InstalledThemeDescription that points at a preview
 * image under the app's files directory, and listeners get those descriptions from
 * notifySlotsChanged.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.cashier.CashierManager;
import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;
import com.dramerio.redrawkeyboard.themes.ThemeManager;
import com.dramerio.redrawkeyboard.utils.RedrawUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CustomThemeSystem {
    public interface OnSlotsChanged{
        void notifyOnSlotChanged(List<InstalledThemeDescription> list);
    }


    private static final String PATH_PREVIEW = "/themes/custom/";
    private static final String FILE_PREVIEW = "/preview.jpg";
    private static final String BACKGROUND_FILE = "/custom_theme_image.png";

    private static CustomThemeSystem sInstance;

    /**
     * Throws on a second call so the slot list is loaded from preferences only once per process.
     */
    public static void initialize(Context context) {
        if(sInstance != null)
            throw new IllegalStateException();

        sInstance = new CustomThemeSystem(context);
    }

    /**
     * Throws if initialize has not run yet.
     */
    public static CustomThemeSystem getInstance() {
        if (sInstance == null)
            throw new IllegalStateException();

        return sInstance;
    }
    private List<CustomSlot> createdThemes;
    /**
     * Raw index into createdThemes; -1 means it has not been read from preferences yet.
     */
    private int selectedIndex = -1;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and callbacks run in no fixed
     * order.
     */
    private Set<OnSlotsChanged> listeners;
    private Context mContext;

    /**
     * The selected index is read first, then getCustomSlots loads the list and builds a
     * description for each slot.
     */
    private CustomThemeSystem(Context context) {
        this.listeners = new HashSet<>();
        this.mContext = context;
        selectedIndex = getSelectedIndexFromPrefs();
        getCustomSlots();
    }

    /**
     * Brings the local slot count up to the synced count. For example, with 2 local and 5 synced,
     * slots 3 to 5 are appended as empty slots. When the counts match, nothing is written; when
     * the synced count is lower, the loop adds nothing but the list is still saved.
     */
    public void initSlotsFromSync(int numPurchasedSlots) {
        RedrawPreferences prefs =  RedrawPreferences.getInstance();

        int numLocalSlots = prefs.getNumPurchasedSlots();

        if (numLocalSlots == numPurchasedSlots)
            return;

        if (numLocalSlots == 0 && numPurchasedSlots > 0) {
            generateEmptySlots(0, numPurchasedSlots);
            return;
        }

         generateEmptySlots(numLocalSlots, numPurchasedSlots);
    }

    /**
     * Appends endIndex - startIndex empty slots. Each description is built from the list size at
     * that moment rather than from i, so it always matches the slot's real index.
     */
    public void generateEmptySlots(int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            CustomSlot slot = new CustomSlot();
            slot.description = generateInstalledThemeDescription(createdThemes.size());
            createdThemes.add(createdThemes.size(), slot);
        }
        saveCustomSlotsToPrefs();
    }

    /**
     * Asks the cashier for the cost of the next slot; with 2 slots purchased, this is the price of
     * slot number 3.
     */
    public int getCurrentPrice() {
        return CashierManager.getInstance()
                .getSlotCostForSlot(CashierManager.getInstance().getPurchasedSlots() + 1);
    }

    public boolean hasEnoughCash() {
        return CashierManager.getInstance().hasEnoughCoinsForNextSlot();
    }

    /**
     * Returns -1 when coins are short. Otherwise the purchase is made before the slot is appended
     * and saved, and the cost just charged is returned.
     */
    public int buySlotAndGetCurrentPrice() {
        if(!hasEnoughCash()){
            return -1;
        }

        CashierManager.getInstance().purchaseSlot();
        CustomSlot newSlot = new CustomSlot();
        createdThemes.add(newSlot);
        saveCustomSlotsToPrefs();

        return CashierManager.getInstance().getLastPurchasedSlotCost();
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public CustomSlot getThemeAtPosition(int position) {
        int sortedPosition = getSortIndex(position);
        CustomSlot slot = null;
        if (sortedPosition >= 0 && sortedPosition < createdThemes.size() )
            slot =  createdThemes.get(sortedPosition);

        return  slot;
    }

    public CustomSlot getCurrentTheme() {
        CustomSlot slot = null;
        if(selectedIndex >= 0 && selectedIndex < createdThemes.size()) {
            slot = createdThemes.get(selectedIndex);
        }

        return slot;
    }

    /**
     * Replaces the slot at the position, saves the list, snapshots the given view as that slot's
     * preview image, and makes the slot the selected one in memory only; the new selection is not
     * written to preferences here. The position must be a valid index, or set throws.
     */
    public void saveEditedTheme(int position, CustomSlot themeDisabled, View maincontainer) {
        position = getSortIndex(position);
        // Replaces the stored object with the edited one rather than changing the old one in
        // place.
        createdThemes.set(position,themeDisabled) ; // override copy
        saveCustomSlotsToPrefs();
        CustomUtils.savePreviewImage(mContext, maincontainer, getCurrentPath(position));
        selectedIndex = position;
        // Built after the preview is saved, so the description points at the file just written.
        themeDisabled.description = generateInstalledThemeDescription(position);
    }

    /**
     * Clears the slot in place instead of removing it, so the indices of the other slots and their
     * preview paths stay the same.
     */
    public void removeTheme(int position) {
        position = getSortIndex(position);
        CustomSlot slot = createdThemes.get(position);
        slot.removeTheme();
        saveCustomSlotsToPrefs();

        boolean isLastThemeRemoved = true;
        for (CustomSlot theme : createdThemes) {
            if (!theme.isDeleted()) {
                isLastThemeRemoved = false;
                break;
            }
        }
        // Runs when no live slot is left or when the cleared slot was the selected one, and
        // removes the theme with this fixed id from ThemeManager.
        if (isLastThemeRemoved || getSelectedIndex() == position)
            ThemeManager.getInstance().removeThemeById(999999999);
    }

    public void selectTheme(int position) {
        // Any out-of-range position falls back to 0; with 3 slots, position 7 selects slot 0.
        position = position < 0 || position >= createdThemes.size() ? 0 : position;
        selectedIndex = getSortIndex(position);
        // apply writes to preferences asynchronously.
        setSelectedIndexToPrefs(selectedIndex);
    }

    /**
     * Reloads from preferences when the index is -1; the preference defaults to 0 when it was
     * never stored.
     */
    public int getSelectedIndex() {
        if (selectedIndex == -1) {
            selectedIndex = getSelectedIndexFromPrefs();
        }
        return getSortIndex(selectedIndex);
    }

    /**
     * The key color, key shape and background getters fall back to 0 and the label color getter
     * falls back to 1, both for an out-of-range selection and for a negative stored value.
     */
    public int getCurrentIndexBackground() {
        if(selectedIndex < 0 || selectedIndex >= createdThemes.size() )
            return 0;

        int indexBackground = createdThemes.get(selectedIndex).indexBackground;
        return indexBackground >= 0 ? indexBackground : 0;
    }

    public int getCurrentIndexKeyColor() {
        if(selectedIndex < 0 || selectedIndex >= createdThemes.size() )
            return 0;

        int indexKeyColor = createdThemes.get(selectedIndex).indexKeyColor;
        return indexKeyColor >= 0 ? indexKeyColor : 0;
    }

    public int getCurrentIndexKeyLabelColor() {
        if(selectedIndex < 0 || selectedIndex >= createdThemes.size() )
            return 1;

        int indexKeyLabelColor = createdThemes.get(selectedIndex).indexKeyLabelColor;
        return indexKeyLabelColor >= 0 ? indexKeyLabelColor : 1;
    }

    public int getCurrentIndexKeyShape() {
        if(selectedIndex < 0 || selectedIndex >= createdThemes.size() )
            return 0;

        int indexKeyShape = createdThemes.get(selectedIndex).indexKeyShape;
        return indexKeyShape >= 0 ? indexKeyShape : 0;
    }

    /**
     * Unlike the other getters, a stored transparency is returned as is, without being clamped.
     */
    public int getCurrentTransparency() {
        if(selectedIndex < 0 || selectedIndex >= createdThemes.size() )
            return 0;

        return createdThemes.get(selectedIndex).transparency;
    }

    /**
     * Returns a new list on each call, in slot order.
     */
    public List<InstalledThemeDescription> getCustomThemes() {
        List<InstalledThemeDescription> customThemes = new ArrayList<>();
        for (CustomSlot slot : createdThemes) {
            customThemes.add(slot.description);
        }

        return customThemes;
    }

    /**
     * Side effect: getCustomPreviewFile creates the preview's parent directory. The file itself is
     * not checked for existence.
     */
    private InstalledThemeDescription generateInstalledThemeDescription(int position) {
        File previewFile = CustomUtils.getCustomPreviewFile(mContext, getCurrentPath(position));
        Log.d("TAG", "file is oke, adding to installed theme");
        String name = mContext.getString(R.string.custom_theme_name);
        Uri uri = Uri.fromFile(previewFile);
        return new CustomInstalledThemeDescription(uri, name,position);
    }

    public void addListener(OnSlotsChanged onSlotsChanged) {
        this.listeners.add(onSlotsChanged);
    }

    public void removeListener(OnSlotsChanged onSlotsChanged) {
        this.listeners.remove(onSlotsChanged);
    }

    /**
     * Builds a fresh list for each listener, so one listener changing its list does not affect the
     * others.
     */
    public void notifySlotsChanged() {
        for (OnSlotsChanged onSlotsChanged : listeners) {
            onSlotsChanged.notifyOnSlotChanged(getCustomThemes());
        }
    }

    /**
     * Relative path: position 2 gives "/themes/custom/2/preview.jpg", resolved under the app's
     * files directory.
     */
    public String getCurrentPath(int  position) {
        return PATH_PREVIEW + position + FILE_PREVIEW;
    }

    public String getCurrentPath() {
        return getCurrentPath(selectedIndex);
    }

    /**
     * Sits in the same folder as the preview; position 2 gives
     * "/themes/custom/2/custom_theme_image.png".
     */
    public String getCurrentBackgroundPath(int position) {
        return PATH_PREVIEW + position + BACKGROUND_FILE;
    }

    public String getCurrentBackgroundPath() {
        return getCurrentBackgroundPath(selectedIndex);
    }


    /**
     * Loads the list once. Descriptions are rebuilt from each slot's index rather than taken from
     * the stored data.
     */
    public List<CustomSlot> getCustomSlots() {
        if (createdThemes == null) {
            createdThemes = getCustomSlotsFromPrefs();

            for(int i = 0; i < createdThemes.size(); i++) {
                CustomSlot slot = createdThemes.get(i);
                slot.description = generateInstalledThemeDescription(i);
            }
        }
        return createdThemes;
    }

    private int getSelectedIndexFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String TAG_CURRENT = mContext.getResources().getString(R.string.pref_custom_keyboard_current);
        return prefs.getInt(TAG_CURRENT, 0);
    }

    private void setSelectedIndexToPrefs(int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String TAG_CURRENT = mContext.getResources().getString(R.string.pref_custom_keyboard_current);
        prefs.edit().putInt(TAG_CURRENT, index).apply();
    }

    /**
     * Returns an empty list when the preference is missing or does not deserialize to a
     * LinkedList.
     */
    private List<CustomSlot> getCustomSlotsFromPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String TAG_SLOTS = mContext.getResources().getString(R.string.pref_custom_keyboard_slots);
        String slotsRaw = prefs.getString(TAG_SLOTS, null);

        List<CustomSlot> result = new ArrayList<>();

        if (slotsRaw != null) {
            Object serializable = RedrawUtils.stringToObject(slotsRaw);
            if (serializable instanceof LinkedList){
                // Matches what saveCustomSlotsToPrefs writes, since it copies the list into a
                // LinkedList before serializing it.
                result = (LinkedList<CustomSlot>) serializable;
            }
        }

        return result;
    }

    /**
     * Skips saving when the list was never loaded, so an empty list cannot overwrite stored slots.
     */
    private void saveCustomSlotsToPrefs() {
        if (createdThemes == null)
            return;

        LinkedList<CustomSlot> themes = new LinkedList<>(createdThemes);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String TAG_SLOTS = mContext.getResources().getString(R.string.pref_custom_keyboard_slots);

        String slotsRaw = RedrawUtils.objectToString(themes);

        prefs.edit()
                .putString(TAG_SLOTS, slotsRaw)
                .apply();
    }

    /**
     * Returns -1 when there are no slots.
     */
    public int getLastIndex() {
        return createdThemes.size() - 1;
    }

    /**
     * Returns the position unchanged, so list positions and storage indices are the same value
     * throughout.
     */
    private int getSortIndex(int position) {
        return position;
    }
}
