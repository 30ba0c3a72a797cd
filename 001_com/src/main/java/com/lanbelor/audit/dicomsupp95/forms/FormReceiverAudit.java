/*
 * Assembles one audit message for a submitted form, using the factory helpers inherited from
 * Audit. Callers normally fill the nested Builder: its constructor takes the outcome and the two
 * required participants, its setters fill the optional values, and build passes every field to the
 * public constructor. The constructor attaches the message parts in a fixed order: event
 * identification, then active participants, then audit source identification, then participant
 * objects. It stores the finished message through setAuditMessageBuilt only after all parts are
 * attached.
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

public class FormReceiverAudit extends Audit {
    
    /**
     * Holds the constructor arguments until build is called. Any field whose setter is never
     * called stays null and is passed on as null. Each setter returns this builder, so calls can
     * be chained.
     */
    public static class Builder {
        private int eventOutcome;
        private ActiveParticipant source;
        private ActiveParticipant destination;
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
         * Can be called more than once, and each call constructs a new audit from the builder's
         * current field values.
         */
        public FormReceiverAudit build() throws AuditException {
            return new FormReceiverAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, 
                    destination, humanRequestor, patient, formID);
        }
        
        /**
         * Takes destination before source, which is the reverse of the audit constructor's order;
         * build swaps them back, so keep both orders in step if either signature changes.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
            this.eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
        }
    }
    
    /**
     * Constructor for a FormReceiverAudit
     * @param eventOutcome
     * @param auditSourceID
     * @param sourceIdCode
     * @param auditSourceType
     * @param source
     * @param destination
     * @param humanRequestor
     * @param patient
     * @param formID 
     */
    public FormReceiverAudit(int eventOutcome, String auditSourceID, String sourceIdCode, 
            String auditSourceType, ActiveParticipant source, ActiveParticipant destination,
            ActiveParticipant humanRequestor, String patient, String formID) {
        // Every following step attaches its section to this message object.
        AuditMessageType audit = createAudit();

        EventIdentificationType event = createEvent(eventOutcome, "110107", "Import", "ITI-35", "Submit Form");
        // The action code "C" is not among the createEvent arguments here, so it is set on the
        // returned event before the event is attached.
        event.setEventActionCode("C");
        audit.setEventIdentification(event);

        
        // Participants are appended in this order: source, then the optional human requestor, then
        // destination.
        ActiveParticipantList apl = new ActiveParticipantList();
        
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source");
        
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

        
        // isIp becomes true only when the access point type equals IP_ADDRESS; any other type
        // leaves it false. The variable is reset to false before each later participant, so one
        // participant's result never carries over to the next.
        boolean isIp = false;
        // Set isIp
        if(new Integer(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        
        // Source and destination are identified by getId and pass false for the boolean argument.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), false, source.getId());

        apl.add(sourceAP);
        
        // When no requestor was set on the builder, this block is skipped and the list holds just
        // two entries: source and destination.
        if(humanRequestor != null) {
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            hrRoleIdList.add(Audit.USER);
            
            isIp = false;
            if(new Integer(humanRequestor.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
                isIp = true;
            }

            // The requestor takes the shared Audit.USER role code, passes true for the boolean
            // argument and is identified by its name rather than its id.
            ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, humanRequestor.getNetworkAccessPointId(), humanRequestor.getAlternativeId(), true, humanRequestor.getName());

            apl.add(hrAP);
        }
        
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination");
        
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);
        
        isIp = false;
        if(new Integer(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
            isIp = true;
        }
        
        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());

        apl.add(destAP);

        audit.setActiveParticipants(apl);
        
        // The three audit source strings are passed unchanged, so any the builder left unset
        // arrive as null.
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID,
                sourceIdCode, auditSourceType);
        audit.setAuditSourceIdentification(auditSourceIdentification);
        
        // Patient and form ID share one list, patient first. Both are coded as RFC-3881 code "2"
        // and differ only in original text.
        ParticipantObjectIdentificationList subject = new ParticipantObjectIdentificationList();
        
        CodedValueType subjectValueType = new CodedValueType();
        subjectValueType.setCsd_code("2");
        subjectValueType.setCodeSystemName("RFC-3881");
        subjectValueType.setOriginalText("Subject Number");
        
        ParticipantObjectIdentificationType patientObjectID = createParticipantObjectIdentification(patient, 1, 1, 1, null, subjectValueType, null, null);
        
        subject.add(patientObjectID);

        // A separate coded value is built for the form rather than reusing the patient's and
        // changing its text, so the patient entry keeps "Subject Number".
        CodedValueType formValueType = new CodedValueType();
        formValueType.setCsd_code("2");
        formValueType.setCodeSystemName("RFC-3881");
        formValueType.setOriginalText("Form ID");
        
        ParticipantObjectIdentificationType formObjectID = createParticipantObjectIdentification(formID, 2, 20, 1, null, formValueType, null, null);
        
        subject.add(formObjectID);
        audit.setParticipantObjectIdentifications(subject);
        
        // Set the built audit message
        setAuditMessageBuilt(audit);
    }
}
