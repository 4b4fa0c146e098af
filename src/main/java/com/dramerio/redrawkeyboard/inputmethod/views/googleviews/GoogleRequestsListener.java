/*
 * Callbacks reporting Google request outcomes: Drive file lists for Docs and Sheets, their
 * failures, sign-out, and text translation as single or batched strings.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import com.google.api.services.drive.model.File;

import java.util.List;

public interface GoogleRequestsListener {
	void onGoogleDocsComplete(List<File> files);
	void onGoogleSheetsComplete(List<File> files);
	void onGoogleDocsFailed();
	void onGoogleSheetsFailed();
	void onSignOutDocs();
	void onTranslateTextComplete(String messageTranslated, String originalLanguage);
	void onTranslateTextComplete(List<String> messagesTranslated, String originalLanguage);
}
