/*
 * Callback that receives a link string to be appended as text.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

public interface AppendLinkListener {
	void appendText(String link);
}
