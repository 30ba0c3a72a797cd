/*
 * Builds one audit message for registering a document set (ITI-42) and hands it to the Audit base
 * class. The nested Builder gathers values, and its build call passes them to the constructor. The
 * constructor assembles the event identification, the source and destination participants, the
 * audit source identification, one participant object per patient and one object for the
 * submission set. It then calls setAuditMessageBuilt. The builder fields are the only state
 * carried from setup to construction.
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
public class DocumentRegistryRegisterAudit extends Audit {
	
	/**
	 * Outcome, source and destination arrive through the builder's constructor, and everything
	 * else through chained setters that return this builder. Patients and submissionSet must be
	 * set before build, because the constructor dereferences both.
	 */
	public static class Builder {
		
		private int						eventOutcome;
		
		private String					auditSourceID;
		private String					sourceIdCode;
		private String					auditSourceType;
		
		// Active Participants
		private ActiveParticipant		source;
		private ActiveParticipant		destination;
		
		private byte[]					messageIdObject;
		
		/**
		 * Becomes one participant object per string, in list order, and duplicates stay as
		 * separate entries.
		 */
		private LinkedList<String>		patients;
		
		/**
		 * Only its ID is written into the message.
		 */
		private ParticipantObject		submissionSet;
		
		private CodedValueType 			xuaPurposeOfUse;
		
		public synchronized DocumentRegistryRegisterAudit.Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
			// The third CodedValueType argument is null, so only code, code system name and
			// original text are carried.
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized DocumentRegistryRegisterAudit.Builder setSubmissionSet(ParticipantObject submissionSet) {
			this.submissionSet = submissionSet;
			return this;
		}
		
		public synchronized DocumentRegistryRegisterAudit.Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		
		public synchronized DocumentRegistryRegisterAudit.Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		
		public synchronized DocumentRegistryRegisterAudit.Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}		
	
		public synchronized DocumentRegistryRegisterAudit.Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}
		
		public synchronized DocumentRegistryRegisterAudit.Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		
		/**
		 * Reads the fields once and passes them to the constructor. Unlike the setters, it is not
		 * synchronized.
		 */
		public DocumentRegistryRegisterAudit build() throws AuditException {
			return new DocumentRegistryRegisterAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, 
					messageIdObject, patients, submissionSet, xuaPurposeOfUse);
		}

		/**
		 * Destination is taken before source here, the reverse of the outer constructor's
		 * parameter order.
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
		
	}
	
	public DocumentRegistryRegisterAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, 
			ActiveParticipant source, ActiveParticipant destination, byte[] messageIdObject, LinkedList<String> patients, 
			ParticipantObject submissionSet, CodedValueType xuaPurposeOfUse) {
		
		super();
	
		AuditMessageType audit = createAudit();
		
		EventIdentificationType event = null;
		
		// Both branches end with action code "C". The short overload has it set afterwards, while
		// the long overload takes it as an argument, together with a timestamp from the current
		// clock and the purpose-of-use code.
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110107", "Import", "ITI-42", "Register Document Set-b");
			event.setEventActionCode("C");
		} else 
			event = createEvent(eventOutcome, "110107", "DCM", "C", "Import", "ITI-42", "Register Document Set-b", "IHE Transactions", new DateTime(),
					xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		
		audit.setEventIdentification(event);
		
		ActiveParticipantList apl = new ActiveParticipantList();
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// The network access point type is compared as an int with IP_ADDRESS, and anything else
		// leaves isIp false.
		boolean isIp = false;
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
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

		// Reset so the destination's flag does not inherit the source's result.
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
		
		// The submission set is always the last entry, after every patient object. A null
		// submissionSet throws here, before the message is passed on.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(submissionSet.getId(), 2, 20, 4, null, poiCvt, null, null);
		poil.add(poi);
		
		audit.setParticipantObjectIdentifications(poil);
		
		// Runs last, once every section has been attached to audit.
		setAuditMessageBuilt(audit);
		
	}
	
}
