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
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

/**
 * Audit message formatter for a PIX Manager Update Notification Audit Message (ITI-46).
 */
public class PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit extends Audit {

    /**
     * Builder that is used to account for the optional parameters
     */
    public static class Builder {

        /**
         * Only eventOutcome, source and destination come from the constructor. patients stays null
         * unless setPatients runs, and the constructor calls isEmpty() on it, so a null list
         * throws NullPointerException.
         */
        private int eventOutcome;

        private String auditSourceID;
        private String sourceIdCode;

        private String auditSourceType;

        private byte[] messageIdObject;
        private LinkedList<String> patients;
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

        /**
         * This is optional: a null humanRequestor leaves out the requestor entry.
         */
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
         * before build() appear in the audit.
         */
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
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
            // Here the source is the PIX Manager that sends the notification and the destination
            // is the Consumer, the reverse of the roles in the query audit.
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }

        /**
         * Each call builds a new audit from the current field values, so one builder can produce
         * several messages.
         */
        public PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit build() throws AuditException {
            return new PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit(eventOutcome,
                    auditSourceID,
                    sourceIdCode,
                    auditSourceType,
                    source,
                    destination,
                    humanRequestor,
                    messageIdObject,
                    patients);
        }

    }

    /**
     * Creates a PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit
     *
     * @param eventOutcome        The outcome of the event
     * @param auditSourceID       The audit source identifier
     * @param sourceIdCode        The audit source code
     * @param auditSourceType     The audit source type
     * @param source              An ActiveParticipant object, encapsulating properties of
     *                            the actively participating object (Patient Identifier
     *                            Cross-reference Manager) that initiated the transaction.
     * @param destination         An ActiveParticipant object, encapsulating properties of
     *                            the actively participating object (Patient Identifier
     *                            Cross-reference Consumer) that received the
     *                            transaction.
     * @param humanRequestor      An ActiveParticipant object, encapsulating properties of the person who requested the notification; may be null.
     * @param messageIdObject     The unique message ID
     * @param patients            The patients the notification is about.
     */
    public PatientIdentifierCrossReferenceManagerPatientUpdateNotificationAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
                                                                                ActiveParticipant source,
                                                                                ActiveParticipant destination,//this is the PIXV3 Consumer
                                                                                ActiveParticipant humanRequestor,
                                                                                byte[] messageIdObject, LinkedList<String> patients) {

        //Create AuditMessageType object
        AuditMessageType audit = createAudit();


        //This is an ITI-46 - PIX Update Notification
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-46", "PIX Update Notification");

        // Action code R is always set here; this audit has no update flag, unlike the feed and
        // merge audits.
        event.setEventActionCode("R");

        audit.setEventIdentification(event);

        ActiveParticipantList apl = new ActiveParticipantList();

        //This active participant is the PIX Manager
        CodedValueType cvt = new CodedValueType();
        //DICOM
        cvt.setCsd_code("110153");
        // The role codes 110153 and 110152 match the other audits, but the text here reads
        // "Source" and "Destination" rather than "Source Role ID" and "Destination Role ID".
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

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
        // Participants are added in a fixed order: the source first, then the optional human
        // requestor, then the destination.
        apl.add(sourceAP);

        // When humanRequestor is null, the list holds only two entries: the source and the
        // destination.
        if (humanRequestor != null) {
            //This active participant represents the person who requested the notification.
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

        //This active participant is the PIX Consumer (V3).
        CodedValueType destcvt = new CodedValueType();
        //DICOM
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination");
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

        // With an empty list, no participant objects are added, and the audit receives an empty
        // list.
        if (!patients.isEmpty()) {
            Iterator<String> it = patients.iterator();
            while (it.hasNext()) {
                // Each patient gets a new map holding the same Base64-encoded message id under the
                // key II, so no two entries share one map. For example, the bytes 41 42 are stored
                // as "QUI=".
                HashMap<String, String> m = new HashMap<String, String>();
                m.put("II", Base64.encode(messageIdObject));

                String patient = it.next();

                // Each patient gets its own coded value, so no two entries share one object.
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");

                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification
                        (
                                patient,
                                1, 1, 1,
                                null, poiCvt, null, m
                        );
                poil.add(poi);

            }

        }

        // The list is attached only after every patient entry is added, in the order the iterator
        // returns them.
        audit.setParticipantObjectIdentifications(poil);

        //Build an AuditMessage
        setAuditMessageBuilt(audit);

    }

}
