package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.AuditSourceIdentificationContents;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import java.util.HashMap;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

/**
 * Security Alert Audit Message. Issued when attempt to breach the security
 * system is reported
 * 
 */
public class SecurityAlert extends Audit {

	/**
	 * Event type codes to pass as the event argument of the Builder. These instances are shared,
	 * so changing one through CodedValueType setters changes it for every later alert.
	 */
	public static final CodedValueType NODE_AUTHENTICATION = new CodedValueType(
			"110126", "DCM", null, "Node Authentication");
	public static final CodedValueType EMERGENCY_OVERRIDE_STARTED = new CodedValueType(
			"110127", "DCM", null, "Emergency Override Started");
	public static final CodedValueType NETWORK_CONFIGURATION = new CodedValueType(
			"110128", "DCM", null, "Network Configuration");
	public static final CodedValueType SECURITY_CONFIGURATION = new CodedValueType(
			"110129", "DCM", null, "Security Configuration");
	public static final CodedValueType HARDWARE_CONFIGURATION = new CodedValueType(
			"110130", "DCM", null, "Hardware Configuration");
	public static final CodedValueType SOFTWARE_CONFIGURATION = new CodedValueType(
			"110131", "DCM", null, "Software Configuration");
	public static final CodedValueType USE_OF_RESTRICTED_FUNCTIONS = new CodedValueType(
			"110132", "DCM", null, "Use of Restricted Function");
	public static final CodedValueType AUDIT_RECORDING_STOPPED = new CodedValueType(
			"110133", "DCM", null, "Audit Recording Stopped");
	public static final CodedValueType AUDIT_RECORDING_STARTED = new CodedValueType(
			"110134", "DCM", null, "Audit Recording Started");
	public static final CodedValueType OBJECT_SECURITY_ATTRIBUTES_CHANGED = new CodedValueType(
			"110135", "DCM", null, "Object Security Attributes Changed");
	public static final CodedValueType SECURITY_ROLES_CHANGED = new CodedValueType(
			"110136", "DCM", null, "Security Roles Changed");
	public static final CodedValueType USER_SECURITY_ATTRIBUTES_CHANGED = new CodedValueType(
			"110137", "DCM", null, "User Security Attributes Changed");
	public static final CodedValueType EMERGENCY_OVERRIDE_STOPPED = new CodedValueType(
			"110138", "DCM", null, "Emergency Override Stopped");
	public static final CodedValueType REMOTE_SERVICE_OPERATION_STARTED = new CodedValueType(
			"110139", "DCM", null, "Remote Service Operation Started");
	public static final CodedValueType REMOTE_SERVICE_OPERATION_STOPPED = new CodedValueType(
			"110140", "DCM", null, "Remote Service Operation Stopped");
	public static final CodedValueType LOCAL_SERVICE_OPERATION_STARTED = new CodedValueType(
			"110141", "DCM", null, "Local Service Operation Started");
	public static final CodedValueType LOCAL_SERVICE_OPERATION_STOPPED = new CodedValueType(
			"110142", "DCM", null, "Local Service Operation Stopped");

	/**
	 * Outcome, event and reporting person come in through the constructor. The performing person
	 * and the alert subject are optional.
	 */
	public static class Builder {

		private int eventOutcome;
		/**
		 * These defaults apply when the setters are not called. Source code 3 is "web server
		 * process or thread" in the list on setSourceIdCode. auditSourceType stays null unless it
		 * is set.
		 */
		private String auditSourceID = "Example Audit Source";
		private String sourceIdCode = AuditSourceIdentificationContents.WEB_SERVER_PROCESS_THREAD;
		private String auditSourceType;
		private CodedValueType event;
		private ActiveParticipant reportingPerson;
		private ActiveParticipant performingPerson;
		private ParticipantObject alertSubject;

		/**
		 * Set the auditSourceID
		 * 
		 * @param auditSourceID
		 * @return this builder
		 */
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		/**
		 * Set the code value of the source ID
		 * 
		 * @param sourceIdCode
		 *            enterprise site (1), data acquisition device or instrument
		 *            (2), web server process or thread (3), application
		 *            process (4), workstation (5), audit repository (6), media
		 *            (7)
		 * @return this builder
		 */
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}

		/**
		 * Set the audit source type
		 * 
		 * @param auditSourceType
		 * @return this builder
		 */
		public synchronized Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}

		/**
		 * Set the person performing the action
		 * 
		 * @param performingPerson
		 *            Person performing the action
		 * @return this builder
		 */
		public synchronized Builder setPerformingPerson(
				ActiveParticipant performingPerson) {
			this.performingPerson = performingPerson;
			return this;

		}

		/**
		 * Set the alert subject
		 * 
		 * @param alertSubject
		 * @return this builder
		 */
		public synchronized Builder setAlertSubject(
				ParticipantObject alertSubject) {
			this.alertSubject = alertSubject;
			return this;
		}

		/**
		 * There is no null check here. A null event or reporting person fails inside the
		 * SecurityAlert constructor.
		 */
		public SecurityAlert build() throws AuditException {
			return new SecurityAlert(eventOutcome, auditSourceID, sourceIdCode,
					auditSourceType, event, reportingPerson,
					performingPerson, alertSubject);
		}

		/**
		 * Implement Builder Pattern
		 * 
		 * @param outcome
		 *            The outcome of the event
		 * @param event
		 *            The event; one of the definitions from
		 *            SecurityAlert.<field>
		 * @param reportingPerson
		 *            The person creating the event
		 */
		public Builder(int outcome, CodedValueType event,
				ActiveParticipant reportingPerson) {
			this.eventOutcome = outcome;
			this.event = event;
			this.reportingPerson = reportingPerson;
		}

	}

	/**
	 * Basic RFC3881 Audit Message
	 * 
	 * @param eventOutcome
	 *            The outcome of the event
	 * @param auditSourceID
	 *            The ID of the auditSource building the event
	 * @param sourceIdCode
	 *            The source ID code
	 * @param auditSourceType
	 *            The source type
	 * @param eventReported
	 *            The reported event type
	 * @param reportingPerson
	 *            The ActiveParticipant reporting the event
	 * @param performingPerson
	 *            The ActiveParticipant performing an action, optional
	 * @param alertSubject
	 *            The ParticipantObject concerned with the alert, optional
	 */
	public SecurityAlert(int eventOutcome, String auditSourceID,
			String sourceIdCode, String auditSourceType, CodedValueType eventReported,
			ActiveParticipant reportingPerson,
			ActiveParticipant performingPerson, ParticipantObject alertSubject) {
		// build the audit message
		AuditMessageType audit = createAudit();
		EventIdentificationType event = null;
		// The code and text of eventReported become the event type under code system DCM, whatever
		// code system the passed value carries. A null eventReported throws NullPointerException.
		event = createEvent(eventOutcome, "110113", "DCM", "E", "Security Alert", eventReported.getCsd_code(),
				eventReported.getOriginalText(), "DCM", new DateTime(), null, null, null);
				
		// The action code is set to E again after createEvent, so it is E whatever createEvent
		// does with its own argument.
		event.setEventActionCode("E");

		// set the event
		audit.setEventIdentification(event);

		// reporting person
		ActiveParticipantList apl = new ActiveParticipantList();
		// Both persons are added with this false flag and no network access point ID.
		boolean isIp = false;
		// The reporting person comes first and gets true in the requestor position. The performing
		// person, if given, follows with false.
		ActiveParticipantType reportingPersonAP = createActiveParticipant(null,
				isIp, null,
				reportingPerson.getAlternativeId(), true,
				reportingPerson.getId(), reportingPerson.getName());
		apl.add(reportingPersonAP);

		if (performingPerson != null) {
			ActiveParticipantType performingPersonAP = createActiveParticipant(
					null, isIp, null,
					performingPerson.getAlternativeId(),
					false, performingPerson.getId(),
					performingPerson.getName());
			apl.add(performingPersonAP);
		}
		audit.setActiveParticipants(apl);
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(
				auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		// Without an alert subject, the message has no participant object.
		if (alertSubject != null) {
			// add the participants object identification
			ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
			HashMap<String, String> m = new HashMap<String, String>();
			// The detail key is always "Alert Description"; the subject's own detail type is not
			// used.
			m.put("Alert Description", Base64.encode(alertSubject.getDetailValue()));
			CodedValueType poiCvt = new CodedValueType();
			poiCvt.setCsd_code("110182");
			poiCvt.setCodeSystemName("DCM");
			poiCvt.setOriginalText("Node Identifier");
			// The object ID is the subject's ID, with fixed codes 2, 5 and 1, ID type code 110182,
			// and no query value.
			ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
					alertSubject.getId(), 2, 5, 1, null, poiCvt, null,
					m);
			poil.add(poi);
			audit.setParticipantObjectIdentifications(poil);
		}
		// set the built audit
		setAuditMessageBuilt(audit);
	}

}
