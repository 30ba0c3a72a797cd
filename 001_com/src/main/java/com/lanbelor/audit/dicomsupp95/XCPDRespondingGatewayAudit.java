/*
 * Builds one audit message for a patient discovery query event. The constructor fills in the event
 * identification, a source and a destination participant, and the audit source identification. It
 * then adds one participant object per patient and a final one for the query, and stores the
 * finished message with setAuditMessageBuilt. The nested Builder takes the three mandatory values
 * in its constructor and the rest through chained setters, and build() passes them all to that
 * constructor.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

public class XCPDRespondingGatewayAudit extends Audit {

	/**
	 * Setters return the same builder so calls can be chained, and nothing is checked until
	 * build(). The constructor dereferences patients, query and homeCommunityID, so all three must
	 * be set even though they sit among the optional fields.
	 */
	public static class Builder {

		// Mandatory Fields
		private Integer outcome;
		private ActiveParticipant source;
		private ActiveParticipant destination;


		// Optional Fields
		private String auditSourceID;
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		private String sourceIdCode;
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		private String auditSourceTypeCode;
		public synchronized Builder setAuditSourceTypeCode(String auditSourceTypeCode) {
			this.auditSourceTypeCode = auditSourceTypeCode;
			return this;
		}
		private ParticipantObject query;
		public synchronized Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}
		private String homeCommunityID;
		public synchronized Builder setHomeCommunityID(String homeCommunityID) {
			this.homeCommunityID = homeCommunityID;
			return this;
		}
		private LinkedList<String> patients;
		public synchronized Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		
		/**
		 * Arguments come as outcome, destination, source, while the outer constructor takes source
		 * before destination; swapping them here would swap the two participant roles in the
		 * message.
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.outcome = outcome;
			this.source = source;
			this.destination = destination;
		}

		/**
		 * Each call builds a new message from the values held at that moment, so one builder can
		 * produce several messages with setter calls in between.
		 */
		public XCPDRespondingGatewayAudit build() throws AuditException {
			return new XCPDRespondingGatewayAudit(outcome,
					auditSourceID,
					sourceIdCode,
					auditSourceTypeCode,
					source,
					destination,
					query,
					homeCommunityID,
					patients
					);
		}
	}

	public XCPDRespondingGatewayAudit(Integer outcome, 
			String auditSourceID,
			String sourceIdCode, 
			String auditSourceTypeCode,ActiveParticipant source,
			ActiveParticipant destination,
			ParticipantObject query,
			String homeCommunityID,
			LinkedList<String> patients) {

		AuditMessageType audit = createAudit();

		EventIdentificationType event = createEvent(outcome,
				"110112", "Query",
				"ITI-55", "Cross Gateway Patient Discovery");

		audit.setEventIdentification(event);


		ActiveParticipantList apl = new ActiveParticipantList();

		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");

		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		boolean isIp=false;

		// isIp is true only when the participant's network access point type equals the IP_ADDRESS
		// constant; any other type leaves it false.
		if (Integer.valueOf(source.getNetworkAccessPointType())==NetworkAccessPointTypeCodes.IP_ADDRESS)
		{
			isIp=true;
		}
		// The source gets true for the flag argument and, unlike the destination, also passes its
		// name.
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes,
				isIp, source.getNetworkAccessPointId(),source.getAlternativeId(), true, source.getId(), source.getName());
		apl.add(sourceAP);

		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");

		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		// Reset before reuse so a true value left from the source check cannot carry over to the
		// destination.
		isIp=false;
		if (Integer.valueOf(destination.getNetworkAccessPointType())==NetworkAccessPointTypeCodes.IP_ADDRESS)
		{
			isIp=true;
		}
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes,
				isIp, destination.getNetworkAccessPointId(),destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);


		audit.setActiveParticipants(apl);

		AuditSourceIdentificationType  auditSourceIdentification= createAuditSourceIdentification(
				auditSourceID,sourceIdCode,auditSourceTypeCode);

		audit.setAuditSourceIdentification(auditSourceIdentification);

		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		// One participant object is added per patient, in list order; an empty list adds none, and
		// a null list throws a NullPointerException here. Example: patients "A" and "B" give three
		// entries in poil, namely A, B, then the query entry.
		Iterator<String> it=patients.iterator();

		while(it.hasNext())
		{
			String patient= it.next();

			CodedValueType poiCvt = new CodedValueType();
			poiCvt.setCsd_code("2"); 
			poiCvt.setCodeSystemName("RFC-3881");
			poiCvt.setOriginalText("Patient Number");

			ParticipantObjectIdentificationType poi = 
					createParticipantObjectIdentification(
							patient, 1, 
							1, 4, 
							null, poiCvt, 
							null,null);
			poil.add(poi);
		}
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-55"); 
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Cross Gateway Patient Discovery");

		HashMap<String,String> m= new HashMap<String,String>();
		// The home community ID is turned into bytes with the platform default charset,
		// Base64-encoded and attached under the key "homeCommunityID". The query's detail value is
		// Base64-encoded as well.
		m.put("homeCommunityID",Base64.encode(homeCommunityID.getBytes()));
		ParticipantObjectIdentificationType poi = 
				createParticipantObjectIdentification(
						query.getId(), 2, 
						24, 4, 
						null, poiCvt, 
						Base64.encode(query.getDetailValue2()),m);
		poil.add(poi);
		audit.setParticipantObjectIdentifications(poil);

		// Called last, so the message handed to the base class already holds every section set
		// above.
		setAuditMessageBuilt(audit);
	}
}
