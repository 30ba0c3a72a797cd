/*
 * Builds a StandaloneConfiguration for TLS-over-TCP tests against localhost, loading a JKS
 * keystore and truststore from files and setting fixed ports and an application name.
 */
package com.lanbelor.log.util.rfc5424;

import com.lanbelor.audit.client.configuration.StandaloneConfiguration;

import java.io.FileInputStream;
import java.security.KeyStore;

public final class AuditTestHelper {

    /**
     * Private so the class cannot be instantiated; prepareConf is called statically.
     */
    private AuditTestHelper() { }

	private static final int UDPPORT = 5555;
	private static final int TCPSPORT = 8088;

	public static StandaloneConfiguration prepareConf() throws Exception {

		KeyStore ks = KeyStore.getInstance("JKS");
		// The paths are relative, so loading throws unless the working directory contains
		// test/testData.
		ks.load(new FileInputStream("test/testData/s1.keystore"), "spirit".toCharArray());
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(new FileInputStream("test/testData/truststore_ALL.jks"), "spirit".toCharArray());

		final StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setAppname("AuditTester");
		conf.setClientprotocol("TCP Over TLS");
		conf.setHost("localhost");
		conf.setMyKeystore(ks);
		conf.setMyKeystorePassword("spirit");
		conf.setTcpsport(TCPSPORT);
		conf.setUdpport(UDPPORT);
		conf.setValidate(false);
		conf.setMyTruststore(ts);
		return conf;
	}
}
