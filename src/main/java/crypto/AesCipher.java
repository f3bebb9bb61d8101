package crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stateless; every call builds its own Cipher, so concurrent calls share nothing.
 */
public final class AesCipher
{
    //decrypt & encrypt have the same parameters, those are: AES IV, AES Key, Data
    
    /**
     * Decrypts a byte array with AES/CBC/PKCS5Padding
     * @param AESInitializationVector IV, its bytes are used as is
     * @param AESKey key, its bytes are used as is
     * @param DataToDecrypt encrypted bytes
     * @return array of decrypted bytes
     */
    public static byte[] decrypt(final String AESInitializationVector, final String AESKey, byte[] DataToDecrypt) throws
        InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // Key bytes must number 16, 24 or 32, else init throws InvalidKeyException.
        final SecretKeySpec aesKey = new SecretKeySpec(AESKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // IV bytes must number exactly 16, else InvalidAlgorithmParameterException.
        cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(AESInitializationVector.getBytes()));

        // Input length must be a multiple of 16; a wrong key usually surfaces here as
        // BadPaddingException.
        return cipher.doFinal(DataToDecrypt);
    }
    
    /**
     * Encrypts a byte array with AES/CBC/PKCS5Padding
     * @param AESInitializationVector IV, its bytes are used as is
     * @param AESKey key, its bytes are used as is
     * @param textToEncrypt plain bytes
     * @return array of encrypted bytes
     */
    public static byte[] encrypt(final String AESInitializationVector, final String AESKey, final byte[] textToEncrypt) throws
        InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        final SecretKeySpec aesKey = new SecretKeySpec(AESKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(AESInitializationVector.getBytes()));

        // Output is padded up to the next multiple of 16: 20 bytes give 32, and 16 also give 32.
        return cipher.doFinal(textToEncrypt);
    }
}
