/*
 * Builds one audit message for an ITI-61 Register On-Demand Document Entry, recorded as an Import
 * event. A caller creates a Builder with the outcome, destination and source, sets the audit
 * source values, patients and submission set, and calls build to run the constructor. The
 * constructor fills the message from createAudit in order: event identification, source and
 * destination participants, audit source identification, one object per patient, and finally one
 * object for the submission set with its two Base64 details. There is no human requestor entry,
 * and the result is stored with setAuditMessageBuilt.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

public class OnDemandDocumentRegistryAudit extends Audit {

    /**
     * Outcome, source and destination are fixed at construction; other fields stay null until
     * their setter runs.
     */
    public static class Builder {

        private int eventOutcome;

        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private ActiveParticipant source;
        private ActiveParticipant destination;

        private byte[] messageIdObject;

        /**
         * Filled by setSubmissionSet; must be non-null at build, since the constructor reads its
         * id and details without a check.
         */
        private ParticipantObject query;

        /**
         * A non-null value makes the event carry this purpose-of-use code through the long
         * createEvent form.
         */
        private CodedValueType xuaPurposeOfUse;

        /**
         * Must be non-null at build; each string adds one patient object.
         */
        private LinkedList<String> patients;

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

        /**
         * @param messageIdObject the messageIdObject to set
         */
        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }

        /**
         * The list is kept by reference, so later changes to it before build are included.
         */
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
            return this;

        }
        public synchronized Builder setSubmissionSet(ParticipantObject query) {
            this.query = query;
            return this;
        }

        /**
         * Fails with a NullPointerException from the constructor if patients or the submission set
         * was never set.
         */
        public OnDemandDocumentRegistryAudit build() throws AuditException {

            return new OnDemandDocumentRegistryAudit(
                    this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType,
                    this.source, this.destination, this.messageIdObject, this.patients, this.query, this.xuaPurposeOfUse);

        }

        /**
         * Source and destination must be non-null, as their access point types are read when the
         * message is built.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;

        }

    }

    /**
     * Every object argument except xuaPurposeOfUse is dereferenced, so all of them must be
     * non-null.
     */
    public OnDemandDocumentRegistryAudit(int eventOutcome,
            String auditSourceID, String sourceIdCode,
            String auditSourceType,
            ActiveParticipant source,
            ActiveParticipant destination, byte[] messageIdObject,
            LinkedList<String> patients,
            ParticipantObject query,
            CodedValueType xuaPurposeOfUse) {

        //1. EVENT IDENTIFICATION SECTION
        AuditMessageType audit = super.createAudit();

        EventIdentificationType event = null;

        // The short form has no action code, so "C" is set on the result; the long branch passes
        // "C" directly with "DCM", "IHE Transactions", the current time and the purpose-of-use
        // triple.
        if (xuaPurposeOfUse == null) {
            event = super.createEvent(eventOutcome, "110107", "Import", "ITI-61", "Register On-Demand Document Entry");
            event.setEventActionCode("C");
        } else {
            event = super.createEvent(eventOutcome, "110107", "DCM", "C", "Import", "ITI-61",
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
        // Only a type equal to the IP address code sets isIp; any other type leaves it false.
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }

        // Unlike the destination, the source is created with the fifth argument true.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), true, source.getId());
        apl.add(sourceAP);

        // 3. ACTIVE PARTICIPANTS - DESTINATION SIDE
        //3.1 DESTINATION SIDE - POINT TO POINT DESTINATION
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList();
        destlistRoleIdCodes.add(destcvt);

        // Cleared so the destination's flag depends only on its own access point type.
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

        // Each patient yields a separate object typed "Patient Number" under "RFC-3881"; an empty
        // list adds none.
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

        // Keyed by detail type; two equal types leave only the second value, and both values are
        // Base64-encoded from bytes.
        HashMap<String, String> m = new HashMap();
        m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
        m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));

        // The submission set's id identifies the object; the numeric arguments differ from the
        // patient call (2, 20, 4 instead of 1, 1, 1).
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 20, 4, null, poiCvt, null, m);
        poil.add(poi);

        audit.setParticipantObjectIdentifications(poil);

        // Stored only after every section, including the submission set, has been added.
        super.setAuditMessageBuilt(audit);
    }

}
