/*
 * Builds an audit message for a registry stored query inside the constructor and hands it to the
 * inherited setAuditMessageBuilt. The steps run in a fixed order: event identification, then the
 * source and destination participants, then audit source identification, then one participant
 * object per patient, and finally one for the query itself. The query entry is added on every call
 * and carries the Base64-encoded query text plus two Base64-encoded details. The nested Builder
 * gathers the arguments, and its build method calls that constructor.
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

public class DocumentRegistryAudit extends Audit {

    /**
     * source, destination, patients and query must be non-null, since their methods are called
     * directly. Only xuaPurposeOfUse may be null, and a null value selects the short event form.
     */
    public DocumentRegistryAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query, CodedValueType xuaPurposeOfUse) {
                //create a new AuditMessageType
        AuditMessageType audit = createAudit();

        //set the event
        EventIdentificationType event = null;
        if(xuaPurposeOfUse == null) {
            // No action code is set in this branch, whereas the long form passes "E" explicitly.
            event = this.createEvent(eventOutcome, "110112", "Query", "ITI-18", "Registry Stored Query");
        } else {
            // The current time from DateTime.now() is stamped on the event, and the purpose-of-use
            // code, system name and original text are copied in.
            event = this.createEvent(eventOutcome, "110112", "DCM", "E", "Query", "ITI-18", "Registry Stored Query", "IHE Transactions", DateTime.now(), 
                xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
        }
        audit.setEventIdentification(event);


        //add ActiveParticipantTypes to audit
        ActiveParticipantList apl = new ActiveParticipantList();
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<>();
        listRoleIdCodes.add(cvt);
        boolean isIp = false;
        // isIp becomes true only when the source's access point type equals the IP_ADDRESS code.
        if(Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // Here the source is passed true as the fifth argument, while the destination below gets
        // false.
        ActiveParticipantType sourceAP = this.createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
        apl.add(sourceAP);

        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<>();
        destlistRoleIdCodes.add(destcvt);
        // isIp is reset so the destination's flag is computed from its own access point type
        // alone.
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

        // Each patient id becomes a separate participant object in list order. An empty list adds
        // none, and a null list throws NullPointerException at isEmpty.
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
       
        
        // Unlike the patient loop, this entry is added unconditionally, so the list always ends
        // with exactly one query object.
        CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code("ITI-18");
        poiCvt.setCodeSystemName("IHE Transactions");
        poiCvt.setOriginalText("Registry Stored Query");
        // The detail types are used as map keys. If both are equal, the second put overwrites the
        // first and the map holds one detail.
        HashMap<String, String> m = new HashMap<>();
        m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
        m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));
        // The query text is turned into bytes with getBytes(), which uses the platform default
        // charset, and is then Base64-encoded. For example, "ab" gives the bytes 0x61 0x62 and the
        // text "YWI=". The fixed numbers 2, 24, 4 differ from the 1, 1, 1 used for patients.
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, Base64.encode(query.getQuery().getBytes()), m); 
        poil.add(poi);
        
        //set the participant objects to the audit
        audit.setParticipantObjectIdentifications(poil);

        // This is called only after event, participants, source identification and objects are all
        // set.
        setAuditMessageBuilt(audit);
    }

    /**
     * Outcome, source and destination are set only through the constructor. setPatients and
     * setQuery must be called before build, because the audit constructor dereferences both.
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
        private ParticipantObject query;
        private CodedValueType xuaPurposeOfUse;

        /**
         * The third CodedValueType argument is always null, and a second call replaces the first
         * value.
         */
        public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
            this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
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

        public synchronized Builder setPatients(LinkedList<String> patients) {
            this.patients = patients;
            return this;
        }

        public synchronized Builder setQuery(ParticipantObject query) {
            this.query = query;
            return this;
        }

        /**
         * Each call creates a new audit from the current field values.
         */
        public DocumentRegistryAudit build() throws AuditException {
            return new DocumentRegistryAudit(this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType, this.source, this.destination, this.messageIdObject, this.patients, this.query, this.xuaPurposeOfUse);
        }

        /**
         * This takes destination before source, the reverse of the audit constructor's parameter
         * order; build passes them in the right positions.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }

    }    
}
