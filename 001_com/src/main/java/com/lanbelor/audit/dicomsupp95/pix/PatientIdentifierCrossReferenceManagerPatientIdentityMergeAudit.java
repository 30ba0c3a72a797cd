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
 * Audit message formatter for a PIX Manager Patient Identity Merge Audit Message.
 */
public class PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit extends Audit {

    /**
     * Builder that is used to account for the optional parameters
     */
    public static class Builder {

        /**
         * isUpdate defaults to false, which here gives action code D, not the C used by the
         * identity feed audit.
         */
        private int eventOutcome;

        private String auditSourceID;
        private String sourceIdCode;

        private String auditSourceType;

        private byte[] messageIdObject;

        private String patient;

        private ActiveParticipant source;

        private ActiveParticipant destination;

        private boolean isUpdate;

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

        /**
         * The builder keeps this array reference, and the bytes are encoded only when the audit is
         * built. Changes made to the array before build() therefore show up in the message.
         */
        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }

        public synchronized Builder setPatient(String patient) {
            this.patient = patient;
            return this;
        }

        public synchronized Builder setUpdate(boolean isUpdate) {
            this.isUpdate = isUpdate;
            return this;
        }

        /**
         * Required fields are taken as parameters ensuring at least the minimum
         * audit constraints are met.
         *
         * @param outcome     the event outcome
         * @param destination the participant that received the transaction
         * @param source      the participant that initiated the transaction
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }

        /**
         * Each call builds a new audit from the current field values, so one builder can produce
         * several messages.
         */
        public PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit build() throws AuditException {

            return new PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit(eventOutcome,
                    auditSourceID,
                    sourceIdCode,
                    auditSourceType,
                    source,
                    destination,
                    messageIdObject,
                    patient,
                    isUpdate);
        }

    }

    /**
     * Creates a PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit
     *
     * @param eventOutcome        The outcome of the event
     * @param auditSourceID       The audit source identifier
     * @param sourceIdCode        The audit source code
     * @param auditSourceType     The audit source type
     * @param source              An ActiveParticipant object, encapsulating properties of
     *                            the actively participating object that initiated the transaction.
     * @param destination         An ActiveParticipant object, encapsulating properties of
     *                            the actively participating object (Patient Identifier
     *                            Cross-reference Manager) that received the
     *                            transaction.
     * @param messageIdObject     The unique message ID
     * @param patient             A String identifying the patient.
     * @param isUpdate            true for an update, false for a delete
     */
    public PatientIdentifierCrossReferenceManagerPatientIdentityMergeAudit
            (int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
             ActiveParticipant source,
             ActiveParticipant destination,//this is the PIXV3 Manager
             byte[] messageIdObject, String patient, boolean isUpdate) {

        //Create AuditMessageType object
        AuditMessageType audit = createAudit();


        //Event
        //This is an ITI-8 - Patient Identifier Feed
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-8", "Patient Identity Feed");

        // Per the javadoc, U marks an update and D marks a delete. The event type stays the ITI-8
        // code 110110 in both cases; only the action code differs.
        if (isUpdate) {
            event.setEventActionCode("U");
        } else {
            event.setEventActionCode("D");
        }

        audit.setEventIdentification(event);

        //Active Participant
        ActiveParticipantList apl = new ActiveParticipantList();

        //This Active Participant
        CodedValueType cvt = new CodedValueType();
        //DICOM
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

        //This active participant is the source of the transaction
        boolean isIp = false;
        // Type 2 is the only value that sets isIp; any other value leaves it false.
        if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // Only the source id is passed here, with no name, unlike the identity feed audit, which
        // also passes source.getName().
        ActiveParticipantType sourceAP =
                createActiveParticipant(listRoleIdCodes,
                        isIp,
                        source.getNetworkAccessPointId(),
                        source.getAlternativeId(),
                        true,
                        source.getId()
                );

        // The source is added before the destination, which fixes their order in the participant
        // list.
        apl.add(sourceAP);


        //This active participant is the PIX Manager (v3).
        CodedValueType destcvt = new CodedValueType();
        //DICOM
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);

        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        ActiveParticipantType destAP =
                createActiveParticipant(destlistRoleIdCodes,
                        isIp,
                        destination.getNetworkAccessPointId(),
                        destination.getAlternativeId(),
                        false,
                        destination.getId()
                );
        apl.add(destAP);

        audit.setActiveParticipants(apl);

        //source identification
        AuditSourceIdentificationType auditSourceIdentification =
                createAuditSourceIdentification(
                        auditSourceID,
                        sourceIdCode,
                        auditSourceType
                );

        audit.setAuditSourceIdentification(auditSourceIdentification);


        //Participant
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        //This Participant Object is the Patient

        CodedValueType poiCvt = new CodedValueType();
        // This coded value belongs to the single patient entry; this audit never holds more than
        // one participant object.
        poiCvt.setCsd_code("2");
        poiCvt.setCodeSystemName("RFC-3881");
        poiCvt.setOriginalText("Patient Number");

        // The message id goes into the detail map under the key MSH-10, Base64-encoded. For
        // example, the bytes 01 02 03 become "AQID".
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("MSH-10", Base64.encode(messageIdObject));

        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification
                (
                        patient,
                        1, 1, 1,
                        null, poiCvt, null, m
                );
        poil.add(poi);

        // The list is attached only after its one patient entry is added.
        audit.setParticipantObjectIdentifications(poil);

        //Build an AuditMessage
        setAuditMessageBuilt(audit);

    }

}
