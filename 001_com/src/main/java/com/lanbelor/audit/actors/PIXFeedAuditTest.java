/*
 * Builds four ITI-8 messages from the same manager and source participants and the same patient.
 * The identity source's feed and merge messages each have a human requestor; the cross-reference
 * manager's feed and merge messages have none. Every builder takes the manager before the source.
 * Each XML is printed and validated against the profile of its side and the general format
 * profile, and the source-side tests also read back the requestor's access point type.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceManagerAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentitySourceAudit;
import com.lanbelor.audit.dicomsupp95.pix.PatientIdentitySourcePatientIdentityMerge;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

/** Builds the PIX feed audits (ITI-8) of the source and the manager and checks them against the validator. */
public class PIXFeedAuditTest {
	/**
	 * One patient ID, used by all four messages.
	 */
	private static final String PATIENT = "15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO";
	/**
	 * Type "2" marks the access points of both source and manager as IP addresses; only the source
	 * has a name and an alternative ID.
	 */
	private static final ActiveParticipant SOURCE = new ActiveParticipant("ADT_SOURCE|HOSPITAL", "ADT Source", "4711", "192.168.1.10", "2");
	private static final ActiveParticipant MANAGER = new ActiveParticipant("PIX_MANAGER|HOSPITAL", null, null, "192.168.1.20", "2");
	// A requestor on a named host while source and destination are IP addresses.
	private static final ActiveParticipant REQUESTOR = new ActiveParticipant("jdoe", "jdoe", null, "ws-ward7", "1");

	@Test
	public void testPatientIdentitySource() throws Exception {
		Element el = new PatientIdentitySourceAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, SOURCE)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4")
				.setHumanRequestor(REQUESTOR)
				.setMessageIdObject("MSG00008".getBytes()).setPatient(PATIENT).build().getXML();
		System.out.println(AuditLib.toString(el));
		// accessPointTypeCode is given the XML and the requestor's user ID. It is expected to
		// return "1", the value set on REQUESTOR; any other type for that participant, such as the
		// "2" of the source and the manager, fails the test.
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "jdoe"));
		TestHelper.checkAgainstGazelle("IHE - ITI-8 Patient Identity Source audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testPatientIdentitySourceMerge() throws Exception {
		// Same arguments as the feed test above, except for the builder class and the message ID.
		Element el = new PatientIdentitySourcePatientIdentityMerge.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, SOURCE)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4").setHumanRequestor(REQUESTOR)
				.setMessageIdObject("MSG00040".getBytes()).setPatient(PATIENT).build().getXML();
		System.out.println(AuditLib.toString(el));
		Assert.assertEquals("1", TestHelper.accessPointTypeCode(el, "jdoe"));
		TestHelper.checkAgainstGazelle("IHE - ITI-8 Patient Identity Source audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testPatientIdentifierCrossReferenceManager() throws Exception {
		Element el = new PatientIdentifierCrossReferenceManagerAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, SOURCE)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4")
				.setMessageIdObject("MSG00008".getBytes()).setPatient(PATIENT).setUpdate(true).build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-8 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testPatientIdentifierCrossReferenceManagerMerge() throws Exception {
		Element el = new PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, MANAGER, SOURCE)
				.setAuditSourceID("HOSPITAL").setSourceIdCode("1").setAuditSourceType("4")
				.setMessageIdObject("MSG00040".getBytes()).setPatient(PATIENT).build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-8 Patient Identifier Cross-reference Manager audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
