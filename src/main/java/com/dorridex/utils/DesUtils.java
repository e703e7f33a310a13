/*
 * Encrypts with DES in CBC mode with PKCS5 padding and a fixed IV; the seed string's bytes form
 * the key, and the ciphertext is carried as Base64. encode and decode invert each other for the
 * same seed, and the byte-array forms return null on any failure.
 */
package com.dorridex.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {

    private static final String HEX = "0123456789ABCDEF";
    public static final String KEY = "YOUR_DES_KEY_PLACEHOLDER";
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "DES";
    private static final String IVPARAMETERSPEC = "01020304";

    private static void appendHex(StringBuffer sb, byte b) {
        // Writes the upper nibble and then the lower one; for example, byte 0x3A gives "3A", and
        // masking with 0x0f keeps negative bytes in range.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private static Key getRawKey(String seed) throws Exception {
        // DESKeySpec takes the first 8 bytes of the seed, in the platform charset, and throws if
        // there are fewer; callers turn that into null.
        DESKeySpec dks = new DESKeySpec(seed.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        return keyFactory.generateSecret(dks);
    }

    public static String encode(String seed, String data) {
        try {
            // Null data throws here and yields "", whereas a cipher failure in the overload yields
            // null.
            return encode(seed, data.getBytes());
        } catch (Exception e) {
            return "";
        }
    }

    public static String encode(String seed, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, getRawKey(seed), iv);
            byte[] result = cipher.doFinal(data);
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decode(String seed, String b64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and that exception
        // propagates to the caller instead of becoming null.
        return decode(seed, Base64.decode(b64, Base64.DEFAULT));
    }

    public static String decode(String seed, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, getRawKey(seed), iv);
            byte[] res = cipher.doFinal(data);
            return new String(res, "utf-8");
        } catch (Exception e) {
            return null;
        }
    }
}
