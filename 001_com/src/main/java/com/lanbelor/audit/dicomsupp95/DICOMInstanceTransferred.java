/*
 * Builds a DICOM Instances Transferred audit message. The nested Builder takes the outcome,
 * destination and source up front and any optional codes, lists and participants through chained
 * setters; build() then passes them all to the public constructor. The constructor fills one
 * AuditMessageType from the base class in a fixed order: event identification, then active
 * participants (destination, source, then any other known participants), then audit source
 * identification, then participant objects for studies followed by patients. Every coded value
 * uses fixed codes, so only identifiers, flags and the optional action code change from one
 * message to the next. The assembled message is stored with setAuditMessageBuilt as the last step.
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
import java.util.List;

import org.joda.time.DateTime;

/**
 * DICOM Instances Transferred audit message
 */
public class DICOMInstanceTransferred extends Audit {
	
	/**
	 * A field whose setter is never called stays null and is passed on as null. In the
	 * constructor, the study, patient and other-participant lists are null-checked.
	 */
	public static class Builder {
		
		/*
		 * Required parameters given to the constructor
		 */
		private int eventOutcome;
		/**
		 * Required, and dereferenced without a null check when build() runs the message
		 * constructor.
		 */
		private ActiveParticipant destination;
		private ActiveParticipant source;
		
		/*
		 * Optional parameters with setters
		 */
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		private List<String> studyInstanceUID;
		private LinkedList<String> patients;
		private LinkedList<ActiveParticipant> otherKnownParticipants;
		private String eventActionCode;
		
		
		/**
		 * Stores the caller's list itself, so any change the caller makes to it before build()
		 * shows up in the message.
		 */
		public synchronized Builder setOtherKnownParticipants(
				LinkedList<ActiveParticipant> otherKnownParticipants) {
			this.otherKnownParticipants = otherKnownParticipants;
			return this;
		}
		/**
		 * Passed unchanged to createEvent as the event action code, and is null if this setter is
		 * never called.
		 */
		public synchronized Builder setEventActionCode(
				String eventActionCode) {
			this.eventActionCode = eventActionCode;
			return this;
		}
		/**
		 * Accepts any List, unlike the LinkedList parameters of the other list setters. The
		 * reference is kept as given.
		 */
		public synchronized Builder setStudyInstanceUID(
				List<String> studyInstanceUID) {
			this.studyInstanceUID = studyInstanceUID;
			return this;
		}
		public synchronized Builder setPatients(
				LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		public synchronized Builder setAuditSourceID(
				String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		public synchronized Builder setSourceIdCode(
				String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		public synchronized Builder setAuditSourceType(
				String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}
		
		
		/**
		 * DICOM Instances Transferred Message Builder
		 * 
		 * @param eventOutcome
		 * @param destination
		 * @param source
		 */
		public Builder(int eventOutcome, 
							ActiveParticipant destination,
							ActiveParticipant source) {
			// Nothing is checked here, so a null destination or source only fails later, when
			// build() runs the constructor.
			this.eventOutcome = eventOutcome;
			this.destination = destination;
			this.source = source;
		}
		
		/**
		 * Create a DICOM Instances Transferred Message
		 * with the required and given optional parameters
		 * 
		 * @return DICOMInstanceTransferred
		 * @throws AuditException
		 */
		public DICOMInstanceTransferred build() throws AuditException {
			// Argument order must match the constructor. There the source comes before the
			// destination, the reverse of this builder's constructor, and the study UIDs go last
			// as studies.
			return new DICOMInstanceTransferred(
						this.eventOutcome, 
						this.eventActionCode,
						this.auditSourceID,
						this.sourceIdCode,
						this.auditSourceType,
						this.source, 
						this.destination, 
						this.patients,
						this.otherKnownParticipants,
						this.studyInstanceUID);
					}
		
	}
	
	/**
	 * DICOM Instances Transferred
	 * 
	 * @param eventOutcome
	 * @param eventActionCode
	 * @param auditSourceID
	 * @param sourceIdCode
	 * @param auditSourceType
	 * @param source
	 * @param destination
	 * @param patients
	 * @param otherKnownParticipants
	 * @param studies
	 */
	public DICOMInstanceTransferred(int eventOutcome, String eventActionCode, 
			String auditSourceID, String sourceIdCode, String auditSourceType,
			ActiveParticipant source, ActiveParticipant destination,
			LinkedList<String> patients,
			LinkedList<ActiveParticipant> otherKnownParticipants, List<String> studies) {

		/*
		 * Create High Level Audit Document
		 */
		AuditMessageType audit = this.createAudit();

		/*
		 * Create Event
		 */
		EventIdentificationType event	= null;
	
		// The event code and code system are fixed. The timestamp is taken when the message is
		// constructed, not when the builder was filled.
		event = createEvent(eventOutcome, 
				"110104", 
				"DCM", 
				eventActionCode, 
				"DICOM Instances Transferred", 
				null, null, null,
				new DateTime(), null, null, null);
		
		audit.setEventIdentification(event);
		
		
		/*
		 *  Active Participant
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
		
		// Set only when the destination's access point type equals the IP_ADDRESS code.
		boolean isIp = false;

		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}

		// Apart from its role code list, the destination differs from the source only in passing
		// false where the source passes true before the id.
		ActiveParticipantType destAP = this.createActiveParticipant(destlistRoleIdCodes, 
				isIp, 
				destination.getNetworkAccessPointId(), 
				destination.getAlternativeId(),
				false, 
				destination.getId());
		apl.add(destAP);
		
				
		/*
		 * Source
		 */
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");

		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// This reset is needed because the variable is reused: without it, a destination flagged
		// as IP would also flag the source.
		isIp = false;

		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}

		ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, 
				isIp, 
				source.getNetworkAccessPointId(), 
				source.getAlternativeId(),
				true, 
				source.getId());
		apl.add(sourceAP);
		
		// A null or empty list adds nothing. All other known participants share one role code
		// list, and each one's IP flag comes from its own access point type.
		if (otherKnownParticipants != null && !otherKnownParticipants.isEmpty()) {
			CodedValueType okpcvt = new CodedValueType();
			okpcvt.setCsd_code("110652");
			okpcvt.setCodeSystemName("TIANI");
			okpcvt.setOriginalText("Other Known Participant");

			LinkedList<CodedValueType> okpcvtRoleIdCodes = new LinkedList<CodedValueType>();
			okpcvtRoleIdCodes.add(okpcvt);
			
			Iterator<ActiveParticipant> otherAPIterator = otherKnownParticipants.iterator();
			while (otherAPIterator.hasNext()) {
				ActiveParticipant otherKnownParticipant = otherAPIterator.next();
				// Unlike the destination and source, the IP flag here comes from a string
				// comparison with "2" rather than a numeric comparison with the IP_ADDRESS code.
				// Each participant gets its own entry in iteration order.
				ActiveParticipantType okpAP = this.createActiveParticipant(okpcvtRoleIdCodes, "2".equals(otherKnownParticipant.getNetworkAccessPointType()), 
						otherKnownParticipant.getNetworkAccessPointId(), 
						otherKnownParticipant.getAlternativeId(), 
						false, 
						otherKnownParticipant.getId());
				apl.add(okpAP);
			}
		}
		
		// Attached once complete, with the destination first, then the source, then any others.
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
		
		// A null or empty list adds no study objects. Each UID gets its own new coded value and
		// the same three fixed numeric arguments.
		if (studies != null && !studies.isEmpty()) {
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
		

		// Patients are added after all studies, so two study UIDs and one patient give three
		// objects in that order. Each patient gets its own patient-number code.
		if (patients != null && !patients.isEmpty()) {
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

		// Attached even when empty, for example when neither studies nor patients were set.
		audit.setParticipantObjectIdentifications(poil);
		
		/*
		 * Set Previous Completed Built Message
		 */
		this.setAuditMessageBuilt(audit);
	}
	
}
