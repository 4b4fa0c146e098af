package com.dramerio.redrawkeyboard.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCbcWithIntegrityTest {
    private static final int FLAGS = Base64.NO_WRAP | Base64.CRLF;

    @Test
    public void textEncryptedByTheStripDecryptsAndAChangedOneDoesNot() {
        // the strip encrypts with flags 6, the decrypted view decrypts with NO_WRAP | CRLF
        final String encrypted = AesCbcWithIntegrity.encryptString("meet me at 8", 6);
        assertNotEquals("meet me at 8", encrypted);
        assertEquals("meet me at 8", AesCbcWithIntegrity.decryptString(encrypted, FLAGS));

        final byte[] bytes = Base64.decode(encrypted, FLAGS);
        bytes[20] ^= 1;
        assertNull(AesCbcWithIntegrity.decryptString(Base64.encodeToString(bytes, FLAGS), FLAGS));
        assertNull(AesCbcWithIntegrity.decryptString("plain clipboard text", FLAGS));
    }
}
