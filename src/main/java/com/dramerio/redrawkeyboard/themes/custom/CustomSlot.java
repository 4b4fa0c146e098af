/*
 * Holds one custom theme slot's choices (background, key color, key label color, key shape and
 * transparency indexes, plus an image flag) and whether the slot is empty. A slot is filled
 * through a constructor, updateTheme or enableTheme, each of which clears the deleted flag. It is
 * emptied by removeTheme, which resets every index to -1 and drops the description. The class is
 * Serializable, but description is transient, so a deserialized slot comes back with a null
 * description until enableTheme or updateTheme sets it again.
 */
package com.dramerio.redrawkeyboard.themes.custom;

import com.dramerio.redrawkeyboard.themes.InstalledThemeDescription;

import java.io.Serializable;

public class CustomSlot implements Serializable {

    int indexBackground;
    boolean hasImage;
    int indexKeyColor;
    int indexKeyShape;
    int transparency;
    transient InstalledThemeDescription description;
    private boolean isDeleted;
    int indexKeyLabelColor;

    /**
     * A fresh slot starts empty: marked deleted, with -1 in each index and no description.
     */
    CustomSlot() {
        removeTheme();
    }

    /**
     * Leaves indexKeyLabelColor at the int default of 0, unlike the seven-argument constructor.
     */
    CustomSlot(int indexBack, boolean hasImage, int indexKeyColor, int indexKeyShape, int transparency, InstalledThemeDescription description) {
        this.indexBackground = indexBack;
        this.hasImage = hasImage;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;
        this.description = description;
        this.isDeleted = false;
    }

    CustomSlot(int indexBack, boolean hasImage, int indexKeyColor, int indexKeyLabelColor, int indexKeyShape, int transparency, InstalledThemeDescription description) {
        this.indexBackground = indexBack;
        this.hasImage = hasImage;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyLabelColor = indexKeyLabelColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;
        this.description = description;
        this.isDeleted = false;
    }


    /**
     * Copies every setting and shares the same description object, but always yields a live slot
     * even when the source slot was deleted.
     */
    CustomSlot(CustomSlot selectedSlot) {
        this.indexBackground = selectedSlot.indexBackground;
        this.hasImage = selectedSlot.hasImage;
        this.indexKeyColor = selectedSlot.indexKeyColor;
        this.indexKeyLabelColor = selectedSlot.indexKeyLabelColor;
        this.indexKeyShape = selectedSlot.indexKeyShape;
        this.transparency = selectedSlot.transparency;
        this.description = selectedSlot.description;
        this.isDeleted = false;
    }

    public void enableTheme(InstalledThemeDescription description) {
        this.description = description;
        this.isDeleted = false;
    }

    public void removeTheme() {
        indexBackground = -1;
        hasImage = false;
        indexKeyColor = -1;
        indexKeyLabelColor = -1;
        indexKeyShape = -1;
        transparency = -1;
        this.description = null;
        this.isDeleted = true;
    }

    /**
     * indexKeyLabelColor is not among the arguments, so it keeps whatever value the slot already
     * had.
     */
    public void updateTheme(int indexBack, boolean hasImage, int indexKeyColor, int indexKeyShape, int transparency, InstalledThemeDescription description) {
        indexBackground = indexBack;
        this.hasImage = hasImage;
        this.indexKeyColor = indexKeyColor;
        this.indexKeyShape = indexKeyShape;
        this.transparency = transparency;

        enableTheme(description);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public InstalledThemeDescription getDescription() {
        return description;
    }
}
