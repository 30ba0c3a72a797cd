/*
 * Runs SendAuditExample in its three-argument UDP mode against a local socket. It then checks that
 * the received datagram has a syslog-style header and contains the audit XML naming the user.
 */
package com.lanbelor.audit.client.test;

import com.lanbelor.audit.client.SendAuditExample;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.Test;

public class TestSendAuditExample {

	@Test
	public void testLoginAuditReachesUdpListener() throws Exception {
		// Port 0 lets the operating system choose a free port. Passing exactly three arguments
		// makes main send over UDP to that port.
		try (DatagramSocket listener = new DatagramSocket(0)) {
			// If nothing arrives within ten seconds, receive throws SocketTimeoutException, so the
			// test fails instead of hanging.
			listener.setSoTimeout(10000);
			SendAuditExample.main(new String[] { "jdoe", "localhost", String.valueOf(listener.getLocalPort()) });
			DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
			listener.receive(packet);
			String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			// The datagram must start with the fixed header, contain the AuditMessage root element
			// and carry the first argument, "jdoe", as a UserID attribute.
			Assert.assertTrue(message.startsWith("<85>1 "));
			Assert.assertTrue(message.contains("<AuditMessage>"));
			Assert.assertTrue(message.contains("UserID=\"jdoe\""));
		}
	}
}
