/*
 * Builds one audit message for a document metadata subscription exchange, with an optional human
 * requestor placed between the source and destination participants. The nested Builder takes the
 * outcome and both endpoints in its constructor and the optional values through chained setters,
 * and build() hands them to the audit constructor. The constructor fills the message in a fixed
 * order: event identification, then participants in the order source, requestor, destination, then
 * audit source identification, one object entry per patient and a final query entry. It closes
 * with setAuditMessageBuilt.
 */
package com.lanbelor.audit.dicomsupp95.xds.dsub;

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

public class DocumentMetadataSubscriberAudit extends Audit {

	/**
	 * Collects values until build(); every setter returns this builder for chaining, and repeating
	 * a setter overwrites the earlier value.
	 */
	public static class Builder {
		private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		
		// optional parameters - initialized to default values
		private ActiveParticipant humanRequestor;
		private byte[] messageIdObject;
		/**
		 * Null until setPatients runs, and the constructor calls isEmpty() on it directly, so it
		 * must be set before build(); an empty list is accepted.
		 */
		private LinkedList<String> patients;
		private ParticipantObject query;
		private CodedValueType xuaRoles;
		private CodedValueType xuaPurposeOfUse;
		/**
		 * Only setIsSubscribe() sets this, and it turns the event action code from D into C.
		 */
		private boolean isSubscribe = false;
		
		/**
		 * Used only as the role code of the human requestor; without a requestor, this value does
		 * not reach the message.
		 */
		public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
	
		public synchronized Builder setIsSubscribe() {
			this.isSubscribe = true;
			return this;
		}
		
		/**
		 * A non-null purpose of use makes the constructor choose the longer createEvent overload.
		 */
		public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
	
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
		
		public synchronized Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}
		
		public synchronized Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		
		public synchronized Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}		
		
		public DocumentMetadataSubscriberAudit build() throws AuditException {
			return new DocumentMetadataSubscriberAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, humanRequestor, messageIdObject, patients, query, xuaRoles, xuaPurposeOfUse, isSubscribe);
		}
		
		/**
		 * The argument order here is destination then source, while the audit constructor expects
		 * source before destination; build() passes them in the constructor's order.
		 */
		public Builder (int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
	}
	
	/**
	 * Source, destination, patients and query are dereferenced without null checks, so each must
	 * be set; humanRequestor, xuaRoles and xuaPurposeOfUse may be null.
	 */
	public DocumentMetadataSubscriberAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
			byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse, boolean isSubscribe) {
		AuditMessageType audit = createAudit();
		EventIdentificationType event = null;
		// The long overload adds code system names, the current time from new DateTime(), and the
		// purpose-of-use code, system name and original text to the event.
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110112", "Query", "ITI-52", "Document Metadata Subscribe");
		} else {
			event = createEvent(eventOutcome, "110112", "DCM", "E", "Query", "ITI-52", "Document Metadata Subscribe", "IHE Transactions", new DateTime(), xuaPurposeOfUse.getCsd_code(), 
				            	xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());			
		}		
		// Applied after either overload has built the event: C if setIsSubscribe() was called, D
		// if not.
		if (isSubscribe)
			event.setEventActionCode("C");
		else
			event.setEventActionCode("D");
		
		audit.setEventIdentification(event);
		ActiveParticipantList apl = new ActiveParticipantList();
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// True only when the access point type, passed through Integer.valueOf, equals
		// NetworkAccessPointTypeCodes.IP_ADDRESS.
		boolean isIp = false;
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;
		
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		// With a requestor present the list holds three participants, and its role code is
		// xuaRoles or, when no role was set, the inherited USER code.
		if (humanRequestor != null) {
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			if (xuaRoles != null)
				hrRoleIdList.add(xuaRoles);
			else
				hrRoleIdList.add(USER);
			
			// No network access point id is given, the name comes from getName() rather than
			// getId(), and the isIp value is the one computed for the source, because isIp is
			// reset only after this point.
			ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, isIp, null, humanRequestor.getAlternativeId(), true, humanRequestor.getName());
			apl.add(hrAP);
		}
		
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		
		// Reset so the destination entry's flag comes from the destination's own access point type
		// alone.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;
		
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		
		// An empty list adds no patient entries; otherwise each string, including any duplicates,
		// becomes one entry with identical fixed codes, in iteration order.
		if (!patients.isEmpty()) {
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {
				String patient =  it.next();
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
				poil.add(poi);
			}
		}
		
		
		// The query entry follows the patient entries unconditionally, so with three patients the
		// list ends up holding four entries.
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-52");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Document Metadata Subscribe");
		
		
		// Keyed by detail type, so two identical detail types leave only the second Base64-encoded
		// value in the map.
		HashMap<String,String> m = new HashMap<String, String>();
		m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
		m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));
		// No name is passed, as the schema forbids one beside the query. getBytes() encodes the
		// query with the platform default charset before Base64.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, 
					Base64.encode(query.getQuery().getBytes()), m);
		poil.add(poi);
		audit.setParticipantObjectIdentifications(poil);
		
		// Runs only after the event, participants, source identification and object entries are
		// all set on audit.
		setAuditMessageBuilt(audit);
	}
}
