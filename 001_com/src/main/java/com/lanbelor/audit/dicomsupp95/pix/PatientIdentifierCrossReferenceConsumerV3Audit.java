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
 * Audit message formatter for a PIX V3 Consumer Audit Message (ITI-45 PIX Query).
 */
public class PatientIdentifierCrossReferenceConsumerV3Audit extends Audit {

    /**
     * Builder that is used to account for the optional parameters
     */
    public static class Builder {

        /**
         * Only eventOutcome, source and destination come from the constructor. Every other field
         * stays null until its setter runs, and build() passes the fields on as they are.
         */
        private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private byte[] messageIdObject;
        private LinkedList<String> patients;
        private ParticipantObject query;
        private ActiveParticipant source;
        private ActiveParticipant destination;
        private ActiveParticipant humanRequestor;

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

        /**
         * The builder keeps this list reference rather than a copy, so changes made to the list
         * before build() appear in the audit. This must be set before build(), because the
         * constructor calls isEmpty() on it and a null list throws NullPointerException.
         */
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
            return this;
        }

        /**
         * This is required in practice, because the constructor reads query.getId() and
         * query.getDetailValue() with no null check.
         */
        public synchronized Builder setQuery(ParticipantObject query) {
            this.query = query;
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
            // The outcome is stored as given and passed straight to createEvent, with no range
            // check here.
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }

        /**
         * Each call builds a new audit from the current field values, so one builder can produce
         * several messages.
         */
        public PatientIdentifierCrossReferenceConsumerV3Audit build() throws AuditException {
            return new PatientIdentifierCrossReferenceConsumerV3Audit(eventOutcome,
                    auditSourceID,
                    sourceIdCode,
                    auditSourceType,
                    source,
                    destination,
                    humanRequestor,
                    messageIdObject,
                    patients,
                    query);
        }

    }

    /**
     * Creates a PatientIdentifierCrossReferenceConsumerV3Audit
     *
     * @param eventOutcome        The outcome of the event
     * @param auditSourceID       The audit source identifier
     * @param sourceIdCode        The audit source code
     * @param auditSourceType     The audit source type
     * @param source              An ActiveParticipant object, encapsulating properties of
     *                            the actively participating object (Patient Identifier
     *                            Cross-reference consumer) that initiated the transaction.
     * @param destination         An ActiveParticipant object, encapsulating properties of
     *                            the actively participating object (Patient Identifier
     *                            Cross-reference Manager) that received the
     *                            transaction.
     * @param humanRequestor      An ActiveParticipant object, encapsulating
     *                            properties of the person who requested the query; may be null.
     * @param messageIdObject     The unique message ID
     * @param patients            The patients for which identifiers are being requested.
     * @param query               A ParticipantObject object, encapsulating properties
     *                            of the query sent by the PIX consumer
     */
    public PatientIdentifierCrossReferenceConsumerV3Audit
            (int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
             ActiveParticipant source,// this is the PIX Consumer
             ActiveParticipant destination,// this is the PIXV3 Manager
             ActiveParticipant humanRequestor,
             byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query) {

        //Create AuditMessageType object
        AuditMessageType audit = createAudit();

        //This is an ITI-45 - Patient Identifier Cross-reference Query, Query
        EventIdentificationType event = createEvent(eventOutcome, "110112", "Query", "ITI-45", "PIX Query");

        audit.setEventIdentification(event);

        // Participants are added in a fixed order: the source first, then the optional human
        // requestor, then the destination.
        ActiveParticipantList apl = new ActiveParticipantList();

        // Role code 110153 ("Source Role ID") marks the side that starts the transaction. The
        // destination below gets 110152 ("Destination Role ID").
        CodedValueType cvt = new CodedValueType();
        //DICOM
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

        //This active participant is the PIXv3 Consumer
        boolean isIp = false;
        // Type 2 is the only value that sets isIp; any other value leaves it false.
        if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        ActiveParticipantType sourceAP =
                createActiveParticipant(listRoleIdCodes,
                        isIp,
                        source.getNetworkAccessPointId(),
                        source.getAlternativeId(),
                        true,
                        source.getId(),
                        source.getName()
                );

        apl.add(sourceAP);

        // When humanRequestor is null, the list holds only two entries: the source and the
        // destination.
        if (humanRequestor != null) {
            //This active participant represents the person who requested the query.
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            hrRoleIdList.add(Audit.USER);

            ActiveParticipantType hrAP = createActiveParticipant
                    (hrRoleIdList,
                            "2".equals(humanRequestor.getNetworkAccessPointType()),
                            humanRequestor.getNetworkAccessPointId(),
                            humanRequestor.getAlternativeId(),
                            true,
                            humanRequestor.getName());

            apl.add(hrAP);
        }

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

        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        // An empty list adds no patient entries. The query entry below is still added, so this
        // list is never empty.
        if (!patients.isEmpty()) {
            Iterator<String> it = patients.iterator();
            while (it.hasNext()) {
                String patient = it.next();

                // Each patient gets its own coded value, so no two entries share one object.
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");

                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification
                        (
                                patient, 1, 1, 1, null, poiCvt, null, null
                        );

                poil.add(poi);

            }

        }

        // The query entry is always added last, after any patient entries.
        final CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code("ITI-45");
        poiCvt.setCodeSystemName("IHE Transactions");
        poiCvt.setOriginalText("PIX Query");

        // The query detail bytes are stored Base64-encoded. For example, the bytes 01 02 03 become
        // "AQID".
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification
                (
                        query.getId(),
                        2, 24, 4,
                        null, poiCvt,
                        Base64.encode(query.getDetailValue()),
                        null
                );

        poil.add(poi);

        // The list is attached only after all patient entries and the query entry are in it.
        audit.setParticipantObjectIdentifications(poil);

        //Build an AuditMessage
        setAuditMessageBuilt(audit);

    }

}
