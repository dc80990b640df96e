/*
 * Encrypts and decrypts UTF-8 strings with AES/ECB/PKCS5Padding, passing ciphertext around as hex
 * text. encrypt hex-encodes with BaseFunction.toHexString and decrypt parses hex pairs back into
 * bytes, so with the same key each undoes the other.
 */
package com.solravik.xs.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密，密文为十六进制字符串
 */
public class AES {

	public static String encrypt(String key, String src) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is the UTF-8 bytes of the key string, so it must come to 16, 24 or 32 bytes or
		// init throws.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return BaseFunction.toHexString(cipher.doFinal(src.getBytes("UTF-8")));
	}

	public static String decrypt(String key, String src) throws Exception {
		// Two hex characters make one byte, e.g. "0aff" becomes {0x0a, 0xff}.
		byte[] b = new byte[src.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(b), "UTF-8");
	}
}
