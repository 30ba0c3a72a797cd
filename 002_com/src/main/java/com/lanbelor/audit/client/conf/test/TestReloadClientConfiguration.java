package com.lanbelor.audit.client.conf.test;

import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

/**
 * Points the client at a settings file of its own, then changes the protocol there and reloads.
 */
public class TestReloadClientConfiguration {

	private static final String FILE_PROPERTY = "RFC5424AuditClient.configuration";

	@Test
	public final void testReloadPicksUpTheChangedFile() throws Exception {
		File file = File.createTempFile("RFC5424AuditClient", ".properties");
		writeSettings(file, "TCP Over TLS");
		System.setProperty(FILE_PROPERTY, file.getPath());
		try {
			// The shipped settings say UDP, so TLS shows that this file was read.
			AuditRepositoryClientConfiguration conf = AuditRepositoryClientConfiguration.getInstance();
			Assert.assertTrue(conf.isTcpOverTls());
			Assert.assertFalse(conf.isUdp());

			writeSettings(file, "UDP");
			conf.reload();
			Assert.assertTrue(conf.isUdp());
			Assert.assertFalse(conf.isTcpOverTls());
		} finally {
			System.clearProperty(FILE_PROPERTY);
			file.delete();
		}
	}

	/**
	 * Writes the shipped settings with the given client protocol.
	 */
	private static void writeSettings(final File file, final String protocol) throws IOException {
		Properties settings = new Properties();
		settings.load(TestReloadClientConfiguration.class.getResourceAsStream("/RFC5424AuditClient.properties"));
		settings.setProperty("ARR/Audit Client/spirit_audit_client/client_protocol", protocol);
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		}
	}
}
