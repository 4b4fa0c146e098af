package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.inputmethod.views.main.RedrawSuggestionStripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AesCbcWithIntegrityTest {
    private static final int FLAGS = Base64.NO_WRAP | Base64.CRLF;

    @Test
    public void textEncryptedInTheStripDecryptsFromTheClipboard() {
        final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final RedrawSuggestionStripView strip = new RedrawSuggestionStripView(context, null);
        strip.setTextToEncrypt("meet me at 8");
        final String encrypted = ((TextView) strip.findViewById(R.id.enc_type_here_view)).getText().toString();
        assertNotEquals("meet me at 8", encrypted);

        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("encrypted", encrypted));
        final FrameLayout parent = new FrameLayout(context);
        parent.addView(LayoutInflater.from(context).inflate(R.layout.kbd_encryption_decrypted_view, parent, false));
        parent.findViewById(R.id.decrypt_button).performClick();
        assertEquals("meet me at 8",
                ((TextView) parent.findViewById(R.id.encryption_text_view)).getText().toString());
    }

    @Test
    public void changedOrPlainTextIsNotDecrypted() {
        final byte[] bytes = Base64.decode(AesCbcWithIntegrity.encryptString("meet me at 8", 6), FLAGS);
        bytes[20] ^= 1;
        assertNull(AesCbcWithIntegrity.decryptString(Base64.encodeToString(bytes, FLAGS), FLAGS));
        assertNull(AesCbcWithIntegrity.decryptString("plain clipboard text", FLAGS));
    }
}
