/*
 * Assembles one audit message for a patient cross-reference query sent by a consumer, using the
 * factory helpers inherited from Audit. The nested Builder gathers the outcome, both participants
 * and the optional values, and build passes them to the public constructor. The constructor
 * attaches, in this order, the event, a source and a destination participant, and the audit source
 * identification. It then adds the participant objects: one entry per patient identifier, followed
 * by one entry for the query. The query entry carries the query's detail value and the message id,
 * both Base64 encoded, and the finished message is stored with setAuditMessageBuilt.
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

public class PIXQueryPatientIdentifierCrossReferenceConsumerAudit extends Audit {
    
    /**
     * Fields never set stay null. The constructor calls methods on patients and query without null
     * checks, so setPatients and setQuery must be called before build, or construction throws
     * NullPointerException.
     */
    public static class Builder {
        private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;

        private ActiveParticipant source;
        private ActiveParticipant destination;

        private byte[] messageIdObject;
        private LinkedList<String> patients;
        private ParticipantObject query;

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
         * Each call constructs a new audit from the builder's current field values.
         */
        public PIXQueryPatientIdentifierCrossReferenceConsumerAudit build() throws AuditException {
            return new PIXQueryPatientIdentifierCrossReferenceConsumerAudit(eventOutcome, auditSourceID, sourceIdCode, 
                    auditSourceType, source, destination, messageIdObject, patients, query);
        }
        
        /**
         * The argument order here is destination and then source, while the audit constructor
         * takes source first; build reorders them.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }
    
    /**
     * Builds the audit message for a PIX consumer query (ITI-9)
     * EventIdentificationType
     * EventId = 110112
     * EventIdDisplay = Query
     * ActiveParticipant (2 Required)
     *      Source
     *      Destination
     */
    public PIXQueryPatientIdentifierCrossReferenceConsumerAudit(int eventOutcome, String auditSourceID,
            String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, 
            byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query) {
        
        AuditMessageType audit = createAudit();

        // Event Identification
        // Event Action Code left blank for query
        // Event Identification Code 110112 (Query)
        EventIdentificationType event = createEvent(eventOutcome, "110112", "Query", "ITI-9", "PIX Query");

        audit.setEventIdentification(event);
        
        // Active Participants
        // Part 1: Source (Required)
        ActiveParticipantList apl = new ActiveParticipantList();
        
        // Source role ID
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

        // Set isIp from the source network access point type
        boolean isIp = false;

        // isIp becomes true only when the access point type equals IP_ADDRESS; every other type
        // leaves it false.
        if(new Integer(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        
        // The source passes true for the boolean argument and supplies both its id and its name.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId(), source.getName());

        apl.add(sourceAP);

        // Part 2: Destination
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        
        // Reset so the source's result cannot carry over to the destination.
        isIp = false;
        if(new Integer(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        
        // The destination passes false and a null name, so only its id identifies it.
        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId(), null);

        apl.add(destAP);

        audit.setActiveParticipants(apl);
        
        // Audit Source
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID,
                sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);

        // Participant Objects 
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        // Add patients
        if(!patients.isEmpty()) {
            Iterator<String> it = patients.iterator();
            while(it.hasNext()) {
                String patient = it.next();
                // A new coded value is built on each pass, so no two patient entries share an
                // instance.
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");

                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);

                poil.add(poi);
            }
        }

        // Query
        CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code("ITI-9");
        poiCvt.setCodeSystemName("IHE Transactions");
        poiCvt.setOriginalText("PIX Query");

        // Holds a single key/value pair: MSH-10, mapped to the Base64 text of the raw message id
        // bytes. For example, the two bytes of "AB" encode to "QUI=".
        HashMap<String, String> m = new HashMap<String, String>();
        // Message ID, Base64 encoded
        m.put("MSH-10", Base64.encode(messageIdObject));

        // Added after the loop, so the query entry always comes last. It is identified by
        // query.getId and carries the query's detail value as Base64 text along with the MSH-10
        // map.
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, Base64.encode(query.getDetailValue()), m);

        poil.add(poi);

        audit.setParticipantObjectIdentifications(poil);
        
        // Set the built audit message
        setAuditMessageBuilt(audit);
    }
}
