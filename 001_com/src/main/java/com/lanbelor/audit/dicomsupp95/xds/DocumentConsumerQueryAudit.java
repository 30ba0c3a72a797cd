package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

/**
 * DocumentConsumerQueryAudit
 * 
 * Creates a Query message for the XDS Document Consumer actor.
 * 
 * Constructors: {@link com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerQueryAudit.Builder(int, ActiveParticipant, ActiveParticipant)}
 * 
 * 
 * @see Audit
 *
 */
public class DocumentConsumerQueryAudit extends Audit {

	/**
	 * Fluent builder. Its constructor takes outcome, destination and source in that order, while
	 * the audit constructor takes source before destination.
	 */
	public static class Builder {
    	private int eventOutcome;
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		private ActiveParticipant humanRequestor;
		private byte[] messageIdObject;
		private LinkedList<String> patients;
		private ParticipantObject query;
		private CodedValueType xuaRoles;
		private CodedValueType xuaPurposeOfUse;
		
		// Setters
		public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText){
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText){
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}

		public synchronized Builder setAuditSourceID(String auditSourceID){
			this.auditSourceID = auditSourceID;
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
		
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor){
			this.humanRequestor = humanRequestor;
			return this;
		}
		
		public synchronized Builder setMessageIdObject(byte[] messageIdObject){
			this.messageIdObject = messageIdObject;
			return this;
		}
		
		/**
		 * Must not be null, because the audit constructor calls isEmpty on it. An empty list
		 * yields no patient entries, only the query entry.
		 */
		public synchronized Builder setPatients(LinkedList<String> patients){
			this.patients = patients;
			return this;
		}
		
		/**
		 * Required. The audit constructor reads the query id, the query text and both detail
		 * type/value pairs without a null check.
		 */
		public synchronized Builder setQuery(ParticipantObject query){
			this.query = query;
			return this;
		}

		/**
		 * Construct an XDS Document Consumer
		 * @return DocumentConsumerQueryAudit object
		 * @throws AuditException
		 */
		public DocumentConsumerQueryAudit build() throws AuditException{
			return new DocumentConsumerQueryAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, humanRequestor, messageIdObject, patients, query, xuaRoles, xuaPurposeOfUse);
		}

		
		/**
		 * Initialize component audit objects and DocumentConsumerQueryAudit with the required parameters
		 * @param outcome
		 * @param destination
		 * @param source
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source){
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
		
	}
	/**
	 * Creates an XDS Document Consumer Query audit message.
	 * 
     * @param eventOutcome outcome of the event {@link EventIdentificationType} eventOutcomeIndicator defined as an int vice EventOutcomeIndicatorType. 
     * @param auditSourceID Globally unique {@link AuditSourceIdentificationType} Id for the system that originates the audit message.
     * @param sourceIdCode An optional {@link AuditSourceIdentificationType} code identifying the source (per IHE)
     * @param auditSourceType An optional {@link AuditSourceIdentificationType} code identifying the source type (per IHE)
	 * @param source An {@link ActiveParticipantType} object reflecting the source 
	 * @param destination An {@link ActiveParticipantType} object reflecting the destination 
	 * @param humanRequestor (Nullable) An {@link ActiveParticipantType} object reflecting the human requestor.
     * @param messageIdObject (optional) A Query Id byte array  
     * @param patients LinkedList clinical information - PatientIDs 
     * @param query ParticipantObject holding the query id, the query text and two detail type/value pairs
     * @param xuaRoles (Nullable) XUA Role. If xuaRoles is null, Audit.USER is used.
     * @param xuaPurposeOfUse (Nullable) XUA PurposeOfUse ({@link EventIdentificationType}).
	 */
	public DocumentConsumerQueryAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse){

		AuditMessageType audit = createAudit();
		// Set Event identification: Query, ITI-18, Registry Stored Query
		EventIdentificationType event = null;
		// Without a purpose of use, the short createEvent overload is used. With one, the long
		// overload also carries the DCM code system, action code "E", the construction time and
		// the purpose-of-use code.
		if (xuaPurposeOfUse == null){
			event = createEvent(eventOutcome, "110112", "Query" , "ITI-18", "Registry Stored Query");
		}else{
			event = createEvent(eventOutcome, "110112", "DCM", "E", "Query" , "ITI-18", "Registry Stored Query", "IHE Transactions", new DateTime(), xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		}
		
		audit.setEventIdentification(event);

		// Set Active participants
		ActiveParticipantList apl = new ActiveParticipantList();
		// Set source AP
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList <CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// Set IP address to be IP otherwise, if string then it is enterprise domain name
		boolean isIp = false;
		// There is no null check here, unlike the login audit. The access point type must be a
		// decimal string, or Integer.valueOf throws NumberFormatException. Only 2 marks the id as
		// an IP address.
		if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS){
			isIp = true;
		}
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		// Human Requestor
		if (humanRequestor != null){
			LinkedList <CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			if (xuaRoles != null) {
				hrRoleIdList.add(xuaRoles);
			} else {
				hrRoleIdList.add(Audit.USER);
			}
	
			// This uses the source's IP flag, because isIp is not reset for the destination until
			// after this point.
			ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, null, humanRequestor.getAlternativeId(), true, humanRequestor.getName());
			apl.add(hrAP);
		}

		// Set Destination AP
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList <CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		
		// Set IP address to be IP otherwise, if string then it is enterprise domain name
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS){
			isIp = true;
		}

		// The destination is the only participant recorded with the requestor flag set to false.
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		
		
		audit.setActiveParticipants(apl);

		// Set Audit Source
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		// ParticipantObject PatientID
		if (!patients.isEmpty()){
			Iterator<String> it = patients.iterator();
			while(it.hasNext()){
				String patient = it.next();
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
				poil.add(poi);
			}
		}

		
		// ParticipantObject QueryID
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-18");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Registry Stored Query");
		
		// Both detail pairs go into one map keyed by detail type. If the two types are equal, the
		// second value replaces the first and only one pair is written. HashMap keeps no insertion
		// order.
		HashMap <String, String> m = new HashMap<String, String>();
		m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
		m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));
		
		// getBytes uses the platform default charset before Base64 encoding. Non-ASCII query text
		// can therefore encode differently on different hosts.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, Base64.encode(query.getQuery().getBytes()), m);
		poil.add(poi);
		// end of ParticipantObject queryID

		audit.setParticipantObjectIdentifications(poil);
		// write the audit object
		setAuditMessageBuilt(audit);
	}
	
}
