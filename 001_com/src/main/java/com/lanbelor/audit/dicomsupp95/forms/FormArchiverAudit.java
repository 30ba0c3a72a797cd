/*
 * Builds one audit message for a form archive export event. The constructor sets the event, adds a
 * source participant, an optional human requestor and a destination participant, and adds the
 * audit source identification. It then adds one participant object for the patient and one for the
 * form, and stores the message with setAuditMessageBuilt. The nested Builder takes outcome,
 * destination and source in its constructor and collects the other values through chained setters,
 * and build() forwards everything to the constructor.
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

public class FormArchiverAudit extends Audit {
    public FormArchiverAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, String patient, String formID) {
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
        // isIp is true only when the network access point type equals IP_ADDRESS. The same
        // variable is reset to false before each later participant so an earlier true value does
        // not carry over.
        if(Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }

        // The source gets false for the flag argument and the destination gets true;
        // FormFillerArchiveAudit passes false for both.
        ActiveParticipantType sourceAP = super.createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), false, source.getId());
        apl.add(sourceAP);
        // The human requestor is optional. When it is null the message has two participants,
        // source then destination. When it is set it sits between them, giving three, and it is
        // identified by its name rather than its ID.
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

        ActiveParticipantType destAP = super.createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), true, destination.getId());
        apl.add(destAP);
        audit.setActiveParticipants(apl);
        AuditSourceIdentificationType auditSourceIdentification = super.createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);
        // The patient entry always comes before the form entry. Neither value is checked, so a
        // null patient or form ID goes straight to createParticipantObjectIdentification.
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
     * Outcome, destination and source come only through the constructor and have no setters, so
     * they stay fixed for the life of the builder. Every other field starts null and stays null
     * unless its setter is called, and each setter returns this for chaining.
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
         * Each call creates a new message from the builder's current fields, so one builder can
         * produce several messages with setter calls in between.
         */
        public FormArchiverAudit build() throws AuditException {
            return new FormArchiverAudit(this.eventOutcome, this.auditSourceID, this.sourceIdCode, this.auditSourceType, this.source, this.destination, this.humanRequestor, this.patient, this.formID);
        }

        /**
         * The order is outcome, destination, source, while the outer constructor takes source
         * before destination. Callers must follow this order, or the two roles end up swapped.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }
}
