package com.lanbelor.audit.client.sender;

import com.lanbelor.security.checksum.MD5;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * This is a simple java bean, with the audit details used for sending an audit
 * This class is also used in order to restart an audit if the ARR cannot be reached.
 *
 */
public class AuditInfo implements Serializable {
	/**
	 * Auto generated serial version UID.
	 */
	private static final long serialVersionUID = -5363304506193217733L;
	/**
	 * The audit info.
	 */
	private byte[] auditDetails;
	/**
	 * The host to send the audit to.
	 */
	private String host;
	/**
	 * The port where to send the audit.
	 */
	private int port;
	/**
	 * The current MD5 key.
	 */
	private String md5;


	/**
	 * The message used to compute the MD5 key.
	 */
	private byte[] messageToUseForMd5;

	/**
	 * An additional message containing the header and the original audit info.
	 */
	private byte[] originalHeaderAndAudit;


	/**
	 * To get the audit details.
	 * 
	 * @return the audit information as bytes.
	 */
	public final byte[] getAuditDetails() {
		return auditDetails;
	}

	/**
	 * To set the audit details.
	 * 
	 * @param fullStringForTls
	 *            the audit details
	 * @param originalAudit
	 *            the original audit string (not removing multiple eols
	 *            but doing multiline)
	 * @param headerAndAudit
	 *            the header and the original audit
	 * @throws NoSuchAlgorithmException
	 *             if md5 is not available
	 */
	public final void setAuditDetails(final byte[] fullStringForTls,
			final byte[] originalAudit, final byte[] headerAndAudit)
			throws NoSuchAlgorithmException {

		// The arrays are kept as given, not copied, so later changes by the caller show through
		// the getters.
		auditDetails = fullStringForTls; //These are the data as they were sent to the ARR
		MD5 checksummer = new MD5();
		// The key depends only on originalAudit. Two audits with identical original bytes get the
		// same key, and the queue keeps only the first.
		md5 = checksummer.getBase64Encoded(originalAudit);//This is the MD5 key of a particular audit
		messageToUseForMd5 = originalAudit;//The message to use to reperform the md5 key

		// AuditDBSQLite persists this in the auditudp column.
		originalHeaderAndAudit = headerAndAudit; //The header containing the hostnames, times, etc.
	}

	/**
	 * 
	 * @return the host
	 */
	public final String getHost() {
		return host;
	}

	/**
	 * To set the host.
	 * 
	 * @param auditHost
	 *            to use
	 */
	public final void setHost(final String auditHost) {
		host = auditHost;
	}

	/**
	 * 
	 * @return an integer representing the port
	 */
	public final int getPort() {
		return port;
	}

	/**
	 * Tyo set the port.
	 * 
	 * @param auditPort
	 *            representing the port
	 */
	public final void setPort(final int auditPort) {
		port = auditPort;
	}

	/**
	 * To get the MD5 key for the base64 encoded format.
	 * 
	 * @return the md5 key
	 */
	public final String getMD5Key() {
		// Null until setAuditDetails has run.
		return md5;
	}
 
	/**
	 * To get the message to use for reperform the MD5.
	 * 
	 * @return the message to use as byte[]
	 */
	public final byte[] getMessageToUseForMd5() {
		return messageToUseForMd5;
	}

	/**
	 * Get the header and the original audit.
	 * 
	 * @return the header including the host and the original message.
	 */
	public final byte[] getOriginalHeaderAndAudit() {
		return originalHeaderAndAudit;
	}

	/**
	 * Check equality.
	 * 
	 * @param obj
	 *            to check for
	 * @return true or false
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (obj instanceof AuditInfo) {
			AuditInfo ai = (AuditInfo) obj;
			// Host and port take no part in equality, so two audits that differ only in
			// destination compare equal.
			return (Arrays.equals(auditDetails, ai.getAuditDetails()) 
					&& Arrays.equals(originalHeaderAndAudit, ai.getOriginalHeaderAndAudit()) 
					&& md5.equals(ai.getMD5Key())
					);
		}
		return false;
	}

	/**
	 * Get the hash code.
	 * 
	 * @return the hash code
	 */
	@Override
	public final int hashCode() {
		return Arrays.hashCode(auditDetails);
	}

}
