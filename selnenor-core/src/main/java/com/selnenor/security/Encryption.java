package com.selnenor.security;

import com.lambdaworks.crypto.SCryptUtil;
import com.selnenor.configuration.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Encryption {

	static Logger logger = LogManager.getLogger(Encryption.class.getName());

	/**
	 * The key that the API encrypts user names and types with before a user lookup.
	 */
	public static final String PUBLIC_KEY = "ENCRYPTION_PUBLIC_KEY_PLACEHOLDER";

	/**
	 * AES-128 in ECB mode with the key folded into 16 bytes, as MySQL's AES_ENCRYPT does, so the
	 * same text and key always give the same bytes and the database can compute them too.
	 */
	public static byte[] encrypt(String text, String key) {
		byte[] result = null;
		try {
			byte[] foldedKey = new byte[16];
			byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < keyBytes.length; i++) {
				foldedKey[i % 16] ^= keyBytes[i];
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(foldedKey, "AES"));
			result = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

	/**
	 * A salted scrypt hash of the password (N=16384, r=8, p=1).
	 */
	public static String scryptUtilPassword(String password) {
		return SCryptUtil.scrypt(password, 16384, 8, 1);
	}

	public static Boolean scryptUtilPasswordValidator(String password, String hashedPassword) {
		Boolean result = false;
		try {
			result = SCryptUtil.check(password, hashedPassword);
		} catch (Exception e) {
			logger.error(Log.getAllStackTraces(e));
		}
		return result;
	}

}
