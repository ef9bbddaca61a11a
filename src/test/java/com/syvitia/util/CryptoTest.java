/*
 * Checks the util crypto and encoding helpers against fixed values: MD5 hex in uppercase, HMAC-MD5
 * in lowercase, and Base64 both ways without line breaks. It also covers URL encoding with
 * form-style spaces and UTF-8 escapes, and AES that reads IV-prefixed Base64 and round-trips under
 * a key made by SecretKeyHelper.mix.
 */
package com.syvitia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoTest {

    @Test
    public void digestsAndEncodingsMatchKnownValues() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", new MD5().getMD5ofStr("abc"));
        // RFC 2202 test case 2
        assertEquals("750c783e6ab0b503eaa86e310a5db738",
                SignatureUtils.hamcMD5("what do ya want for nothing?", "Jefe"));

        assertEquals("aGVsbG8=", Base64.encode("hello".getBytes(StandardCharsets.UTF_8)));
        // 32 bytes form 10 full three-byte groups plus 2 leftover bytes, giving 11 groups of 4
        // characters, 44 in all with one '=' pad. A line break would push the length past 44.
        assertEquals(44, Base64.encode(new byte[32]).length()); // no line breaks
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Base64.decode("aGVsbG8=".getBytes()));
        // A space becomes '+', '&' and '=' are percent-escaped, and é becomes its two UTF-8 bytes
        // C3 A9. Null yields an empty string rather than throwing.
        assertEquals("a+b%26c%3D%C3%A9", IGGURLEncoder.encode("a b&c=\u00e9"));
        assertEquals("", IGGURLEncoder.encode(null));
    }

    @Test
    public void aesDecryptsKnownCipherTextAndRoundTripsWithMixedKey() throws Exception {
        // openssl enc -aes-256-cbc, key SHA-256("test-key"), IV 00..0f, IV prepended, Base64
        String known = "AAECAwQFBgcICQoLDA0OD0KNjPwx1bOaftaY61bgMJwwD6jaa/f+4NRMib2wMIk4";
        // decrypt is given the passphrase, not the derived AES key.
        assertEquals("{\"accessKey\":\"abc\"}", AESUtils.decrypt(known, "test-key"));

        // mix must be deterministic for the same input and differ for different inputs, so the
        // same call can produce the key on both the encrypt and decrypt side.
        String key = new SecretKeyHelper().mix("YOUR_SECRET_KEY");
        assertEquals(key, new SecretKeyHelper().mix("YOUR_SECRET_KEY"));
        assertNotEquals(key, new SecretKeyHelper().mix("OTHER_KEY"));
        String cipher = AESUtils.encrypt("{\"accessKey\":\"k\"}", key);
        assertEquals("{\"accessKey\":\"k\"}", AESUtils.decrypt(cipher, key));
        // Under the wrong key either outcome passes: an exception, or output that differs from the
        // plaintext.
        try {
            String wrong = AESUtils.decrypt(cipher, new SecretKeyHelper().mix("OTHER_KEY"));
            assertNotEquals("{\"accessKey\":\"k\"}", wrong);
        } catch (Exception expected) {
            // bad padding under the wrong key
        }
        try {
            // Four Base64 characters hold only three bytes, fewer than the 16-byte IV that leads
            // the cipher text, so decrypt must reject the input with IllegalArgumentException.
            AESUtils.decrypt("AAEC", key);
            fail("too short cipher text accepted");
        } catch (IllegalArgumentException expected) {
            // fine
        }
    }
}
