/*
 * Builds one IHE ITI-8 audit message for a patient identity merge, as seen from the identity
 * source, inside the constructor and stores it with setAuditMessageBuilt. Builder gathers the
 * outcome, source, destination, an optional human requestor, the audit source identity, a message
 * id, a patient id and an update flag, and build() forwards them. The constructor sets action code
 * "U" or "D", lists the source, then the requestor if present, then the destination, adds the
 * audit source identification, and records one patient object carrying the Base64 message id under
 * "MSH-10". The creation helpers are inherited from the Audit base class.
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
 * IHE ITI PIX Source Audit Logging for
 * Patient Identity Merge
 *
 */
public class PatientIdentitySourcePatientIdentityMerge extends Audit {

    /**
     * Each setter stores one value and returns the same builder for chaining; nothing is validated
     * until build() runs the constructor.
     */
    public static class Builder {
        private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private ActiveParticipant source;
        private ActiveParticipant destination;
        /**
         * Optional; when left null the message has only the source and destination participants.
         */
        private ActiveParticipant humanRequestor;
        private byte[] messageIdObject;
        private String patient;
        private boolean isUpdate;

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

        public synchronized Builder setPatient(String patient) {
            this.patient = patient;
            return this;
        }

        public synchronized Builder setUpdate(boolean update) {
            this.isUpdate = update;
            return this;
        }

        /**
         * Forwards the current fields; unset object fields are passed as null and an unset
         * isUpdate as false.
         */
        public PatientIdentitySourcePatientIdentityMerge build() throws AuditException {
            return new PatientIdentitySourcePatientIdentityMerge(
                    eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source,
                    destination, humanRequestor, messageIdObject, patient, isUpdate
            );
        }

        /**
         * Takes destination before source, while the audit constructor takes source first; build()
         * reorders them.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }

    /**
     * source and destination must be non-null because their network access point types are read
     * without a check; humanRequestor may be null.
     */
    public PatientIdentitySourcePatientIdentityMerge(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination,
                                                     ActiveParticipant humanRequestor, byte[] messageIdObject, String patient, boolean isUpdate) {

        AuditMessageType audit = createAudit();
        EventIdentificationType event = createEvent(eventOutcome, "110110", "Patient Record", "ITI-8", "Patient Identity Feed");
        // The flag picks between two codes only: true gives "U", and false, including a never-set
        // flag, gives "D", so the merge is recorded as a delete unless marked as an update.
        if (isUpdate) {
            event.setEventActionCode("U");
        } else {
            event.setEventActionCode("D");
        }
        audit.setEventIdentification(event);

        /* Active Participant List */
        ActiveParticipantList apl = new ActiveParticipantList();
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
        // Uses the overload that also takes the participant's name, with the flag true for the
        // source and false for the destination below.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp,
                source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId(), source.getName());
        apl.add(sourceAP);

        // Added between source and destination, so a present requestor makes the list order
        // source, requestor, destination.
        if (humanRequestor != null) {
            /* Human Requestor */
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            // USER is a role code inherited from the Audit base class.
            hrRoleIdList.add(USER);
            // The network flag comes from string equality with "2" rather than the integer
            // IP_ADDRESS check, so a null type gives false; the requestor's name goes where the
            // other participants pass their id.
            ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, "2".equals(humanRequestor.getNetworkAccessPointType()),
                    humanRequestor.getNetworkAccessPointId(), humanRequestor.getAlternativeId(), true, humanRequestor.getName());
            apl.add(hrAP);
        }
        /* Destination */
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        // Reset because isIp still holds the source's result, which would otherwise carry into the
        // destination's participant.
        isIp = false;
        if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp,
                destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);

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
        // The detail key is "MSH-10" and the value is the Base64 text of the message id bytes, the
        // same whichever action code was chosen.
        m.put("MSH-10", Base64.encode(messageIdObject));
        com.lanbelor.audit.transition.ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
                patient, 1, 1, 1, null, poiCvt, null, m);
        poil.add(poi);

        audit.setParticipantObjectIdentifications(poil);
        // Stores the finished message in the base class last, after every section has been filled.
        setAuditMessageBuilt(audit);
    }
}
