/*
 * Decrypts a hex-encoded AES/CBC/PKCS5Padding ciphertext into a UTF-8 string, using the UTF-8
 * bytes of the key and IV directly as key material.
 */
package com.dralenia.wlhy.vhc.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * AES/CBC/PKCS5Padding 解密，密钥和向量为 UTF-8 字符串；密文为十六进制字符串（闪验服务端返回的格式）
     */
    public static String decrypt(String cipherText, String key, String iv) throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        // Each pair of hex characters becomes one byte, so "0aff" gives {0x0a, (byte) 0xff}; an
        // odd trailing character is ignored.
        byte[] data = new byte[cipherText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 byte length of the key selects AES-128, 192 or 256 and must be 16, 24 or 32;
        // the IV must be 16 bytes, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"),
                new IvParameterSpec(iv.getBytes(utf8)));
        return new String(cipher.doFinal(data), utf8);
    }
}
