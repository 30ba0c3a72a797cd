/*
 * Builds one audit message for a Cross Gateway Retrieve answered by a responding gateway, entirely
 * in the constructor, and passes it to the inherited setAuditMessageBuilt. The steps run in the
 * same order as in the query audit: event identification, the source and destination participants,
 * the audit source identification, then one participant object per retrieved document. The nested
 * Builder gathers the arguments with chained setters and build forwards them unchanged, so the
 * document list must be set before build.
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

public class RespondingGateway_CrossGatewayRetrieveAudit extends Audit {

	public RespondingGateway_CrossGatewayRetrieveAudit(int eventOutcome,
			String auditSourceID,
			String sourceIdCode,
			String auditSourceType,
			ActiveParticipant source,
			ActiveParticipant destination,
			byte[] messageIdObject,
			LinkedList<ParticipantObject> docs,
			CodedValueType xuaRoles,
			CodedValueType xuaPurposeOfUse) {

		AuditMessageType audit = createAudit();

		// Event Identification
		EventIdentificationType event = null;

		// Without a purpose of use, the short createEvent overload is used and the action code R
		// is set afterwards. The long overload receives R directly, along with the current time
		// and the purpose-of-use parts.
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110106", "Export", "ITI-39", "Cross Gateway Retrieve");
			event.setEventActionCode("R");
		} else {
			event = createEvent(eventOutcome, "110106", "DCM", "R", "Export", "ITI-39", "Cross Gateway Retrieve", "IHE Transactions", new DateTime(), xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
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
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), false, source.getId());
		apl.add(sourceAP);

		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);

		// isIp is reset so that the source's result does not leak into the destination
		// participant.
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

		// A null document list throws NullPointerException here, so setDocuments must be called.
		// An empty list leaves the participant object list empty, since this class adds no query
		// entry.
		if (!docs.isEmpty()) {

			for (ParticipantObject po : docs) {

				// Each document gets its own coded value and its own detail map, so no two entries
				// share an instance.
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("ITI-39");
				poiCvt.setCodeSystemName("IHE Transactions");
				poiCvt.setOriginalText("Cross Gateway Retrieve");

				// Both detail values are Base64-encoded under their types; if the two types are
				// equal, the second put overwrites the first.
				HashMap<String, String> m = new HashMap<String, String>();
				m.put(po.getDetailType(), Base64.encode(po.getDetailValue()));
				m.put(po.getDetailType2(), Base64.encode(po.getDetailValue2()));

				// Unlike the query audit, no encoded query text is passed; that argument is null
				// for every document.
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
					po.getId(),
					2,
					3,
					4,
					null,
					poiCvt,
					null,
					m);
				poil.add(poi);
			}
		}

		// The list is attached even when it is empty.
		audit.setParticipantObjectIdentifications(poil);
		setAuditMessageBuilt(audit);
	}

	/**
	 * Builder for class
	 *
	 */
	public static class Builder {

		private int eventOutcome;

		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;

		private ActiveParticipant source;
		private ActiveParticipant destination;

		private byte[] messageIdObject;

		private LinkedList<ParticipantObject> docs;

		private CodedValueType xuaRoles;
		private CodedValueType xuaPurposeOfUse;

		/**
		 * XUA Part
		 *
		 */
		public synchronized Builder setXuaRole(String csd_code,
				String codeSystemName, String originalText) {

			// The third CodedValueType argument is passed as null; only the code, system name and
			// original text are supplied.
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}

		public synchronized Builder setXuaPurposeOfUse(String csd_code,
				String codeSystemName, String originalText) {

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

		/**
		 * Stores the list reference as given, so changes made to that list before build show up in
		 * the audit.
		 */
		public synchronized Builder setDocuments(LinkedList<ParticipantObject> li) {
			this.docs = li;
			return this;
		}

		/**
		 * Only the outcome and the two participants are set here; every other field stays null
		 * until its setter is called.
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}

		/**
		 * Each call builds a new audit from the current fields, so one Builder can produce several
		 * audits.
		 */
		public RespondingGateway_CrossGatewayRetrieveAudit build() throws AuditException {
			return new RespondingGateway_CrossGatewayRetrieveAudit(
				eventOutcome,
				auditSourceID,
				sourceIdCode,
				auditSourceType,
				source,
				destination,
				messageIdObject,
				docs,
				xuaRoles,
				xuaPurposeOfUse);
		}
	}
}
