/*
 * Builds an audit message for a PIX query (event 110112 "Query", transaction ITI-9). The nested
 * Builder gathers the outcome, source, destination, an optional human requestor, the audit-source
 * identity, message ID bytes, patient IDs and the query; build() passes them all to the
 * constructor. The constructor fills the message in order (event, active participants, audit
 * source, participant objects) through helpers inherited from Audit, and finishes with
 * setAuditMessageBuilt. The message ID appears only inside the query entry, under the detail key
 * MSH-10.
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

public class PatientIdentifierCrossReferenceConsumerAudit extends Audit {
	
    /**
     * Holds the constructor's arguments: outcome, destination and source are given to the
     * builder's constructor, and the other fields come from chained setters that store references
     * without copying.
     */
    public static class Builder {
        private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private ActiveParticipant source;
        private ActiveParticipant destination;
        /**
         * Optional: when this is left null, no requestor participant is written.
         */
        private ActiveParticipant humanRequestor;
        /**
         * The constructor Base64-encodes these bytes into the query entry's detail map.
         */
        private byte[] messageIdObject;          // The MSH-10 to correlate the query with subsequent responses
    	/**
    	 * Must be set, possibly to an empty list, because the constructor calls isEmpty on it.
    	 */
    	private LinkedList<String> patients;
    	/**
    	 * Must be set, because the constructor reads its id and detail value.
    	 */
    	private ParticipantObject query;
    	
    	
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
         * Each setter takes the builder's lock while writing its field and returns this for
         * chaining.
         */
        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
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

        public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }
        
        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }
        
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
            return this;
        }
        
        public synchronized Builder setQuery(ParticipantObject query) {
            this.query = query;
            return this;
        }
        
        /**
         * Does not take the lock; each call creates a new audit from the current field values.
         */
        public PatientIdentifierCrossReferenceConsumerAudit build() throws AuditException {
            return new PatientIdentifierCrossReferenceConsumerAudit(
                    eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, humanRequestor, messageIdObject, patients, query);
        }
    }
	
    /**
     * Builds every section in turn and attaches it before setAuditMessageBuilt, so the base class
     * only receives a complete message.
     */
    public PatientIdentifierCrossReferenceConsumerAudit(
    		int eventOutcome, 
    		String auditSourceID,
    		String sourceIdCode,
    		String auditSourceType,
    		ActiveParticipant source,
    		ActiveParticipant destination,
    		ActiveParticipant humanRequestor,
    		byte[] messageIdObject,
			LinkedList<String> patients,
			ParticipantObject query) {
        
    	// Create Audit Message
        AuditMessageType audit = createAudit();
        
        // Set Event
        EventIdentificationType event = createEvent(eventOutcome, "110112", "Query", "ITI-9", "PIX Query");
        audit.setEventIdentification(event);

        // Set Active Participants
        ActiveParticipantList apl = new ActiveParticipantList();
        
        // The source is tagged with DCM role 110153 and the destination with 110152, each in its
        // own one-element role list.
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);
        
        // True only when the source's access point type equals
        // NetworkAccessPointTypeCodes.IP_ADDRESS.
        boolean isIp = false;
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) { // IP Address
        	isIp = true;
        } 
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId(), source.getName());
        apl.add(sourceAP);
        
        // Example: with a requestor set, the participant list is source, requestor, destination;
        // without one, it is source, destination.
        if(humanRequestor != null) {
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            hrRoleIdList.add(Audit.USER);
            // The requestor uses the shared Audit.USER role and is identified by name rather than
            // id. It counts as IP only when its type string equals "2", a string comparison
            // instead of the IP_ADDRESS check used for the other two participants.
            ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, "2".equals(humanRequestor.getNetworkAccessPointType()), humanRequestor.getNetworkAccessPointId(), humanRequestor.getAlternativeId(), true, humanRequestor.getName());
        	apl.add(hrAP);
        }

        
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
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
        
        // Adds one RFC-3881 "Patient Number" entry per patient ID, in list order. An empty list
        // adds none, and the query entry below is added in either case.
        if (!patients.isEmpty()) {
	        for (String patient : patients) {
		        CodedValueType poiCvt = new CodedValueType();
		        poiCvt.setCsd_code("2");
		        poiCvt.setCodeSystemName("RFC-3881");
		        poiCvt.setOriginalText("Patient Number");
		        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
		        poil.add(poi);
	        }
        }
        
        CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code("ITI-9");
        poiCvt.setCodeSystemName("IHE Transactions");
        poiCvt.setOriginalText("PIX Query");
        // A new map holds the single pair MSH-10 → Base64 of the message ID bytes. It is passed as
        // the query entry's detail map, next to the Base64 of the query's own detail bytes.
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("MSH-10", Base64.encode(messageIdObject));
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, Base64.encode(query.getDetailValue()), m);
        poil.add(poi);
        
        audit.setParticipantObjectIdentifications(poil);
        // Called last, after every section is attached.
        setAuditMessageBuilt(audit);
        
    }

}
