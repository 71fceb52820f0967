/*
 * encrypt draws a fresh IV and has getCipher derive the AES key from the fixed passphrase and the
 * salt. It then puts the IV in front of the cipher text before Base64; decrypt reverses those
 * steps with the same salt. generateRandomSalt supplies such a salt as Base64 text. Any exception
 * in encrypt or decrypt is logged and gives null.
 */
package com.selnenor.security;

import com.selnenor.configuration.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reversible encryption of stored secrets (database and directory passwords): AES-256-CBC with a
 * key derived from the salt by PBKDF2, the random IV written before the cipher text, all in Base64.
 */
public class EncryptionSalt {

	static Logger logger = LogManager.getLogger(EncryptionSalt.class.getName());

	/**
	 * PBKDF2 passphrase shared by every call, so only the salt string varies the key: encrypt and
	 * decrypt must be given the same salt.
	 */
	private static final char[] SECRET = "selnenor".toCharArray();

	public static String encrypt(String text, String salt) {
		String result = null;
		try {
			byte[] iv = new byte[16];
			// A new random IV on each call makes two encryptions of the same text give different
			// output.
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, salt, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Layout is 16 IV bytes followed by the cipher text; decrypt relies on this fixed
			// 16-byte prefix.
			byte[] ivAndEncrypted = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
			result = Base64.getEncoder().encodeToString(ivAndEncrypted);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * null when the text was not encrypted with this salt.
	 */
	public static String decrypt(String text, String salt) {
		String result = null;
		try {
			byte[] ivAndEncrypted = Base64.getDecoder().decode(text);
			byte[] iv = Arrays.copyOf(ivAndEncrypted, 16);
			// Only the bytes after the IV are decrypted; input shorter than 16 bytes gives a
			// negative length, throws and yields null.
			byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, salt, iv).doFinal(ivAndEncrypted, 16, ivAndEncrypted.length - 16);
			result = new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	public static String generateRandomSalt() {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt);
	}

	private static Cipher getCipher(int mode, String salt, byte[] iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		// 10000 PBKDF2-HMAC-SHA256 iterations over the salt's UTF-8 bytes give a 256-bit key; the
		// Base64 salt is used as text, not decoded.
		byte[] key = factory.generateSecret(new PBEKeySpec(SECRET, salt.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

}
