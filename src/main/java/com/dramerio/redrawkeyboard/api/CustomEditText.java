/*
 * An EditText that lets its owner handle the back key through a Runnable.
 */
package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

	private Runnable


backKeyListener;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackKeyListener(Runnable backKeyListener) {
		this.backKeyListener =
				backKeyListener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		// Runs before the input method sees the key, and returning true consumes it, so the
		// keyboard never gets this back press. With no listener set, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && backKeyListener != null) {
			backKeyListener.run();
			return true;
		}

		return super.onKeyPreIme(keyCode, event);

	}
}
