/*
 * Builds the parts of an audit record with the audit library's object builders and marshals a
 * finished message to DOM XML. A static initializer starts the library once, keeps its builder
 * factory and defines shared coded values. The constructor caches one builder per record type, and
 * synchronized getters hand them out. Each create method fills one event, source, participant,
 * media or participant-object node from its arguments and returns it unattached, so the caller
 * puts the nodes together into a message. createNetworkParticipant uses a cached builder, and the
 * other create methods look up their builder in the shared factory. One built message can be
 * stored per instance and turned into an Element by getXML, which wraps marshalling failures in
 * AuditException.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.AuditConfiguration;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeList;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeList;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionList;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailList;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.PurposeOfUseList;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditMessageTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaIdentifierTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDetailTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIDTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectNameTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances hold cached builders and at most one stored message, while the builder factory and the
 * coded values are static and shared by all instances.
 */
public class Audit {

    /**
     * Shared builder factory, set by the static initializer; the constructor and most create
     * methods read their builders from it.
     */
    private static XMLObjectBuilderFactory bf = null;
    /**
     * Role and participant codes filled in by the static initializer; they are public and not
     * final, so any code can replace them for every user of the class.
     */
    public static CodedValueType USER, ORGANIZATION, SPIRIT_LOCAL_CENTRAL_ADAPTER, ROLE_ID_SOURCE, ROLE_ID_DESTINATION;
    /**
     * Fixed coded values built once in the static initializer and shared by reference, so a caller
     * that changes one through its setters changes it for every other caller.
     */
    public static final CodedValueType RFC3881_PATIENTNUMBER, IHE_TRANSACTION_DOCUMENT_MULTI_PATIENT_QUERY,
                                       XDS_DOCUMENT_UNIQUEID, IHE_DOCUMENT_CONSUMER, IHE_TRANSACTION_REGISTRY_STORED_QUERY, IHE_DOCUMENT_REGISTRY;
    /**
     * Enterprise site ID written into every source identification that
     * createAuditSourceIdentification builds.
     */
    public static final String AUDIT_ENTERPRISE_SITE_ID_TIANI_SPIRIT = "Acme Health Systems";
    /**
     * Default audit source ID offered to callers; createAuditSourceIdentification does not fall
     * back to it when its auditSourceId argument is null.
     */
    public static final String AUDIT_SOURCE_ID = "Default Acme Health Systems Actor";
    /**
     * The builder fields below are assigned once in the constructor and handed out only through
     * the synchronized getters.
     */
    private AuditMessageTypeBuilder auditMessageTypeBuilder;
    private EventIdentificationTypeBuilder eventIdentificationTypeBuilder;
    private EventIDTypeBuilder eventIdTypeBuilder;
    private EventTypeCodeTypeBuilder eventTypeCodeTypeBuilder;
    private ActiveParticipantTypeBuilder activeParticipantTypeBuilder;
    private RoleIdCodeTypeBuilder roleIdCodeTypeBuilder;
    private PurposeOfUseBuilder pouBuilder;
    private AuditSourceIdentificationTypeBuilder auditSourceIdTypeBuilder;
    private AuditSourceTypeCodeTypeBuilder auditSourceTypeCodeTypeBuilder;
    private ParticipantObjectIdentificationTypeBuilder participantObjectIdentificationBuilder;
    private ParticipantObjectIDTypeCodeTypeBuilder participantObjIdTypeCodeTypeBld;
    private ParticipantObjectNameTypeBuilder participantObjectNameTypeBuilder;
    private ParticipantObjectDetailTypeBuilder participantObjectDetailTypeBuilder;
    private ParticipantObjectQueryTypeBuilder participantObjectQueryTypeBuilder;
    /**
     * The one message stored on this instance through setAuditMessageBuilt and marshalled by
     * getXML; null until it is set.
     */
    private AuditMessageType auditMessageBuilt;

    static {
        // The library is initialised before the factory is read, and the coded values below are
        // built only if both steps succeed.
        try {
            AuditLib.init();
            bf = Configuration.getBuilderFactory();
        } catch (ConfigurationException e) {
            // An unchecked exception here makes class initialisation fail, so the first use of the
            // class throws ExceptionInInitializerError and later uses throw NoClassDefFoundError.
            throw new IllegalStateException("Unable to start the audit library", e);
        }

        // These three role codes share the same second and third constructor arguments and differ
        // only in the first and last ones.
        USER = new CodedValueType("USR", "1.3.6.1.4.1.21998.2.1.5", "Acme Health Systems Audit Participant Role ID Codes", "User");
        ORGANIZATION = new CodedValueType("ORG", "1.3.6.1.4.1.21998.2.1.5", "Acme Health Systems Audit Participant Role ID Codes", "Organization");
        SPIRIT_LOCAL_CENTRAL_ADAPTER = new CodedValueType("SLA-SCA", "1.3.6.1.4.1.21998.2.1.5",
                "Acme Health Systems Audit Participant Role ID Codes", "Acme Local-Central Adapter");
        // The source and destination role codes, like the constants after them, pass null as the
        // third constructor argument.
        ROLE_ID_SOURCE = new CodedValueType("110153", "DCM", null, "Source");
        ROLE_ID_DESTINATION = new CodedValueType("110152", "DCM", null, "Destination");

        RFC3881_PATIENTNUMBER = new CodedValueType("2", "RFC-3881", null, "Patient Number");

        IHE_TRANSACTION_DOCUMENT_MULTI_PATIENT_QUERY = new CodedValueType("ITI-51", "IHE Transactions", null, "Multi-Patient Query");
        XDS_DOCUMENT_UNIQUEID = new CodedValueType("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", "IHE XDS Metadata", null,
                "XDS Document Entry UniqueID");
        IHE_DOCUMENT_CONSUMER = new CodedValueType("DOC_CONSUMER", "IHE Actors", null, "IHE Document Consumer");

        IHE_TRANSACTION_REGISTRY_STORED_QUERY = new CodedValueType("ITI-18", "IHE Transactions", null, "Registry Stored Query");
        IHE_DOCUMENT_REGISTRY = new CodedValueType("DOC_REGISTRY", "IHE Actors", null, "IHE Document Registry");

    }

    /**
     * Synchronized on the class, and returns the factory that the static initializer stored.
     */
    public static final synchronized XMLObjectBuilderFactory getBuilderFactory() {
        return bf;
    }

    /**
     * The getters below return the builders cached by the constructor, and since those fields are
     * written only there, every call returns the same builder for this instance.
     */
    public synchronized ParticipantObjectIdentificationTypeBuilder getParticipantObjectIdentificationBuilder() {
        return participantObjectIdentificationBuilder;
    }

    public synchronized AuditSourceTypeCodeTypeBuilder getAuditSourceTypeCodeTypeBuilder() {
        return auditSourceTypeCodeTypeBuilder;
    }

    public final synchronized AuditSourceIdentificationTypeBuilder getAuditSourceIdentificationBuilder() {
        return auditSourceIdTypeBuilder;
    }

    public final synchronized AuditMessageTypeBuilder getAuditMessageTypeBuilder() {
        return auditMessageTypeBuilder;
    }

    public final synchronized EventIdentificationTypeBuilder getEventIdentificationTypeBuilder() {
        return eventIdentificationTypeBuilder;
    }

    public final synchronized EventIDTypeBuilder getEventIdTypeBuilder() {
        return eventIdTypeBuilder;
    }

    public final synchronized EventTypeCodeTypeBuilder getEventTypeCodeTypeBuilder() {
        return eventTypeCodeTypeBuilder;
    }

    public final synchronized ActiveParticipantTypeBuilder getActiveParticipantTypeBuilder() {
        return activeParticipantTypeBuilder;
    }

    public final synchronized RoleIdCodeTypeBuilder getRoleIdCodeTypeBuilder() {
        return roleIdCodeTypeBuilder;
    }

    public final synchronized PurposeOfUseBuilder getPurposeOfUseBuilder() {
        return pouBuilder;
    }

    public final synchronized ParticipantObjectIDTypeCodeTypeBuilder getParticipantObjectIDTypeCodeBuilder() {
        return participantObjIdTypeCodeTypeBld;
    }

    public final synchronized ParticipantObjectNameTypeBuilder getParticipantObjectNameBuilder() {
        return participantObjectNameTypeBuilder;
    }

    public final synchronized ParticipantObjectDetailTypeBuilder getParticipantObjectDetailTypeBuilder() {
        return participantObjectDetailTypeBuilder;
    }

    public final synchronized ParticipantObjectQueryTypeBuilder getParticipantObjectQueryTypeBuilder() {
        return participantObjectQueryTypeBuilder;
    }

    /**
     * Each cast assumes the factory registered the matching builder class for that element name. A
     * builder of another class throws ClassCastException, and an unregistered name leaves the
     * field null.
     */
    public Audit() {
        bf = Audit.getBuilderFactory();
        auditMessageTypeBuilder = (AuditMessageTypeBuilder) bf.getBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME);
        eventIdentificationTypeBuilder = (EventIdentificationTypeBuilder) bf.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
        eventIdTypeBuilder = (EventIDTypeBuilder) bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
        eventTypeCodeTypeBuilder = (EventTypeCodeTypeBuilder) bf.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
        activeParticipantTypeBuilder = (ActiveParticipantTypeBuilder) bf.getBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME);
        roleIdCodeTypeBuilder = (RoleIdCodeTypeBuilder) bf.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);
        pouBuilder = (PurposeOfUseBuilder) bf.getBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME);
        auditSourceIdTypeBuilder = (AuditSourceIdentificationTypeBuilder) bf.getBuilder(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME);
        auditSourceTypeCodeTypeBuilder = (AuditSourceTypeCodeTypeBuilder) bf.getBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME);
        participantObjectIdentificationBuilder = (ParticipantObjectIdentificationTypeBuilder) bf
                .getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME);
        participantObjIdTypeCodeTypeBld = (ParticipantObjectIDTypeCodeTypeBuilder) bf
                .getBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME);
        participantObjectNameTypeBuilder = (ParticipantObjectNameTypeBuilder) bf.getBuilder(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME);
        participantObjectDetailTypeBuilder = (ParticipantObjectDetailTypeBuilder) bf
                .getBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME);
        participantObjectQueryTypeBuilder = (ParticipantObjectQueryTypeBuilder) bf.getBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME);
    }

    /**
     * Hands the message to the audit library for marshalling and returns the root element it
     * produces.
     */
    public Element toElement(AuditMessageType auditMessage) throws MarshallingException {
        return AuditLib.toElement(auditMessage);
    }

    /**
     * Returns the DOM document that owns the marshalled element, so callers can serialise or
     * append to the whole tree.
     */
    public Document toDocument(AuditMessageType auditMessage) throws MarshallingException {
        return toElement(auditMessage).getOwnerDocument();
    }

    /**
     * Builds a participant whose user ID is the full endpoint string and whose access point is the
     * host taken from it, using the cached builder. A null endpoint throws NullPointerException at
     * the first replace.
     */
    public ActiveParticipantType createNetworkParticipant(String endpoint) {
        // strip scheme, then port or path, to get the bare host
        String host = endpoint.replace("http://", "");
        // replace removes the scheme text wherever it appears in the string, not only at the
        // start.
        host = host.replace("https://", "");
        if (host.indexOf(":") == -1) {
            if (host.indexOf("/") != -1) {
                host = host.substring(0, host.indexOf("/"));
            }
        } else {
            host = host.substring(0, host.indexOf(":"));
        }
        // Any dot marks the host as an IP address, so a dotted host name is typed as an IP address
        // too; node1 has no dot and is typed as a machine name.
        boolean is_ip = false;
        if (host.contains(".")) {
            is_ip = true;
        }

        ActiveParticipantType end = this.getActiveParticipantTypeBuilder().buildObject();
        end.setUserId(endpoint);
        end.setNetworkAccessPointId(host);
        end.setNetworkAccessTypeCode(is_ip ? NetworkAccessPointTypeCodes.IP_ADDRESS : NetworkAccessPointTypeCodes.MACHINE_NAME);

        return end;
    }

    /**
     * Returns a new empty message. It is not stored on this instance, so getXML does not see it
     * until it is passed to setAuditMessageBuilt.
     */
    public AuditMessageType createAudit() {
        AuditMessageTypeBuilder auditMessageBuilder = (AuditMessageTypeBuilder) bf.getBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME);
        return auditMessageBuilder.buildObject();
    }

    /**
     * Shortest form: the event code system is DCM, the action code is E, the event type code
     * system is IHE Transactions and the time is now, with no purpose of use.
     */
    public EventIdentificationType createEvent(final Integer outcome, final String csd_code, final String event_original_text,
            final String eventTypeCode_csdCode, final String eventTypeCode_originalText) {

        return createEvent(outcome, csd_code, "DCM", "E", event_original_text, eventTypeCode_csdCode, eventTypeCode_originalText,
                "IHE Transactions", new DateTime());
    }

    /**
     * Passes null for all three purpose-of-use arguments, so no purpose-of-use list is attached.
     */
    public EventIdentificationType createEvent(final Integer outcome, final String csd_code, final String codeSystemName,
            final String eventActionCode, final String event_original_text, final String eventTypeCode_csdCode,
            final String eventTypeCode_originalText, final String eventTypeCode_codeSysteName, final DateTime eventDateTime) {
        return createEvent(outcome, csd_code, codeSystemName, eventActionCode, event_original_text, eventTypeCode_csdCode,
                eventTypeCode_originalText, eventTypeCode_codeSysteName, eventDateTime, null, null, null);
    }

    /**
     * Builds an event identification with its action, outcome and time, an event ID made from the
     * three event code arguments, and optional event type and purpose-of-use lists that hold one
     * entry each.
     */
    public EventIdentificationType createEvent(final Integer outcome, final String csd_code, final String codeSystemName,
            final String eventActionCode, final String event_original_text, final String eventTypeCode_csdCode,
            final String eventTypeCode_originalText, final String eventTypeCode_codeSysteName, final DateTime eventDateTime,
            final String PoUCode, final String PoUCodeSystem, final String PoUOriginalText) {
        EventIdentificationTypeBuilder eitb = (EventIdentificationTypeBuilder) bf.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
        EventIdentificationType eventIdentification = eitb.buildObject();
        eventIdentification.setEventActionCode(eventActionCode);
        // The time is stored with the zone ID from AuditConfiguration; Joda's DateTimeZone.forID
        // throws IllegalArgumentException for an unknown ID and returns the default zone for null.
        eventIdentification.setEventDateTime(eventDateTime, DateTimeZone.forID(AuditConfiguration.getDefaultTimeZone()));
        eventIdentification.setEventOutcomeIndicator(outcome);

        EventIDTypeBuilder evidtb = (EventIDTypeBuilder) bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
        EventIDType eventId = evidtb.buildObject();

        // Each call builds a new CodedValueType, so two events never share a code object; only the
        // code, system name and original text are set on it.
        CodedValueType cvt = new CodedValueType();
        cvt.setCsd_code(csd_code);
        cvt.setCodeSystemName(codeSystemName);
        cvt.setOriginalText(event_original_text);
        eventId.setValue(cvt);
        eventIdentification.setEventID(eventId);

        // A null or empty code skips the event type list entirely, while a null system name or
        // text still passes through once the code is set.
        if (eventTypeCode_csdCode != null && !eventTypeCode_csdCode.isEmpty()) {
            EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder) bf.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
            EventTypeCodeType etctdCodeType = etctd.buildObject();
            final CodedValueType cvt1 = new CodedValueType();
            cvt1.setCsd_code(eventTypeCode_csdCode);
            cvt1.setCodeSystemName(eventTypeCode_codeSysteName);
            cvt1.setOriginalText(eventTypeCode_originalText);
            etctdCodeType.setValue(cvt1);

            EventTypeCodeList etcList = new EventTypeCodeList();
            etcList.add(etctdCodeType);
            eventIdentification.setEventTypeCodeList(etcList);
        }

        // Only the code is checked here: a non-null code attaches the list even when the system
        // and text are null, and an empty code is attached too, unlike the event type check above.
        if (PoUCode != null) {
            PurposeOfUseBuilder poub = (PurposeOfUseBuilder) bf.getBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME);
            PurposeOfUseType pouType2 = poub.buildObject();
            CodedValueType cvt4 = new CodedValueType();
            cvt4.setCsd_code(PoUCode);
            cvt4.setCodeSystemName(PoUCodeSystem);
            cvt4.setOriginalText(PoUOriginalText);
            pouType2.setValue(cvt4);

            PurposeOfUseList pouList = new PurposeOfUseList();
            pouList.add(pouType2);
            eventIdentification.setPurposeOfUseList(pouList);

        }

        return eventIdentification;
    }

    /**
     * Builds a source identification with the fixed site ID, an optional source ID, a required
     * code and a type code list that always holds exactly one entry.
     */
    public AuditSourceIdentificationType createAuditSourceIdentification(final String auditSourceId, final String sourceIdCode,
            final String auditSourceTypeCode) {
        AuditSourceIdentificationTypeBuilder auditSourceIdBuilder = (AuditSourceIdentificationTypeBuilder) bf
                .getBuilder(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME);
        AuditSourceIdentificationType auditSourceIdType = auditSourceIdBuilder.buildObject();
        auditSourceIdType.setAuditEnterpriseSiteId(AUDIT_ENTERPRISE_SITE_ID_TIANI_SPIRIT);
        // A null auditSourceId leaves the field unset; the AUDIT_SOURCE_ID constant is not used as
        // a fallback.
        if (auditSourceId != null) {
            auditSourceIdType.setAuditSourceId(auditSourceId);
        }

        // The check runs after the object is built but before it is returned, so a null code makes
        // the call fail without changing any shared state.
        if (sourceIdCode == null) {
            throw new IllegalArgumentException("AuditSourceIdentification code MUST be set");
        }
        auditSourceIdType.setCode(sourceIdCode);

        AuditSourceTypeCodeTypeBuilder astctb = (AuditSourceTypeCodeTypeBuilder) bf
                .getBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME);
        AuditSourceTypeCodeType astct = astctb.buildObject();
        // The type code is not checked, so a null value still becomes the single entry in the
        // list.
        astct.setValue(auditSourceTypeCode);

        AuditSourceTypeCodeList astcList = new AuditSourceTypeCodeList();
        astcList.add(astct);
        auditSourceIdType.setAuditSourceTypeCodeList(astcList);
        return auditSourceIdType;
    }

    /**
     * Same as the seven-argument form, with no user name.
     */
    public ActiveParticipantType createActiveParticipant(LinkedList<CodedValueType> roleIdList, boolean networkAccessPointTypeIP,
            String networkAccessPoint, String alternativeUserId, Boolean userIsRequestor, String userId) {
        return createActiveParticipant(roleIdList, networkAccessPointTypeIP, networkAccessPoint, alternativeUserId, userIsRequestor,
                userId, null);
    }

    /**
     * Wraps the given code in one media type and attaches it as a list of one entry; a null id is
     * stored as it is.
     */
    public MediaIdentifierType createMediaIdentifier(final CodedValueType id) {
        MediaIdentifierTypeBuilder mitb = (MediaIdentifierTypeBuilder) bf.getBuilder(MediaIdentifierType.DEFAULT_ELEMENT_NAME);
        MediaIdentifierType mi = mitb.buildObject();

        MediaTypeTypeBuilder mttb = (MediaTypeTypeBuilder) bf.getBuilder(MediaTypeType.DEFAULT_ELEMENT_NAME);
        final MediaTypeType mtt = mttb.buildObject();
        mtt.setValue(id);

        MediaTypeList etcList = new MediaTypeList();
        etcList.add(mtt);
        mi.setMediaTypes(etcList);

        return mi;

    }

    /**
     * Each optional argument is set only when non-null. userIsRequestor is a Boolean, so null
     * leaves the field unset instead of storing false.
     */
    public ActiveParticipantType createActiveParticipant(LinkedList<CodedValueType> roleIdList, boolean networkAccessPointTypeIP,
            String networkAccessPoint, String alternativeUserId, Boolean userIsRequestor, String userId, String userName) {
        ActiveParticipantTypeBuilder aptb = (ActiveParticipantTypeBuilder) bf.getBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME);
        ActiveParticipantType att = aptb.buildObject();
        if (userIsRequestor != null) {
            att.setUserIsRequestor(userIsRequestor);
        }

        if (userId != null) {
            att.setUserId(userId);
        }

        if (userName != null) {
            att.setUserName(userName);
        }

        // The access type code goes with the access point: when no access point is given the
        // boolean is ignored, and otherwise true gives the IP address code and false gives the
        // machine name code.
        if (networkAccessPoint != null) {
            att.setNetworkAccessPointId(networkAccessPoint);
            att.setNetworkAccessTypeCode(networkAccessPointTypeIP ? NetworkAccessPointTypeCodes.IP_ADDRESS : NetworkAccessPointTypeCodes.MACHINE_NAME);

        }

        if (alternativeUserId != null) {
            att.setAlternativeUserId(alternativeUserId);
        }

        // Role codes are added in list order, one RoleIdCodeType each. Duplicates are kept, and a
        // null element becomes an entry with a null value. A null or empty list attaches no role
        // list at all.
        RoleIdCodeTypeBuilder ricb = (RoleIdCodeTypeBuilder) bf.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);
        if (roleIdList != null && !roleIdList.isEmpty()) {
            Iterator<CodedValueType> it = roleIdList.iterator();
            RoleIdCodeList ridlist = new RoleIdCodeList();
            while (it.hasNext()) {
                CodedValueType roleIdCVT = it.next();
                RoleIdCodeType roleid = ricb.buildObject();
                roleid.setValue(roleIdCVT);
                ridlist.add(roleid);
            }

            att.setRoleIdCodeList(ridlist);
        }

        return att;
    }

    /**
     * Same as the nine-argument form, with no object name.
     */
    public ParticipantObjectIdentificationType createParticipantObjectIdentification(final String participantObjectID,
            final Integer participantObjectTypeCode, final Integer participantObjectTypeCodeRole,
            final Integer participantObjectDataLifeCycle, final String participantSensitivity,
            final CodedValueType participantObjectIDTypeCode, final String participantObjectQueryType,
            final HashMap<String, String> participantObjectDetails) {

        return createParticipantObjectIdentification(participantObjectID, participantObjectTypeCode, participantObjectTypeCodeRole,
                participantObjectDataLifeCycle, participantSensitivity, participantObjectIDTypeCode, participantObjectQueryType,
                participantObjectDetails, null);
    }

    /**
     * Builds a participant object. The ID, type code, role and data life cycle are copied straight
     * through, while each other part is built only when its argument is non-null.
     */
    public ParticipantObjectIdentificationType createParticipantObjectIdentification(final String participantObjectID,
            final Integer participantObjectTypeCode, final Integer participantObjectTypeCodeRole,
            final Integer participantObjectDataLifeCycle, final String participantSensitivity,
            final CodedValueType participantObjectIDTypeCode, final String participantObjectQueryType,
            final HashMap<String, String> participantObjectDetails, final String participantObjectName) {

        ParticipantObjectIdentificationTypeBuilder poiBuilder = (ParticipantObjectIdentificationTypeBuilder) bf
                .getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME);
        ParticipantObjectIdentificationType poit = poiBuilder.buildObject();

        // These scalar fields are set every time, even when null, unlike the sensitivity, name,
        // ID type code, query and details below, which are only attached when given.
        poit.setParticipantObjectID(participantObjectID);

        poit.setParticipantObjectTypeCode(participantObjectTypeCode);

        poit.setParticipantObjectTypeCodeRole(participantObjectTypeCodeRole);

        poit.setParticipantObjectDataLifeCycle(participantObjectDataLifeCycle);

        if (participantSensitivity != null) {
            poit.setParticipantObjectSensitivity(participantSensitivity);
        }

        // The ID type code node is built here in every case but attached only when a code is
        // given; otherwise it is dropped.
        ParticipantObjectIDTypeCodeTypeBuilder pojIdTypeCodeBuilder = (ParticipantObjectIDTypeCodeTypeBuilder) bf
                .getBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME);
        ParticipantObjectIDTypeCodeType idTypeCode = pojIdTypeCodeBuilder.buildObject();

        // participantObjectName
        if (participantObjectName != null) {
            ParticipantObjectNameTypeBuilder pontb = (ParticipantObjectNameTypeBuilder) bf
                    .getBuilder(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME);
            ParticipantObjectNameType pont = pontb.buildObject();
            pont.setValue(participantObjectName);
            poit.setParticipantObjectName(pont);
        }

        if (participantObjectIDTypeCode != null) {
            idTypeCode.setValue(participantObjectIDTypeCode);
            poit.setParticipantObjectIDTypeCode(idTypeCode);
        }

        if (participantObjectQueryType != null) {
            ParticipantObjectQueryTypeBuilder queryBuilder = (ParticipantObjectQueryTypeBuilder) bf
                    .getBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME);
            ParticipantObjectQueryType query = queryBuilder.buildObject();
            query.setValue(participantObjectQueryType);
            poit.setParticipantObjectQuery(query);
        }

        // Each map entry becomes one detail, with the key as its type and the value as its value;
        // an entry without a type or value (an unset second pair) is skipped.
        // A HashMap gives no iteration order, so the order of details in the output can change
        // from run to run. An empty map still attaches an empty detail list.
        if (participantObjectDetails != null) {
            ParticipantObjectDetailTypeBuilder detailBuilder = (ParticipantObjectDetailTypeBuilder) bf
                    .getBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME);
            final ParticipantObjectDetailList podList = new ParticipantObjectDetailList();
            final Set<Map.Entry<String, String>> entrySet = participantObjectDetails.entrySet();
            final Iterator<Map.Entry<String, String>> it = entrySet.iterator();
            while (it.hasNext()) {
                final Map.Entry<String, String> entry = it.next();
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                final ParticipantObjectDetailType att = detailBuilder.buildObject();
                att.setValue(entry.getValue());
                att.setType(entry.getKey());
                podList.add(att);
            }
            poit.setParticipantObjectDetailList(podList);
        }

        ParticipantObjectDescriptionTypeBuilder descriptionBuilder = (ParticipantObjectDescriptionTypeBuilder) bf
                .getBuilder(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME);
        final java.util.LinkedList<String> poiDescription = new java.util.LinkedList<String>();

        if (poiDescription != null) {

            ParticipantObjectDescriptionList descriptionList = new ParticipantObjectDescriptionList();
            Iterator<String> it = poiDescription.iterator();
            while (it.hasNext()) {
                String mydesc = it.next();
                ParticipantObjectDescriptionType descrr = descriptionBuilder.buildObject();
                descrr.setDescription(mydesc);
                descriptionList.add(descrr);
            }
            poit.setParticipantObjectDescriptionList(descriptionList);
        }
        return poit;
    }

    /**
     * Marshals the stored message while holding this instance's lock, so a concurrent
     * setAuditMessageBuilt waits until marshalling finishes. A MarshallingException is rethrown
     * wrapped in AuditException.
     */
    public synchronized Element getXML() throws AuditException {
        try {

            return this.toElement(this.getAuditMessageBuilt());
        } catch (MarshallingException e) {

            throw new AuditException(e);
        }
    }

    /**
     * Uses the same instance lock as the setter and getXML; the lock is reentrant, so the call
     * from getXML does not block.
     */
    public synchronized AuditMessageType getAuditMessageBuilt() {
        return this.auditMessageBuilt;
    }

    /**
     * Replaces any earlier message and stores the caller's object by reference, so changes the
     * caller makes later show up in the next getXML.
     */
    public synchronized void setAuditMessageBuilt(AuditMessageType audit) {
        this.auditMessageBuilt = audit;
    }

}
