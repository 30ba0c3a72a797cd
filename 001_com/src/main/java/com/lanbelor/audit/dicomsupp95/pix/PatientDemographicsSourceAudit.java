/*
 * Builds one audit message for a patient demographics query, recorded by the side that answers it.
 * The nested Builder takes the outcome, destination and source in its constructor and the other
 * values through chained setters, and build passes them all to the constructor below. The
 * constructor fills the message from createAudit in a fixed order: the event, then a participant
 * list with the source before the destination, the audit source identification, one participant
 * object per patient, and a final query object. It then hands the message to setAuditMessageBuilt.
 * No human requestor participant is recorded here.
 */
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

public class PatientDemographicsSourceAudit extends Audit {
	   
	/**
	 * Fields stay unset until their setter runs, and build checks none of them; patients and query
	 * must be set before build, because the constructor calls methods on both.
	 */
	public static class Builder {
		private int eventOutcome;

		private String auditSourceID;

		private String sourceIdCode;

		private String auditSourceType;

		private ActiveParticipant source;

		private ActiveParticipant destination;

		/**
		 * The raw bytes are Base64-encoded and stored under the key MSH-10 in the detail map of
		 * the query participant object.
		 */
		private byte[] messageIdObject;
		
		/**
		 * The setter keeps the caller's list itself, not a copy, so any change to that list before
		 * build appears in the message; each string becomes its own participant object, in list
		 * order.
		 */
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
		 * @return a constructed PatientDemographicsSourceAudit class
		 * @throws AuditException
		 */
		public PatientDemographicsSourceAudit build() throws AuditException {
			// Every call builds a new message from the current field values, so one builder can
			// produce several messages; the argument order must match the constructor's parameter
			// order.
			return new PatientDemographicsSourceAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType,
					source, destination, messageIdObject, patients, query);
		}

		/**
		 * @param outcome
		 * @param destination
		 * @param source
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			// Source and destination are not checked here, but the constructor reads their access
			// point types, so both must be non-null.
			super();
			eventOutcome = outcome;
			this.destination = destination;
			this.source=source;
		}
		
	}
	
	
    public PatientDemographicsSourceAudit(int eventOutcome,String auditSourceID, String sourceIdCode, String auditSourceType, 
    		ActiveParticipant source, ActiveParticipant destination, 
    				              byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query) {    
		AuditMessageType audit = this.createAudit();

		//event (IHE defined coded values or constants)
		EventIdentificationType event = this.createEvent(eventOutcome, "110112", 
													"Query", "ITI-21", "Patient Demographics Query");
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
		// Integer.valueOf parses the access point type string, so a null or non-numeric type
		// throws NumberFormatException before any participant is added; any other number leaves
		// isIp false.
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;	
        // The source passes true plus its id and name. The destination call below passes false and
        // leaves out the name.
        ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), 
        		source.getAlternativeId() , true, source.getId(), source.getName());
		apl.add(sourceAP);
		
		// Involved Person - Destination Role ID
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");destcvt.setCodeSystemName("DCM");destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		//get the destination network access point type (2 = IP address)
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;
        ActiveParticipantType destAP = this.createActiveParticipant(destlistRoleIdCodes, isIp,
					destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);

		// Participants appear in the order they were added: source first, then destination.
		audit.setActiveParticipants(apl);

		// the source (IHE defined coded values)
		AuditSourceIdentificationType auditSourceIdentification = this.createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		// participant object identification
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		// An empty list adds no patient objects, so the query object is the only entry; a null
		// list throws NullPointerException.
		if(!patients.isEmpty()){
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {
				String patient = it.next();
				CodedValueType poiCvt  = new CodedValueType();
				// Every patient gets an identical coded value; only the patient string passed as
				// the object id differs between entries.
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
		poiCvt.setCsd_code("ITI-21");poiCvt.setCodeSystemName("IHE Transactions");poiCvt.setOriginalText("Patient Demographics Query");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("MSH-10", Base64.encode(messageIdObject));
		// RFC-3881 object type, role and data lifecycle codes
		ParticipantObjectIdentificationType poi = this.createParticipantObjectIdentification(query.getId(),
				2,
				24,
				4, 
				null, poiCvt, Base64.encode(query.getDetailValue()), m);
		poil.add(poi);
    	audit.setParticipantObjectIdentifications(poil);

		 // Hands the finished message to the base class through setAuditMessageBuilt.
		 this.setAuditMessageBuilt(audit);
    }
}
