/*
 * Holds one entry of the server language list, with public fields filled by Jackson from JSON keys
 * of the same names; LanguageManager turns each entry into a Language. Entries order by locale
 * string, so de_DE comes before en_US.
 */
package com.dramerio.redrawkeyboard.net;

import java.io.Serializable;

public class LanguageGoogleResponse implements Serializable, Comparable {
    public String id;
    public String description;
    public String locale;
    public String checksum;
    public String filesize;
    public String url;
    public String version;
    public String update;
    public String formatversion;
    public String rawChecksum;
    public String short_name;


    @Override
    public int compareTo(Object another) {
        LanguageGoogleResponse prLang = (LanguageGoogleResponse) another;
        if (prLang.locale.compareTo(locale) > 0) {
            return -1;
        } else if (prLang.locale.compareTo(locale) < 0) {
            return 1;
        }
        return 0;
    }
}
