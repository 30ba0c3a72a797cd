/*
 * Builds the audit of a successful PDQ consumer query, turns it into a DOM element, prints it and
 * checks it. The builder gets the supplier and consumer participants, a human requestor, the
 * message ID bytes, a one-entry patient list and the query object carrying the query bytes. The
 * test then asserts one value of the requestor and passes the element to
 * TestHelper.checkAgainstGazelle twice, once for each of two validation profiles named by string.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.pix.PatientDemographicsConsumerAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.util.LinkedList;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

/** Builds the PDQ consumer audit (ITI-21) and checks it against the validator. */
public class PatientQueryPDQConsumerTest {
	@Test
	public void testPatientDemographicsConsumer() throws Exception {
		LinkedList<String> patients = new LinkedList<>();
		// The list holds a single identifier, so the audit is built for exactly one patient.
		patients.add("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO");
		Element el = new PatientDemographicsConsumerAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new ActiveParticipant("PDQ_SUPPLIER|HOSPITAL", null, null, "192.168.1.20", "2"),
				new ActiveParticipant("PDQ_CONSUMER|CLINIC", "PDQ Consumer", "4711", "192.168.1.10", "2"))
				.setAuditSourceID("CLINIC").setSourceIdCode("1").setAuditSourceType("4")
				.setHumanRequestor(new ActiveParticipant("jdoe", "jdoe", null, "ws-ward7", "1"))
				.setMessageIdObject("MSG00021".getBytes()).setPatients(patients)
				.setQuery(new ParticipantObject("MSG00021", null, null, "QPD", "QPD|Q22^Find Candidates|Q1|@PID.5.1^SMITH".getBytes()))
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		// The requestor was built with "1" as its last argument, and the test expects
		// TestHelper.accessPointTypeCode, looking up user "jdoe", to return that same value.
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "jdoe"));
		// Two checks run on the same element: first the profile for this transaction's audit, then
		// the general message format profile.
		TestHelper.checkAgainstGazelle("IHE - ITI-21 Patient Demographics Consumer audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
