/*
 * Holds the common, serializable description of an installed theme: its id, name, thumbnail,
 * owning loader id and timestamp. Uri is not serializable, so the thumbnail is written as its
 * string form and parsed back on read. timestamp is transient and comes back as 0 after
 * deserialization, not the constructor default of -1. Equality and hashing use id, loaderId, name
 * and thumbnail, but not timestamp.
 */
package com.dramerio.redrawkeyboard.themes;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class InstalledThemeDescription implements Serializable {
    /**
     * This is a fixed value, so serialized data stays readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 123456L;

    /**
     * This field is not final, and it takes part in equals and hashCode. If it is changed while
     * the object sits in a hash set or map, lookups for it will fail.
     */
    public int loaderId;
    public final int id;
    public final String name;
    protected transient Uri thumbnailUri;
    public transient long timestamp;

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public InstalledThemeDescription(Uri thumbnail, String name, int id) {
        this(thumbnail, name, id, -1);
    }

    public boolean canDelete() {
        return false;
    }

    public InstalledThemeDescription(Uri thumbnail, String name, int id, long timestamp) {
        this.thumbnailUri = thumbnail;
        this.name = name;
        this.id = id;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InstalledThemeDescription)) return false;

        InstalledThemeDescription that = (InstalledThemeDescription) o;

        if (id != that.id) return false;
        if (loaderId != that.loaderId) return false;
        if (thumbnailUri != null ? !thumbnailUri.equals(that.thumbnailUri) : that.thumbnailUri !=
                null)
            return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
        int result = thumbnailUri != null ? thumbnailUri.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + loaderId;
        return result;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The thumbnail is written right after the default fields, and readObject must read it
        // back in the same order. A null thumbnail is written as a null object.
        out.writeObject(thumbnailUri != null ? thumbnailUri.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String thumbnail = (String) in.readObject();
        thumbnailUri = thumbnail != null ? Uri.parse(thumbnail) : null;
    }
}
