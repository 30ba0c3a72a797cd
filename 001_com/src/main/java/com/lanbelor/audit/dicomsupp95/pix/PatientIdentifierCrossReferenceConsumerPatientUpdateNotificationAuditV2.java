/*
 * Builds an audit message for a PIX update notification under transaction ITI-10 (event 110110
 * "Patient Record", action code U). The nested Builder gathers the outcome, source, destination,
 * audit-source identity, message ID bytes and a list of patient objects; build() passes them to
 * the constructor. The constructor assembles the event, the source and destination participants,
 * the audit source and one participant object per patient, then calls setAuditMessageBuilt. Each
 * patient object supplies its own id and a detail type/value pair for its entry.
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
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

public class PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2 extends Audit {

	/**
	 * Outcome, destination and source are fixed by the builder's constructor, and the other fields
	 * come from chained setters that store references.
	 */
	public static class Builder {
        private int eventOutcome;
        private ActiveParticipant destination;
        private ActiveParticipant source;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private byte[] messageIdObject;
    	/**
    	 * Each element supplies an id, a detail type and a detail value; the list must be set,
    	 * possibly empty, before build().
    	 */
    	private LinkedList<ParticipantObject> patients;
    	
    	
        /**
         * Each setter takes the builder's lock while writing its field and returns this.
         */
        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }
        
        public synchronized Builder setPatients(LinkedList<ParticipantObject> patients) {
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
         * Does not take the lock; each call creates a new audit from the current field values.
         */
        public PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2 build() throws AuditException {
            return new PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2(
                    eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, messageIdObject, patients);
        }
    }
	
    /**
     * Builds each section and attaches it before setAuditMessageBuilt, so the base class only
     * receives a complete message.
     */
    public PatientIdentifierCrossReferenceConsumerPatientUpdateNotificationAuditV2(
    		int eventOutcome, 
    		String auditSourceID,
    		String sourceIdCode,
    		String auditSourceType,
    		ActiveParticipant source,
    		ActiveParticipant destination,
    		byte[] messageIdObject,
			LinkedList<ParticipantObject> patients) {
        
    	// Create Audit Message
        AuditMessageType audit = createAudit();
        
        // Set Event
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-10", "PIX Update Notification");
        // The action code U is set after createEvent returns and before the event is attached.
        event.setEventActionCode("U");
        audit.setEventIdentification(event);

        // Set Active Participants
        ActiveParticipantList apl = new ActiveParticipantList();
        
        // The source is tagged with DCM role 110153 and the destination with 110152, each in its
        // own one-element list.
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
        // The source is identified by id only, with no name argument, so it has the same shape as
        // the destination call below.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
        apl.add(sourceAP);
        
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        
        // Reset so the source's IP result is not reused for the destination.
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
        
        // Example: one patient object with id P, detail type T and bytes D yields one entry for P
        // with the map {T → Base64(D)}. An empty list leaves no participant objects at all.
        if (!patients.isEmpty()) {
	        for (ParticipantObject patientItem : patients) {
	        	HashMap<String, String> m = new HashMap<String,String>();
	            // The map key is taken from each patient's own detail type, and each patient gets
	            // a separate one-entry map, so patients with the same type do not overwrite each
	            // other.
	            m.put(patientItem.getDetailType(),Base64.encode(patientItem.getDetailValue()));
	        	
		        CodedValueType poiCvt = new CodedValueType();
		        poiCvt.setCsd_code("2");
		        poiCvt.setCodeSystemName("RFC-3881");
		        poiCvt.setOriginalText("Patient Number");
		        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patientItem.getId(), 1, 1, 1, null, poiCvt, null, m);
		        poil.add(poi);
	        }
        }
        
        audit.setParticipantObjectIdentifications(poil);
        // Called last, after every section is attached.
        setAuditMessageBuilt(audit); 
    }
}
