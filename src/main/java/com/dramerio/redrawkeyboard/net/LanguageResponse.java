/*
 * Holds one language entry with an id, name, locale and dictionary field. Entries order by name,
 * so French comes before German.
 */
package com.dramerio.redrawkeyboard.net;

import java.io.Serializable;

public class LanguageResponse implements Serializable, Comparable {
    public int id;
    public String name;
    public String locale;
    public String dictionary;

    @Override
    public int compareTo(Object another) {
        LanguageResponse prLang = (LanguageResponse) another;
        if (prLang.name.compareTo(name) > 0) {
            return -1;
        } else if (prLang.name.compareTo(name) < 0) {
            return 1;
        }
        return 0;
    }
}
