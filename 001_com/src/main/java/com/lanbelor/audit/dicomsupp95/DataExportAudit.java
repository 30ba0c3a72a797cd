/*
 * Builds a data export audit message that records data leaving a device for a medium. The nested
 * Builder turns each destination id string into an ActiveParticipant and collects optional codes,
 * lists and a human requestor; build() passes everything to the public constructor. The
 * constructor fills one AuditMessageType in order: event identification, then active participants
 * (each destination, the source, an optional human requestor and the destination media), then
 * audit source identification, then participant objects for studies followed by patients. The form
 * of the event identification depends on whether a purpose of use was set. The assembled message
 * is stored with setAuditMessageBuilt last.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import java.util.Iterator;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * Message to document export of all or a subset of data from a device to a data media.
 */
public class DataExportAudit extends Audit {
	
	/**
	 * The study list, patient list and destination media stay null unless their setters are
	 * called, and the constructor dereferences all three. So setStudyInstanceUID, setPatients and
	 * setDestinationMedia must have been given non-null values before build().
	 */
	public static class Builder {
		
		/*
		 * Required parameters given to the constructor
		 */
		private int eventOutcome;
		private ActiveParticipant source;
		/**
		 * Built once by the Builder constructor from the id strings. Each entry carries only the
		 * string and a null second argument.
		 */
		private LinkedList<ActiveParticipant> destinationList;
		
		/*
		 * Optional parameters with setters
		 */
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		private LinkedList<String> studyInstanceUID;
		private LinkedList<String> patients;
		/**
		 * When null, the constructor adds no requestor participant.
		 */
		private ActiveParticipant humanRequestor;
		/**
		 * Required: the constructor reads its original text and builds the media identifier from
		 * it.
		 */
		private CodedValueType destinationMedia;
		/**
		 * Becomes the requestor's role code only when a human requestor is also set.
		 */
		private CodedValueType xuaRoles;
		/**
		 * Selects the event form: when set, its code, system and text are passed into the event;
		 * when null, a shorter createEvent call is used.
		 */
		private CodedValueType xuaPurposeOfUse;

		
		public synchronized Builder setStudyInstanceUID(LinkedList<String> studyInstanceUID) {
			this.studyInstanceUID = studyInstanceUID;
			return this;
		}
		public synchronized Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		/**
		 * Xua Role(s) CSD Code and Coding Scheme
		 * @param csd_code
		 * @param codeSystemName
		 * @param originalText Role name
		 */
		public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
			// The coded value gets null as its third argument. A later call replaces the earlier
			// value, so only one role is kept.
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor;
			return this;
		}
		/**
		 * Xua Purpose Of Use CSD Code and Coding Scheme
		 * @param csd_code
		 * @param codeSystemName
		 * @param originalText
		 */
		public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		public synchronized Builder setDestinationMedia(CodedValueType media) {
			destinationMedia = media;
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
		
		/**
		 * Data Export Message Builder
		 * 
		 * @param eventOutcome 
		 * @param destination destination ids as strings
		 * @param source
		 */
		public Builder(int eventOutcome, 
							LinkedList<String> destination,
							ActiveParticipant source) {
			this.eventOutcome = eventOutcome;
			// A null destination list fails here at size(). An empty list gives a message with no
			// destination participants.
			int size = destination.size();
			LinkedList<ActiveParticipant> destinationList = new LinkedList<ActiveParticipant>();
			/*
			 * Convert String destination to an ActiveParticipant equivalent
			 */
			for (int i = 0; i < size; ++i) {
				ActiveParticipant ap = new ActiveParticipant(destination.get(i), null);
				destinationList.add(ap);
			}
			this.destinationList = destinationList;
			this.source = source;
		}
		
		/**
		 * Create a Data Export Message
		 * with the required and given optional parameters
		 * 
		 * @return DataExportAudit
		 * @throws AuditException
		 */
		public DataExportAudit build() throws AuditException {
			// The requestor and the two xua values sit between the destinations and the media,
			// matching the constructor's parameter order.
			return new DataExportAudit(
						this.eventOutcome, 
						this.auditSourceID,
						this.sourceIdCode,
						this.auditSourceType,
						this.source, 
						this.destinationList, 
						this.humanRequestor,
						this.xuaRoles,
						this.xuaPurposeOfUse,
						this.destinationMedia,
						this.patients,
						this.studyInstanceUID);
		}
		
	}

	/**
	 * Create a Data Export Message
	 * 
	 * @param eventOutcome
	 * @param destination
	 * @param source
	 * @param humanRequestor
	 * @param xuaRoles CodedValueType Role(s) of the requestor 
	 * @param xuaPurposeOfUse CodedValueType Purpose of use
	 * @param destinationMedia
	 */
	public DataExportAudit(int eventOutcome, 
			String auditSourceID,
			String sourceIdCode,
			String auditSourceType,
			ActiveParticipant source, 
			LinkedList<ActiveParticipant> destination,
			ActiveParticipant humanRequestor,
			CodedValueType xuaRoles,
			CodedValueType xuaPurposeOfUse,
			CodedValueType destinationMedia,
			LinkedList<String> patients,
			LinkedList<String> studies) {
		
		/*
		 * Create High Level Audit Document
		 */
		AuditMessageType audit = this.createAudit();
		EventIdentificationType event = null;
		
		// With no purpose of use, the five-argument createEvent is used and the action code "R" is
		// set afterwards. Otherwise the longer call passes "R", the current time and the purpose's
		// code, system and text directly.
		if (xuaPurposeOfUse == null) { 
			event = this.createEvent(eventOutcome, "110106",
										"Export",
										null,
										null); 
			event.setEventActionCode("R");
		} else { 
			event = this.createEvent(eventOutcome, "110106",
										"DCM",
										"R",
										"Export",
										null, null, null, 
										new DateTime(), 
										xuaPurposeOfUse.getCsd_code(), 
										xuaPurposeOfUse.getCodeSystemName(), 
										xuaPurposeOfUse.getOriginalText()); 
		}
		audit.setEventIdentification(event);
		
		/*
		 * Active Participant(s)
		 */
		ActiveParticipantList apl = new ActiveParticipantList();
		
		/*
		 * Destination
		 */
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");

		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		
		// Each destination becomes a participant carrying only its id: the IP flag is false, there
		// is no access point or alternative id, and all share one role code list.
		Iterator<ActiveParticipant> iterator = destination.iterator();
		while (iterator.hasNext()) {
			ActiveParticipant destApItem  = iterator.next();
			ActiveParticipantType destAP = this.createActiveParticipant(destlistRoleIdCodes, 
					false, 
					null, 
					null,
					false, 
					destApItem.getId());
			apl.add(destAP);
		}
		/*
		 * A network access point type of 2 marks an IP address
		 */
		boolean isIp;
		/*
		 *  Source
		 */
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");

		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		isIp = false;

		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}

		// Here the source is passed false before its id, unlike in DICOMInstanceTransferred and
		// DataImportAudit.
		ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, 
				isIp, 
				source.getNetworkAccessPointId(), 
				source.getAlternativeId(),
				false, 
				source.getId());
		apl.add(sourceAP);
		
		/*
		 * Optional Human Requestor
		 */
		if (humanRequestor != null) {
			// The requestor's role is the xua role when one was set, otherwise the base class USER
			// value.
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			if (xuaRoles != null) {
				hrRoleIdList.add(xuaRoles); // Xua Role
			} else { 
				hrRoleIdList.add(Audit.USER); 
			} 
			// isIp is the value computed for the source above, so the source block must run first.
			// The requestor has no access point id, is identified by its name, and is the only
			// participant here passed true before that value.
			ActiveParticipantType hrAP = this.createActiveParticipant(hrRoleIdList, 
					isIp, 
					null, 
					humanRequestor.getAlternativeId(),
					true, 
					humanRequestor.getName());
			apl.add(hrAP);
		}
		
		/*
		 * Destination Media
		 */
		CodedValueType cvtMedia = new CodedValueType();
		cvtMedia.setCsd_code("110154");
		cvtMedia.setCodeSystemName("DCM");
		cvtMedia.setOriginalText("Destination Media");

		LinkedList<CodedValueType> listRoleIdCodescvtMedia = new LinkedList<CodedValueType>();
		listRoleIdCodescvtMedia.add(cvtMedia);
		
		// The media participant is named by the media's original text and then given a media
		// identifier built from the same coded value. A null destinationMedia fails at this call.
		ActiveParticipantType mediaAP = this.createActiveParticipant(listRoleIdCodescvtMedia, 
				false, 
				null, 
				null,
				false, 
				destinationMedia.getOriginalText());
		
		mediaAP.setMediaIdentifier(this.createMediaIdentifier(destinationMedia));
		apl.add(mediaAP);
		// Participants end up as destinations, source, optional requestor, then media.
		audit.setActiveParticipants(apl);
		
		/*
		 * Source Id
		 */
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		/*
		 * Participant Object
		 */
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		// There is no null check, so studies must be non-null. An empty list adds nothing, and
		// each UID gets its own coded value and the fixed arguments 2, 3 and 4.
		if (!studies.isEmpty()) {
			Iterator<String> it = studies.iterator();
			while (it.hasNext()) {
				String po = it.next();
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("110180");
				poiCvt.setCodeSystemName("DCM");
				poiCvt.setOriginalText("Study Instance UID");
				
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(po, 
						2, 
						3, 
						4, 
						null, poiCvt, null, null);
				poil.add(poi);
				
			}
		}
		
		// Patients are added after studies and must also be non-null. Each gets its own
		// patient-number code and the fixed arguments 1, 1 and 1.
		if (!patients.isEmpty()) {
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {
				String patient = it.next();
				
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");
				
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 
						1, 
						1, 
						1, 
						null, poiCvt, null, null);
				poil.add(poi);
			}
		}
		// Attached even when both lists were empty.
		audit.setParticipantObjectIdentifications(poil);
		
		/*
		 * Set Previous Completed Built Message
		 */
		this.setAuditMessageBuilt(audit);
		
	}
	
}
