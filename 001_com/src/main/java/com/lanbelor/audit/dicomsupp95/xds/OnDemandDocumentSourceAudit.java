/*
 * Builds one audit message for an ITI-61 Register On-Demand Document Entry, recorded as an Export
 * event with action code "R". A caller builds it through Builder: outcome, destination and source
 * go to the Builder constructor, the rest through chained setters, and build passes every field to
 * the constructor. The constructor fills the message from createAudit in order: event
 * identification, source, optional human requestor and destination participants, audit source
 * identification, one object per patient, then one submission set object. The completed message is
 * stored with setAuditMessageBuilt.
 */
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

public class OnDemandDocumentSourceAudit extends Audit {

    /**
     * Collects values across calls; fields other than outcome, source and destination stay null
     * until set.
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

        /**
         * Must be non-null at build, since its id is read without a check; only that id goes into
         * the message.
         */
        private ParticipantObject submissionSet;
        /**
         * Must be non-null at build because the constructor calls isEmpty on it.
         */
        private LinkedList<String> patients;

        /**
         * When set, becomes the human requestor's only role code in place of the inherited USER
         * code.
         */
        private CodedValueType xuaRoles;
        /**
         * A non-null value selects the long createEvent form and adds this purpose-of-use code to
         * the event.
         */
        private CodedValueType xuaPurposeOfUse;

        /**
         * Calling again replaces the previous value rather than adding a second role.
         */
        public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
            this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }

        public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
            this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }

        /**
         * @param auditSourceID the auditSourceID to set
         */
        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }

        /**
         * @param sourceIdCode the sourceIdCode to set
         */
        public synchronized Builder setSourceIdCode(String sourceIdCode) {
            this.sourceIdCode = sourceIdCode;
            return this;
        }

        /**
         * @param auditSourceType the auditSourceType to set
         */
        public synchronized Builder setAuditSourceType(String auditSourceType) {
            this.auditSourceType = auditSourceType;
            return this;
        }

        public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }

        /**
         * @param messageIdObject the messageIdObject to set
         */
        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }

        /**
         * Stored by reference, so edits to the caller's list before build reach the message.
         */
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
            return this;

        }

        public synchronized Builder setSubmissionSet(ParticipantObject submissionSet) {
            this.submissionSet = submissionSet;
            return this;
        }

        /**
         * A missing patients list or submission set makes the constructor throw a
         * NullPointerException.
         */
        public OnDemandDocumentSourceAudit build() throws AuditException {

            return new OnDemandDocumentSourceAudit(
                    this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType,
                    this.source, this.destination, this.humanRequestor, this.messageIdObject, this.patients,
                    this.submissionSet, this.xuaRoles, this.xuaPurposeOfUse);

        }

        /**
         * Source and destination must be non-null; both are read without checks when the message
         * is built.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;

        }

    }

    /**
     * humanRequestor, xuaRoles and xuaPurposeOfUse may be null; all other object arguments are
     * dereferenced.
     */
    public OnDemandDocumentSourceAudit(int eventOutcome,
            String auditSourceID, String sourceIdCode,
            String auditSourceType, 
            ActiveParticipant source, ActiveParticipant destination, 
            ActiveParticipant humanRequestor, byte[] messageIdObject,
            LinkedList<String> patients, ParticipantObject submissionSet,
            CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse) {

        //1. EVENT IDENTIFICATION SECTION
        AuditMessageType audit = super.createAudit();

        EventIdentificationType event = null;

        // Without a purpose of use the short form is used and action "R" is set afterwards; the
        // long form passes "R" directly with "DCM", "IHE Transactions", the current time and the
        // purpose-of-use triple.
        if (xuaPurposeOfUse == null) {
            event = super.createEvent(eventOutcome, "110106", "Export", "ITI-61", "Register On-Demand Document Entry");
            event.setEventActionCode("R");
        } else {
            event = super.createEvent(eventOutcome, "110106", "DCM", "R", "Export", "ITI-61",
                    "Register On-Demand Document Entry", "IHE Transactions", new DateTime(),
                    xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
        }

        audit.setEventIdentification(event);

        //2. ACTIVE PARTICIPANTS - SOURCE SIDE
        ActiveParticipantList apl = new ActiveParticipantList();

        //2.1 SOURCE SIDE - MACHINE USER
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList();
        listRoleIdCodes.add(cvt);

        boolean isIp = false;
        // isIp is true only when the source's type equals the IP address code, for example an
        // IP-typed source; other types give false.
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }

        // The source is created with the fifth argument true, as is the human requestor below,
        // while the destination passes false.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), true, source.getId());
        apl.add(sourceAP);

        // 2.2 HUMAN REQUESTOR ACTIVE PARTICIPANT
        if (humanRequestor != null) {
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList();
            if (xuaRoles != null) {
                hrRoleIdList.add(xuaRoles);
            } else {
                hrRoleIdList.add(USER);
            }
            // Takes the source's isIp flag and a null access point id, and uses the requestor's
            // name as identifier.
            ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, null,
                    humanRequestor.getAlternativeId(), true, humanRequestor.getName());
            apl.add(hrAP);
        }
        
        
        // 3. ACTIVE PARTICIPANTS - DESTINATION SIDE
        //3.1 DESTINATION SIDE - POINT TO POINT DESTINATION
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList();
        destlistRoleIdCodes.add(destcvt);

        // Reset so the destination's flag does not inherit the source's result.
        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;

        }

        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(),
                destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);
        audit.setActiveParticipants(apl);

        // 4. AUDIT SOURCE IDENTIFICATION SECTION
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);

        //5. PARTICIPANT OBJECT IDENTIFICATION
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        // One "Patient Number" object under "RFC-3881" per string; an empty list adds none.
        if (!patients.isEmpty()) {
            Iterator it = patients.iterator();
            while (it.hasNext()) {
                String patient = (String) it.next();
                //Type of participant object
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");
                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
                poil.add(poi);
            }
        }

        //Type of participant object
        CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd");
        poiCvt.setCodeSystemName("IHE XDS Metadata");
        poiCvt.setOriginalText("submission set classificationNode");

        // Unlike the registry audit, no detail map is attached here; the last argument is null.
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(submissionSet.getId(), 2, 20, 4, null, poiCvt, null, null);
        poil.add(poi);

        audit.setParticipantObjectIdentifications(poil);

        // Stores the message only once all five sections are in place.
        super.setAuditMessageBuilt(audit);
    }

}
