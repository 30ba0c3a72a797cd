/*
 * Builds one audit message for a patient identity feed event and stores it through the base
 * class's setAuditMessageBuilt. A nested Builder gathers the outcome, the two network
 * participants, the audit source fields, an optional human requestor, the message id bytes, the
 * patient id and three action flags, then build() passes them all to the public constructor. The
 * constructor fills in, in order, the event identification, the active participant list (source,
 * optional human requestor, destination), the audit source identification and one participant
 * object for the patient, then hands the finished message to the base class.
 */
package com.lanbelor.audit.dicomsupp95.pix;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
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

public class PatientIdentitySourceV3Audit extends Audit
{
	/**
	 * Each setter stores one value and returns the same Builder so calls can be chained; only
	 * build() creates the audit, and a field never set reaches the constructor as null or false.
	 */
	public static class Builder {
		/**
		 * Set only by the Builder constructor, together with source and destination; no setter
		 * changes these three afterwards.
		 */
		private int eventOutcome;
		private ActiveParticipant destination;
		private ActiveParticipant source;
		
		public String auditSourceID;
		public String sourceIdCode;
		private String auditSourceType;
		
		private ActiveParticipant humanRequestor;
		private byte[] messageIdObject;
		private String patient;		
		
		/**
		 * The constructor checks update first, then delete, then create, so at most one action
		 * code is written even when several flags are true.
		 */
		private boolean isUpdate;
		private boolean isCreate;
		private boolean isDelete;
		
		/**
		 * @param create the create to set
		 */
		public synchronized Builder setCreate(boolean create) {
			isCreate = create;
			return this;
		}

		/**
		 * @param delete the delete to set
		 */
		public synchronized Builder setDelete(boolean delete) {
			isDelete = delete;
			return this;
		}

		/**
		 * @param auditSourceID the auditSourceID to set
		 */
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		
		/**
		 * @param sourceIdCode the sourceIdCode to set
		 */
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}

		/**
		 * @param auditSourceType the auditSourceType to set
		 */
		public synchronized Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}
		

		/**
		 * @param humanRequestor the humanRequestor to set
		 */
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor;
			return this;
		}

		/**
		 * @param messageIdObject the messageIdObject to set
		 */
		public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}

		/**
		 * @param patientNumber the patientNumber to set
		 */
		public synchronized Builder setPatient(String patientNumber) {
			this.patient = patientNumber;
			return this;
		}
		
		/**
		 * @param isUpdate the isUpdate to set
		 */
		public synchronized Builder setUpdate(boolean isUpdate) {
			this.isUpdate = isUpdate;
			return this;
		}

		/**
		 * Passes source before destination, the order the audit constructor expects, which is the
		 * reverse of the Builder constructor's parameter order.
		 */
		public PatientIdentitySourceV3Audit build() throws AuditException {
			return new PatientIdentitySourceV3Audit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, humanRequestor, messageIdObject, patient, isUpdate, isCreate, isDelete);
		}

		public Builder (int eventOutcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = eventOutcome;
			this.destination = destination;
			this.source = source;
		}
	}
	
	/**
	 * Every step writes one section into the same AuditMessageType returned by createAudit(), and
	 * setAuditMessageBuilt is called only after all sections are attached.
	 */
	public PatientIdentitySourceV3Audit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, 
			  ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
			  byte[] messageIdObject, String patient, boolean isUpdate, boolean isCreate, boolean isDelete)
	{
		AuditMessageType audit = createAudit();
	    EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-44", "Patient Identity Feed");
	    // For example, isUpdate and isDelete both true gives "U"; all three false leaves the
	    // action code as createEvent returned it.
	    if (isUpdate){
	    	event.setEventActionCode("U");
	    }else if (isDelete ){
	    	event.setEventActionCode("D");
	    }else if (isCreate) {
	    	event.setEventActionCode("C");
	    }
	    
	    audit.setEventIdentification(event);
	    
	    // ActiveParticipant(s)
	    // The source application wishing to perform the update(s)
	    ActiveParticipantList apl = new ActiveParticipantList();
	    
	    CodedValueType cvt = new CodedValueType();
	    cvt.setCsd_code("110153");
	    cvt.setCodeSystemName("DCM");
	    cvt.setOriginalText("Source Role ID");
	    LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<>();
	    listRoleIdCodes.add(cvt);

	    boolean isIp = false;
	    // The source's access point type is converted with Integer.valueOf and compared with
	    // NetworkAccessPointTypeCodes.IP_ADDRESS; any other value leaves isIp false.
	    if(Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
	    	isIp=true;
	    
	    // The source passes true as the fifth argument and supplies both its id and its name,
	    // while the destination below passes false and only its id.
	    ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId(), source.getName());
	    apl.add(sourceAP);

	    //  The human initiator if possible
	    if (humanRequestor != null){
	    	LinkedList<CodedValueType> hrRoleIdList = new LinkedList<>();
	    	hrRoleIdList.add(Audit.USER);
	    	// The requestor's access point type is compared as text with "2" rather than converted
	    	// with Integer.valueOf, and only its name is passed, with no separate id.
	    	ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, "2".equals(humanRequestor.getNetworkAccessPointType()), humanRequestor.getNetworkAccessPointId(), humanRequestor.getAlternativeId(), true, humanRequestor.getName());
	    	apl.add(hrAP);
	    }

	    // destination
	    CodedValueType destcvt = new CodedValueType();
	    destcvt.setCsd_code("110152");
	    destcvt.setCodeSystemName("DCM");
	    destcvt.setOriginalText("Destination Role ID");
	    LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<>();
	    destlistRoleIdCodes.add(destcvt);
	    
	    // Reset before the destination test so the source's result does not carry over.
	    isIp = false;
	    if(Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
	    	isIp=true;

	    ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
	    apl.add(destAP);
	    audit.setActiveParticipants(apl);
	    
	    // The three audit source values come straight from the Builder and are null if their
	    // setters were never called.
	    AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
	    audit.setAuditSourceIdentification(auditSourceIdentification);
	    
	    ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
	    CodedValueType poiCvt = new CodedValueType();
	    poiCvt.setCsd_code("2");
	    poiCvt.setCodeSystemName("RFC-3881");
	    poiCvt.setOriginalText("Patient Number");

	    // Only the II detail is filled in, as a Base64 string of the message Id Object bytes
	    HashMap<String, String> m = new HashMap<>();
	    // The message id bytes are Base64-encoded because the detail map holds only strings.
	    m.put("II", Base64.encode(messageIdObject));
	    // The patient id becomes the participant object's identifier, and the "II" map is its only
	    // detail.
	    ParticipantObjectIdentificationType poi= createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, m);
	    poil.add(poi);
	    audit.setParticipantObjectIdentifications(poil);
	    
	    // Called last, once the event, participants, source identification and participant object
	    // are all set on audit.
	    setAuditMessageBuilt(audit);
	}
}
