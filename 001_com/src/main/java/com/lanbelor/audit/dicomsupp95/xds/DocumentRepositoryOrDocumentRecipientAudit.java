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
 * This message is sent by a Document Repository or Document Recipient actor to
 * indicate receipt of a document submission.
 */
public class DocumentRepositoryOrDocumentRecipientAudit extends Audit {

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
    public DocumentRepositoryOrDocumentRecipientAudit(int eventOutcome, String auditSourceID, String sourceIdCode,
            String auditSourceType, ActiveParticipant source, ActiveParticipant destination, byte[] messageIdObject,
            LinkedList<String> patients, ParticipantObject submissionSet, CodedValueType xuaRoles,
            CodedValueType xuaPurposeOfUse) {

        AuditMessageType audit = createAudit();

        // The code "110107" has CSD DCM Value "Import". This should be used if
        // the message is being sent by the
        // source that supplies the document to the Document Repository. That
        // is, this assertion would be used by
        // the Document Repository or Document Recipient.
        // TransactionId referenced is from IHE Transactions for "ITI-41"
        // Description "Provide and Register Document Set-b"
        EventIdentificationType event = null;
        // Both branches end with event action code "C". The long overload also records the
        // purpose-of-use code and a time, so the short one is used only when no purpose of use was
        // set through the builder.
        if (xuaPurposeOfUse == null) {
            event = createEvent(eventOutcome, "110107", "Import", "ITI-41", "Provide and Register Document Set-b");
            // The short overload takes no action code, so "C" is set here to match the value
            // passed in the other branch.
            event.setEventActionCode("C");
        } else {
            // The event time is the moment this constructor runs.
            event = createEvent(eventOutcome, "110107", "DCM", "C", "Import", "ITI-41",
                    "Provide and Register Document Set-b", "IHE Transactions", new DateTime(),
                    xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(),
                    xuaPurposeOfUse.getOriginalText());
        }

        audit.setEventIdentification(event);

        // When the message is being sent by a Document Repository describing
        // actions initiated by a Document Consumer,
        // the “actor” that is under audit surveillance is the service potentially containing PHI, therefore the
        // Document Repository would include themselves as the “Source Active Participant” (including their hostname in
        // UserID) and include the Document Consumer as the “Destination Active participant”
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
        // of 2 turns isIp on; every other value leaves it false for the source entry.
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // The fifth argument is true for the source entry and false for the destination entry
        // below.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes,
                isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), true,
                source.getId());
        apl.add(sourceAP);

        CodedValueType destcvt = new CodedValueType();
        //  rolIdCode for Destination "110152" "Destination Role ID".
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);

        // Reset so the destination's flag depends only on its own access point type, not on the
        // value left from the source.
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
        // For human users or system accounts, it contain a role describing
        // the function of a user or system relative to the document.
        // Created by the author person or machine.
        // RoleIDCode = "109104" “DICOM:Originator”
        // For non-human participant, it shall be the id (GUID) of a document
        // (ParticipantObjectTypeCodeRole = 3)
        // to identify the document needing protection
        // RoleIDCode = XDS Metadata: the metadata attribute uniqueId.

        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
        // patients must not be null even when there are none. An empty list adds no patient
        // entries, so the submission set is the only participant object. Duplicates are not
        // filtered: each element yields its own entry, in list order.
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
                // This message is sent by a Document Repository or Document Recipient actor.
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
        // This message is sent by a Document Repository or Document Recipient actor.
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
        private byte[] messageIdObject;
        private LinkedList<String> patients;
        private ParticipantObject submissionSet;
        private CodedValueType xuaRoles;
        private CodedValueType xuaPurposeOfUse;

        /**
         * The third field of the coded value is always null for a role set this way.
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

        /**
         * Each call builds a new audit from the current field values, so the builder can be
         * reused.
         */
        public DocumentRepositoryOrDocumentRecipientAudit build()
                throws AuditException {

            return new DocumentRepositoryOrDocumentRecipientAudit(eventOutcome,
                    auditSourceID, sourceIdCode, auditSourceType, source,
                    destination, messageIdObject, patients, submissionSet,
                    xuaRoles, xuaPurposeOfUse);
        }

        /**
         * Destination comes before source here, the reverse of the audit constructor's parameter
         * order; swapping arguments gives wrong role codes without any error.
         */
        public Builder(int outcome,
                ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }

}
