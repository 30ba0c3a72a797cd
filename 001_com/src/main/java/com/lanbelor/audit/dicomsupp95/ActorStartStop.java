/*
 * Builds a DICOM "Application Activity" audit message for an application start or stop and keeps
 * it for later XML output. The nested Builder collects the required values (start/stop flag,
 * outcome, process identity, application code) and any optional ones, then hands them all to the
 * full constructor. A second constructor gets the same values from ActiveParticipant objects
 * instead. The full constructor fills in the event identification, then one or two active
 * participants, then the audit source identification, and stores the finished AuditMessageType.
 * getXML marshals that stored message into a DOM Element and wraps any marshalling failure in an
 * AuditException.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditConfiguration;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.AuditSourceIdentificationContents;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.transition.ActiveParticipantList;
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
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditMessageTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

/**
 * Audit message for an application start or stop (DICOM "Application Activity").
 */
public class ActorStartStop extends Audit {

	/**
	 * Message assembled by the constructor and read by getXML; after the no-argument constructor
	 * it stays null until setAuditMessageBuilt is called.
	 */
	private AuditMessageType auditMessageBuilt;

	public ActorStartStop(){};
	/**
	 * The four constructor values are final; the rest start at their defaults. auditSourceId
	 * starts as "4" and the type code starts as the application-server constant. The starting
	 * user, its alternative id and the network access point stay null unless set, and null ones
	 * are left out of the message.
	 */
	public static class Builder {
		private final boolean isStart;
		private final String identityOfTheProcess;
		private final String applicationCode;
		private String aeTitle = null;
		private String auditSourceId = "4";
		private String auditSourceTypeCode = AuditSourceIdentificationContents.APPLICATION_SERVER_PROCESS_THREAD;
		private String userOrProcessStarting;
		private String userOrProcessStartingAlternativeId;
		private String networkAccessPointId;
		private boolean networkAccessPointTypeIP;
		private Integer eventOutcome;
		
		/**
		 * Passes the fields in the order the full constructor expects, with no checks, so a
		 * builder holding only the required values yields a message with just the application
		 * participant.
		 */
		public ActorStartStop build() throws AuditException {
			return new ActorStartStop(this.isStart,this.eventOutcome,this.identityOfTheProcess,
					this.applicationCode, this.aeTitle, this.auditSourceId, this.auditSourceTypeCode,
					this.userOrProcessStarting, this.userOrProcessStartingAlternativeId, 
					this.networkAccessPointId, this.networkAccessPointTypeIP);
		}
		
		/**
		 * eventOutcome is an Integer and is passed through to the event outcome indicator
		 * unchanged.
		 */
		public Builder(boolean pisStart, Integer eventOutcome, String identityOfTheProcess, String papplicationCode) {
			this.isStart = pisStart; 
			this.identityOfTheProcess = identityOfTheProcess;
			this.applicationCode = papplicationCode;
			this.eventOutcome = eventOutcome;
		}
		public Builder setAeTitle(String aeTitle) {
			this.aeTitle = aeTitle;
			return this;
		}
		public Builder setAuditSourceId(String auditSourceID) {
			this.auditSourceId = auditSourceID;
			return this;
		}
		public Builder setAuditSourceTypeCode(String auditSourceTypeCode) {
			this.auditSourceTypeCode = auditSourceTypeCode;
			return this;
		}
		public Builder setUserOrProcessStarting(String userOrProcessStarting) {
			this.userOrProcessStarting = userOrProcessStarting;
			return this;
		}
		public Builder setuserOrProcessStartingAlternativeId(String userOrProcessStartingAlternativeId) {
			this.userOrProcessStartingAlternativeId = userOrProcessStartingAlternativeId;
			return this;
		}
		/**
		 * Id and IP flag are set together so the type code written later always matches the id;
		 * isIP false means machine name.
		 */
		public Builder setNetworkAccessPoint(String hostname, boolean isIP) {
			this.networkAccessPointId = hostname;
			this.networkAccessPointTypeIP = isIP;
			return this;
		}
	}

	/** 
	 * @param isStart true if application start and false if it stops
	 * @param process the process that sends the audit
	 * @param user the user causing this action
	 * @throws AuditException 
	 */
	public ActorStartStop(boolean isStart, int eventOutcome, String auditSourceId, String auditSourceEnterpriseID, CodedValueType auditSourceType, ActiveParticipant process, ActiveParticipant user, CodedValueType transaction, ParticipantObject transactionReport) throws AuditException {
		// The process's id becomes the process identity, its name the application code and its
		// alternative id the AE title. The audit source type code is fixed to the
		// application-server constant. The IP flag is true only when the process's access point
		// type, parsed as an integer, equals IP_ADDRESS; a non-numeric type throws
		// NumberFormatException, and process and user must be non-null because their getters are
		// called.
		this(isStart, eventOutcome, process.getId(),process.getName(), process.getAlternativeId(),auditSourceId, AuditSourceIdentificationContents.APPLICATION_SERVER_PROCESS_THREAD, user.getId(), user.getAlternativeId(),process.getNetworkAccessPointId(), (Integer.valueOf(process.getNetworkAccessPointType())==NetworkAccessPointTypeCodes.IP_ADDRESS));

	}
	/** 
	 * @param isStart true if application start and false if it stops
	 * @param identityOfTheProcess the identity of the process starting or stopping
	 * @param applicationCode the application code identifying the application starting or stopping
	 * @param aeTitle AETitle
	 * @param auditSourceId audit source id
	 * @param auditSourceTypeCode audit source type
	 * @param userOrProcessStarting user starting the application 
	 * @param userOrProcessStartingAlternativeId DICOM AETitle for the user 
	 * @param networkAccessPointId hostname
	 * @param networkAccessPointTypeIP true if IP address, false if host name
	 * @throws AuditException 
	 */
	public ActorStartStop(boolean isStart, Integer eventOutcome, String identityOfTheProcess, String applicationCode, String aeTitle, String auditSourceId, String auditSourceTypeCode, String userOrProcessStarting, String userOrProcessStartingAlternativeId, String networkAccessPointId, boolean networkAccessPointTypeIP) throws AuditException {
		
		// The factory from Audit supplies every XML object builder used below, looked up by
		// element name and cast to its concrete builder type.
		XMLObjectBuilderFactory bf = getBuilderFactory();

		AuditMessageTypeBuilder amtb = (AuditMessageTypeBuilder) bf.getBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME);
		AuditMessageType auditMessage = amtb.buildObject();
		
		//Event Identification
		EventIdentificationTypeBuilder eitb = (EventIdentificationTypeBuilder) bf.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
		EventIdentificationType eventIdentification = eitb.buildObject();
			// Action code "E" is the same for start and stop; the event time is the current
			// instant in the configured default time zone.
			eventIdentification.setEventActionCode("E");
			eventIdentification.setEventDateTime(new DateTime(),DateTimeZone.forID(AuditConfiguration.getDefaultTimeZone()));
			eventIdentification.setEventOutcomeIndicator(eventOutcome);
			EventIDTypeBuilder evidtb = (EventIDTypeBuilder) bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);
			EventIDType eventId = evidtb.buildObject();
				// The event ID is always Application Activity (DCM 110100); only the event type
				// code below tells start from stop.
				CodedValueType cvt = new CodedValueType();
				cvt.setCsd_code("110100");
				cvt.setCodeSystemName("DCM"); 
				cvt.setOriginalText("Application Activity");
				eventId.setValue(cvt);
			eventIdentification.setEventID(eventId);
			//Event Type code
			EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder)bf.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);
			EventTypeCodeType etctdCodeType = etctd.buildObject();
				CodedValueType cvt1 =new CodedValueType();
				// For example, isStart true writes 110120 "Application Start", and false writes
				// 110121 "Application Stop", both in the DCM code system.
				if(isStart)
				{
					cvt1.setCsd_code("110120");
					cvt1.setCodeSystemName("DCM"); 
					cvt1.setOriginalText("Application Start");
				}
				else
				{
					cvt1.setCsd_code("110121");
					cvt1.setCodeSystemName("DCM"); 
					cvt1.setOriginalText("Application Stop");					
				}
				etctdCodeType.setValue(cvt1);
			EventTypeCodeList etcList = new EventTypeCodeList();
			etcList.add(etctdCodeType);
			eventIdentification.setEventTypeCodeList(etcList);
		auditMessage.setEventIdentification(eventIdentification);
		
		//Active Participant (Application)
		ActiveParticipantTypeBuilder aptb = (ActiveParticipantTypeBuilder) bf.getBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME);
		// The first participant is the application itself: marked as requestor and tagged with the
		// Application role code (110150).
		ActiveParticipantType att = aptb.buildObject();
			att.setUserIsRequestor(true);
			att.setUserId(identityOfTheProcess);
			// Access point id and type code are written only together; with a null id neither is
			// set and networkAccessPointTypeIP has no effect.
			if(networkAccessPointId != null)
			{
				att.setNetworkAccessPointId(networkAccessPointId);
				att.setNetworkAccessTypeCode(networkAccessPointTypeIP ? NetworkAccessPointTypeCodes.IP_ADDRESS : NetworkAccessPointTypeCodes.MACHINE_NAME);
			}
			if(aeTitle!=null)
				att.setAlternativeUserId(aeTitle);
			if(applicationCode!=null)
				att.setUserName(applicationCode);
			RoleIdCodeTypeBuilder ricb = (RoleIdCodeTypeBuilder)bf.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);
			RoleIdCodeType roleid = ricb.buildObject();
				CodedValueType ricbcvt = new CodedValueType();
				ricbcvt.setCsd_code("110150");
				ricbcvt.setCodeSystemName("DCM"); 
				ricbcvt.setOriginalText("Application");
				roleid.setValue(ricbcvt);
				RoleIdCodeList ridlist = new RoleIdCodeList();
				ridlist.add(roleid);
			att.setRoleIdCodeList(ridlist);
		ActiveParticipantList apList = new ActiveParticipantList();
		apList.add(att);
		
		// Active Participant User or Process Starting
		if(userOrProcessStarting != null)
		{
			// Reuses the participant and role builders looked up for the application participant.
			ActiveParticipantType att1 = aptb.buildObject();
				att1.setUserId(userOrProcessStarting);
				att1.setUserIsRequestor(false);
				if(userOrProcessStartingAlternativeId!=null)
					att1.setAlternativeUserId(userOrProcessStartingAlternativeId);
				RoleIdCodeType roleid1 = ricb.buildObject();
					CodedValueType ricbcvt1 = new CodedValueType();
					ricbcvt1.setCsd_code("110151");
					ricbcvt1.setCodeSystemName("DCM"); 
					ricbcvt1.setOriginalText("Application Launcher");
					roleid1.setValue(ricbcvt1);
					RoleIdCodeList ridlist1 = new RoleIdCodeList();
					ridlist1.add(roleid1);
				att1.setRoleIdCodeList(ridlist1);
			apList.add(att1);
		}
		auditMessage.setActiveParticipants(apList);

		// Audit Source identification
		AuditSourceIdentificationTypeBuilder auditSourceIdBuilder = (AuditSourceIdentificationTypeBuilder)bf.getBuilder(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME);
		AuditSourceIdentificationType auditSourceIdType = auditSourceIdBuilder.buildObject();
		// The enterprise site id is a fixed literal, not taken from any argument.
		auditSourceIdType.setAuditEnterpriseSiteId("Example Audit Enterprise");
		if(auditSourceId != null)
			auditSourceIdType.setAuditSourceId(auditSourceId);
		if(auditSourceTypeCode != null)
			auditSourceIdType.setCode(auditSourceTypeCode);
		// The type code goes in two places: into setCode above when non-null, and into a
		// single-entry type-code list. That list entry is created and attached even when the code
		// is null.
		AuditSourceTypeCodeTypeBuilder astctb = (AuditSourceTypeCodeTypeBuilder)bf.getBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME);
		AuditSourceTypeCodeType astct = astctb.buildObject();
						astct.setValue(auditSourceTypeCode);
		AuditSourceTypeCodeList astcList = new AuditSourceTypeCodeList();
			astcList.add(astct);
		auditSourceIdType.setAuditSourceTypeCodeList(astcList);
		auditMessage.setAuditSourceIdentification(auditSourceIdType);
		// Stored only after every section is set, so getXML always marshals a fully assembled
		// message.
		setAuditMessageBuilt(auditMessage);
	}

	@Override
	public Element getXML()  throws AuditException {
		// Marshals the stored message again on each call; a MarshallingException is rethrown as
		// AuditException.
		try {
			return toElement(getAuditMessageBuilt());
		} catch (MarshallingException e) {
			throw new AuditException(e);
		}
	}
	@Override
	public AuditMessageType getAuditMessageBuilt() {
		return auditMessageBuilt;
	}
	@Override
	public void setAuditMessageBuilt(AuditMessageType auditMessageBuilt) {
		this.auditMessageBuilt = auditMessageBuilt;
	}
	
}
