package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Client side of a mutual TLS connection: it shows the certificate of its key store and trusts
 * the peers whose certificate chain ends in its trust store.
 */
public class ClientSSLSocket {

	/**
	 * The common name in a distinguished name.
	 */
	private static final Pattern CN = Pattern.compile("CN=([^,]+)");

	/**
	 * The protocols to offer; null, or a null entry, offers the JSSE defaults.
	 */
	private String[] protocols;

	/**
	 * The socket of the last init.
	 */
	private SSLSocket socket;

	/**
	 * @param tlsProtocols the protocols to offer, e.g. "TLSv1.2"
	 */
	public final void setProtocols(final String[] tlsProtocols) {
		protocols = tlsProtocols;
	}

	/**
	 * Connects to the host. The handshake starts with the first read or write, so a listener added
	 * after this call still sees it.
	 * 
	 * @param port the port of the host
	 * @param host the host name or address
	 * @param cipherSuites the suites to offer; null, or a null entry, offers the JSSE defaults
	 * @param keyStore holds this side's key and certificate
	 * @param keyStorePassword opens the key store and its key
	 * @param trustStore holds the certificates to trust
	 * @param socketTimeout in milliseconds, for connecting and reading; 0 waits for ever
	 * @return the connected SSLSocket
	 * @throws IOException if the connection is refused, the host is unknown, or a store does not
	 *             open
	 */
	public final Socket init(final int port, final String host, final String[] cipherSuites,
			final KeyStore keyStore, final String keyStorePassword, final KeyStore trustStore,
			final int socketTimeout) throws IOException {
		socket = (SSLSocket) context(keyStore, keyStorePassword, trustStore, null).getSocketFactory().createSocket();
		if (isSet(protocols)) {
			socket.setEnabledProtocols(protocols);
		}
		if (isSet(cipherSuites)) {
			socket.setEnabledCipherSuites(cipherSuites);
		}
		socket.setSoTimeout(socketTimeout);
		socket.connect(new InetSocketAddress(host, port), socketTimeout);
		return socket;
	}

	/**
	 * Checks that the common name in the peer's certificate of the last connection names the
	 * address connected to.
	 * 
	 * @throws SSLPeerUnverifiedException if the peer has no trusted certificate, or one for another
	 *             host
	 * @throws UnknownHostException if the common name does not resolve
	 */
	public final void verifyPeer() throws SSLPeerUnverifiedException, UnknownHostException {
		X509Certificate peer = (X509Certificate) socket.getSession().getPeerCertificates()[0];
		Matcher cn = CN.matcher(peer.getSubjectX500Principal().getName());
		if (!cn.find() || !Arrays.asList(InetAddress.getAllByName(cn.group(1))).contains(socket.getInetAddress())) {
			throw new SSLPeerUnverifiedException("The peer's certificate " + peer.getSubjectX500Principal()
					+ " is not for " + socket.getInetAddress());
		}
	}

	/**
	 * A TLS context that shows the key store's certificate and trusts the trust store's.
	 * 
	 * @throws IOException if a store does not open
	 */
	static SSLContext context(final KeyStore keyStore, final String keyStorePassword, final KeyStore trustStore,
			final SecureRandom random) throws IOException {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, keyStorePassword.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("Unable to use the key stores: " + e.getMessage(), e);
		}
	}

	/**
	 * @return true if the values are given and none is null
	 */
	static boolean isSet(final String[] values) {
		return values != null && !Arrays.asList(values).contains(null);
	}
}
