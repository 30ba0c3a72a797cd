/*
 * Builds one audit message for a form archive export event. The constructor sets the event, adds a
 * source participant, an optional human requestor and a destination participant, and adds the
 * audit source identification. It then adds participant objects for the patient and for the form,
 * and stores the result with setAuditMessageBuilt. The nested Builder gathers outcome, destination
 * and source through its constructor and the other values through chained setters before build()
 * calls the constructor.
 */
package com.lanbelor.audit.dicomsupp95.forms;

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

import java.util.LinkedList;

public class FormFillerArchiveAudit extends Audit {
    public FormFillerArchiveAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, String patient, String formID) {
        AuditMessageType audit = super.createAudit();
        EventIdentificationType event = super.createEvent(eventOutcome, "110106", "Export", "ITI-36", "Archive Form");
        // The action code is set on the event that createEvent returned, before the event is
        // attached to the message.
        event.setEventActionCode("R");
        audit.setEventIdentification(event);
        ActiveParticipantList apl = new ActiveParticipantList();
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<>();
        listRoleIdCodes.add(cvt);
        boolean isIp = false;
        // isIp becomes true only when the network access point type equals IP_ADDRESS. It is reset
        // to false before each later participant so a value from an earlier check does not leak
        // forward.
        if(Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }

        // The source gets false for the flag argument, and so does the destination below; only the
        // human requestor gets true.
        ActiveParticipantType sourceAP = super.createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), false, source.getId());
        apl.add(sourceAP);
        // With no human requestor the participant list is source then destination. With one it is
        // source, requestor, destination, and the requestor is identified by its name instead of
        // an ID.
        if(humanRequestor != null) {
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<>();
            hrRoleIdList.add(USER);
            isIp = false;
            if(Integer.valueOf(humanRequestor.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
                isIp = true;
            }

            ActiveParticipantType hrAP = super.createActiveParticipant(hrRoleIdList, isIp, humanRequestor.getNetworkAccessPointId(), humanRequestor.getAlternativeId(), true, humanRequestor.getName());
            apl.add(hrAP);
        }

        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<>();
        destlistRoleIdCodes.add(destcvt);
        isIp = false;
        if(Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }

        // The false flag here is the only difference from FormArchiverAudit, which passes true for
        // the destination.
        ActiveParticipantType destAP = super.createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);
        audit.setActiveParticipants(apl);
        AuditSourceIdentificationType auditSourceIdentification = super.createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);
        // The patient entry is always added before the form entry. Neither value is checked, so a
        // null patient or form ID is passed on unchanged to createParticipantObjectIdentification.
        ParticipantObjectIdentificationList subject = new ParticipantObjectIdentificationList();
        CodedValueType subjectValueType = new CodedValueType();
        subjectValueType.setCsd_code("2");
        subjectValueType.setCodeSystemName("RFC-3881");
        subjectValueType.setOriginalText("Subject Number");
        ParticipantObjectIdentificationType patientObjectID = super.createParticipantObjectIdentification(patient, 1, 1, 1, null, subjectValueType, null, null);
        subject.add(patientObjectID);
        CodedValueType formValueType = new CodedValueType();
        formValueType.setCsd_code("2");
        formValueType.setCodeSystemName("RFC-3881");
        formValueType.setOriginalText("Form ID");
        ParticipantObjectIdentificationType formObjectID = super.createParticipantObjectIdentification(formID, 2, 20, 1, null, formValueType, null, null);
        subject.add(formObjectID);
        audit.setParticipantObjectIdentifications(subject);
        super.setAuditMessageBuilt(audit);
    }

    /**
     * Outcome, destination and source are taken only by the constructor and have no setters. All
     * other fields start null and keep that value unless set, and every setter returns the builder
     * so calls can be chained.
     */
    public static class Builder {
        private int eventOutcome;
        private ActiveParticipant destination;
        private ActiveParticipant source;
        private ActiveParticipant humanRequestor;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
        private String patient;
        private String formID;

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


        public synchronized Builder setPatient(String patient) {
            this.patient = patient;
            return this;
        }

        public synchronized Builder setFormID(String formID) {
            this.formID = formID;
            return this;
        }

        /**
         * A new message is created on each call from the fields as they are at that moment, so the
         * builder can be reused after further setter calls.
         */
        public FormFillerArchiveAudit build() throws AuditException {
            return new FormFillerArchiveAudit(this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType, this.source, this.destination, this.humanRequestor, this.patient, this.formID);
        }

        /**
         * Arguments arrive as outcome, destination, source, the reverse of the outer constructor's
         * source-then-destination order. Passing them swapped would swap the two roles in the
         * message.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }
}
