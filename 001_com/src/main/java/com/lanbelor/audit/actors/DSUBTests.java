/*
 * Builds the two DSUB subscribe audits, one from the subscriber's side and one from the
 * notification broker's. Both use the same broker, subscriber, patient list and subscription
 * object. Each is printed as XML and validated against its transaction profile and the general
 * format profile. The two builders take the same arguments in the same order; only the subscriber
 * message sets a human requestor.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.xds.dsub.DocumentMetadataNotificationBrokerAudit;
import com.lanbelor.audit.dicomsupp95.xds.dsub.DocumentMetadataSubscriberAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.w3c.dom.Element;

public class DSUBTests {

	/**
	 * Network access point type "2" marks both access point IDs as IP addresses.
	 */
	private static final ActiveParticipant BROKER = new ActiveParticipant("http://broker.example.org/dsub", null, null, "192.168.10.31", "2");
	private static final ActiveParticipant SUBSCRIBER = new ActiveParticipant("http://subscriber.example.org/dsub", null, null, "192.168.10.30", "2");
	/**
	 * One patient, shared by both tests.
	 */
	private static final LinkedList<String> PATIENTS = new LinkedList<>(Arrays.asList("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO"));
	private static final ParticipantObject SUBSCRIPTION = new ParticipantObject("urn:uuid:aa2332d0-f8fe-11e0-be50-0800200c9a66",
			"Subscription", "<wsnt:Subscribe/>", "QueryEncoding", "UTF-8".getBytes(),
			"urn:ihe:iti:xca:2010:homeCommunityId", "urn:oid:1.2.3".getBytes());

	@Test
	public void testSubscriberSubscribe() throws Exception {
		Element el = new DocumentMetadataSubscriberAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, BROKER, SUBSCRIBER)
				.setAuditSourceID("Example Subscriber").setSourceIdCode("4").setAuditSourceType("4")
				.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe")).setIsSubscribe()
				.setPatients(PATIENTS).setQuery(SUBSCRIPTION).build().getXML();
		System.out.println(AuditLib.toString(el));
		// Each message is validated twice: once against its transaction-specific profile, once
		// against the general message format profile.
		TestHelper.checkAgainstGazelle("IHE - ITI-52 Document Metadata Subscriber audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testNotificationBrokerSubscribe() throws Exception {
		// Unlike the subscriber test, no human requestor is set here.
		Element el = new DocumentMetadataNotificationBrokerAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, BROKER, SUBSCRIBER)
				.setAuditSourceID("Example Broker").setSourceIdCode("4").setAuditSourceType("4").setIsSubscribe()
				.setPatients(PATIENTS).setQuery(SUBSCRIPTION).build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-52 Document Metadata Notification Broker audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
