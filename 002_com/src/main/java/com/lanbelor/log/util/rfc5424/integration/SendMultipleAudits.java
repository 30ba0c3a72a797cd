/*
 * Pushes the same octet-counted syslog frame over TLS from 5000 threads. The frame joins three RFC
 * 5424 audit messages, each prefixed by its UTF-8 byte length, and one Runnable captures it for
 * every thread. Each run opens its own ClientSSLSocket to localhost port 6514 with keystore and
 * truststore from the shared AuditRepositoryClientConfiguration instance, verifies the peer,
 * writes the frame, flushes and closes. The threads are never joined; the test only sleeps for a
 * fixed time before returning.
 */
package com.lanbelor.log.util.rfc5424.integration;

import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ClientVerboseHandshakeListener;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

public class SendMultipleAudits {

	private static final long DEFAULT_THREAD_WAIT_TIME = 5000;

	@Test
	public final void test_send_multiple_audit() throws Exception {

		String audit31 = null;
		// RFC 5424 header with PROCID, MSGID and structured data all given as the nil value "-";
		// the XML body is appended after it piece by piece.
		audit31 = "<85>1 2010-01-12T20:25:43.734375Z LAPTOP-WA InDex_Web_ - - - ";
		audit31 = audit31
		+ "<AuditMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
		audit31 = audit31
		+ "<EventIdentification EventActionCode=\"E\" EventDateTime=\"2010-01-12T20:25:43.734375Z\" EventOutcomeIndicator=\"0\">";
		audit31 = audit31 + "<EventID code=\"110100\" codeSystemName=\"DCM\" displayName=\"Application Activity\" />";
		audit31 = audit31
		+ "    <EventTypeCode code=\"110121\" codeSystemName=\"DCM\" displayName=\"Application Stop\" /> </EventIdentification>";
		audit31 = audit31
		+ "  <ActiveParticipant UserID=\"\" AlternativeUserID=\"AETITLES=LAPTOP-WA \" UserName=\"\" UserIsRequestor=\"false\">";
		audit31 = audit31 + "    <RoleIDCode code=\"110150\" codeSystemName=\"DCM\" displayName=\"Application\" />";
		// The two escaped characters lie above the ASCII range, so this message has more UTF-8
		// bytes than chars, which is why the prefixes count bytes and not String.length().
		audit31 = audit31 + "</ActiveParticipant><AuditSourceIdentification AuditEnterpriseSiteID=\"InDex Web" + new String("\u2122") + new String("\u03c0") + "\" AuditSourceID=\"InDex Web\"><AuditSourceTypeCode code=\"1\" /></AuditSourceIdentification></AuditMessage>";

		@SuppressWarnings("deprecation")
		String audit1 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage c=\"" + new String("\374\u2f06\udbff") + "\"/>";
		String audit4 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage/>";
		String audit2 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136555 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage/>";
		String audit3 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage></AuditMessage>";
		String audit5 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136444 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage></AuditMessage>";

		// Octet-counting framing: each message is preceded by its length in UTF-8 bytes and a
		// space, and the whole frame is written as UTF-8 below.
		final String toSend = audit31.getBytes("UTF-8").length + " " + audit31 + audit1.getBytes("UTF-8").length + " " + audit1 + audit4.getBytes("UTF-8").length + " " + audit4;
		System.out.println(toSend);
		// Every thread shares this Runnable; it only reads the final toSend and builds its own
		// socket on each run.
		Runnable sender = new Runnable() {
			public void run() {
				ClientSSLSocket client = new ClientSSLSocket();
				AuditRepositoryClientConfiguration conf = AuditRepositoryClientConfiguration.getInstance();

				// Only this one suite is offered, and the protocol is pinned to TLSv1.2.
				String[] suites = new String[] {
						"TLS_RSA_WITH_AES_128_CBC_SHA"
				};
				client.setProtocols(new String[] {"TLSv1.2"});

				SSLSocket sslclientsocket = null;
				try {
					// A failure here or in verifyPeer is thrown in the worker thread and ends only
					// that thread; the test method never sees it.
					sslclientsocket = (SSLSocket) client
							.init(6514,"localhost", suites, conf.getMyKeystore(), conf.getMyKeystorePassword(),
									conf.getMyTruststore(), 600);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				try {
					// Checked before any bytes are written, so an unverified peer receives
					// nothing.
					client.verifyPeer();
				} catch (SSLPeerUnverifiedException e) {
					throw new IllegalStateException(e);
				} catch (UnknownHostException e) {
					throw new IllegalStateException(e);
				}				
				
				System.out.println(sslclientsocket.getRemoteSocketAddress());
				HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
				sslclientsocket.addHandshakeCompletedListener(hcl);
				try {
					// The whole frame goes out in one write.
					sslclientsocket.getOutputStream().write(toSend.getBytes("UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				try {
					sslclientsocket.getOutputStream().flush();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				try {
					sslclientsocket.close();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		};

		for(int i = 0; i<5000; i++) {
			// a thread can only be started once, so each send gets its own
			Thread t = new Thread(sender);
			// The timing covers only t.start(), not the send, because the thread runs on its own
			// after starting.
			long start = System.currentTimeMillis();
			t.start();
			long end = System.currentTimeMillis();
			long duration = end - start;
			System.out.println(duration);
		}
		// Gives the started threads time to run; the method then returns whether or not they have
		// finished.
		Thread.sleep(DEFAULT_THREAD_WAIT_TIME);

	}

}
