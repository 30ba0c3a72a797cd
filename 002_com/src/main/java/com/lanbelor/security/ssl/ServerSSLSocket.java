package com.lanbelor.security.ssl;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocket;

/**
 * Server side of a mutual TLS connection: it shows the certificate of its key store and accepts
 * only clients whose certificate chain ends in its trust store.
 */
public class ServerSSLSocket {

	/**
	 * Binds the port on all interfaces.
	 * 
	 * @param port the port to listen on
	 * @param cipherSuites the suites to accept; null, or a null entry, accepts the JSSE defaults
	 * @param keyStore holds this side's key and certificate
	 * @param keyStorePassword opens the key store and its key
	 * @param trustStore holds the certificates to trust
	 * @param random the source of randomness; null for the default
	 * @return the bound server socket, wanting the client's certificate
	 * @throws IOException if the port cannot be bound or a store does not open
	 */
	public final SSLServerSocket init(final int port, final String[] cipherSuites, final KeyStore keyStore,
			final String keyStorePassword, final KeyStore trustStore, final SecureRandom random) throws IOException {
		SSLServerSocket server = (SSLServerSocket) ClientSSLSocket.context(keyStore, keyStorePassword, trustStore, random)
				.getServerSocketFactory().createServerSocket(port);
		if (ClientSSLSocket.isSet(cipherSuites)) {
			server.setEnabledCipherSuites(cipherSuites);
		}
		server.setNeedClientAuth(true);
		return server;
	}
}
