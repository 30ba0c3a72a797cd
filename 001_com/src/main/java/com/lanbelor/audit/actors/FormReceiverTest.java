/*
 * Builds a form receiver audit for a form submission, without a human requestor, from a receiver
 * participant, a filler participant, one patient and one form ID. It checks that both identifiers
 * become participant objects, then prints the XML and validates it against the receiver profile
 * and the general format profile.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.forms.FormReceiverAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class FormReceiverTest {

	@Test
	public void testSubmitForm() throws Exception {
		// The receiver participant is passed first and the filler second, the same order as in the
		// archiver and filler tests.
		FormReceiverAudit audit = new FormReceiverAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("http://receiver.example.org/rfd/submit", null, null, "192.168.10.21", "2"),
				new ActiveParticipant("http://filler.example.org/rfd", null, null, "192.168.10.20", "2"))
				.setAuditSourceID("Example Forms Corp").setSourceIdCode("4").setAuditSourceType("4")
				.setPatient("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO").setFormID("urn:uuid:5b3bb0a2-7c1e-4a6f-9c8e-2f1d3a4b5c6d")
				.build();
		Element el = audit.getXML();
		// Patient and form ID both stand in the built message, and once each in its XML.
		Assert.assertEquals(2, audit.getAuditMessageBuilt().getParticipantObjectIdentificationList().getSize());
		Assert.assertEquals(2, el.getElementsByTagName("ParticipantObjectIdentification").getLength());
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-35 Form Receiver audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
