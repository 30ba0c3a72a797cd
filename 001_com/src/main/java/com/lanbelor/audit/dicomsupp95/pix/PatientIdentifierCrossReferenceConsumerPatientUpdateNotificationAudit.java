/*
 * Builds an audit message for a PIX update notification (event 110110 "Patient Record",
 * transaction ITI-46, action code U). The nested Builder gathers the outcome, source, destination,
 * audit-source identity, message ID bytes and patient IDs; build() passes them to the constructor.
 * The constructor assembles the event, the source and destination participants, the audit source
 * and one participant object per patient, then calls setAuditMessageBuilt. No query object is
 * involved, and the message ID is attached to every patient entry instead.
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

public class PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit extends Audit {

	/**
	 * The setters store references and return this for chaining, while outcome, destination and
	 * source are fixed by the builder's constructor.
	 */
	public static class Builder {
        private int eventOutcome;
        private ActiveParticipant destination;
        private ActiveParticipant source;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        /**
         * Base64-encoded into every patient entry under the key II; it is read only when at least
         * one patient is given.
         */
        private byte[] messageIdObject;
    	/**
    	 * Must be set, possibly to an empty list, because the constructor calls isEmpty on it.
    	 */
    	private LinkedList<String> patients;
    	
    	
        /**
         * Each setter takes the builder's lock while writing its field.
         */
        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }
        
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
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

        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }
        
        public Builder(
        		int outcome, 
        		ActiveParticipant destination,
        	    ActiveParticipant source
						){
            this.eventOutcome			= outcome;
            this.destination			= destination;
            this.source					= source; 
        }
        
        /**
         * Does not take the lock; every call creates a new audit from the current field values.
         */
        public PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit build() throws AuditException {
            return new PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit(
                    eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, messageIdObject, patients);
        }
    }
	
    /**
     * Builds each section and attaches it before setAuditMessageBuilt, so the base class only
     * receives a complete message.
     */
    public PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAudit(
    		int eventOutcome, 
    		String auditSourceID,
    		String sourceIdCode,
    		String auditSourceType,
    		ActiveParticipant source,
    		ActiveParticipant destination,
    		byte[] messageIdObject,
			LinkedList<String> patients) {
        
    	// Create Audit Message
        AuditMessageType audit = createAudit();
        
        // Set Event
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-46", "PIX Update Notification");
        // The action code U is set after createEvent returns and before the event is attached to
        // the message.
        event.setEventActionCode("U");
        audit.setEventIdentification(event);

        // Set Active Participants
        ActiveParticipantList apl = new ActiveParticipantList();
        
        // The role codes match the query audits (110153 source, 110152 destination), but the texts
        // here are just "Source" and "Destination".
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);
        
        // True only when the source's access point type equals
        // NetworkAccessPointTypeCodes.IP_ADDRESS.
        boolean isIp = false;
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) { // IP Address
        	isIp = true;
        } 
        // The source passes its name as an extra argument, while the destination below passes only
        // its id.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId(), source.getName());
        apl.add(sourceAP);
        
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        
        // Reset so the source's result cannot carry over to the destination.
        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) { // IP Address
        	isIp = true;
        } 
        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);
        
        audit.setActiveParticipants(apl);
        
        // Set this Audit source
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);
        
        // Set Participant Object Identification
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
        
        // Example: patients [A, B] give two entries, each with a map {II → Base64(messageId)}. An
        // empty list leaves the participant object list empty, because nothing else is added to
        // it.
        if (!patients.isEmpty()) {
	        for (String patient : patients) {
	        	// A fresh map is made for each patient, so no two entries share a map instance,
	        	// though all of them hold the same encoded value.
	        	HashMap<String, String> m = new HashMap<String,String>();
	            m.put("II",Base64.encode(messageIdObject));
	        	
		        CodedValueType poiCvt = new CodedValueType();
		        poiCvt.setCsd_code("2");
		        poiCvt.setCodeSystemName("RFC-3881");
		        poiCvt.setOriginalText("Patient Number");
		        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, m);
		        poil.add(poi);
	        }
        }
        
        audit.setParticipantObjectIdentifications(poil);
        // Called last, after every section is attached.
        setAuditMessageBuilt(audit); 
    }
}
