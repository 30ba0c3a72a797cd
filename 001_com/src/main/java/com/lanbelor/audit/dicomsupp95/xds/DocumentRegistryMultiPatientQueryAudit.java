/*
 * Builds one audit message for a multi-patient query (ITI-51) and hands it to the Audit base
 * class. A caller fills the nested Builder, and its build call passes every collected value to the
 * constructor. The constructor assembles the message in a fixed order: event identification, then
 * source and destination participants, then audit source identification, then one participant
 * object per patient, and last one object for the query itself. Only then does it call
 * setAuditMessageBuilt. The builder's fields are the only state carried from setup to
 * construction.
 */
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

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

/**
 * 
 * [ATNA] DICOM Supplement 95
 *
 */
public class DocumentRegistryMultiPatientQueryAudit extends Audit {
	
	/**
	 * Outcome, source and destination come in through the builder's constructor, and everything
	 * else through chained setters that return the same builder. Patients and query have no
	 * default and must be set before build, because the constructor dereferences both.
	 */
	public static class Builder {
		
		private int						eventOutcome;
		
		private String					auditSourceID;
		private String					sourceIdCode;
		private String					auditSourceType;
		
		// Active Participants
		private ActiveParticipant		source;
		private ActiveParticipant		destination;
		
		private byte[]					messageIdObject;
		
		/**
		 * Each string becomes one patient participant object, in the order the list yields it, and
		 * duplicates are not merged.
		 */
		private LinkedList<String>		patients;

		private ParticipantObject 		query;
		
		/**
		 * When this is left null, the event is built with the short createEvent overload. When it
		 * is set, its code, code system name and original text go to the long overload.
		 */
		private CodedValueType 			xuaPurposeOfUse;
		
		public synchronized Builder setXuaPurposeOfUse(String csd_code, String codeSystemName, String originalText) {
			// The third constructor argument is passed as null, so only code, code system name and
			// original text are kept.
			this.xuaPurposeOfUse = new CodedValueType(csd_code, codeSystemName, null, originalText);
			return this;
		}
		
		public synchronized DocumentRegistryMultiPatientQueryAudit.Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		
		public synchronized DocumentRegistryMultiPatientQueryAudit.Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		
		public synchronized DocumentRegistryMultiPatientQueryAudit.Builder setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}	
		
		public synchronized DocumentRegistryMultiPatientQueryAudit.Builder setMessageIdObject(byte[] messageIdObject) {
			this.messageIdObject = messageIdObject;
			return this;
		}
		
		public synchronized DocumentRegistryMultiPatientQueryAudit.Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}
		
		public synchronized DocumentRegistryMultiPatientQueryAudit.Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}
		
		/**
		 * Unlike the setters, this is not synchronized. It reads the current field values once and
		 * hands them to the constructor, which does all the assembly.
		 */
		public DocumentRegistryMultiPatientQueryAudit build() throws AuditException {
			return new DocumentRegistryMultiPatientQueryAudit(eventOutcome, auditSourceID, sourceIdCode, auditSourceType, source, destination, 
					messageIdObject, patients, query, xuaPurposeOfUse);
		}
		
		/**
		 * Destination comes before source here, the reverse of the outer constructor's parameter
		 * order.
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
		
	}
	
	public DocumentRegistryMultiPatientQueryAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
			ActiveParticipant source, ActiveParticipant destination, byte[] messageIdObject, LinkedList<String> patients, 
			ParticipantObject query, CodedValueType xuaPurposeOfUse) {
		
		super();
	
		AuditMessageType audit = createAudit();
		
		EventIdentificationType event = null;
		
		// Picks the createEvent overload by whether a purpose of use was given. Only the long
		// overload is given an action code ("E") and a timestamp taken from the current clock.
		if (xuaPurposeOfUse == null)
			event = createEvent(eventOutcome, "110112", "Query", "ITI-51", "Multi-Patient Query");
		else 
			event = createEvent(eventOutcome, "110112", "DCM", "E", "Query", "ITI-51", "Multi-Patient Query", "IHE Transactions", new DateTime(),
					xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		
		audit.setEventIdentification(event);
		
		ActiveParticipantList apl = new ActiveParticipantList();
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		
		// The access point type is turned into an int and compared with IP_ADDRESS. Any other
		// value leaves isIp false, and the flag is then passed to createActiveParticipant.
		boolean isIp = false;
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		// Source and destination use the same call shape but opposite values for the fifth
		// argument: true here and false for the destination.
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);

		// Reset because the flag still holds the source's result.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		//----- Patient objects -----
		
		if ( ! patients.isEmpty() ) {
			
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {
				
				String patient = it.next();
				
				// A fresh coded value is made for each patient, so no two participant objects
				// share one instance.
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");
				
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
				poil.add(poi);
				
			}
		
		}
		
		//----- Query object -----
			
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-51");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Multi-Patient Query");
		
		// The query text is turned into bytes with the platform default charset and Base64-encoded
		// before it is stored. Both query and its getQuery result must be non-null.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 24, 4, null, poiCvt, 
																						Base64.encode(query.getQuery().getBytes()), null);
		poil.add(poi);
		
		audit.setParticipantObjectIdentifications(poil);
		
		// Called only after every section has been attached to audit, so the message it receives
		// is complete.
		setAuditMessageBuilt(audit);
		
	}
	
}
