/*
 * Builds a Security Alert audit with a minor-failure outcome for a node authentication event, then
 * prints it and checks it against the Security Alert profile and the general format profile. The
 * detecting participant is a TLS listener and the performing person is an unknown remote node. The
 * alert subject names the remote node and carries the failure text as bytes.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.SecurityAlert;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import org.junit.Test;
import org.w3c.dom.Element;

public class SecurityAlertTest {

	@Test
	public void testNodeAuthenticationAlert() throws Exception {
		// The outcome, the event type constant and the detecting participant are builder
		// arguments; the alert subject and the performing person are set afterwards.
		Element el = new SecurityAlert.Builder(EventOutcomeIndicatorCodes.MINOR_FAILURE,
				SecurityAlert.NODE_AUTHENTICATION, new ActiveParticipant("tls-listener", "TLS Listener"))
				.setAuditSourceID("Example Vendor Corp").setSourceIdCode("4").setAuditSourceType("4")
				.setPerformingPerson(new ActiveParticipant("unknown", "Unknown Remote Node"))
				.setAlertSubject(new ParticipantObject("192.168.10.66", null, null, "Alert Description",
						"TLS handshake failed: unknown certificate".getBytes()))
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - DICOM - Security Alert [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
