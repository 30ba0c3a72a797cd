package com.lanbelor.security.checksum;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Computes MD5 digests, used as the key of a queued audit.
 */
public class MD5 {

	/**
	 * Digests the bytes with MD5, so equal input always gives the same text.
	 * 
	 * @param data the bytes to digest
	 * @return the Base64 text of the digest
	 * @throws NoSuchAlgorithmException if MD5 is not available
	 */
	public final String getBase64Encoded(final byte[] data) throws NoSuchAlgorithmException {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
	}
}
