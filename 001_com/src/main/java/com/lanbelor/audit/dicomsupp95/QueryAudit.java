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
import org.joda.time.DateTime;

/**
 * The query audit message is built entirely in the constructor and stored with
 * setAuditMessageBuilt, so nothing else needs to be called after construction.
 */
public class QueryAudit extends Audit {

	/**
	 * Collects the optional fields; outcome, source and destination come in through the
	 * constructor. The setters are synchronized, but the constructor and build() are not.
	 */
	public static class Builder {

		private int eventOutcome;
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		private LinkedList<ActiveParticipant> otherKnownParticipants;
		private ParticipantObject query;

		/**
		 * Keeps the caller's list itself, not a copy, so changes made to that list before build()
		 * show up in the message.
		 */
		public synchronized Builder setOtherKnownParticipants(
				LinkedList<ActiveParticipant> otherKnownParticipants) {
			this.otherKnownParticipants = otherKnownParticipants;
			return this;
		}

		/**
		 * Sets the participants object
		 * 
		 * @param query
		 *            The queried object
		 * @return this builder
		 */
		public synchronized Builder setSOPQueried(ParticipantObject query) {
			this.query = query;
			return this;
		}

		/**
		 * Set the auditSourceID
		 * 
		 * @param auditSourceID
		 * @return this builder
		 */
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		/**
		 * Set the code value of the source ID
		 * 
		 * @param sourceIdCode
		 *            enterprise site (1), data acquisition device or instrument
		 *            (2), web server process or thread (3), application
		 *            process (4), workstation (5), audit repository (6), media
		 *            (7)
		 * @return this builder
		 */
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}

		/**
		 * Set the audit source type
		 * 
		 * @param auditSourceType
		 * @return this builder
		 */
		public synchronized Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}

		public Builder(int outcome, ActiveParticipant destination,
				ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}

		/**
		 * Fields that were never set go through as null. Source, destination and the queried
		 * object must be set, or the constructor throws NullPointerException.
		 */
		public QueryAudit build() throws AuditException {
			return new QueryAudit(eventOutcome, auditSourceID, sourceIdCode,
					auditSourceType, source, destination, otherKnownParticipants,
					query);
		}

	}

	/**
	 * Basic RFC3881 Audit Message
	 * 
	 * @param eventOutcome
	 *            The outcome of the event
	 * @param auditSourceID
	 *            The ID of the auditSource building the event
	 * @param sourceIdCode
	 *            The source ID code
	 * @param auditSourceType
	 *            The source type
	 * @param source
	 *            The ActiveParticipant sending the query
	 * @param destination
	 *            The ActiveParticipant receiving the query
	 * @param otherKnownParticipants
	 *            Further participants, optional
	 * @param query
	 *            The queried object
	 */
	public QueryAudit(int eventOutcome, String auditSourceID,
			String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, LinkedList<ActiveParticipant> otherKnownParticipants, ParticipantObject query) {
		// build the audit message
		AuditMessageType audit = createAudit();
		// new DateTime() is the current instant in the JVM default zone.
		EventIdentificationType event = null;
		event = createEvent(eventOutcome, "110112", "DCM", "E", "Query", null,
				null, null, new DateTime(), null, null, null);

		// set the event
		audit.setEventIdentification(event);

		// active participants
		ActiveParticipantList apl = new ActiveParticipantList();
		
		// destination
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>(); 
		destlistRoleIdCodes.add(destcvt);
		boolean isIp = false;
		
		// The access point type is parsed as an integer. Only the value 2 sets the flag, null
		// leaves it false, and a non-numeric string throws NumberFormatException.
		if (destination.getNetworkAccessPointType() != null && Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		
		// The list order is destination, then source, then any others. The destination gets false
		// in the same argument position where the source gets true.
		ActiveParticipantType destAP = createActiveParticipant(
				destlistRoleIdCodes, isIp,
				destination.getNetworkAccessPointId(),
				destination.getAlternativeId(),
				false, destination.getId());
		apl.add(destAP);
		
		// source
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>(); 
		listRoleIdCodes.add(cvt);
		// Reset so the destination's value does not carry over to the source.
		isIp = false;
		
		if (source.getNetworkAccessPointType() != null && Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		
		ActiveParticipantType sourceAP = createActiveParticipant(
				listRoleIdCodes, isIp,
				source.getNetworkAccessPointId(),
				source.getAlternativeId(),
				true, source.getId());
		apl.add(sourceAP);
		
		// A null or empty list adds no extra participants.
		if(otherKnownParticipants != null && !otherKnownParticipants.isEmpty()) {
			// add the other known participants to the audit message
			CodedValueType okpcvt = new CodedValueType();
			okpcvt.setCsd_code("110652");
			okpcvt.setCodeSystemName("TIANI");
			okpcvt.setOriginalText("Other Known Participant");
			// One role list instance is passed for every extra participant. Each one's IP flag
			// comes from its own access point type, and it is sent with false in the position
			// where the source gets true.
			LinkedList<CodedValueType> okpcvtRoleIdCodes = new LinkedList<CodedValueType>(); 
			okpcvtRoleIdCodes.add(okpcvt);
			
			// build an active participant for each known participant
			Iterator<ActiveParticipant> otherAPIterator = otherKnownParticipants.iterator();
			while(otherAPIterator.hasNext()) {
				ActiveParticipant otherKnownParticipant = otherAPIterator.next();
				ActiveParticipantType okpAP = createActiveParticipant(
						okpcvtRoleIdCodes, "2".equals(otherKnownParticipant.getNetworkAccessPointType()),
						otherKnownParticipant.getNetworkAccessPointId(),
						otherKnownParticipant.getAlternativeId(),
						false, otherKnownParticipant.getId());
				// add other participant to the active participant list
				apl.add(okpAP);
			}
		}
		
		// add the active participant list to the audit message
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(
				auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		// add the participants object identification
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		HashMap<String, String> m = new HashMap<String, String>();
		// A single-entry detail map, keyed by the object's detail type, with the detail value
		// Base64-encoded.
		m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("110181");
		poiCvt.setCodeSystemName("DCM");
		poiCvt.setOriginalText("SOP Class UID");
		// The query string is stored Base64-encoded, taken as bytes in the platform default
		// charset. A null query string throws NullPointerException.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
				query.getId(), 2, 3, 4, null, poiCvt,
				Base64.encode(query.getQuery().getBytes()), m);
		poil.add(poi);
		audit.setParticipantObjectIdentifications(poil);
		// set the built audit
		setAuditMessageBuilt(audit);
	}
}
