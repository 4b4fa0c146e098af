/*
 * Declares a single no-argument callback, onSuccess, for implementers.
 */
package com.dramerio.redrawkeyboard.utils;

public interface ISoundPoolLoaded {

	void onSuccess();

}
