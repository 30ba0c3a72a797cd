/*
 * Builds one audit message for a Cross Gateway Query answered by a responding gateway, entirely
 * inside the constructor, and hands it to the inherited setAuditMessageBuilt. The constructor
 * fills the message in a fixed order: event identification, the source and destination
 * participants, the audit source identification, then one participant object per patient followed
 * by one for the query itself. The nested Builder collects the constructor arguments through
 * chained setters, and build passes them straight to the outer constructor, so the patient list
 * and the query must be set first.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;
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
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

public class RespondingGateway_CrossGatewayQueryAudit extends Audit {

	public RespondingGateway_CrossGatewayQueryAudit(int eventOutcome,
			String auditSourceID,
			String sourceIdCode,
			String auditSourceType,
			ActiveParticipant source,
			ActiveParticipant destination,
			byte[] messageIdObject,
			LinkedList<String> patients,
			ParticipantObject query,
			CodedValueType xuaPurposeOfUse) {

		AuditMessageType audit = createAudit();

		// Event Identification
		EventIdentificationType event = null;
		// Without a purpose of use, the short createEvent overload is called. With one, the long
		// overload also receives fixed code system names, the current time from a new DateTime,
		// and the three parts of the purpose-of-use code.
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110112", "Query", "ITI-38", "Cross Gateway Query");
		} else {
			event = createEvent(eventOutcome, "110112", "DCM", "E", "Query", "ITI-38", "Cross Gateway Query", "IHE Transactions", new DateTime(), xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		}
		audit.setEventIdentification(event);

		// Active Participants
		ActiveParticipantList apl = new ActiveParticipantList();

		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);

		boolean isIp = false;
		// Only a match with the IP_ADDRESS code sets isIp; every other access point type leaves it
		// false.
		if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);

		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);

		// isIp is reset before the destination test so that the source's result cannot carry over.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		ActiveParticipantType destAP = createActiveParticipant(
			destlistRoleIdCodes,
			isIp,
			destination.getNetworkAccessPointId(),
			destination.getAlternativeId(),
			false,
			destination.getId());
		apl.add(destAP);

		audit.setActiveParticipants(apl);

		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		// Participant Objects
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

		// A null patient list throws NullPointerException here, so setPatients must be called on
		// the Builder; an empty list adds no patient entries.
		if (!patients.isEmpty()) {

			for (String patient : patients) {

				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");

				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
					patient,
					1,
					1,
					1,
					null,
					poiCvt,
					null,
					null);
				poil.add(poi);
			}
		}

		// The query entry is added after all patient entries, even when there are no patients.
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-38");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Cross Gateway Query");

		// A null query throws NullPointerException here. Both detail types become keys of one map,
		// so if they are equal, the second put replaces the first value.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
		m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));

		// The query text is converted to bytes with the platform default charset and
		// Base64-encoded, then stored together with the coded value and the detail map.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
			query.getId(),
			2,
			24,
			4,
			null,
			poiCvt,
			Base64.encode(query.getQuery().getBytes()),
			m);
		poil.add(poi);

		audit.setParticipantObjectIdentifications(poil);
		setAuditMessageBuilt(audit);
	}

	/**
	 * Fields that are never set stay null, and build does no checks, so a missing value shows up
	 * as a failure inside the outer constructor.
	 */
	public static class Builder {

		private int eventOutcome;

		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;

		private ActiveParticipant source;
		private ActiveParticipant destination;

		private byte[] messageIdObject;

		private LinkedList<String> patients;

		private ParticipantObject query;

		private CodedValueType xuaPurposeOfUse;

		/**
		 * XUA Part
		 *
		 */
		public synchronized Builder setXuaPurposeOfUse(String csd_code,
				String codeSystemName, String originalText) {

			// The third CodedValueType argument is passed as null; only the code, system name and
			// original text are given.
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}

		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}

		public synchronized Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}

		public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}

		public synchronized Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}

		public synchronized Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}

		/**
		 * Each call creates a new audit from the current field values, so one Builder can be
		 * reused.
		 */
		public RespondingGateway_CrossGatewayQueryAudit build() throws AuditException {
			return new RespondingGateway_CrossGatewayQueryAudit(
				eventOutcome,
				auditSourceID,
				sourceIdCode,
				auditSourceType,
				source,
				destination,
				messageIdObject,
				patients,
				query,
				xuaPurposeOfUse);
		}

	}
}
