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
public class ValueSetConsumerQueryAudit extends Audit {

    /**
     * Collects the audit fields before build. Outcome, source, destination and the create and
     * multiple flags are fixed by the constructor. Every other field stays null unless its setter
     * is called, and build passes each one on as it is.
     */
    public static class Builder {

        private int eventOutcome;           // the event outcome (0 = success etc)
        private String auditSourceID;       // audit source id
        private String sourceIdCode;        // audit source type code
        private String auditSourceType;     // audit source type
        private ActiveParticipant source;   // the source
        private ActiveParticipant destination;  // the destination
        private ActiveParticipant humanRequestor;   // the human requestor (optional)
        private ParticipantObject valueSet;         // the value set

        private CodedValueType xuaRoles;            // XUA roles for the human requestor
        private CodedValueType xuaPurposeOfUse;     // XUA purpose of use for query
        private boolean create;                     // whether this is a create
        private boolean multiple;                   // whether the response contained multiple value sets

        /*
         * Set the user roles for the requesting human requestor
         *
         * @param csd_code The role identifier code
         * @param codeSystemName The role identifier namespace
         * @param originalText The role identifier label
         */
        public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
            // Only one role is kept, so a second call replaces the first. The human requestor's
            // role list later holds this single value, or Audit.USER when this was never called.
            this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }

        /*
         * Set the purpose of use roles for the requesting human requestor
         *
         * @param csd_code The purpose of use identifier code
         * @param codeSystemName The namespace
         * @param originalText The label
         */
        public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
            // Replaces any earlier purpose of use. When it is never set, the message carries no
            // purpose-of-use list.
            this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
            return this;
        }

        /**
         * Sets AuditSourceID
         *
         * @param auditSourceID The audit source ID
         *
         * @return Builder
         */
        public synchronized Builder setAuditSourceID(String auditSourceID) {
            this.auditSourceID = auditSourceID;
            return this;
        }

        /**
         * Sets sourceIdCode
         *
         * @param sourceIdCode The audit source id code
         *
         * @return Builder for fluent pattern.
         */
        public synchronized Builder setSourceIdCode(String sourceIdCode) {
            this.sourceIdCode = sourceIdCode;
            return this;
        }

        /**
         * Sets auditSourceType
         *
         * @param auditSourceType The audit source type
         *
         * @return Builder
         *
         */
        public synchronized Builder setAuditSourceType(String auditSourceType) {
            this.auditSourceType = auditSourceType;
            return this;
        }

        /**
         * Sets the human requestor active participant
         *
         * @param humanRequestor The human requestor active participant
         * @return  Builder
         *
         */
        public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
            this.humanRequestor = humanRequestor;
            return this;
        }

        /**
         * Sets the value set participant object
         *
         * @param valueSet The value set participant object
         * @return Builder.
         *
         */
        public synchronized Builder setValueSet(ParticipantObject valueSet) {
            this.valueSet = valueSet;
            return this;
        }

        /**
         * Produces the ValueSetConsumerQueryAudit object
         *
         * @return ValueSetConsumerQueryAudit
         * @throws AuditException
         */
        public ValueSetConsumerQueryAudit build() throws AuditException {

            // No field is checked here. A value set or participant left null fails inside the
            // audit constructor with a NullPointerException.
            return new ValueSetConsumerQueryAudit(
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
                        create,
                        multiple);

        }

        /**
         * Set up with defaults.
         */
        public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source, boolean isCreate, boolean isMultiple) {
            // Source and destination are required because the audit constructor dereferences both.
            eventOutcome = outcome;
            this.destination = destination;
            this.source = source;
            create = isCreate;
            multiple = isMultiple;
        }

    }

    /**
     * Produces the ValueSetConsumerQueryAudit Object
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
     * @param isCreate              create = true, query = false
     * @param isMultiple            whether the response contained multiple value sets
     *
     */
    public ValueSetConsumerQueryAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source,  ActiveParticipant destination, ActiveParticipant humanRequestor, ParticipantObject valueSet, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse, boolean isCreate, boolean isMultiple) {

        // The message is filled in a fixed order: event identification, active participants, audit
        // source, then the participant object. It is passed to setAuditMessageBuilt only after all
        // of them are set.
        AuditMessageType audit = createAudit();

        XMLObjectBuilderFactory bf = getBuilderFactory();

        EventIdentificationTypeBuilder eitb = (EventIdentificationTypeBuilder)bf.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
        EventIdentificationType eventIdentification = eitb.buildObject();
        // Action code C is written only for a create. A plain query leaves the action code unset.
        if (isCreate) {
            // Event Action Code  Optional
            eventIdentification.setEventActionCode("C");
        }

        // Event Date/Time
        eventIdentification.setEventDateTime(new DateTime(), DateTimeZone.forID(AuditConfiguration.getDefaultTimeZone()));

        // Event Outcome Indicator
        eventIdentification.setEventOutcomeIndicator(eventOutcome);

        // Event Identification (Import)
        EventIDTypeBuilder evidtb = (EventIDTypeBuilder)bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
        EventIDType eventId = evidtb.buildObject();

        // The event ID is DCM 110107, labelled Import. The repository-side audit records the same
        // exchange as 110106, labelled Export.
        CodedValueType cvt5 = new CodedValueType();
        cvt5.setCodeSystemName("DCM");
        cvt5.setCsd_code("110107");
        cvt5.setOriginalText("Import");
        eventId.setValue(cvt5);

        // add the event id to the audit message
        eventIdentification.setEventID(eventId);

        // Event Type Code (ITI-60) or (ITI-48)
        EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder)bf.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
        EventTypeCodeType etctdCodeType = etctd.buildObject();

        CodedValueType cvt1 = new CodedValueType();
        // csdCode and csdOriginalText are chosen once and reused for the participant object code,
        // so the event type and the object type always name the same transaction. For example,
        // isMultiple true gives ITI-60 and "Retrieve Multiple Value Sets", and false gives ITI-48
        // and "Retrieve Value Sets".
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
            // Only the code, system name and original text are copied into a new coded value. The
            // builder's own instance is not attached to the message.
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
        // A network access point type of 2 sets isIp, and any other value leaves it false.
        if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;

        // The boolean argument is true for the source and the human requestor and false for the
        // destination.
        ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
        apl.add(sourceAP);

        // ActiveParticipant for the Human Requestor
        if (humanRequestor != null) {
            // The human requestor entry is added only when one was set. It sits between source and
            // destination in the participant list.
            LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
            if (xuaRoles != null) {
                hrRoleIdList.add(xuaRoles);
            } else {
                hrRoleIdList.add(Audit.USER);
            }

            // This reuses isIp as computed from the source and passes no network access point ID.
            // It uses the requestor's name, not an ID, as the user identifier. isIp must keep the
            // source's value until this call.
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
        // The map holds a single entry, keyed by the detail type, with the detail value
        // Base64-encoded. valueSet must be non-null here, because the Builder never requires it.
        m.put(valueSet.getDetailType(), Base64.encode(valueSet.getDetailValue()));

        // The same Base64 text is passed both as the query value and in the detail map. The object
        // ID is the value set ID, and the object code repeats the transaction code from the event
        // type.
        ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(valueSet.getId(), 2, 3, 4, null, poiCvt, Base64.encode(valueSet.getDetailValue()), m);
        poil.add(poi);
        audit.setParticipantObjectIdentifications(poil);

        // Called last, so the message is registered only when every section above has been set.
        setAuditMessageBuilt(audit);
    }

}
