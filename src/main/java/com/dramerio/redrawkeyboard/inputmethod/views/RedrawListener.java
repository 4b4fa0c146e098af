/*
 * Callback set for opening and closing the extension, translate, incognito encrypt and decrypt,
 * and menu views. Only onShowTranslateKeyboard returns a result, a boolean.
 */
package com.dramerio.redrawkeyboard.inputmethod.views;

public interface RedrawListener {

    void onCloseKeyboardExtensionView();

    boolean onShowTranslateKeyboard();

    void onShowTranslateLanguagesKeyboard();

    void onShowTranslateNotActiveKeyboard();

    void onShowIncognitoEncryptView();

    void onShowKeyboardMenu();

    void onCloseIncognitoEncryptView();

    void onShowIncognitoDecryptedView();

    void onCloseIncognitoDecryptedView();

}
