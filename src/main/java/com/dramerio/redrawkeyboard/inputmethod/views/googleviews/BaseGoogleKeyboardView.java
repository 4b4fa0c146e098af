/*
 * A RelativeLayout base class that holds one redraw listener, which subclasses read through
 * getListener. The two-argument constructor passes defStyle 0 to the three-argument one. Each
 * setListener call replaces the earlier listener, and a null is stored as given.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dramerio.redrawkeyboard.inputmethod.views.RedrawListener;

public class BaseGoogleKeyboardView extends RelativeLayout {
	private Listener mListener;

	public BaseGoogleKeyboardView(final Context context,
								  final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseGoogleKeyboardView(final Context context,
								  final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(final Listener listener) {
		mListener = listener;
	}

	protected Listener getListener() {
		return mListener;
	}

	/**
	 * Adds no methods to RedrawListener; it only narrows the type that setListener accepts.
	 */
	public interface Listener extends RedrawListener {

	}

}
