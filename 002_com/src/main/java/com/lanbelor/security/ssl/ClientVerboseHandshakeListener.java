/*
 * Logs each completed TLS handshake with the peer host, the peer's principal name and the
 * negotiated cipher suite.
 */
package com.lanbelor.security.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.log4j.Logger;

/**
 * Logs the cipher suite and the peer of each completed TLS handshake.
 */
public class ClientVerboseHandshakeListener implements HandshakeCompletedListener {

	private static Logger logger = Logger.getLogger(ClientVerboseHandshakeListener.class);

	@Override
	public final void handshakeCompleted(final HandshakeCompletedEvent event) {
		String peer;
		// getPeerPrincipal throws when the peer sent no verified certificate, so the placeholder
		// still lets the handshake be logged.
		try {
			peer = event.getPeerPrincipal().getName();
		} catch (SSLPeerUnverifiedException e) {
			peer = "unverified peer";
		}
		logger.info("Handshake completed with " + event.getSession().getPeerHost() + " (" + peer
				+ "), cipher suite " + event.getCipherSuite());
	}
}
