/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as URL-safe Base64 text. Both
 * directions build the key from the key string's bytes and use the same "DES" transformation, so a
 * string only decrypts with the key that encrypted it. String-to-byte conversion uses the platform
 * default charset on both sides.
 */
package com.belvinia.im.util.encrypt;

import org.apache.commons.codec.binary.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESCipher
{
	
	private static final int BASE64_LINE_SIZE = 4096;
	
    static SecureRandom random = new SecureRandom();
    
    /**
     * Shared codec that emits the URL-safe alphabet and breaks output into lines of 4096
     * characters separated by "\n".
     */
    private static Base64 base64 = new Base64(BASE64_LINE_SIZE, "\n".getBytes(), true);
    
    public static String decrypt(String data, String key)
                    throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	byte[] encByte = base64.decode(data.getBytes());
    	
        SecureRandom sr = new SecureRandom();
        // DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException when fewer
        // than 8 are supplied.
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Without a mode or padding, "DES" uses the provider's default transformation, which must
        // be the same in encrypt.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        return new String(cipher.doFinal(encByte));
    }
    
    public static String encrypt(String data, String key)
                    throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
        // trim strips whitespace around the Base64 text, such as a trailing line separator.
        String byteres = new String(base64.encode(cipher.doFinal(data.getBytes()))).trim();
        return byteres;
    }
}
