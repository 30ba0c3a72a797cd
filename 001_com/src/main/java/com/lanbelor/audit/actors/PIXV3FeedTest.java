/*
 * Builds the V3 feed messages of the identity source and the cross-reference manager from the same
 * participants, patient and message ID. The source's message has a human requestor and uses
 * setCreate(true); the manager's has no requestor and uses setUpdate(true). Both builders take the
 * manager first. Each XML is printed and validated against its side's profile and the general
 * format profile.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceManagerV3Audit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentitySourceV3Audit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

/** Builds the PIX V3 feed audits (ITI-44) of the source and the manager and checks them against the validator. */
public class PIXV3FeedTest {
	private static final String PATIENT = "15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO";
	/**
	 * The source is identified by an OID-style string and the manager by an endpoint URL; both
	 * access points are IP-typed ("2").
	 */
	private static final ActiveParticipant SOURCE = new ActiveParticipant("1.3.6.1.4.1.21367.13.10.1", "Patient Identity Source", "4711", "192.168.1.10", "2");
	private static final ActiveParticipant MANAGER = new ActiveParticipant("https://pix.hospital.example/PIXManager", null, null, "192.168.1.20", "2");

	@Test
	public void testPatientIdentitySourceV3() throws Exception {
		Element el = new PatientIdentitySourceV3Audit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, SOURCE)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4")
				.setHumanRequestor(new ActiveParticipant("jdoe", "jdoe", null, "ws-ward7", "1"))
				.setMessageIdObject("1.2.840.114350.1.13.99998.8734^44".getBytes()).setPatient(PATIENT).setCreate(true)
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		// Checks that the requestor keeps its machine-name access point type "1" in the XML,
		// unlike the IP-typed source and manager.
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "jdoe"));
		TestHelper.checkAgainstGazelle("IHE - ITI-44 Patient Identity Source audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testPatientIdentifierCrossReferenceManagerV3() throws Exception {
		Element el = new PatientIdentifierCrossReferenceManagerV3Audit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, SOURCE)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4")
				.setMessageIdObject("1.2.840.114350.1.13.99998.8734^44".getBytes()).setPatient(PATIENT).setUpdate(true)
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-44 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
