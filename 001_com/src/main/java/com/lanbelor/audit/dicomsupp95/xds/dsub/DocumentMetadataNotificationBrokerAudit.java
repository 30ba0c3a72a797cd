/*
 * Builds one audit message for a document metadata subscription exchange between a source and a
 * destination participant. The nested Builder takes the outcome and both participants in its
 * constructor and the optional values through chained setters, and build() passes everything to
 * the audit constructor. The constructor assembles the message in a fixed order: event
 * identification, the source and destination participants, the audit source identification, one
 * object entry per patient plus one for the query. It then hands the finished message to
 * setAuditMessageBuilt.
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

public class DocumentMetadataNotificationBrokerAudit extends Audit {

	/**
	 * Holds values until build() is called; each setter returns this same builder so calls can be
	 * chained, and a setter called twice keeps only the last value.
	 */
	public static class Builder {
		private int eventOutcome;
        private String auditSourceID;
        private String sourceIdCode;
        private String auditSourceType;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		
		// optional parameters - initialized to default values
		private byte[] messageIdObject;
		/**
		 * Stays null unless setPatients is called, and the constructor calls isEmpty() on it
		 * without a null check, so setPatients must be called before build(), even if only with an
		 * empty list.
		 */
		private LinkedList<String> patients;		
		/**
		 * Required in practice as well: the constructor reads its id, both detail type and value
		 * pairs and its query text.
		 */
		private ParticipantObject query;
		private CodedValueType xuaRoles;
		private CodedValueType xuaPurposeOfUse;
		/**
		 * Only ever switched on, by setIsSubscribe(); it selects event action code C instead of D.
		 */
		private boolean isSubscribe = false;
		
		public synchronized Builder setXuaRole(String csd_code, String codeSystemName, String originalText) {
			this.xuaRoles = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
	
		public synchronized Builder setIsSubscribe() {
			this.isSubscribe = true;
			return this;
		}
		
		/**
		 * Setting this switches the constructor to the longer createEvent overload, which carries
		 * the purpose-of-use codes.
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
		
		public DocumentMetadataNotificationBrokerAudit build() throws AuditException {
			return new DocumentMetadataNotificationBrokerAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, messageIdObject, patients, query, xuaRoles, xuaPurposeOfUse, isSubscribe);
		}
		
		/**
		 * Destination comes before source in this argument list, while the audit constructor takes
		 * source first; build() passes them in the constructor's order.
		 */
		public Builder (int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
	}
	
	/**
	 * Normally reached through Builder.build(). Source, destination, patients and query must be
	 * non-null, because their methods are called unconditionally.
	 */
	public DocumentMetadataNotificationBrokerAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType, ActiveParticipant source, ActiveParticipant destination, 
			byte[] messageIdObject, LinkedList<String> patients, ParticipantObject query, CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse, boolean isSubscribe) {
		AuditMessageType audit = createAudit();
		EventIdentificationType event = null;
		// Without a purpose of use the short overload is used; with one, the long overload also
		// receives code system names, the current time from new DateTime(), and the purpose-of-use
		// code, system name and original text.
		if (xuaPurposeOfUse == null) {
			event = createEvent(eventOutcome, "110112", "Query", "ITI-52", "Document Metadata Subscribe");
		} else {
			event = createEvent(eventOutcome, "110112", "DCM", "E", "Query", "ITI-52", "Document Metadata Subscribe", "IHE Transactions", new DateTime(), xuaPurposeOfUse.getCsd_code(), 
				            	xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());			
		}		
		// Set after the event is created, so the result does not depend on which overload built
		// it: C when setIsSubscribe() was called, D otherwise.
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
		
		// The source counts as an IP endpoint only when its access point type, converted with
		// Integer.valueOf, equals NetworkAccessPointTypeCodes.IP_ADDRESS; any other code gives
		// false.
		boolean isIp = false;
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;
		
		// The fifth argument is true for the source entry and false for the destination entry, and
		// both entries use getId() as the identifier.
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		
		// Reset so the destination's flag depends only on its own access point type, not on the
		// source's.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;
		
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		
		// An empty list adds no patient entries. Each string yields one entry with the same fixed
		// codes, in list order, and nothing filters duplicates, so a patient listed twice appears
		// twice.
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
		
		
		// One query entry is always added after the patient entries, so the list holds
		// patients.size() + 1 entries; for two patients that is three.
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-52");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Document Metadata Subscribe");
		
		
		// Both detail values are Base64-encoded and keyed by their detail types; if the two types
		// are equal, the second put replaces the first and only one detail remains.
		HashMap<String,String> m = new HashMap<String, String>();
		m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
		m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));
		// The query text is converted to bytes and Base64-encoded, then stored on this entry
		// together with the detail map.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, 
					Base64.encode(query.getQuery().getBytes()), m);
		poil.add(poi);
		audit.setParticipantObjectIdentifications(poil);
		
		// Called last, once every part has been attached to audit.
		setAuditMessageBuilt(audit);
	}
}
