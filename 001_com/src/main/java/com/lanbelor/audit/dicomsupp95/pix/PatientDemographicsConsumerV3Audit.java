package com.lanbelor.audit.dicomsupp95.pix;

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

import org.apache.xml.security.utils.Base64;

/**
 * Same layout as the ITI-21 consumer audit, but the event and query codes are ITI-47. The query
 * entry carries no MSH-10 detail.
 */
public class PatientDemographicsConsumerV3Audit extends Audit {
	   
	/**
	 * Outcome, destination and source are fixed by the constructor and have no setters.
	 * messageIdObject is passed to the audit constructor but never read there.
	 */
	public static class Builder {
		private int eventOutcome;

		private String auditSourceID;

		private String sourceIdCode;

		private String auditSourceType;

		private ActiveParticipant source;

		private ActiveParticipant destination;

		private ActiveParticipant humanRequestor;

		private byte[] messageIdObject;// not used
		
		private LinkedList<String> patients;
		
		private ParticipantObject query;

		/**
		 * @param auditSourceID
		 * @return the syncho builder class
		 */
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		/**
		 * @param sourceIdCode
		 * @return the syncho builder class
		 */
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}

		/**
		 * @param auditSourceType
		 * @return the syncho builder class
		 */
		public synchronized Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}

		/**
		 * @param humanRequestor
		 * @return the syncho builder class
		 */
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor;
			return this;
		}

		/**
		 * @param messageIdObject
		 * @return the syncho builder class
		 */
		public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}

		/**
		 * @param patients
		 * @return the syncho builder class
		 */
		public synchronized Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		
		/**
		 * @param query
		 * @return the syncho builder class
		 */
		public synchronized Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}

		/**
		 * @return a constructed PatientDemographicsConsumerV3Audit class
		 * @throws AuditException
		 */
		public PatientDemographicsConsumerV3Audit build() throws AuditException {
			// Patients and query must be set before build, because the audit constructor
			// dereferences both.
			return new PatientDemographicsConsumerV3Audit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType,
					source, destination, humanRequestor, messageIdObject, patients, query);
		}

		/**
		 * @param outcome
		 * @param destination
		 * @param source
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super();
			eventOutcome = outcome;
			this.destination = destination;
			this.source=source;
		}
		
	}
	
	
    public PatientDemographicsConsumerV3Audit(int eventOutcome,String auditSourceID, String sourceIdCode, String auditSourceType, 
    		ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, 
    					              byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query) {    
		AuditMessageType audit = this.createAudit();

		//event (IHE defined coded values or constants)
		EventIdentificationType event = this.createEvent(eventOutcome, "110112", 
											"Query", "ITI-47", "Patient Demographics Query");
		audit.setEventIdentification(event);

		// active participants list
		ActiveParticipantList apl = new ActiveParticipantList();
		// active participants codes

		// Involved person - source Role ID
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");cvt.setCodeSystemName("DCM");cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		//get the source network access point type (2 = IP address)
	 	boolean isIp = false;
		// Only a type of exactly 2 marks the source access point as an IP address; any other value
		// records it as not an IP.
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;	
        ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), 
        		source.getAlternativeId() , true, source.getId(), source.getName());
		apl.add(sourceAP);
		
		// Human Requester
		if (humanRequestor != null) {
			//create the specified role list
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			hrRoleIdList.add(Audit.USER); //rfc3881 defined role id
			// Unlike the ITI-21 consumer, the requestor here carries no access point id. isIp is
			// passed as false whatever the source's type was.
			ActiveParticipantType hrAP = this.createActiveParticipant(hrRoleIdList, false,
					null, humanRequestor.getAlternativeId(), true, humanRequestor.getName(), null);
			apl.add(hrAP);
		}

		// Involved Person - Destination Role ID
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");destcvt.setCodeSystemName("DCM");destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		//get the destination network access point type (2 = IP address)
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;
        ActiveParticipantType destAP = this.createActiveParticipant(destlistRoleIdCodes, isIp,
					destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId(), null);
		apl.add(destAP);

		// Participants are listed in the order source, then the optional human requestor, then
		// destination.
		audit.setActiveParticipants(apl);

		// the source (IHE defined coded values)
		AuditSourceIdentificationType auditSourceIdentification = this.createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		// participant object identification
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		// Adds one entry per list element, in list order; duplicates give duplicate entries. An
		// empty list adds none, leaving only the query entry.
		if(!patients.isEmpty()){
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {
				String patient = it.next();
				CodedValueType poiCvt  = new CodedValueType();
				poiCvt.setCsd_code("2");poiCvt.setCodeSystemName("RFC-3881");poiCvt.setOriginalText("Patient Number");
				// RFC-3881 object type, role and data lifecycle codes
				ParticipantObjectIdentificationType poi = this.createParticipantObjectIdentification(patient,
						1, 
						1, 
						1, null, poiCvt, null, null);
				poil.add(poi);
			}
		}
		
		// query information
		CodedValueType poiCvt  = new CodedValueType();
		poiCvt.setCsd_code("ITI-47");poiCvt.setCodeSystemName("IHE Transactions");poiCvt.setOriginalText("Patient Demographics Query");
		// RFC-3881 object type, role and data lifecycle codes
		ParticipantObjectIdentificationType poi = this.createParticipantObjectIdentification(query.getId(),
				2,
				24,
				4, 
				null, poiCvt, Base64.encode(query.getDetailValue()), null);
		poil.add(poi);
    	audit.setParticipantObjectIdentifications(poil);

		 // Called last, after every section of the message has been set.
		 this.setAuditMessageBuilt(audit);
    }
}
