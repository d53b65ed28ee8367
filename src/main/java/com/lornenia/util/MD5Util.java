/*
 * Hashes a file's contents with MD5 by streaming it in 8 KB reads, then renders the 16-byte digest
 * as 32 lowercase hex characters.
 */
package com.lornenia.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 文件内容的MD5，小写十六进制；文件读取失败时为空串
	 */
	public static String getMD5(File file) {
		StringBuilder sb = new StringBuilder();
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
			for (byte b : md.digest()) {
				// b & 0xff maps the signed byte to 0..255, so -1 prints as "ff" and not
				// "ffffffff"; %02x pads to two digits, so 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (IOException e) {
			Log.e(MD5Util.class.getName(), "读取文件失败！", e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(MD5Util.class.getName(), "MD5算法不可用！", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The digest is only appended after the whole file is read, so any failure leaves the
		// builder empty and the result is "", not null.
		return sb.toString();
	}
}
