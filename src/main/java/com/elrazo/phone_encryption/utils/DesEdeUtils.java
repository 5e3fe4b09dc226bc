/*
 * Encrypts a byte array with DESede, using the raw bytes as the key. Mode and padding are the
 * provider's defaults for the bare "DESede" transformation.
 */
package com.elrazo.phone_encryption.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES算法密钥EDE加密
 */
public class DesEdeUtils {

	public static byte[] desEdeEncrypt(byte[] raw, byte[] encrypted)
			throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException, IllegalStateException {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "DESede");
		Cipher cipher = Cipher.getInstance("DESede");
		// init throws InvalidKeyException when the key bytes do not form a usable DESede key.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// A new Cipher is created on every call, so no cipher state is shared between calls.
		return cipher.doFinal(encrypted);
	}

}
