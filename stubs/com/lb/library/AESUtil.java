// Stand-in for the maker's base library class com.lb.library.AESUtil (not served by any registry),
// written from its callers: it encrypts the hidden videos' file names with AES and a key of this
// project's own, and writes the result in URL-safe Base64, so that it is itself a file name. The
// same name always gives the same result, so that a hidden file can be found again by its name.
package com.lb.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	private static final byte[] KEY = "mp.hidden.names!".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "mp.hidden.iv.016".getBytes(StandardCharsets.US_ASCII);
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return cipher;
	}

	public static String encrypt(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, FLAGS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A text that is not one of encrypt's results (e.g. a name hidden before) comes back as it is.
	 */
	public static String decrypt(String text) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, FLAGS));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return text;
		}
	}
}
