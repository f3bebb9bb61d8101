/*
 * Checks an AesCipher round trip with a 16-character IV and key. The 20 bytes of text pad up to
 * two 16-byte blocks, 32 bytes, and decrypt back unchanged.
 */
package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;

/** AES/CBC with the key's and the IV's bytes as given. */
public class AesCipherTest {
    private static final String IV = "0123456789abcdef";

    @Test
    public void encryptedBytesDecryptWithTheSameKeyAndNotWithAnother() throws Exception {
        byte[] text = "hello, saved game 01".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = AesCipher.encrypt(IV, "key-of-16-bytes!", text);
        assertEquals(32, sealed.length);
        assertArrayEquals(text, AesCipher.decrypt(IV, "key-of-16-bytes!", sealed));
        // With these fixed inputs, decrypting under the other key fails the padding check.
        assertThrows(BadPaddingException.class, () -> AesCipher.decrypt(IV, "another-16-byte!", sealed));
    }
}
