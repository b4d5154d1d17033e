/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, as Base64 text whose
 * decoded bytes are a 16-byte random IV followed by the cipher text. The key is the UTF-8 bytes of
 * a key string cut or padded to 16 bytes, so AES-128 is used; decrypt reads the IV back from the
 * first 16 bytes.
 */
package kr.co.galmenia.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the stored account password, as Base64 text: a random IV followed by the cipher text.
 */
public class CryptoAES {

	private static final String KEY = "kr.co.galmenia.account";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, KEY, iv).doFinal(text.getBytes("UTF-8"));

		// copyOf keeps the IV in front and grows the array; arraycopy fills the tail. Example: 5
		// text bytes pad to 16 cipher bytes, giving 32 bytes and 44 Base64 characters.
		byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		return decrypt(KEY, text);
	}

	/**
	 * The first 16 decoded bytes must be the IV written by encrypt; this form lets another key
	 * string be used.
	 */
	public static String decrypt(String key, String text) throws Exception {
		byte[] data = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		// A key longer than 16 UTF-8 bytes keeps only its first 16; a shorter one is padded with
		// zero bytes.
		SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, spec, new IvParameterSpec(iv));
		return cipher;
	}
}
