/*
 * Builds a single audit message, returned as a DOM element, recording a user authorization request
 * identified by a URL. build() assembles the message in one pass: event identification, one active
 * participant for the requesting user, the inherited default audit source, and one participant
 * object carrying the URL. The result is marshalled by the inherited toElement. Nothing is kept
 * between calls.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.AuditConfiguration;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.AuditSourceIdentificationContents;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditMessageTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;
import org.apache.xerces.impl.dv.util.Base64;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * Declares no fields, so each build call produces an independent message.
 */
public class IUAClientAuthorization extends Audit {

	/**
	 * isSuccess picks the outcome code, userId and networkAccessPointID describe the single
	 * requesting participant, and url becomes both the participant object ID and its Base64 query.
	 */
	public Element build(boolean isSuccess, String userId,
			String networkAccessPointID, String url) throws AuditException {
		// get the builder factory to build XMLObjects
		XMLObjectBuilderFactory bf = getBuilderFactory();
		// use this builder factory to get a builder for the AuditMessage
		// element
		AuditMessageTypeBuilder amtb = (AuditMessageTypeBuilder) bf
				.getBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME);
		// build the audit message object
		AuditMessageType auditMessage = amtb.buildObject();
		EventIdentificationTypeBuilder eitb = (EventIdentificationTypeBuilder) bf
				.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
		// create the event identification object
		EventIdentificationType eventIdentification = eitb.buildObject();
		// set the eventActionCode attribute
		eventIdentification.setEventActionCode("E");
		// The event time is the moment of the call, in the zone named by the configuration. Joda
		// throws IllegalArgumentException for an unrecognised zone ID, and that exception is not
		// wrapped in AuditException.
		eventIdentification.setEventDateTime(new DateTime(), DateTimeZone
				.forID(AuditConfiguration.getDefaultTimeZone()));
		// There are only two outcomes: true gives NOMINAL_SUCCESS, and false gives MAJOR_FAILURE.
		if (isSuccess)
			eventIdentification
					.setEventOutcomeIndicator(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS);
		else
			eventIdentification.setEventOutcomeIndicator(EventOutcomeIndicatorCodes.MAJOR_FAILURE);

		EventIDTypeBuilder evidtb = (EventIDTypeBuilder) bf
				.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
		// create the EventIDTYpe
		EventIDType eventId = evidtb.buildObject();
		// Event ID is code 110114 in the DCM system, with the text "User Authentication".
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110114");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("User Authentication");
		eventId.setValue(cvt);
		eventIdentification.setEventID(eventId);

		EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder) bf
				.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
		EventTypeCodeType etctdCodeType = etctd.buildObject();
		CodedValueType cvt1 = new CodedValueType();
		// The event type list holds exactly one entry: ITI-71 from "IHE Transactions", with the
		// text "User Authorization".
		cvt1.setCsd_code("ITI-71");
		cvt1.setCodeSystemName("IHE Transactions");
		cvt1.setOriginalText("User Authorization");
		etctdCodeType.setValue(cvt1);
		EventTypeCodeList etcList = new EventTypeCodeList();
		etcList.add(etctdCodeType);
		eventIdentification.setEventTypeCodeList(etcList);
		auditMessage.setEventIdentification(eventIdentification);

		ActiveParticipantTypeBuilder aptb = (ActiveParticipantTypeBuilder) bf
				.getBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME);
		ActiveParticipantType att = aptb.buildObject();
		// This is the only active participant in the message, so it is marked as the requestor.
		att.setUserIsRequestor(true);
		att.setUserId(userId);
		
		RoleIdCodeTypeBuilder ricb = (RoleIdCodeTypeBuilder) bf
		.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);
		RoleIdCodeType roleid = ricb.buildObject();
		CodedValueType ricbcvt = new CodedValueType();
		// The role is fixed to DCM 110150 ("Application"), whoever userId names.
		ricbcvt.setCsd_code("110150");
		ricbcvt.setCodeSystemName("DCM");
		ricbcvt.setOriginalText("Application");
		roleid.setValue(ricbcvt);
		RoleIdCodeList ridlist = new RoleIdCodeList();
		ridlist.add(roleid);
		att.setRoleIdCodeList(ridlist);
		att.setNetworkAccessPointId(networkAccessPointID);
		// The access point type is always IP_ADDRESS, whatever format networkAccessPointID has.
		att.setNetworkAccessTypeCode(NetworkAccessPointTypeCodes.IP_ADDRESS);
		
		ActiveParticipantList apList = new ActiveParticipantList();
		apList.add(att);
		auditMessage.setActiveParticipants(apList);
		// The schema requires an audit source; this build takes none, so the default one is used.
		auditMessage.setAuditSourceIdentification(createAuditSourceIdentification(AUDIT_SOURCE_ID, AuditSourceIdentificationContents.APPLICATION_SERVER_PROCESS_THREAD,
				AuditSourceIdentificationContents.APPLICATION_SERVER_PROCESS_THREAD));

		ParticipantObjectIdentificationTypeBuilder poitb = (ParticipantObjectIdentificationTypeBuilder) bf
				.getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME);
		ParticipantObjectIdentificationType poit = poitb.buildObject();
		// Object type code 2 and role 13 are the same for every message. The url is the object's ID.
		poit.setParticipantObjectTypeCode(2);
		poit.setParticipantObjectTypeCodeRole(13);
		poit.setParticipantObjectID(url);
		
	
		ParticipantObjectQueryTypeBuilder queryBuilder = (ParticipantObjectQueryTypeBuilder) bf
				.getBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME);
		ParticipantObjectQueryType query = queryBuilder.buildObject();
		// The URL's bytes are taken in the platform default charset before Base64 encoding. A null
		// url throws NullPointerException here, after the earlier objects are built.
		query.setValue(Base64.encode(url.getBytes()));
		poit.setParticipantObjectQuery(query);
		
		ParticipantObjectIdentificationList poitList = new ParticipantObjectIdentificationList();
		poitList.add(poit);

		auditMessage.setParticipantObjectIdentifications(poitList);
		
		try {
			// Marshalling failures are rethrown as AuditException, so callers handle one checked
			// exception type.
			return toElement(auditMessage);
		} catch (MarshallingException e) {
			throw new AuditException(e);
		}
	}
}
