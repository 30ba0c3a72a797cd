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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

/**
 * This message is sent by a Document Repository to indicate that it has
 * completed a Retrieve Document Set request.
 */
public class DocumentRepositoryRetrieveAudit extends Audit {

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
     * @param docs
     *            each document (GUID) returned by the registry responding to
     *            the initial request.
     * @param xuaRoles
     *            Local specialization of Role with CSD code:
     *            'urn:oasis:names:tc:xspa:1.0:subject:role' according to the
     *            IHE Audit Trail and Node Authentication Integration Profile.
     * @param xuaPurposeOfUse
     *            The purpose of the submission (i.e.: research,
     *            emergency-access,...)
     */
    public DocumentRepositoryRetrieveAudit(int eventOutcome, String auditSourceID, String sourceIdCode,
            String auditSourceType, ActiveParticipant source, ActiveParticipant destination, byte[] messageIdObject,
            LinkedList<ParticipantObject> docs, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse) {
        AuditMessageType audit = createAudit();

        // The code "110106" has CSD DCM Value "Export".
        // TransactionId referenced is from IHE Transactions for "ITI-43"
        // Description "Retrieve Document Set"
        EventIdentificationType event = null;
        // Both branches end with event action code "R". The long overload also records the
        // purpose-of-use code and a time, so the short one is used only when no purpose of use was
        // set.
        if (xuaPurposeOfUse == null) {
            event = createEvent(eventOutcome, "110106", "Export", "ITI-43", "Retrieve Document Set");
            // The short overload takes no action code, so "R" is set here to match the value
            // passed in the other branch.
            event.setEventActionCode("R");
        } else {
            // The event time is the moment this constructor runs.
            event = createEvent(eventOutcome, "110106", "DCM", "R", "Export", "ITI-43", "Retrieve Document Set",
                    "IHE Transactions", new DateTime(), xuaPurposeOfUse.getCsd_code(),
                    xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
        }
        audit.setEventIdentification(event);

        // When the message is being sent by a Document Repository describing
        // actions initiated by a Document Consumer,
        // the “actor” that is under audit surveillance is the service
        // potentially containing PHI, therefore the Document Repository would
        // include themselves as the “Source Active Participant” (including
        // their hostname in UserID) and include the Document Consumer as the
        // “Destination Active participant”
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
        // Unlike the two submission audits, the fifth argument is false for both the source and
        // the destination here.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes,
                isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), false,
                source.getId());
        apl.add(sourceAP);

        CodedValueType destcvt = new CodedValueType();
        // rolIdCode for Destination "110152" "Destination Role ID".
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
        // For human users or system accounts, it contain a role
        // describing the function of a user or system relative to the
        // document.
        // Created by the author person or machine.
        // RoleIDCode = "109104" “DICOM:Originator”
        // For non-human participant, it shall be the id (GUID) of a
        // document (ParticipantObjectTypeCodeRole = 3)
        // to identify the document needing protection
        // RoleIDCode = XDS Metadata: the metadata attribute uniqueId.

        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
        // A document uniqueId is required in one ParticipantObject
        // identification
        if (!docs.isEmpty()) {
            // Reached only for a non-empty list. docs must not be null, and an empty list leaves
            // the message with no participant object at all.
            Iterator<ParticipantObject> it = docs.iterator();
            while (it.hasNext()) {
                ParticipantObject po = it.next();
                CodedValueType poiCvt = new CodedValueType();
                // This message is sent by a Document Repository Retrieve Document actor.
                poiCvt.setCsd_code("ITI-43");
                poiCvt.setCodeSystemName("IHE Transactions");
                poiCvt.setOriginalText("Retrieve Document Set");
                // Detail values are stored as Base64 text: three bytes become four characters, so
                // {1, 2, 3} becomes "AQID".
                HashMap<String, String> m = new HashMap<String, String>();
                // A document uniqueId is required in one any
                // participantObject identification
                m.put(po.getDetailType(), Base64.encode(po.getDetailValue()));
                // Both pairs share one map keyed by detail type. If getDetailType2() equals
                // getDetailType(), this put replaces the first value and only one entry remains.
                m.put(po.getDetailType2(), Base64.encode(po.getDetailValue2()));
                // One entry per document, keyed by the document id, with type codes 2, 3, 4 rather
                // than the 2, 20, 4 used for a submission set.
                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(po.getId(), 2, 3, 4,
                        null, poiCvt, null, m);
                poil.add(poi);
            }
        }

        // Set even when empty, so the message always carries a participant list.
        audit.setParticipantObjectIdentifications(poil);

        super.setAuditMessageBuilt(audit);
    }

    /**
     * Collects the constructor arguments. Outcome, source and destination come only through the
     * Builder constructor, and the documents must be set before build().
     */
    public static class Builder {

        private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private ActiveParticipant source;
        private ActiveParticipant destination;
        private byte[] messageIdObject;
        private LinkedList<ParticipantObject> docs;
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
        public synchronized Builder setDocuments(LinkedList<ParticipantObject> li) {
            this.docs = li;
            return this;
        }

        public DocumentRepositoryRetrieveAudit build() throws AuditException {
            return new DocumentRepositoryRetrieveAudit(eventOutcome,
                    auditSourceID, sourceIdCode, auditSourceType, source,
                    destination, messageIdObject, docs, xuaRoles,
                    xuaPurposeOfUse);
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
