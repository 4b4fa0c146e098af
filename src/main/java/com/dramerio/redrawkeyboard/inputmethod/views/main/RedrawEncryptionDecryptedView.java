/*
 * Full-height keyboard panel that decrypts text taken from the clipboard and shows the result in a
 * text view. After inflation it finds its child views, wires a decrypt button to decryptText and
 * wires a clear button to reset the text to its placeholder label. Its height is the stored
 * keyboard container height plus the suggestion strip height, recomputed whenever the view becomes
 * visible. It consumes every touch, so nothing behind it reacts.
 */
package com.dramerio.redrawkeyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.api.MyClipboardManager;
import com.dramerio.redrawkeyboard.inputmethod.AesCbcWithIntegrity;
import com.dramerio.redrawkeyboard.inputmethod.views.googleviews.BaseGoogleKeyboardView;

import java.security.GeneralSecurityException;

public class RedrawEncryptionDecryptedView extends BaseGoogleKeyboardView
{
    private Context mContext;

    /** Height of the view in pixels. */
    public int mEmojiKeyboardHeight;

    private MyClipboardManager mClipboardManager;
    private TextView mEncryptionTextView;
    private Button mDecryptButton;
    private Button mClearTextButton;
    private ImageButton mButtonClose;

    private AesCbcWithIntegrity.SecretKeys mEncryptionKey;

    public RedrawEncryptionDecryptedView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawEncryptionDecryptedView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Applies AppTheme to the context passed in, so it affects that context as a whole, not
        // only this view.
        context.setTheme(R.style.AppTheme);
        // The starting height comes from preferences without the top bar; updateSize later adds
        // the strip height.
        mEmojiKeyboardHeight =  RedrawPreferences.getInstance().getKeyboardContainerHeight();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();

        if(mEmojiKeyboardHeight == 0) {
            mEmojiKeyboardHeight = ResourceUtils.getDefaultKeyboardWidth(res);
        }
        // Replaces the size measured by super: width is the default keyboard width plus horizontal
        // padding, and height is the stored height plus vertical padding.
        setMeasuredDimension(ResourceUtils.getDefaultKeyboardWidth(res) + getPaddingLeft() + getPaddingRight(),
                mEmojiKeyboardHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClipboardManager = new MyClipboardManager();
        mButtonClose = (ImageButton) findViewById(R.id.decrypt_close_button);
        mClearTextButton = (Button) findViewById(R.id.clear_text_button);
        mDecryptButton = (Button) findViewById(R.id.decrypt_button);
        mEncryptionTextView = (TextView) findViewById(R.id.encryption_text_view);
        try {
            // If key generation throws, the stack trace is printed and mEncryptionKey stays null,
            // and inflation carries on.
            mEncryptionKey = AesCbcWithIntegrity.generateStaticKey();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        mClearTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEncryptionTextView.setText(getResources().getString(R.string.encrypt_page_decrypt_label));
            }
        });
        mDecryptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decryptText();
            }
        });
    // Sizes the view once after inflation, and onVisibilityChanged repeats the same sizing each
    // time the view is shown.
    updateSize();
    }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
      if(visibility == VISIBLE) {
        // Recomputing on each show picks up any container height changed in preferences since the
        // view was last shown.
        updateSize();
      }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  private void updateSize() {
    //Set height of emoji view based on top bar height for suggestions/autocompletions
    final int topBarHeight =  getContext().getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
    mEmojiKeyboardHeight = RedrawPreferences.getInstance().getKeyboardContainerHeight() + topBarHeight;
    // Requires FrameLayout.LayoutParams to be set on this view already; any other type fails the
    // cast.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
    params.height = mEmojiKeyboardHeight;
    // Bottom gravity keeps the panel anchored to the bottom edge of its frame.
    params.gravity = Gravity.BOTTOM;
    setLayoutParams(params);
    invalidate();
    requestLayout();
  }

  public void decryptText() {

        final String decryptTextString = mClipboardManager.readFromClipboard(getContext());
        // A null or empty clipboard shows the placeholder label instead of trying to decrypt.
        if(decryptTextString == null || decryptTextString.equals(""))
            mEncryptionTextView.setText(getResources().getString(R.string.encrypt_page_decrypt_label));
        else {
            // Passes the clipboard text, with the Base64 flags NO_WRAP and CRLF, to
            // AesCbcWithIntegrity.decryptString and shows the returned string as it is.
            String decodeString = AesCbcWithIntegrity.decryptString(decryptTextString, Base64.NO_WRAP | Base64.CRLF);
            mEncryptionTextView.setText(decodeString);
        }

    }

    /**
     * Attaches a listener.
     */
    @Override
    public void setListener(final BaseGoogleKeyboardView.Listener listener) {
        // instanceof is false for null, so this check throws IllegalArgumentException only for a
        // null listener.
        if (!(listener instanceof BaseGoogleKeyboardView.Listener))
            throw new IllegalArgumentException();
        super.setListener(listener);
    }

    /**
     * Returns the listener registered to this view.
     */
    @Override
    public BaseGoogleKeyboardView.Listener getListener() {
        return super.getListener();
    }

    //We do nothing here just eat the touches
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
