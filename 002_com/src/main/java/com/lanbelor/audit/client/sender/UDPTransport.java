package com.lanbelor.audit.client.sender;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This is the class responsible to send (UDP) Syslog audits to the ARR. In case the payload
 * is greater than 65535 bytes, the message is not send to the ARR, raising an error message
 * in the log.
 * <p>Here is an example of how to send an audit trail with this class:
 * <pre class="prettyprint">	
 * SyslogSender syslog = new SyslogSender(new UDPTransport(), conf);
 * 		syslog.setPriority(0);		
 * 		syslog.appendMessage(message);
 * 		syslog.send();
 * </pre>
 * 
 * In case you already have the message as a DOM document,
 * you can append the message like in the following snippet:
 * <pre class="prettyprint">
 * syslog.appendMessage(message.getDomDocumentElement());
 * </pre>
 *
 */
public class UDPTransport implements SyslogTransportInterface{

	/**
	 * Max size.
	 */
	private static final int AUDIT_MAX_SIZE = 65535;
	
	/**
	 * Logger instance.
	 */
	private final Logger logger;
	/**
	 * The configuration object.
	 */
	private ConfigurationInterface configuration;
	
	/**
	 * The client socket instance.
	 */
	private DatagramSocket clientSocket;
	
	/**
	 * Create a new UDP transport instance.
	 */
	public UDPTransport() {
		clientSocket= null;
		logger = Logger.getLogger(UDPTransport.class);
	}
	
	/**
	 * Send the audit trail. This does not have ACK and resend features as the TLS transport. 
	 * 
	 * @param audits The list of audits to send.
	 * @param conf The configuration.
	 * @throws AuditTrailException If a connection error occurs.
	 */
	@Override
	public final void send(ArrayList<AuditInfo> audits, ConfigurationInterface conf) throws AuditTrailException {		
		
		// set the configuration object
		configuration = conf;
		// The configuration is read again on every send, replacing the previously stored one.
		String host = configuration.getHost();
		int port = configuration.getUdpport();
		
		if (logger.isInfoEnabled()) {
			logger.info("Syslog client, sendUDP to: " + host + ":" + port);
		}
		
		logger.debug("Instantiating the datagram socket");
		InetAddress ipAddress = null;
		
		try {
			// A new socket is opened for each call and closed in the finally block below.
			clientSocket = new DatagramSocket();
		} catch (SocketException e2) {
			logger.error("Error while creating the datagram socket: " + e2.getMessage());
			throw new AuditTrailException(e2);
		}
		
		try {
			// getByName accepts both host names and literal IP addresses.
			ipAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			try {
				// getByAddress accepts only 4 or 16 raw bytes; any other length throws
				// UnknownHostException.
				ipAddress = InetAddress.getByAddress(host.getBytes());
			} catch (UnknownHostException e1) {
				logger.error("Unable to guess the remote address" + e1.getMessage());
				throw new AuditTrailException("Unable to get the hostname of the syslog ARR");
			} finally {
				logger.debug("Closing the socket");
				clientSocket.close();
			}
		}
		
		Iterator<AuditInfo> auditIterator = audits.iterator();
		try {
			while (auditIterator.hasNext()) {
				AuditInfo audit = auditIterator.next();
				// The datagram carries the full frame, octet count prefix included.
				byte[] message = audit.getOriginalHeaderAndAudit();
				DatagramPacket pkt = null;
				// check the size for UDP 
				logger.debug("Checking if the message fits in the datagram (e.g., less than 65535)");
				int msgLen = message.length;
				// An oversized message is only logged and skipped. The rest of the batch is still
				// sent and no exception is raised.
				if (msgLen > AUDIT_MAX_SIZE) {
					logger.error("Message doesn't fit: " + msgLen + " is greather than " + AUDIT_MAX_SIZE);
				} else {
					logger.debug("Sending a datagram of " + msgLen);
					logger.debug("Unicode version of the datagram is: " + new String(message));
					pkt = new DatagramPacket(message, msgLen, ipAddress, port);
					logger.debug("Before the send");
					clientSocket.send(pkt);
					logger.debug("Send complete");
				}
			}
		} catch (NumberFormatException e) {
			logger.error("Number format exception, the UDP port is out of range: " + e.getMessage());
			throw new AuditTrailException(e.getMessage());
		} catch (IOException e) {
			logger.error("I/O Exception when sending the data: " + e.getMessage());
			throw new AuditTrailException(e.getMessage());
		} finally {
			logger.debug("Closing the Datagram Socket");
            // The socket is closed on every exit path, including failures.
            clientSocket.close();
		}
	}
	
	
	

}
