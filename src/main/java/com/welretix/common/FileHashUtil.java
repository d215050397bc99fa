/*
 * Streams a file through MD5 in 8 KB chunks and returns the digest as 32 lower-case hex
 * characters, or an empty string when reading or digesting fails.
 */
package com.welretix.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashUtil {
	/**
	 * MD5 of the file as lower-case hex, or "" when it cannot be read.
	 */
	public static String getFileHash(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps the leading zero, so byte 0x0a gives "0a" and every byte takes two
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return "";
		}
	}
}
