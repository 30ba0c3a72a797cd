package com.lanbelor.audit.client.sender;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This is a client TCP audit trail provider, using the AuditBuffer class.
 *
 */
public class TCPTransport implements SyslogTransportInterface{

	
	
	/**
	 * Create a new instance of TCPTransport, which can be used with the SyslogSender
	 * class.
	 *
	 */
	public TCPTransport() {
		
	}
	
	/**
	 * Send the audit trail.
	 * @param audits The list of audits.
	 * @param conf The configuration.
	 * @throws AuditTrailException If a connection error occurs.
	 */
	@Override
	public final void send(ArrayList<AuditInfo> audits, ConfigurationInterface conf) throws AuditTrailException {
		// A null or empty list sends nothing and creates no AuditBuffer.
		if (audits != null && audits.size() != 0) {
			AuditBuffer ab = new AuditBuffer(conf);
			
			try {
				ab.send(audits);
			} catch (IOException e) {
				// Socket errors reach the caller only as AuditTrailException.
				throw new AuditTrailException(e);
			}
		}
	}

}
