/*
 * JUnit tests that each build a SyslogSender over a TCPTransport, set the same header fields,
 * append one payload and send it. The payloads are either an audit XML document or a plain line,
 * each with or without extra bytes decoded from raw arrays. Only sendUTF8AuditXML uses the TLS
 * configuration from AuditTestHelper; the others use a default StandaloneConfiguration. No sender
 * or configuration is shared between tests.
 */
package com.lanbelor.log.util.rfc5424;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.SyslogSender;
import com.lanbelor.audit.client.sender.TCPTransport;

import java.io.IOException;

import org.apache.log4j.BasicConfigurator;
import org.junit.Test;

public class SendDifferentAuditTrails {

	@Test
	public void sendPlainTextAuditXML() throws AuditTrailException, IOException {
		// Attaches a console appender to the log4j root logger so output from the sender is
		// visible; the other tests do not call it.
		BasicConfigurator.configure();
		// Builds the audit XML by concatenation; the newlines and leading spaces become part of
		// the payload.
		String auditTrail1 = "<AuditMessage>";
		auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
		auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
		auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Activity\"/>\n";
		auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
		auditTrail1 += "</EventIdentification>\n";
		auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.24\"";
		auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
		auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
		auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application\"/>\n";
		auditTrail1 += "  </ActiveParticipant>\n";
		auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Health Gmbh\" AuditSourceID=\"SpiritPIXV3UpdateListener\">\n";
		auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
		auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
		auditTrail1 += "    </AuditSourceIdentification>";
		auditTrail1 += "</AuditMessage>";

		// A default configuration, with none of the keystores or ports that AuditTestHelper sets.
		StandaloneConfiguration conf = new StandaloneConfiguration();
		TCPTransport t = new TCPTransport();
		SyslogSender sender = new SyslogSender(t, conf);
		// The same application name, message ID, priority arguments and process ID are used in
		// every test, so only the payload and configuration differ.
		sender.setApplicationName("SendDifferentAuditTrails");
		sender.setMessageID("1");
		sender.setPriority(5, 8);
		sender.setProcessID("[Thread-1]");

		// Appends the payload to the sender before send is called, as in every test.
		sender.appendMessage(auditTrail1);

		sender.send();
	}

	@Test
	public void sendUTF8AuditXML() throws Exception {
		// new String(byte[]) decodes with the platform default charset, so which characters reach
		// the message depends on the JVM default. The two arrays are decoded separately, so bytes
		// are not combined across them.
		String syslogMsg = new String(new byte[] { (byte) 0x88, (byte)'x', (byte)'8', (byte) 0xde }) + new String(new byte[] { (byte) 0xb2 });
		String auditTrail1 = "<AuditMessage>";
		auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
		auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
		auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Activity\"/>\n";
		auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
		auditTrail1 += "</EventIdentification>\n";
		auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.24\"";
		auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
		auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
		auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application\"/>\n";
		auditTrail1 += "  </ActiveParticipant>\n";
		auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Health Gmbh\" AuditSourceID=\"SpiritPIXV3UpdateListener\">\n";
		auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
		// The decoded string is inserted into an XML attribute value without escaping.
		auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"" + syslogMsg + "\"/>\n";
		auditTrail1 += "    </AuditSourceIdentification>";
		// Text after the closing root element means the payload is no longer well-formed XML.
		auditTrail1 += "</AuditMessage>CONTENTNOTALLOWED";

		// Needs the keystore files that prepareConf reads, unlike the other tests.
		StandaloneConfiguration conf = AuditTestHelper.prepareConf();
		TCPTransport t = new TCPTransport();
		SyslogSender sender = new SyslogSender(t, conf);
		sender.setApplicationName("SendDifferentAuditTrails");
		sender.setMessageID("1");
		sender.setPriority(5, 8);
		sender.setProcessID("[Thread-1]");

		sender.appendMessage(auditTrail1);

		sender.send();
	}

	@Test
	public void sendNormalText() throws AuditTrailException, IOException {
		StandaloneConfiguration conf = new StandaloneConfiguration();
		// A one-line plain text payload, not XML, with only ASCII characters.
		String message = "Mail received from: <sender@mail.example>";
		TCPTransport t = new TCPTransport();

		SyslogSender sender = new SyslogSender(t, conf);
		sender.setApplicationName("SendDifferentAuditTrails");
		sender.setMessageID("1");
		sender.setPriority(5, 8);
		sender.setProcessID("[Thread-1]");

		sender.appendMessage(message);

		sender.send();
	}

	@Test
	public void sendUTF8Text() throws AuditTrailException, IOException
	{
		// The same text as sendNormalText, followed by bytes decoded with the default charset, so
		// the exact characters appended vary by platform.
		String message = "Mail received from: <sender@mail.example>"
		+ new String(new byte[] { (byte) 0xfc, (byte)0x0c, (byte)0x05, (byte)0x06, (byte) 0xa0 }) + new String(new byte[] { (byte) 0xb2 });
		StandaloneConfiguration conf = new StandaloneConfiguration();
		TCPTransport t = new TCPTransport();

		SyslogSender sender = new SyslogSender(t, conf);
		sender.setApplicationName("SendDifferentAuditTrails");
		sender.setMessageID("1");
		sender.setPriority(5, 8);
		sender.setProcessID("[Thread-1]");

		sender.appendMessage(message);

		sender.send();
	}
}
