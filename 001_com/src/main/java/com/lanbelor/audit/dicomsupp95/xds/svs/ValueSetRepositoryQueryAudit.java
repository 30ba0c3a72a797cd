package com.lanbelor.audit.dicomsupp95.xds.svs;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditConfiguration;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.PurposeOfUseList;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.xml.XMLObjectBuilderFactory;

/**
 * This class describes the audit message required by DICOM Supplement 95
 * for ITI-48 and ITI-60.
 *
 */
public class ValueSetRepositoryQueryAudit extends Audit {

    /**
     * Collects the audit fields before build. Outcome, source, destination and the multiple flag
     * are fixed by the constructor, and everything else stays null unless set. There is no create
     * flag because this audit always records a read.
     */
    public static class Builder {

        private int eventOutcome;               // the event outcome (0 = success etc)
        private String auditSourceID;           // source id

        private String sourceIdCode;            // the source id code
        private String auditSourceType;         // the audit source type
        private ActiveParticipant source;       // the source
        private ActiveParticipant destination;  // the destination
        private ActiveParticipant humanRequestor;   // the human requestor
        private ParticipantObject valueSet;     // the value set

        private CodedValueType xuaRoles;        // XUA roles (code, namespace, text)
        private CodedValueType xuaPurposeOfUse; // XUA purpose of use (code, namespace, text)
        private boolean multiple;               // whether the query contained multiple value sets

        /**
         * Sets XUA role(s) for the Human Requestor Active Participant
         *
         * @param csd_code
         * @param codeSystemName
         * @param originalText
         * @return Builder for fluent pattern
         */
        public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
            // Only one role is kept, so a later call replaces the earlier one. Without it the
            // human requestor gets Audit.USER.
            this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }

        /**
         * Sets the XUA purpose of use for the Human Requestor Active Participant
         *
         * @param csd_code
         * @param codeSystemName
         * @param originalText
         * @return Builder for fluent pattern
         */
        public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
            // Replaces any earlier value. When never set, no purpose-of-use list is written.
            this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }

        /**
         * Sets the audit source ID
         *
         * @param auditSourceID The audit source ID
         * @return Builder for fluent pattern
         */
        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }

        /**
         * Sets the audit source code
         *
         * @param sourceIdCode  audit souce code
         * @return  Builder
         */
        public synchronized Builder setSourceIdCode(String sourceIdCode) {
            this.sourceIdCode = sourceIdCode;
            return this;
        }

        /**
         * Sets the audit source type
         *
         * @param auditSourceType   audit source type
         * @return Builder
         */
        public synchronized Builder setAuditSourceType(String auditSourceType) {
            this.auditSourceType = auditSourceType;
            return this;
        }

        /**
         * Sets the human requestor
         *
         * @param humanRequestor the active participant describing the human requestor
         * @return Builder
         */
        public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }

        /**
         * Sets the value set
         *
         * @param valueSet The participant object describing the value set
         * @return Builder
         */
        public synchronized Builder setValueSet(ParticipantObject valueSet) {
            this.valueSet = valueSet;
            return this;
        }

        /**
         * Produces the ValueSetRepositoryQueryAudit object
         *
         * @return ValueSetRepositoryQueryAudit
         * @throws AuditException
         */
        public ValueSetRepositoryQueryAudit build() throws AuditException {

            // Nothing is validated before construction. A null value set, source or destination
            // fails there with a NullPointerException.
            return new ValueSetRepositoryQueryAudit(
                        eventOutcome,
                        auditSourceID,
                        sourceIdCode,
                        auditSourceType,
                        source,
                        destination,
                        humanRequestor,
                        valueSet,
                        xuaRoles,
                        xuaPurposeOfUse,
                        multiple);

        }

        /**
         * Set up with defaults.
         * @param outcome The event result outcome
         * @param destination The destination
         * @param source The source
         * @param isMultiple Whether the query was for multiple value sets
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source, boolean isMultiple) {
            // Source and destination are required because the audit constructor dereferences both.
            eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
            multiple = isMultiple;
        }

    }

    /**
     * Produces the ValueSetRepositoryQueryAudit Object
     *
     * @param eventOutcome          the event outcome (0 = success etc)
     * @param auditSourceID         source id
     * @param sourceIdCode          the source id code
     * @param auditSourceType       the audit source type
     * @param source                the source
     * @param destination           the destination
     * @param humanRequestor        the human requestor
     * @param valueSet              the value set
     * @param xuaRoles              the XUA roles
     * @param xuaPurposeOfUse       XUA purpose of use (code, namespace, text)
     * @param isMultiple            whether the response contained multiple value sets
     *
     */
    public ValueSetRepositoryQueryAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source,  ActiveParticipant destination, ActiveParticipant humanRequestor, ParticipantObject valueSet, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse, boolean isMultiple) {
        // Sections are filled in order and the message is handed to setAuditMessageBuilt only at
        // the end.
        AuditMessageType audit = createAudit();

        XMLObjectBuilderFactory bf = getBuilderFactory();

        EventIdentificationTypeBuilder eitb = (EventIdentificationTypeBuilder)bf.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
        EventIdentificationType eventIdentification = eitb.buildObject();

        // Event Action Code  Optional
        eventIdentification.setEventActionCode("R");

        // Event Date/Time
        eventIdentification.setEventDateTime(new DateTime(), DateTimeZone.forID(AuditConfiguration.getDefaultTimeZone()));

        // Event Outcome Indicator
        eventIdentification.setEventOutcomeIndicator(eventOutcome);

        // Event Identification (Export)
        EventIDTypeBuilder evidtb = (EventIDTypeBuilder)bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
        // The event ID is DCM 110106, labelled Export. The consumer-side audit uses 110107,
        // labelled Import, for the same exchange.
        EventIDType eventId = evidtb.buildObject();

        CodedValueType cvt5 = new CodedValueType();
        cvt5.setCodeSystemName("DCM");
        cvt5.setCsd_code("110106");
        cvt5.setOriginalText("Export");
        eventId.setValue(cvt5);

        // add the event id to the audit message
        eventIdentification.setEventID(eventId);

        // Event Type Code (ITI-60) or (ITI-48)
        EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder)bf.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
        EventTypeCodeType etctdCodeType = etctd.buildObject();

        CodedValueType cvt1 = new CodedValueType();
        // The transaction code and label chosen here are reused for the participant object code.
        // For example, isMultiple true gives ITI-60 and "Retrieve Multiple Value Sets", and false
        // gives ITI-48 and "Retrieve Value Sets".
        String csdCode = "";
        String csdOriginalText = "";
        if (isMultiple) {
            csdCode = "ITI-60";
            csdOriginalText = "Retrieve Multiple Value Sets";
        } else {
            csdCode = "ITI-48";
            csdOriginalText = "Retrieve Value Sets";
        }
        cvt1.setCsd_code(csdCode);
        cvt1.setOriginalText(csdOriginalText);
        cvt1.setCodeSystemName("IHE Transactions");

        etctdCodeType.setValue(cvt1);

        EventTypeCodeList etcList = new EventTypeCodeList();
        etcList.add(etctdCodeType);
        eventIdentification.setEventTypeCodeList(etcList);

        // Purpose of use
        if (xuaPurposeOfUse != null) {
            // Only the code, system name and original text are copied into a new coded value.
            PurposeOfUseBuilder poub = (PurposeOfUseBuilder)bf.getBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME);
            PurposeOfUseType pouType2 = poub.buildObject();

            CodedValueType cvt4 = new CodedValueType();
            cvt4.setCsd_code(xuaPurposeOfUse.getCsd_code());
            cvt4.setCodeSystemName(xuaPurposeOfUse.getCodeSystemName());
            cvt4.setOriginalText(xuaPurposeOfUse.getOriginalText());
            pouType2.setValue(cvt4);

            // add the purpose of use to list
            PurposeOfUseList pouList = new PurposeOfUseList();
            pouList.add(pouType2);
            eventIdentification.setPurposeOfUseList(pouList);

        }
        eventIdentification.addEventType(etctdCodeType);

        // Add the event identification to the audit
        audit.setEventIdentification(eventIdentification);

        // Active Participant (Source)
        ActiveParticipantList apl = new ActiveParticipantList();

        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code("110153");
        cvt.setCodeSystemName("DCM");
        cvt.setOriginalText("Source Role ID");
        LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
        listRoleIdCodes.add(cvt);

        boolean isIp = false;
        // A network access point type of 2 marks the address as IP, and any other value does not.
        if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;

        // The boolean argument is true for the source and human requestor and false for the
        // destination.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
        apl.add(sourceAP);

        // ActiveParticipant for the Human Requestor
        if (humanRequestor != null) {
            // Added only when a human requestor was set, placing it between source and destination
            // in the list.
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            if (xuaRoles != null) {
                hrRoleIdList.add(xuaRoles);
            } else {
                hrRoleIdList.add(Audit.USER);
            }

            // Uses the source's isIp value but no network access point ID, and identifies the
            // requestor by name. isIp must not be recomputed before this call.
            ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, null, humanRequestor.getAlternativeId(), true, humanRequestor.getName());
            apl.add(hrAP);
        }

        // Active Participant (Destination)
        CodedValueType destcvt = new CodedValueType();
        destcvt.setCsd_code("110152");
        destcvt.setCodeSystemName("DCM");
        destcvt.setOriginalText("Destination Role ID");
        LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
        destlistRoleIdCodes.add(destcvt);

        // Recomputed only after the human requestor entry, which relies on the source's value.
        isIp = Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS;

        ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
        apl.add(destAP);

        // Add the active participants to the audit
        audit.setActiveParticipants(apl);

        // Audit Source
        AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);

        // add the audit source to the audit
        audit.setAuditSourceIdentification(auditSourceIdentification);

        // Participant Object VALUESET
        ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

        CodedValueType poiCvt = new CodedValueType();
        poiCvt.setCsd_code(csdCode);
        poiCvt.setCodeSystemName("IHE Transactions");
        poiCvt.setOriginalText(csdOriginalText);

        // Set the details of the query, and set the hashmap
        HashMap<String, String> m = new HashMap<String, String>();
        // A single map entry keyed by the detail type, holding the Base64-encoded detail value.
        // valueSet must be non-null here.
        m.put(valueSet.getDetailType(), Base64.encode(valueSet.getDetailValue()));

        // The encoded detail value is passed both directly and in the map. The object code repeats
        // the event type's transaction code.
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(valueSet.getId(), 2, 3, 4, null, poiCvt, Base64.encode(valueSet.getDetailValue()), m);
        poil.add(poi);

        audit.setParticipantObjectIdentifications(poil);

        // Called last so that only a fully populated message is registered.
        setAuditMessageBuilt(audit);
    }

}
