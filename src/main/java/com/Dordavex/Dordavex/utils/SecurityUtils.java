/*
 * Encrypts strings with AES under one fixed key shared by both methods, returning Base64 text, and
 * reverses that; encryptECB output is decryptECB input, and either returns null on any exception.
 */
package com.Dordavex.Dordavex.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    /**
     * Sixteen single-byte characters give a 16-byte key, so AES-128; both methods must derive
     * identical key bytes.
     */
    static String KEY = "19sjah177ahndsaa";

    public static String encryptECB(String password){
        //AES 이용해 인코딩
        byte[] raw;
        raw = KEY.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        String base64enc;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            // PKCS7Padding 을 지원하지 않으면 여기서 예외 발생
            Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // Base64.DEFAULT may insert line breaks, which decryptECB's decode accepts.
            base64enc = new String(android.util.Base64.encode(
                    cipher.doFinal(password.getBytes()), Base64.DEFAULT));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return base64enc;
    }

    public static String decryptECB(String ciphertext) {
        //AES 이용해 디코딩
        byte[] raw;
        raw = KEY.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        String base64dec = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            // PKCS7Padding 을 지원하지 않으면 여기서 예외 발생
            Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // Bytes become text in the default charset, matching encryptECB's getBytes only when
            // both run under the same charset.
            base64dec = new String(cipher.doFinal(android.util.Base64.decode(ciphertext, Base64.DEFAULT)));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return  base64dec;
    }
}
