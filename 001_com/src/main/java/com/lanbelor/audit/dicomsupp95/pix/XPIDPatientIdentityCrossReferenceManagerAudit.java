/*
 * Builds the patient identity cross-reference manager's audit record for an ITI-64 Notify XAD-PID
 * Link Change. The Builder takes the outcome, destination and source up front and the optional
 * values through chained setters, and build() forwards all of them to the public constructor. The
 * constructor assembles one AuditMessageType from Audit's helpers: the event identification, the
 * participant list, the audit source identification and three patient objects, in that order. It
 * then passes the message to setAuditMessageBuilt. Unlike the registry-side record, it includes
 * the source's name in the source participant and can add a human requestor participant.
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

/**
 * Audit message for ITI-64 Notify XAD-PID Link Change, patient identity cross-reference manager side.
 */
public class XPIDPatientIdentityCrossReferenceManagerAudit extends Audit {
	
	/**
	 * Collects the constructor arguments; eventOutcome, destination and source are set only by the
	 * Builder's constructor, and every other field stays null unless its setter runs.
	 */
	public static class Builder{
		
		private int eventOutcome;	
		private ActiveParticipant destination;
		private ActiveParticipant source;
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		/**
		 * Optional: if this stays null, the constructor skips the requestor participant and the
		 * list has only source and destination.
		 */
		private ActiveParticipant humanRequestor;
		/**
		 * The array is stored by reference, so later changes to its contents before build() change
		 * the encoded MSH-10 value.
		 */
		private byte[] messageIdObject;
		private String sourcePatient;
		private String newPatient;
		private String previousPatient;
		
		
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
		 * @param sourcePatient the sourcePatient to set
		 */
		public synchronized Builder setSourcePatient(String sourcePatient) {
			this.sourcePatient = sourcePatient;
			return this;
		}

		/**
		 * @param newPatient the newPatient to set
		 */
		public synchronized Builder setNewPatient(String newPatient) {
			this.newPatient = newPatient;
			return this;
		}

		/**
		 * @param previousPatient the previousPatient to set
		 */
		public synchronized Builder setPreviousPatient(String previousPatient) {
			this.previousPatient = previousPatient;
			return this;
		}

		
		/**
		 * Forwards the fields in the constructor's order: source, then destination, then
		 * humanRequestor. The Builder's own constructor takes destination before source.
		 */
		public XPIDPatientIdentityCrossReferenceManagerAudit build() throws AuditException {
			return new XPIDPatientIdentityCrossReferenceManagerAudit(
					                   this.eventOutcome,
					                   this.auditSourceID,
					                   this.sourceIdCode,
					                   this.auditSourceType,
					                   this.source,
				                       this.destination,
				                       this.humanRequestor,
				                       this.messageIdObject,
				                       this.sourcePatient,
				                       this.newPatient,
				                       this.previousPatient
			                       );
		}	
		
		/**REQUIRED VALUES***/
		/**
		 * @param eventOutcome
		 * @param destination
		 * @param source
		 */
		public Builder(int eventOutcome,
				ActiveParticipant destination, ActiveParticipant source) {
			super();
			this.eventOutcome = eventOutcome;
			this.destination = destination;
			this.source = source;
		}	
	}	
	
	/**
	 * Source and destination must be non-null, since their getters are called without checks; only
	 * humanRequestor may be null.
	 */
	public XPIDPatientIdentityCrossReferenceManagerAudit(int eventOutcome, String auditSourceID, String sourceIdCode,
			String auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant humanRequestor, byte[] messageIdObject, String sourcePatient, String newPatient,
			String previousPatient) {
		
		
		AuditMessageType audit = createAudit();

		// The event uses code 110110 with its display text and the ITI-64 transaction, and action
		// code U is set on it before it is attached.
		EventIdentificationType event = createEvent(eventOutcome,"110110","Patient Record", "ITI-64", "Notify XAD-PID Link Change");		
		event.setEventActionCode("U");
		audit.setEventIdentification(event);

		ActiveParticipantList apl = new ActiveParticipantList();
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new  LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);

		boolean isIp =false;
		// Integer.valueOf converts the source's access point type for comparison with the
		// IP-address code; any other type leaves isIp false.
		if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}

		// This call has one more argument than the destination's, the source's name, so it
		// resolves to a different createActiveParticipant signature.
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, 
				isIp, 
				source.getNetworkAccessPointId(), 
				source.getAlternativeId(), 
				true, 
				source.getId(),
				source.getName());
		apl.add(sourceAP);

		if (humanRequestor != null) {
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			// USER goes into the list as-is, instead of being built here as the source and
			// destination role codes are.
			hrRoleIdList.add(USER);

			// The human requestor's access point is flagged by its own type. It is added between
			// source and destination, so the list order is source, requestor, destination.
			ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, "2".equals(humanRequestor.getNetworkAccessPointType()), 
					humanRequestor.getNetworkAccessPointId(), 
					humanRequestor.getAlternativeId(),
					true, 
					humanRequestor.getName());
			// The requestor's call passes getName() where the source and destination calls pass
			// getId(), and it has no id argument.
			apl.add(hrAP);
		}

		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new  LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);

		// isIp is reset so that a true result from the source cannot leak into the destination's
		// check.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}

		// The destination is built without a name argument and with false where the source and
		// requestor pass true.
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, 
				isIp, 
				destination.getNetworkAccessPointId(), 
				destination.getAlternativeId(),
				false, 
				destination.getId());
		apl.add(destAP);

		audit.setActiveParticipants(apl);

		/** AUDITSOURCE */
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		// participant objects: source, new and previous patient
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		// One coded value is shared by all three patient objects.
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("2");
		poiCvt.setCodeSystemName("RFC-3881");
		poiCvt.setOriginalText("Patient Number");

		HashMap<String,String> m = new HashMap<String,String>();
		// The message id is Base64-encoded under the key MSH-10, and the same map instance goes to
		// all three patient objects.
		m.put("MSH-10", Base64.encode(messageIdObject));
		// The three patient objects differ only in the patient id; the add order fixes the
		// sequence as source, new, previous.
		ParticipantObjectIdentificationType poi  = createParticipantObjectIdentification(sourcePatient, 1, 1, 1, 
				null, poiCvt, null,m);
		poil.add(poi);
		
		ParticipantObjectIdentificationType poi2 = createParticipantObjectIdentification(newPatient, 1, 1, 1, 
				null, poiCvt, null,m);
		poil.add(poi2);
		
		ParticipantObjectIdentificationType poi3 = createParticipantObjectIdentification(previousPatient, 1, 1, 1, 
				null, poiCvt, null,m);
		poil.add(poi3);

		audit.setParticipantObjectIdentifications(poil);
		// Called last, after the participant objects are attached, so the base class receives the
		// fully assembled message.
		setAuditMessageBuilt(audit);	
  }
}
