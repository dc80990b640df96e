/* STAND-IN for the WeChat SDK's MD5 helper: lowercase hex MD5 of the bytes. */
package com.tencent.mm.algorithm;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(buffer)));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
