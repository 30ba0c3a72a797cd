package com.lanbelor.security.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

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
		SSLServerSocket server;
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, keyStorePassword.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);
			server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port);
		} catch (GeneralSecurityException e) {
			throw new IOException("Unable to use the key stores: " + e.getMessage(), e);
		}
		if (cipherSuites != null && !Arrays.asList(cipherSuites).contains(null)) {
			server.setEnabledCipherSuites(cipherSuites);
		}
		server.setNeedClientAuth(true);
		return server;
	}
}
