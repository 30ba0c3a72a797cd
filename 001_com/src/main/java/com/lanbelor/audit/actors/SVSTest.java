/*
 * Builds one audit for each side of a value set retrieval: the consumer's audit (ITI-48) and the
 * repository's audit (ITI-60). Both tests share the same repository participant, consumer
 * participant and value set object, all held in static finals. Each element is printed and then
 * checked against its transaction profile and the general message format profile. The consumer
 * side adds a human requestor and passes two boolean flags to its builder, while the repository
 * side has no requestor and passes one flag.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.xds.svs.ValueSetConsumerQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.svs.ValueSetRepositoryQueryAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import org.junit.Test;
import org.w3c.dom.Element;

public class SVSTest {

	/**
	 * These static finals are created once per class, so both builds receive the same participant
	 * instances; the repository is identified by its endpoint URL.
	 */
	private static final ActiveParticipant REPOSITORY = new ActiveParticipant("http://svs.example.org/RetrieveValueSet", null, null, "192.168.10.41", "2");
	private static final ActiveParticipant CONSUMER = new ActiveParticipant("svs-consumer", null, null, "192.168.10.40", "2");
	/**
	 * The value set's ID goes with a query string payload stored as bytes, and both audits carry
	 * this one object.
	 */
	private static final ParticipantObject VALUE_SET = new ParticipantObject("1.3.6.1.4.1.21367.101.102", "Value Set", null,
			"QueryString", "id=1.3.6.1.4.1.21367.101.102&version=20061023".getBytes());

	@Test
	public void testConsumerRetrieveValueSet() throws Exception {
		Element el = new ValueSetConsumerQueryAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, REPOSITORY, CONSUMER, false, false)
				.setAuditSourceID("Example SVS Consumer").setSourceIdCode("4").setAuditSourceType("4")
				.setHumanRequestor(new ActiveParticipant("jdoe", "John Doe")).setValueSet(VALUE_SET).build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-48 Value Set Consumer audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}

	@Test
	public void testRepositoryRetrieveMultipleValueSets() throws Exception {
		// Unlike the consumer test, no human requestor is set, so this audit names only the two
		// system participants and the value set.
		Element el = new ValueSetRepositoryQueryAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, REPOSITORY, CONSUMER, true)
				.setAuditSourceID("Example SVS Repository").setSourceIdCode("4").setAuditSourceType("4")
				.setValueSet(VALUE_SET).build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - ITI-60 Value Set Repository audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}
