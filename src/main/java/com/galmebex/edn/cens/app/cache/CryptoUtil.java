/*
 * Encrypts and decrypts strings with AES under one process-wide key set by setKey, and carries the
 * ciphertext as uppercase hexadecimal. encrypt encodes the input with the platform charset,
 * encrypts it and hex-encodes the result; decrypt runs hexToBytes and then decryptBytes. Both
 * methods only log and return "" while the key is empty, so setKey must run first. The key's bytes
 * must have a length AES accepts, or cipher init throws InvalidKeyException.
 */
package com.galmebex.edn.cens.app.cache;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Shared by every caller in the process; an empty value means no key is set.
     */
    private static String key = "";
    private static String algorithm = "AES";

    public static void setKey(String keyValue) {
        key = keyValue;
    }

    public static String encrypt(String input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(!"".equals(key)){
            // getKeyBytes passes the key bytes through SecretKeySpec unchanged, so encryption and
            // decryption use the same key bytes.
            byte[] encedData = encryptBytes(getKeyBytes(), input.getBytes());
            return bytesToHex(encedData);
        }else{
            Log.d("AESManager", "keyValue is empty in encrypt.");
        }

        return "";
    }

    public static String decrypt(String hex) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if(!"".equals(key)){
            byte[] bytes = decryptBytes(hexToBytes(hex));
            // Decodes with the platform default charset, the same one encrypt uses.
            return new String(bytes);
        }else{
            Log.d("AESManager", "keyValue is empty in decrypt.");
        }

        return "";
    }

    private static byte[] getKeyBytes()
    {
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
        return skeySpec.getEncoded();
    }

    private static byte[] encryptBytes(byte[] keyBytes, byte[] inputBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] ret;
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        ret = cipher.doFinal(inputBytes);

        return ret;
    }

    private static byte[] decryptBytes(byte[] inputBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] ret;
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        ret = cipher.doFinal(inputBytes);

        return ret;
    }

    public static byte[] hexToBytes(String str) {
        // Each pair of characters becomes one byte, so "0AFF" gives {10, -1]. A trailing odd
        // character is ignored, and a non-hex pair throws NumberFormatException.
        byte[] ret = new byte[str.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = Integer.valueOf(str.substring(i * 2, i * 2 + 2), 16).byteValue();
        }

        return ret;
    }

    public static String bytesToHex(byte[] data) {
        // Null gives "" rather than an exception.
        if (data == null) return "";

        StringBuffer sb = new StringBuffer(2 * data.length);
        for (byte b : data) {
            appendHex(sb, b);
        }

        return sb.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String hex = "0123456789ABCDEF";
        // Writes the high nibble first. Masking with 0x0f removes the sign extension of negative
        // bytes, so -1 (0xFF) gives "FF" and 0x3A gives "3A".
        sb.append(hex.charAt((b >> 4) & 0x0f)).append(hex.charAt((b >> 0) & 0x0f));
    }
}
