/*
 * Encrypts and decrypts cache data with AES in CBC mode with PKCS5 padding and one fixed key. Each
 * encryption draws a fresh IV from SecureRandom and puts it in front of the ciphertext. decrypt
 * reads those first 16 bytes back as the IV, so output from either encrypt method can be decrypted
 * as a stream.
 */
package com.gallebex.lib.fileutils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC encryption of the cache's file data. Each encrypted form starts with its random 16 byte
 * IV, so decrypt undoes both the stream and the byte array form.
 */
public class FileEncryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The key is the UTF-8 bytes of a 16-character string, so AES runs with a 128-bit key.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"com.gallebex.lib".getBytes(StandardCharsets.UTF_8), "AES");
	/**
	 * CBC needs an IV of one AES block, which is 16 bytes.
	 */
	private static final int IV_LENGTH = 16;

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, KEY, new IvParameterSpec(iv));
		return cipher;
	}

	private static byte[] newIv() {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

	/**
	 * The source is read only as the returned stream is read: first come the 16 IV bytes, then
	 * ciphertext that CipherInputStream encrypts as it pulls from is.
	 */
	public static InputStream encrypt(InputStream is) throws Exception {
		byte[] iv = newIv();
		return new SequenceInputStream(new ByteArrayInputStream(iv),
				new CipherInputStream(is, cipher(Cipher.ENCRYPT_MODE, iv)));
	}

	public static byte[] encrypt(byte[] byteArr) throws Exception {
		byte[] iv = newIv();
		byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(byteArr);
		// For example, 9 bytes of plaintext pad to one 16-byte block, so out is 32 bytes: the IV
		// in 0..15 and the ciphertext in 16..31.
		byte[] out = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return out;
	}

	/**
	 * Closes the given stream when it can't be decrypted.
	 */
	public static InputStream decrypt(InputStream is) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		try {
			// readFully throws when fewer than 16 bytes arrive, and the catch then closes is
			// before rethrowing.
			new DataInputStream(is).readFully(iv);
			// The rest of is is decrypted only as the returned stream is read, so a problem in the
			// ciphertext doesn't show up here.
			return new CipherInputStream(is, cipher(Cipher.DECRYPT_MODE, iv));
		} catch (Exception e) {
			is.close();
			throw e;
		}
	}
}
