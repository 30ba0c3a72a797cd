/*
 * Builds one audit message for an ITI-39 Cross Gateway Retrieve, recorded as an Import event. A
 * caller creates a Builder with the outcome, destination and source, chains setters for the other
 * values, and calls build, which hands every field to the constructor. The constructor starts from
 * createAudit and fills it in order: event identification, active participants (source, optional
 * human requestor, destination), audit source identification, then one participant object per
 * patient and per document. The finished message is stored through setAuditMessageBuilt as the
 * constructor's last step.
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

/**
 * All work happens in the constructor, so an instance holds the message only after every section
 * has been filled.
 */
public class InitiatingGateway_CrossGatewayRetrieveAudit extends Audit {

    /**
     * Holds values between setter calls; outcome, source and destination come only from the
     * constructor, and the other fields stay null until their setter runs.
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
         * Must be non-null at build, since the constructor calls isEmpty on it; each element
         * becomes one participant object.
         */
        private LinkedList<ParticipantObject> docs;

        /**
         * When set, replaces the inherited USER code as the human requestor's role.
         */
        private CodedValueType xuaRoles;

        /**
         * A non-null value switches event creation to the longer createEvent form that carries
         * this code.
         */
        private CodedValueType xuaPurposeOfUse;

        /**
         * Must be non-null at build; each string yields one patient object in list order, and
         * duplicates are not merged.
         */
        private LinkedList<String> patients;

        /**
         * A later call replaces the earlier role, so the requestor carries at most one role code.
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
         * The builder keeps the caller's list itself, so changes made to that list before build
         * show up in the message.
         */
        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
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

        public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }

        public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
            this.messageIdObject = messageIdObject;
            return this;
        }

        public synchronized Builder setDocuments(LinkedList<ParticipantObject> documents) {
            this.docs = documents;
            return this;
        }

        /**
         * Passes the fields in the constructor's parameter order; a null patients or documents
         * list makes the constructor throw a NullPointerException.
         */
        public InitiatingGateway_CrossGatewayRetrieveAudit build() throws AuditException {
            return new InitiatingGateway_CrossGatewayRetrieveAudit(
                    this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType,
                    this.source, this.destination, this.humanRequestor, this.messageIdObject, this.patients,
                    this.docs, this.xuaRoles, this.xuaPurposeOfUse);
        }

        /**
         * Source and destination must be non-null, because the audit constructor reads their
         * access point type without a check.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;

        }

    }

    /**
     * Outcome, source, destination, patients and docs are required; humanRequestor, xuaRoles and
     * xuaPurposeOfUse may be null and only change which entries or codes are written.
     */
    public InitiatingGateway_CrossGatewayRetrieveAudit(int eventOutcome, String auditSourceID, String sourceIdCode,
            String auditSourceType, ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
            byte[] messageIdObject, LinkedList<String> patients,
            LinkedList<ParticipantObject> docs, CodedValueType xuaRoles,
            CodedValueType xuaPurposeOfUse) {

        //1. EVENT IDENTIFICATION SECTION
        AuditMessageType audit = super.createAudit();

        EventIdentificationType event = null;

        // Without a purpose of use the short createEvent form is used; with one, the long form
        // also gets "DCM", action "C", "IHE Transactions", the current time and the purpose-of-use
        // triple.
        if (xuaPurposeOfUse == null) {
            event = super.createEvent(eventOutcome, "110107", "Import", "ITI-39", "Cross Gateway Retrieve");
            // The short form takes no action code, so "C" is set afterwards to match the long
            // branch.
            event.setEventActionCode("C");
        } else {
            event = super.createEvent(eventOutcome, "110107", "DCM", "C", "Import", "ITI-39",
                    "Cross Gateway Retrieve", "IHE Transactions", new DateTime(),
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
        // The source's access point type is compared with the IP address code; for example, an
        // IP-typed source gives isIp true, and any other type leaves it false.
        if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }

        // The fifth argument is false for the source here, while the human requestor below passes
        // true.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), false, source.getId());
        apl.add(sourceAP);

        // 2.2 HUMAN REQUESTOR ACTIVE PARTICIPANT
        if (humanRequestor != null) {
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList();
            if (xuaRoles != null) {
                hrRoleIdList.add(xuaRoles);
            } else {
                hrRoleIdList.add(USER);
            }
            // The requestor entry reuses the source's isIp flag, has no access point id, and uses
            // the person's name as its identifier.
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

        // Reset before the destination check so the source's result does not carry over.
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

        // Each patient gets its own coded type object, typed "Patient Number" under "RFC-3881".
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

        if (!docs.isEmpty()) {
            Iterator it = docs.iterator();
            while (it.hasNext()) {
                ParticipantObject po = (ParticipantObject) it.next();
                //Type of participant object
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("ITI-39");
                poiCvt.setCodeSystemName("IHE Transactions");
                poiCvt.setOriginalText("Cross Gateway Retrieve");

                // Keyed by detail type, so if both types are equal the second put overwrites the
                // first and only one detail remains; values are Base64-encoded from bytes.
                HashMap<String, String> m = new HashMap();
                m.put(po.getDetailType(), Base64.encode(po.getDetailValue()));
                m.put(po.getDetailType2(), Base64.encode(po.getDetailValue2()));

                // The document's id identifies the object; the detail map is attached alongside
                // the ITI-39 type code.
                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(po.getId(), 2, 3, 4, null, poiCvt, null, m);
                poil.add(poi);
            }
        }

        audit.setParticipantObjectIdentifications(poil);

        // Runs only after all sections are set, so the stored message is complete.
        super.setAuditMessageBuilt(audit);
    }

}
