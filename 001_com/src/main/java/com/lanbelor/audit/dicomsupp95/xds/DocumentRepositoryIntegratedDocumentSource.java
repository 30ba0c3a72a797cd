/*
 * Builds one audit message for exporting a document set (ITI-42) and hands it to the Audit base
 * class. The nested Builder collects values, including an optional human requestor and XUA role,
 * and its build call passes them to the constructor. The constructor adds the event, then the
 * participants in the order source, human requestor if present, destination. After that come the
 * audit source identification, one object per patient and one object for the submission set, and
 * finally the call to setAuditMessageBuilt.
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

import java.util.Iterator;
import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * 
 * [ATNA] DICOM Supplement 95
 *
 */
public class DocumentRepositoryIntegratedDocumentSource extends Audit {
	
	/**
	 * Outcome, source and destination come through the builder's constructor, and the rest through
	 * chained setters. Patients and submissionSet must be set before build, while humanRequestor,
	 * xuaRoles and xuaPurposeOfUse may stay null.
	 */
	public static class Builder {
		
		private int						eventOutcome;
		
		private String					auditSourceID;
		private String					sourceIdCode;
		private String					auditSourceType;
		
		// Active Participants
		private ActiveParticipant		source;
		private ActiveParticipant		destination;
		// ihe-requesting entity (optional)
		private ActiveParticipant		humanRequestor;
		
		private byte[]					messageIdObject;
		
		private LinkedList<String>		patients;
		
		private ParticipantObject 		submissionSet;
		
		/**
		 * Read only when a human requestor is set, where it replaces the default Audit.USER role
		 * for that participant.
		 */
		private CodedValueType			xuaRoles;
		private CodedValueType			xuaPurposeOfUse;
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
			// The third CodedValueType argument is null, so only code, code system name and
			// original text are kept.
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}		
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor;
			return this;
		}
	
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		
		public synchronized DocumentRepositoryIntegratedDocumentSource.Builder setSubmissionSet(ParticipantObject submissionSet) {
			this.submissionSet = submissionSet;
			return this;
		}
		
		/**
		 * Not synchronized. It reads the fields once and passes them on in the outer constructor's
		 * order.
		 */
		public DocumentRepositoryIntegratedDocumentSource build() throws AuditException {
			return new DocumentRepositoryIntegratedDocumentSource(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, 
					humanRequestor, messageIdObject, patients, submissionSet, xuaRoles, xuaPurposeOfUse);
		}
		
		/**
		 * Destination precedes source here, unlike in the outer constructor.
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
		
	}
	
	public DocumentRepositoryIntegratedDocumentSource(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
			ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, byte[] messageIdObject, LinkedList<String> patients, 
			ParticipantObject submissionSet, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse) {
		
		super();
	
		AuditMessageType audit = createAudit();
		
		EventIdentificationType event = null;
		
		// Both branches give action code "R". The long overload also takes a timestamp from the
		// current clock and the purpose-of-use code.
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110106", "Export", "ITI-42", "Register Document Set-b");
			event.setEventActionCode("R");
		} else 
			event = createEvent(eventOutcome, "110106", "DCM", "R", "Export", "ITI-42", "Register Document Set-b", "IHE Transactions", new DateTime(),
					xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		
		audit.setEventIdentification(event);
		
		ActiveParticipantList apl = new ActiveParticipantList();
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// isIp is true only when the source's access point type, as an int, equals IP_ADDRESS.
		boolean isIp = false;
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		// Added between source and destination, so with a requestor the participant list reads
		// source, requestor, destination.
		if (humanRequestor != null) {
			
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			
			// Exactly one role code is used: the XUA role when it is set, otherwise Audit.USER.
			if (xuaRoles != null) 
				hrRoleIdList.add(xuaRoles);
			else
				hrRoleIdList.add(Audit.USER);
			
			// No access point ID is passed, and the requestor's name is used in place of an ID. At
			// this point isIp still holds the source's result, because it is only reset for the
			// destination.
			ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, null, humanRequestor.getAlternativeId(), 
					true, humanRequestor.getName());
			apl.add(hrAP);
			
		}
		
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);

		// Reset so the destination gets its own result rather than the source's.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		//----- Patient objects -----
		
		if ( ! patients.isEmpty() ) {
			
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {
				
				String patient = it.next();
				
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");
				
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
				poil.add(poi);
				
			}
		
		}
		
		//----- Submission set object -----
			
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd");
		poiCvt.setCodeSystemName("IHE XDS Metadata");
		poiCvt.setOriginalText("submission set classificationNode");
		
		// Only the submission set's ID is recorded, and it is always the last participant object.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(submissionSet.getId(), 2, 20, 4, null, poiCvt, null, null);
		poil.add(poi);
		
		audit.setParticipantObjectIdentifications(poil);
		
		// Called last, after every section has been attached to audit.
		setAuditMessageBuilt(audit);
		
	}
	
}
