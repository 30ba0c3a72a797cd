/*
 * Builds both sides of a PIX query from the same manager and consumer participants and the same
 * query object. The manager's message carries one patient; the consumer's carries an empty patient
 * list and a human requestor. Each builder takes the manager first. Each XML is printed and
 * validated against its side's profile and the general format profile.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.pix.PIXQueryPatientIdentifierCrossReferenceConsumerAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceConsumerAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

/** Builds the PIX query audits (ITI-9) and checks them against the validator. */
public class PIXQueryTest {
	private static final ActiveParticipant CONSUMER = new ActiveParticipant("PIX_CONSUMER|CLINIC", "PIX Consumer", "4711", "192.168.1.10", "2");
	private static final ActiveParticipant MANAGER = new ActiveParticipant("PIX_MANAGER|HOSPITAL", null, null, "192.168.1.20", "2");
	/**
	 * Five-argument ParticipantObject built from a message ID string and the QPD segment as
	 * default-charset bytes; both tests share it.
	 */
	private static final ParticipantObject QUERY = new ParticipantObject("MSG00009", null, null, "QPD",
			"QPD|IHE PIX Query|Q9|15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO".getBytes());

	@Test
	public void testPIXQueryPatientIdentifierCrossReferenceConsumer() throws Exception {
		LinkedList<String> patients = new LinkedList<>();
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		Element el = new PIXQueryPatientIdentifierCrossReferenceConsumerAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, CONSUMER)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4")
				.setMessageIdObject("MSG00009".getBytes()).setPatients(patients).setQuery(QUERY).build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-9 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testPatientIdentifierCrossReferenceConsumer() throws Exception {
		// Here the audit source ID names the clinic rather than the hospital, and setPatients
		// receives an empty list, not a null one.
		Element el = new PatientIdentifierCrossReferenceConsumerAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, CONSUMER)
				.setAuditSourceID("CLINIC").setSourceIdCode("1").setAuditSourceType("4")
				.setHumanRequestor(new ActiveParticipant("jdoe", "jdoe", null, "ws-ward7", "1"))
				.setMessageIdObject("MSG00009".getBytes()).setPatients(new LinkedList<>()).setQuery(QUERY).build().getXML();
		System.out.println(AuditLib.toString(el));
		// Expects "1", the machine-name type of the requestor's access point, while the other two
		// participants use "2".
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "jdoe"));
		TestHelper.checkAgainstGazelle("IHE - ITI-9 Patient Identifier Cross-reference Consumer audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
