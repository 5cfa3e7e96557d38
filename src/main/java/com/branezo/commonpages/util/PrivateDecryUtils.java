/*
 * Verifies a Base64 string against raw data. The string is Base64-decoded, RSA-decrypted in
 * 128-byte slices with a PKCS#8 private key, read as UTF-8 and compared with the value
 * EncryptUtil.encryptMode derives from the raw data. decryptData drives the check and turns any
 * failure into false, while decryptByPrivateKey parses the key and does the slicing.
 */
package com.branezo.commonpages.util;

import android.util.Base64;

import com.branezo.toolkit.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class PrivateDecryUtils {
    public static String PRIVATEKEY ="YOUR_PKCS8_PRIVATE_KEY_BASE64";
    private static final String ALGORITHM = "RSA";

    private static final String CIPHER_EN = "RSA/ECB/PKCS1Padding";

    /**
     * Each slice given to doFinal is at most this many bytes, which is the ciphertext size for an
     * RSA key with a 1024-bit modulus.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    public static byte[] decryptByPrivateKey(byte[] encrypted, String privateKeyStr) throws Exception {

        //得到私钥
        byte[] keyBytes = Base64.decode(privateKeyStr.getBytes(), Base64.DEFAULT);
        //当前密钥支持PKCS#8编码
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        //解密数据
        Cipher cipher = Cipher.getInstance(CIPHER_EN);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        int len = encrypted.length;
        //分段解密

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int i = 0;
        // Slice i starts at i*128. With 256 bytes, i=0 and i=1 each take 128 bytes (the second
        // through the else branch, since 128 is not greater than 128), and the loop stops at i=2.
        // Empty input skips the loop and returns an empty array.
        while (len - i*MAX_DECRYPT_BLOCK > 0) {

            byte[] doFinal;

            if (len- i*MAX_DECRYPT_BLOCK > MAX_DECRYPT_BLOCK) {
                doFinal = cipher.doFinal(encrypted, i*MAX_DECRYPT_BLOCK, MAX_DECRYPT_BLOCK);
            } else {
                doFinal = cipher.doFinal(encrypted, i*MAX_DECRYPT_BLOCK, len-i*MAX_DECRYPT_BLOCK);
            }
            out.write(doFinal);
            i++;
        }
        byte[] decryptByte = out.toByteArray();
        out.close();
        return decryptByte;

    }

    public static boolean decryptData(String str ,String rawData) {
        boolean result;
        try {
            LogUtils.d("encryptStr : " + str + " , rawData : " + rawData);
            byte[] buffer = Base64.decode(str.getBytes(), Base64.DEFAULT);
            // A null str, a malformed key or bad padding throws, and the catch below turns that
            // into false.
            String s = new String(decryptByPrivateKey(buffer, PRIVATEKEY), "UTF-8");
            LogUtils.d( "解密后" + s);

            String hash256= EncryptUtil.encryptMode(rawData);
            LogUtils.d("sha256后" + hash256);
            if (s.equals(hash256)) {
                result = true;
            }else{
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

}
