package com.lanbelor.audit.dicomsupp95.xds;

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

import org.joda.time.DateTime;

/**
 * This message is sent by a Document Source to indicate completion of a
 * Provide and Register Document Set request
 */
public class DocumentSourceAudit extends Audit {

    /**
     * Mandatory: EventOutcomeIndicator. A document uniqueId is required in one
     * ParticipantObject identification
     *
     * @param eventOutcome
     * @param auditSourceID
     *            ID of the audit source application emitting the event.
     * @param sourceIdCode
     *            The code indicating the specific application, in case for
     *            example a single device host is operating several applications
     *            (like an XDS.b source and an XDS.b doc registry.)
     * @param auditSourceType
     *            Indicating the type of the audit source.
     * @param source
     *            Source system initiating the export/import.
     * @param destination
     *            Destination system receiving the imported/exported document
     *            set.
     * @param humanRequestor
     *            The human requestor, if known.
     * @param messageIdObject
     *            Id of the initiating request/message from the source system.
     * @param patients
     *            List of all the patient IHI identifiers for which documents
     *            were imported.
     * @param submissionSet
     *            The document set import.
     * @param xuaRoles
     *            Local specialization of Role with CSD code:
     *            'urn:oasis:names:tc:xspa:1.0:subject:role' according to the
     *            IHE Audit Trail and Node Authentication Integration Profile.
     * @param xuaPurposeOfUse
     *            The purpose of the submission (i.e.: research,
     *            emergency-access,...)
     */

    public DocumentSourceAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
            ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
            byte[] messageIdObject, LinkedList<String> patients, ParticipantObject submissionSet,
            CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse) {
        AuditMessageType audit = createAudit();

        // The code "110106" has CSD DCM Value "Export". This should be used if
        // the message is being sent by the
        // source that supplies the document to the Document Repository. That
        // is, the Submission Set is being
        // transferred to the Document Repository actor.
        // TransactionId referenced is from IHE Transactions for "ITI-41"
        // Description "Provide and Register Document Set-b"
        EventIdentificationType event = null;
        // Both branches end with event action code "R". The long overload also records the
        // purpose-of-use code and a time, so the short one is used only when no purpose of use was
        // set.
        if (xuaPurposeOfUse == null) {
            event = createEvent(eventOutcome, "110106", "Export", "ITI-41", "Provide and Register Document Set-b");
            // The short overload takes no action code, so "R" is set here to match the other
            // branch.
            event.setEventActionCode("R");
        } else {
            // The event time is the moment this constructor runs.
            event = createEvent(eventOutcome, "110106", "DCM", "R", "Export", "ITI-41",
                    "Provide and Register Document Set-b", "IHE Transactions", new DateTime(),
                    xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(),
                    xuaPurposeOfUse.getOriginalText());
        }

        audit.setEventIdentification(event);

        // When a Document Source initiates the submission of a Document Set to
        // a Document Repository (actor is the source of a document)
        // then the requester would include themselves as the “Source Active
        // Participant” and would include the Document Repository as the
        // “Destination Active Participant”.
        ActiveParticipantList apl = new ActiveParticipantList();

        CodedValueType cvt = new CodedValueType();
        // rolIdCode for Source: 110153 "Source Role ID"
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

        boolean isIp = false;
        // source must not be null, since it is dereferenced here. Only a network access point type
        // of 2 turns isIp on.
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // The fifth argument is true for the source and the requestor and false for the
        // destination.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes,
                isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), true,
                source.getId());
        apl.add(sourceAP);

        // If the human requestor is known, include it as an active participant
        // with the XUA role, or the default user role otherwise.
        if (humanRequestor != null) {
            // Added between source and destination, so the list order is source, requestor,
            // destination. A null requestor adds no entry.
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            // An XUA role set through the builder takes precedence; USER is used only when none
            // was set.
            if (xuaRoles != null) {
                hrRoleIdList.add(xuaRoles);
            } else {
                hrRoleIdList.add(USER);
            }

            // isIp still holds the source's value here, since it is reset only before the
            // destination. The access point id is null, and the name rather than the id identifies
            // the requestor.
            ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList,
                    isIp, null,
                    humanRequestor.getAlternativeId(), true,
                    humanRequestor.getName());
            apl.add(hrAP);
        }

        CodedValueType destcvt = new CodedValueType();
        // rolIdCode for Destination "110152" "Destination Role ID". Should be
        // the Document Repository.
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);

        // Reset so the destination's flag depends only on its own access point type.
        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes,
                isIp, destination.getNetworkAccessPointId(),
                destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);

        audit.setActiveParticipants(apl);

        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID,
                sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);

        // The CodeValue shall be:
        // For human users or system accounts, it contain a role describing the
        // function of a user or system relative to the document.
        // Created by the author person or machine.
        // RoleIDCode = "109104" “DICOM:Originator”
        // For non-human participant, it shall be the id (GUID) of a document
        // (ParticipantObjectTypeCodeRole = 3)
        // to identify the document needing protection
        // RoleIDCode = XDS Metadata: the metadata attribute uniqueId.

        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
        // patients must not be null even when there are none. An empty list leaves the submission
        // set as the only participant object. Each element yields its own entry, in list order,
        // with no filtering of duplicates.
        if (!patients.isEmpty()) {
            Iterator<String> it = patients.iterator();
            while (it.hasNext()) {
                String patient = it.next();
                // A fresh coded value per patient, so no two entries share one instance.
                CodedValueType poiCvt = new CodedValueType();
                // The patientId returned is formatted HL7 (CX type)
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");
                // This message is sent by a Document Source Provide and Register Document actor.
                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null,
                        poiCvt, null, null);
                poil.add(poi);
            }
        }

        // The submission set entry is always added after all patient entries, so it is last in the
        // list. submissionSet must not be null.
        CodedValueType poiCvt = new CodedValueType();
        // id for a submissionset classification node "Document Metadata Submission Set Created by / submissionSet.author
        poiCvt.setCsd_code("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd");
        poiCvt.setCodeSystemName("IHE XDS Metadata");
        poiCvt.setOriginalText("submission set classificationNode");
        // This message is sent by a Document Source actor.
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(submissionSet.getId(), 2, 20, 4,
                null, poiCvt, null, null);
        poil.add(poi);

        audit.setParticipantObjectIdentifications(poil);

        // Hands the finished message to the superclass; nothing is changed on it after this line.
        super.setAuditMessageBuilt(audit);
    }

    /**
     * Collects the constructor arguments. Outcome, source and destination come only through the
     * Builder constructor. Patients and submission set must be set before build(), because the
     * audit constructor dereferences both.
     */
    public static class Builder {

        private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private ActiveParticipant source;
        private ActiveParticipant destination;
        private ActiveParticipant humanRequestor;
        private byte[] messageIdObject;
        private LinkedList<String> patients;
        private ParticipantObject submissionSet;
        private CodedValueType xuaRoles;
        private CodedValueType xuaPurposeOfUse;

        /**
         * The third field of the coded value is always null for a role set this way. The role is
         * used only when a human requestor is also set.
         */
        public synchronized Builder setXuaRole(String csd_code,
                String codeSystemName, String originalText) {
            this.xuaRoles = new CodedValueType(csd_code,
                    codeSystemName, null, originalText);
            return this;
        }

        /**
         * Setting a purpose of use switches event creation to the overload that records it.
         */
        public synchronized Builder setXuaPurposeOfUse(String csd_code,
                String codeSystemName, String originalText) {
            this.xuaPurposeOfUse = new CodedValueType(csd_code,
                    codeSystemName, null, originalText);
            return this;
        }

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
         * Optional: when it is left null, the message has only the source and destination
         * participants.
         */
        public synchronized Builder setHumanRequestor(
                ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }

        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }

        /**
         * The list is stored by reference, so changes made to it before build() show up in the
         * audit.
         */
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
            return this;
        }

        public synchronized Builder setSubmissionSet(
                ParticipantObject submissionSet) {
            this.submissionSet = submissionSet;
            return this;
        }

        public DocumentSourceAudit build() throws AuditException {
            return new DocumentSourceAudit(eventOutcome, auditSourceID,
                    sourceIdCode, auditSourceType, source, destination,
                    humanRequestor, messageIdObject, patients, submissionSet,
                    xuaRoles, xuaPurposeOfUse);
        }

        /**
         * Destination comes before source here, the reverse of the audit constructor's parameter
         * order.
         */
        public Builder(int outcome,
                ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }

}
