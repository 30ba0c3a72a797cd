/*
 * Builds one IHE ITI-44 patient identity feed audit message inside the constructor and hands it to
 * setAuditMessageBuilt. Builder gathers the outcome, the participants, the audit source identity,
 * a message id, one patient id and three action flags, and build() forwards them. The constructor
 * picks the event action code from the flags, adds the source (with its name) and the destination
 * as active participants, sets the audit source identification, and adds a single patient
 * participant object whose detail holds the Base64 message id. The creation helpers are inherited
 * from the Audit base class.
 */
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
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

/**
 * IHE ITI-44 PATIENT IDENTIFICATION MANAGER
 * AUDIT LOGGING
 *
 */
public class PatientIdentifierCrossReferenceManagerV3Audit extends Audit {

    /**
     * Each setter stores one value and returns the same builder for chaining; the three action
     * flags start false, so a flag that is never set never selects an action code.
     */
    public static class Builder {
        private int eventOutcome;
        private ActiveParticipant destination;
        private ActiveParticipant source;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private byte[] messageIdObject;
        private String patient;
        /**
         * isUpdate, isCreate and isDelete are not exclusive; the constructor checks them in that
         * order and the first true one decides the action code.
         */
        private boolean isUpdate;
        private boolean isCreate;
        private boolean isDelete;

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

        public synchronized Builder setPatient(String patient) {
            this.patient = patient;
            return this;
        }

        public synchronized Builder setUpdate(boolean update) {
            this.isUpdate = update;
            return this;
        }

        public synchronized Builder setCreate(boolean create)  {
            this.isCreate = create;
            return this;
        }

        public synchronized Builder setDelete(boolean delete) {
            this.isDelete = delete;
            return this;
        }

        /**
         * Forwards the current fields to the constructor; unset strings and an unset message id
         * are passed as null.
         */
        public PatientIdentifierCrossReferenceManagerV3Audit build() throws AuditException {
            return new PatientIdentifierCrossReferenceManagerV3Audit(eventOutcome,
                    auditSourceID, sourceIdCode, auditSourceType, source, destination,
                    messageIdObject, patient, isUpdate, isCreate, isDelete);
        }

        /**
         * Destination comes before source here, but build() passes source first, as the audit
         * constructor expects.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }



    /**
     * source and destination must be non-null because their network access point types are read
     * without a check.
     */
    public PatientIdentifierCrossReferenceManagerV3Audit(int eventOutcome, String auditSourceID, String sourceIdCode,
                                                         String auditSourceType, ActiveParticipant source, ActiveParticipant destination,
                                                         byte[] messageIdObject, String patient, boolean isUpdate, boolean isCreate, boolean isDelete) {

        /* build active AuditMessageType */
        AuditMessageType audit = createAudit();
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-44", "Patient Identity Feed");
        // Precedence is update, then create, then delete: with isCreate and isDelete both true the
        // code is "C", and with all three false no action code is set at all.
        if (isUpdate) {
            event.setEventActionCode("U");
        } else if (isCreate) {
            event.setEventActionCode("C");
        }
        else if (isDelete) {
            event.setEventActionCode("D");
        }
        audit.setEventIdentification(event);

        /* Active Participant List */
        ActiveParticipantList apl = new ActiveParticipantList();

        /* PATIENT UPDATE SOURCE */
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);
        boolean isIp = false;
        // The source's network access point type is turned into an int and compared with
        // NetworkAccessPointTypeCodes.IP_ADDRESS; any other value leaves isIp false.
        if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        // Unlike the destination below, the source goes through the overload that also takes the
        // participant's name; the flag is true here and false for the destination.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(),
                source.getAlternativeId(), true, source.getId(), source.getName());
        apl.add(sourceAP);
        /* PATIENT UPDATE DESTINATION */
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        // Reset because isIp still holds the source's result, which would otherwise carry over
        // into the destination's participant.
        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(),
                destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);
        // The list holds the source first and the destination second, in the order added.
        audit.setActiveParticipants(apl);

        /* Source ID */
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);

        /* Participant Object */
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        // The single patient object is coded "2" in "RFC-3881" as "Patient Number" and takes the
        // patient string as its id, so an unset patient is passed as null.
        CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code("2");
        poiCvt.setCodeSystemName("RFC-3881");
        poiCvt.setOriginalText("Patient Number");
        HashMap<String, String> m = new HashMap<>();
        // The detail key is "II" and the value is the Base64 text of the message id bytes; the
        // same detail is written whichever action code was chosen.
        m.put("II", Base64.encode(messageIdObject));
        com.lanbelor.audit.transition.ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
                patient, 1, 1, 1, null, poiCvt, null, m);
        poil.add(poi);


        audit.setParticipantObjectIdentifications(poil);
        // Stores the finished message in the base class last, after every section has been filled.
        setAuditMessageBuilt(audit);
    }
}
