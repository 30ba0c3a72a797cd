/*
 * Builds a data import audit message that records data brought from a medium into a device. The
 * nested Builder converts destination id strings into ActiveParticipants and collects optional
 * codes and lists; build() passes them to the public constructor. The constructor fills one
 * AuditMessageType in order: event identification, then active participants (each destination, the
 * source and a media participant), then audit source identification, then participant objects for
 * studies followed by patients. It follows the same steps as DataExportAudit, but uses the import
 * event code and action code "C", gives the media participant a source-media role, and has no
 * human requestor. The finished message is stored last.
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
 * Message to document import of all or a subset of data from a data media to a device.
 */
public class DataImportAudit extends Audit {
	
	/**
	 * The study list, patient list and destination media stay null unless set, and the constructor
	 * dereferences all three. So setStudyInstanceUID, setPatients and setDestinationMedia must
	 * have been given non-null values before build().
	 */
	public static class Builder {
		
		/*
		 * Required parameters given to the constructor
		 */
		private int eventOutcome;
		private ActiveParticipant source;
		/**
		 * Built once by the Builder constructor from the id strings, with null as each entry's
		 * second argument.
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
		 * Despite its name, this fills the participant coded as source media. The constructor
		 * reads it, so it must be set.
		 */
		private CodedValueType destinationMedia;
		private CodedValueType xuaRoles;
		/**
		 * When null, the event is built with the shorter createEvent call and its action code is
		 * set afterwards.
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
			// A later call replaces the earlier value, so only one role is kept.
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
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
		 * Data Import Message Builder
		 * 
		 * @param eventOutcome 
		 * @param destination destination ids as strings
		 * @param source
		 */
		public Builder(int eventOutcome, 
							LinkedList<String> destination,
							ActiveParticipant source) {
			this.eventOutcome = eventOutcome;
			// A null destination list fails here at size(). An empty list yields no destination
			// participants.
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
		 * Create a Data Import Message
		 * with the required and given optional parameters
		 * 
		 * @return DataImportAudit
		 * @throws AuditException
		 */
		public DataImportAudit build() throws AuditException {
			// Argument order must match the constructor's parameters exactly.
			return new DataImportAudit(
						this.eventOutcome, 
						this.auditSourceID,
						this.sourceIdCode,
						this.auditSourceType,
						this.source, 
						this.destinationList, 
						this.xuaRoles,
						this.xuaPurposeOfUse,
						this.destinationMedia,
						this.patients,
						this.studyInstanceUID);
		}
		
	}

	/**
	 * Create a Data Import Message
	 * 
	 * @param eventOutcome
	 * @param destination
	 * @param source
	 * @param xuaRoles CodedValueType Role(s) of the requestor 
	 * @param xuaPurposeOfUse CodedValueType Purpose of use
	 * @param destinationMedia
	 */
	public DataImportAudit(int eventOutcome, 
			String auditSourceID,
			String sourceIdCode,
			String auditSourceType,
			ActiveParticipant source, 
			LinkedList<ActiveParticipant> destination,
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
		
		// The same two event forms as the export message, but with event code "110107", text
		// "Import" and action code "C" in both branches.
		if (xuaPurposeOfUse == null) { 
			event = this.createEvent(eventOutcome, "110107",
										"Import",
										null,
										null); 
			event.setEventActionCode("C");
		} else { 
			event = this.createEvent(eventOutcome, "110107",
										"DCM",
										"C",
										"Import",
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
		
		// Each destination carries only its id, with the IP flag false and one shared role code
		// list.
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

		// Numeric comparison with the IP_ADDRESS code, the same check the export message applies
		// to its source.
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}

		// Here the source is passed true before its id, as in DICOMInstanceTransferred and unlike
		// DataExportAudit.
		ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, 
				isIp, 
				source.getNetworkAccessPointId(), 
				source.getAlternativeId(),
				true, 
				source.getId());
		apl.add(sourceAP);
		
		/*
		 * Source Media
		 */
		CodedValueType cvtMedia = new CodedValueType();
		cvtMedia.setCsd_code("110155");
		cvtMedia.setCodeSystemName("DCM");
		cvtMedia.setOriginalText("Source Media");

		LinkedList<CodedValueType> listRoleIdCodescvtMedia = new LinkedList<CodedValueType>();
		listRoleIdCodescvtMedia.add(cvtMedia);
		
		// Named by the media's original text, and its media identifier is built from the same
		// coded value. A null destinationMedia fails at this call.
		ActiveParticipantType mediaAP = this.createActiveParticipant(listRoleIdCodescvtMedia, 
				false, 
				null, 
				null,
				false, 
				destinationMedia.getOriginalText());
		
		mediaAP.setMediaIdentifier(this.createMediaIdentifier(destinationMedia));
		apl.add(mediaAP);
		// Participants end up as destinations, source, then media.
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
		
		// There is no null check, so studies must be non-null. Each UID gets its own coded value
		// and the fixed arguments 2, 3 and 4.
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
		
		// Patients follow studies and must also be non-null. Two studies and one patient give
		// three objects in that order.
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
