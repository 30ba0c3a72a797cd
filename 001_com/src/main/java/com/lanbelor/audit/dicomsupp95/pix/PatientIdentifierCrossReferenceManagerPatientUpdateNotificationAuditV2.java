/*
 * Builds one IHE ITI-10 PIX Update Notification audit message inside the constructor and stores it
 * through setAuditMessageBuilt, so a finished object already carries its message. Builder collects
 * the outcome, the source and destination participants, the audit source identity and a list of
 * patients, and build() passes them to the constructor. The constructor fills the message in a
 * fixed order: event identification, source then destination active participants, audit source
 * identification, then one participant object per patient. The helpers createAudit, createEvent,
 * createActiveParticipant and the rest are inherited from the Audit base class.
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

/**
 * IHE ITI PIX Manager Audit Logging for
 * Patient Update Notification
 *
 */
public class PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2 extends Audit {

    /**
     * Collects constructor arguments step by step; each setter stores its value and returns the
     * same builder so calls can be chained, and nothing is checked until build() runs the
     * constructor.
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
         * Patients to record; each element becomes its own participant object entry, and the list
         * must be non-null because the constructor calls isEmpty on it.
         */
        private LinkedList<ParticipantObject> patients;

        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }

        /**
         * Stores the caller's list itself without copying, so changes made to it before build()
         * show up in the message.
         */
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

        /**
         * Hands the current field values to the constructor; any object field whose setter was
         * never called is passed as null.
         */
        public PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2 build() throws AuditException {
            return new PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2(
                    eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source,
                    destination, messageIdObject, patients
            );
        }

        /**
         * Takes destination before source, while the audit constructor takes source before
         * destination; build() passes them back in the constructor's order.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }

    /**
     * source and destination must be non-null because their network access point types are read
     * without a check; an empty patients list yields a message with an empty participant object
     * list.
     */
    public PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAuditV2(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination,
                                                                                  byte[] messageIdObject, LinkedList<ParticipantObject> patients) {


        AuditMessageType audit = createAudit();
        // The event is coded "110110" with display "Patient Record" and typed as transaction
        // "ITI-10"; the action code is fixed to "R" whatever the outcome.
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-10", "PIX Update Notification");
        event.setEventActionCode("R");
        audit.setEventIdentification(event);

        /* Active Participant List */
        ActiveParticipantList apl = new ActiveParticipantList();
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);
        boolean isIp = false;
        // The source's network access point type is turned into an int and compared with
        // NetworkAccessPointTypeCodes.IP_ADDRESS; any other value leaves isIp false.
        if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // The flag after the alternative id is true for the source and false for the destination
        // below, and the source's id is used as the participant id.
        com.lanbelor.audit.transition.ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());

        apl.add(sourceAP);
        /* Destination */
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        // isIp still holds the source's result, so it is reset; without this a source on an IP
        // address would also mark a destination of another type as IP.
        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        com.lanbelor.audit.transition.ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);

        // Participants keep the order they were added: source first, destination second.
        audit.setActiveParticipants(apl);
        /* Source ID */
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);

        /* Participant Object */
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        /* Participant Object Type: Patient */
        if (!patients.isEmpty()) {
            Iterator<ParticipantObject> it = patients.iterator();
            while (it.hasNext()) {
                ParticipantObject patientItem = it.next();
                HashMap<String, String> m = new HashMap<>();
                // The detail map holds one entry: the patient's own detail type as key and the
                // Base64 text of its detail value.
                m.put(patientItem.getDetailType(), Base64.encode(patientItem.getDetailValue()));
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");
                // Every patient object uses the same id type code "2" from "RFC-3881" labelled
                // "Patient Number", with the patient's id as the object id.
                com.lanbelor.audit.transition.ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patientItem.getId(), 1, 1, 1, null, poiCvt, null, m);
                poil.add(poi);
            }
        }

        audit.setParticipantObjectIdentifications(poil);
        // Stores the completed message in the base class; it runs last so the stored message
        // already has every section set.
        setAuditMessageBuilt(audit);
    }
}
