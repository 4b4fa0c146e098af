/*
 * Wraps a list of LanguageResponse entries with a total kept as a string.
 */
package com.dramerio.redrawkeyboard.net;

import java.util.List;

public class LanguagesResponse {
    public String total;
    public List<LanguageResponse> list;
}
