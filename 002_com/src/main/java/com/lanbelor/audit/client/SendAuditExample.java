package com.lanbelor.audit.client;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.AuditSourceIdentificationContents;
import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.dicomsupp95.security.UserAuthenticatedAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import org.w3c.dom.Element;

/**
 * Example of the two parts used together: builds the audit of a user's login, prints its XML and
 * sends it to an audit record repository, over UDP or, when key store, trust store and password
 * are given, over mutual TLS.
 *
 * Usage: SendAuditExample user host port [keystore truststore password]
 */
public final class SendAuditExample {

	private SendAuditExample() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3 && args.length != 6) {
			System.err.println("Usage: SendAuditExample user host port [keystore truststore password]");
			System.exit(2);
		}
		UserAuthenticatedAudit audit = new UserAuthenticatedAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("SendAuditExample", null, null, InetAddress.getLocalHost().getHostName(), "1"), true)
				.setHumanRequestor(new ActiveParticipant(args[0], args[0]))
				.setAuditSourceID("SendAuditExample")
				.setSourceIdCode(AuditSourceIdentificationContents.APPLICATION_SERVER_PROCESS_THREAD)
				.setAuditSourceType(AuditSourceIdentificationContents.APPLICATION_SERVER_PROCESS_THREAD)
				.build();
		Element xml = audit.getXML();
		System.out.println(AuditLib.toString(xml));

		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost(args[1]);
		conf.setAppname("SendAuditExample");
		conf.setIsthrowexception(true);
		int port = Integer.parseInt(args[2]);
		if (args.length == 3) {
			conf.setClientprotocol("UDP");
			conf.setUdp(true);
			conf.setUdpport(port);
		} else {
			conf.setClientprotocol("TCP Over TLS");
			conf.setTcpOverTls(true);
			conf.setTcpsport(port);
			conf.setTlsProtocol("TLSv1.2");
			conf.setMyKeystore(load(args[3], args[5]));
			conf.setMyTruststore(load(args[4], args[5]));
			conf.setMyKeystorePassword(args[5]);
		}
		AuditTrail.getInstance().send(xml.getOwnerDocument(), conf);
	}

	private static KeyStore load(String path, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(path)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}
}
