/*
 * Hex digests of a string. Both methods go through digest, which hashes the bytes in the platform
 * default charset and writes each byte as two lowercase hex digits.
 */
package com.brabeno.jallatix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要：先 SHA-1，再 MD5，都以小写十六进制字符串表示
 */
public class MD5 {

	public static String encryptToSHA(String info) throws NoSuchAlgorithmException {
		return digest("SHA-1", info);
	}

	public static String getMD5(String info) throws NoSuchAlgorithmException {
		return digest("MD5", info);
	}

	private static String digest(String algorithm, String info) throws NoSuchAlgorithmException {
		byte[] bytes = MessageDigest.getInstance(algorithm).digest(info.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0..255 before formatting, so -1 prints
			// as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
