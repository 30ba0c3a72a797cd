package com.lanbelor.audit.dicomsupp95.security;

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

import java.util.LinkedList;

import org.joda.time.DateTime;

/**
 * UserAuthenticatedAudit
 * 
 * Creates a user [multi-] authenticated message.
 * 
 * Constructors: {@link com.lanbelor.audit.dicomsupp95.security.UserAuthenticatedAudit.Builder(int, ActiveParticipant, boolean)}
 * 
 * 
 * @see Audit
 *
 */
public class UserAuthenticatedAudit extends Audit {

	
	/**
	 * Fluent builder. The constructor takes the required outcome, source and login flag. The
	 * setters fill the optional parts, and each returns this so calls can be chained.
	 */
	public static class Builder {
    	private int eventOutcome;
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		private ActiveParticipant source;
		private ActiveParticipant humanRequestor;
		private CodedValueType xuaRoles;
		private CodedValueType xuaPurposeOfUse;
		private boolean islogin;
			
		public synchronized Builder setAuditSourceID(String auditSourceID){
			this.auditSourceID = auditSourceID;
			return this;
		}
		
		public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText){
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText){
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized Builder setSourceIdCode(String sourceIdCode){
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		
		public synchronized Builder setAuditSourceType(String auditSourceType){
			this.auditSourceType = auditSourceType;
			return this;
		}
		
		/**
		 * The builder treats this as optional, but it must be set before build(). The audit
		 * constructor reads the requestor's alternative id and name without a null check.
		 */
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor){
			this.humanRequestor = humanRequestor;
			return this;
		}

		public UserAuthenticatedAudit build() throws AuditException{
			return new UserAuthenticatedAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, humanRequestor, islogin, xuaRoles, xuaPurposeOfUse);
		}

		
		/**
		 * Initialize component audit objects and UserAuthenticatedAudit with the required parameters
		 * @param outcome
		 * @param source
		 * @param isLogin
		 */
		public Builder(int outcome, ActiveParticipant source, boolean isLogin){
			this.eventOutcome = outcome;
			this.source = source;
			this.islogin = isLogin;
		}

	}
	
	/**
	 * Creates a user [multi-] authenticated  message.
	 * 
     * @param eventOutcome outcome of the event {@link EventIdentificationType} eventOutcomeIndicator defined as an int vice EventOutcomeIndicatorType. 
     * @param auditSourceID Globally unique {@link AuditSourceIdentificationType} Id for the system that originates the audit message.
     * @param sourceIdCode An optional {@link AuditSourceIdentificationType} code identifying the source (per IHE security audit trail)
     * @param auditSourceType An optional {@link AuditSourceIdentificationType} code identifying the source type (per IHE security audit trail)
	 * @param source An {@link ActiveParticipantType} object reflecting the source 
	 * @param humanRequestor An {@link ActiveParticipantType} object reflecting the human requestor.
	 * @param isLogin if true, a login message is created, otherwise a logout message is created.
     * @param xuaRoles (Nullable) XUA Role. If xuaRoles is null, Audit.USER is used.
     * @param xuaPurposeOfUse (Nullable) XUA purpose of use of the event.
	 */
	public UserAuthenticatedAudit(int eventOutcome, String auditSourceID, String sourceIdCode ,String auditSourceType, ActiveParticipant source, ActiveParticipant humanRequestor, boolean isLogin, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse){
		AuditMessageType audit = createAudit();
		// Set Event identification
		String eventTypeCode = null;
		String eventTypeOT = null;
		// Set event type code: login or logout
		if (isLogin){
			eventTypeCode = "110122";
			eventTypeOT = "Login";
		} else {
			eventTypeCode = "110123";
			eventTypeOT = "Logout";
		}
		EventIdentificationType event;
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110114", "DCM", "E", "UserAuthenticated", eventTypeCode, eventTypeOT, "DCM", new DateTime());
		} else {
			event = createEvent(eventOutcome, "110114", "DCM", "E", "UserAuthenticated", eventTypeCode, eventTypeOT, "DCM", new DateTime(),
					xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		}
		audit.setEventIdentification(event);

		// Set Active participants
		ActiveParticipantList apl = new ActiveParticipantList();
		// Set source AP
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110150");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Application");
		LinkedList <CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// Set IP address to be IP otherwise, if string then it is enterprise domain name
		boolean isIp = false;
		// The null check lets a source with no access point type be recorded as a non-IP entry.
		// Any other value must be a decimal string, or Integer.valueOf throws
		// NumberFormatException. Only type 2 marks the access point id as an IP address.
		if (source.getNetworkAccessPointType() != null && Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS){
			isIp = true;
		}
		
		// The source is flagged as the requestor (true), identified by its id and given the
		// "Application" role.
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		// Human Requestor
		LinkedList <CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
		// A role set through setXuaRole replaces the default Audit.USER role. Only one role is
		// listed either way.
		if (xuaRoles == null) {
			hrRoleIdList.add(Audit.USER);
		} else {
			hrRoleIdList.add(xuaRoles);
		}
		
		// The human requestor reuses the source's IP flag but passes no access point id. It is
		// identified by name rather than id.
		ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, null, humanRequestor.getAlternativeId(), true, humanRequestor.getName());
		apl.add(hrAP);
		
		audit.setActiveParticipants(apl);

		// Set Audit Source
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		// write the audit object
		setAuditMessageBuilt(audit);
	}
	
	
}
