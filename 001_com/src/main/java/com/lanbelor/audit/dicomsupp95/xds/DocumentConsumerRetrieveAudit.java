/*
 * Builds an audit message for a retrieve of a document set and hands it to the inherited
 * setAuditMessageBuilt, all inside the constructor. The message is filled in a fixed order: event
 * identification, then the active participants (source, optional human requestor, destination),
 * then audit source identification, then one participant object per patient followed by one per
 * document. The nested Builder collects the same arguments through chained setters, and its build
 * method passes them to that constructor.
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

public class DocumentConsumerRetrieveAudit extends Audit {

    /**
     * source, destination, patients and docs must be non-null, because their methods are called
     * without checks. humanRequestor, xuaRoles and xuaPurposeOfUse may be null, and each null
     * picks a simpler branch below. Empty patients or docs lists add no participant objects.
     */
    public DocumentConsumerRetrieveAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, byte[] messageIdObject, LinkedList<String> patients, LinkedList<ParticipantObject> docs, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse) {
        //create a new AuditMessageType
        AuditMessageType audit = createAudit();

        //set the event
        EventIdentificationType event = null;
        //if using PoU, use DICOm Audit Message extension - DCM
        if(xuaPurposeOfUse == null) {
            // The short createEvent form takes no action code, so "C" is set right after it. Both
            // branches therefore end with the same action code.
            event = this.createEvent(eventOutcome, "110107", "Import", "ITI-43", "Retrieve Document Set");
            event.setEventActionCode("C");
        } else {
            // The long form takes the action code as its fourth argument and stamps the event with
            // the current time from DateTime.now(). It copies code, system name and original text
            // from the purpose-of-use value.
            event = this.createEvent(eventOutcome, "110107", "DCM", "C", "Import", "ITI-43", "Retrieve Document Set", "IHE Transactions", DateTime.now(), 
                xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
        }
        audit.setEventIdentification(event);


        //add ActiveParticipantTypes to audit
        ActiveParticipantList apl = new ActiveParticipantList();
        // This builds a fresh single-entry role code list for the source, coded "110153" in "DCM".
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<>();
        listRoleIdCodes.add(cvt);
        boolean isIp = false;
        // isIp becomes true only when the source's access point type equals the IP_ADDRESS code;
        // any other type leaves it false.
        if(Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // The source is passed false as the fifth argument, the flag the human requestor entry
        // sets to true, and it is identified by source.getId().
        ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), false, source.getId());
        apl.add(sourceAP);

        //add the human requestor, if any
        if(humanRequestor != null){
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<>();
            // An XUA role set on the builder takes the place of the inherited USER code, so the
            // list holds exactly one role code either way.
            if (xuaRoles != null) {
                hrRoleIdList.add(xuaRoles);
            } else {
                hrRoleIdList.add(USER);
            }
            // The requestor entry gets a null network access point id, is flagged true, and is
            // identified by name rather than id. Adding it here puts it between source and
            // destination in the list.
            ActiveParticipantType hrAP = this.createActiveParticipant(hrRoleIdList, isIp, null, humanRequestor.getAlternativeId(), true, humanRequestor.getName());
            apl.add(hrAP);
        }

        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<>();
        destlistRoleIdCodes.add(destcvt);
        // isIp is reset so that the destination's flag depends only on its own access point type.
        isIp = false;
        if(Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        ActiveParticipantType destAP = this.createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);

        //set the active participants to the audit
        audit.setActiveParticipants(apl);

        //add AuditSourceIdentification to the audit
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);

        //add ParticipantObjectIdentification to the audit
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
        // Each patient string becomes its own participant object with the same "2"/"RFC-3881"
        // code. For example, a list of two ids yields two entries in list order. A null list
        // throws NullPointerException at isEmpty.
        if(!patients.isEmpty()){
            Iterator<String> it = patients.iterator();
            while (it.hasNext()) {
                String patient = it.next();
                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("2");
                poiCvt.setCodeSystemName("RFC-3881");
                poiCvt.setOriginalText("Patient Number");
                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null); 
                poil.add(poi);

            }
        }

        if(!docs.isEmpty()) {
            Iterator<ParticipantObject> it = docs.iterator();
            while(it.hasNext()) {
                ParticipantObject po = it.next();

                CodedValueType poiCvt = new CodedValueType();
                poiCvt.setCsd_code("ITI-43");
                poiCvt.setCodeSystemName("IHE Transactions");
                poiCvt.setOriginalText("Retrieve Document Set");
                // Each document carries up to two details, keyed by their types, with
                // Base64-encoded values. If both detail types are equal, the second put overwrites
                // the first and only one entry is left.
                HashMap<String, String> m = new HashMap<>();
                m.put(po.getDetailType(), Base64.encode(po.getDetailValue()));
                m.put(po.getDetailType2(), Base64.encode(po.getDetailValue2()));
                // Documents use the fixed numbers 2, 3, 4 where patients use 1, 1, 1, and only
                // documents pass a detail map.
                ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(po.getId(), 2, 3, 4, null, poiCvt, null, m); 
                poil.add(poi);        
            }
        }

        //set the participant objects to the audit
        audit.setParticipantObjectIdentifications(poil);

        // This is called last, after every section has been set on audit.
        setAuditMessageBuilt(audit);

    }

    /**
     * Outcome, source and destination come in through the constructor; the other fields come
     * through chained setters that lock on the builder. Unset fields reach the audit constructor
     * as null, which is allowed only for the human requestor, XUA role and purpose of use, so
     * setPatients and setDocuments must be called before build.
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
        private LinkedList<ParticipantObject> docs;
        private CodedValueType xuaRoles;
        private CodedValueType xuaPurposeOfUse;
        private LinkedList<String> patients;

        /**
         * The three parts are wrapped in a CodedValueType with null as its third argument. A later
         * call replaces the earlier role.
         */
        public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
            this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }
        public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
            this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }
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
         * Each call constructs a new audit from the current field values, so one builder can
         * produce several messages.
         */
        public DocumentConsumerRetrieveAudit build() throws AuditException {
            return new DocumentConsumerRetrieveAudit(this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType, this.source, this.destination, this.humanRequestor, this.messageIdObject, this.patients, this.docs, this.xuaRoles, this.xuaPurposeOfUse);
        }

        /**
         * This takes destination before source, the reverse of the audit constructor's order;
         * build puts them back in the right positions.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }

    }
}
