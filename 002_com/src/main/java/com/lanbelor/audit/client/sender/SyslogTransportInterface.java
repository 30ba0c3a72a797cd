/*
 * SyslogSender.send passes one call the whole batch of octet-length-framed audits and the
 * configuration for delivery.
 */
package com.lanbelor.audit.client.sender;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;

import java.util.ArrayList;

public interface SyslogTransportInterface {

	public void send(ArrayList<AuditInfo> audits, 
			ConfigurationInterface conf) throws AuditTrailException;
}
