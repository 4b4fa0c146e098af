/*
 * Models one keyboard language: its name, short name, locale, dictionary URL, and selected and
 * downloaded flags. Instances are built from a server language entry, from explicit values, or
 * from a Parcel, and every path rejects a null or empty name. Equality goes by locale only, while
 * ordering puts selected languages first and then sorts by name. This lets lists that mix saved
 * and server languages be deduplicated with contains and ordered with Collections.sort.
 */
package com.dramerio.redrawkeyboard.languages;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dramerio.redrawkeyboard.net.LanguageGoogleResponse;

import java.io.Serializable;

public class Language implements Comparable<Language>, Parcelable, Serializable {
    /**
     * Rebuilds a Language through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Language createFromParcel(Parcel source) {
            return new Language(source);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
    private String mId;
    private String mName;
    private String mLocale;
    private String mDicUrl;
    private boolean mIsDownloaded;
    private boolean mIsSelected;
    private String mShortName;

    /**
     * The read order here must match writeToParcel exactly. Booleans travel as one byte, where any
     * nonzero value means true. Throws IllegalArgumentException if the name read back is null or
     * empty.
     */
    public Language(Parcel source) {
        mId = source.readString();
        mName = source.readString();
        mLocale = source.readString();
        mDicUrl = source.readString();
        mIsDownloaded = source.readByte() != 0;
        mIsSelected = source.readByte() != 0;
        mShortName = source.readString();

        if (TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mLocale);
        dest.writeString(mDicUrl);
        dest.writeByte((byte) (mIsDownloaded ? 1 : 0));
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeString(mShortName);
    }

    /**
     * The selected and downloaded flags stay false because the server entry carries neither.
     */
    public Language(LanguageGoogleResponse lang) {
        mId = lang.id;
        mName = lang.description;
        mLocale = lang.locale;
        mDicUrl = lang.url;
        mShortName = lang.short_name;
        if (TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * mId and mDicUrl stay null, so isDicAvailable returns true only when this locale starts with
     * "en".
     */
    public Language(String name, String shortName, String locale, boolean isSelected, boolean isDownloaded) {
        mName = name;
        this.mShortName = shortName;
        mIsSelected = isSelected;
        mIsDownloaded = isDownloaded;
        mLocale = locale;
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
    }

    public String getShortName() {
        // Falls back to the full name only when no short name exists. An empty short name is
        // returned as it is.
        return mShortName == null ? mName : mShortName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
        mName = name;
    }

    /**
     * Any locale beginning with "en" counts as available even without a URL; en_US with a null URL
     * returns true. Other locales need a non-empty dictionary URL.
     */
    public boolean isDicAvailable() {
        if (mLocale != null && mLocale.startsWith("en")) {
            return true;
        }

        return mDicUrl != null && !mDicUrl.equals("");
    }

    public String getDicUrl() {
        return mDicUrl;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean value) {
        mIsSelected = value;
    }

    public void setDownloaded(boolean downloaded) {
        mIsDownloaded = downloaded;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        Language lang = ((Language) o);
        return lang.getLocale() != null && lang.getLocale().equals(mLocale);
    }

    @Override
    public int compareTo(Language that) {
        if (this.mIsSelected != that.mIsSelected) {
            if (this.mIsSelected && !that.mIsSelected) {
                return -1;
            }
            return 1;
        } else {
            return this.mName.compareTo(that.mName);
        }
    }

    public void toggleSelected() {
        mIsSelected = !mIsSelected;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }
}
