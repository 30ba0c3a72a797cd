/*
 * Builds one audit message for a Cross Gateway Query, entirely inside the constructor, and stores
 * it through setAuditMessageBuilt as the last step. The constructor adds the event identification,
 * then the active participants (source, the optional human requestor, destination), then the audit
 * source identification. It then adds one participant object per patient and a final one for the
 * query, which carries the Base64 query text and a map of two Base64 detail values. The nested
 * Builder gathers the arguments through chained setters and calls the constructor in build().
 * Outcome, destination and source are set once, in the Builder's constructor.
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

public class InitiatingGateway_CrossGatewayQueryAudit extends Audit {

	/**
	 * The instance holds no message until setAuditMessageBuilt runs at the end. source,
	 * destination, patients and query are read without null checks and must be supplied.
	 * humanRequestor, xuaRoles and xuaPurposeOfUse may be null.
	 */
	@SuppressWarnings("unchecked")
	public InitiatingGateway_CrossGatewayQueryAudit(int eventOutcome,
			String auditSourceID, String sourceIdCode, String auditSourceType,
			ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant humanRequestor, byte[] messageIdObject,
			LinkedList<String> patients, ParticipantObject query,
			CodedValueType xuaRoles, CodedValueType xuaPurposeOfUse) {
		AuditMessageType audit = this.createAudit();

		// Without a purpose of use, the short createEvent form is used. With one, the long form
		// passes the action code "E", the current time and the code, system name and text of the
		// purpose of use.
		EventIdentificationType event = null;
		// Set message type

		if (xuaPurposeOfUse == null) {
			event = this.createEvent(eventOutcome, "110112", "Query", "ITI-38",
					"Cross Gateway Query");
		} else {
			event = this.createEvent(eventOutcome, "110112", "DCM", "E",
					"Query", "ITI-38", "Cross Gateway Query", "IHE Transactions",
					new DateTime(), xuaPurposeOfUse.getCsd_code(), xuaPurposeOfUse
							.getCodeSystemName(), xuaPurposeOfUse.getOriginalText());
		}// eo else null xuaPurposeOfUse
		audit.setEventIdentification(event);

		ActiveParticipantList apl = new ActiveParticipantList();
		// Set Source Node
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		@SuppressWarnings("rawtypes")
		LinkedList listRoleIdCodes = new LinkedList();
		listRoleIdCodes.add(cvt);

		boolean isIp = false;
		// isIp is true only when the source's access point type, read as an int, equals
		// NetworkAccessPointTypeCodes.IP_ADDRESS.
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;
	
		// The source entry is created with the flag true and the source's id, and the destination
		// entry below passes false.
		@SuppressWarnings("rawtypes")
		ActiveParticipantType sourceAP = this.createActiveParticipant(
				listRoleIdCodes, isIp,
				source.getNetworkAccessPointId(),
				source.getAlternativeId(), true, 
				source.getId());
		apl.add(sourceAP);

		// Set HumanRequestor Node
		if (humanRequestor != null) {
			@SuppressWarnings("rawtypes")
			LinkedList hrRoleIdList = new LinkedList();
			// A role given through setXuaRole becomes the requestor's only role. Otherwise the
			// shared Audit.USER code is used.
			if(xuaRoles != null){
				hrRoleIdList.add(xuaRoles);				
			} else {
				hrRoleIdList.add(Audit.USER);
			}// eo else
			// isIp still holds the source's result here, so the requestor reuses the source's
			// address-type flag. It passes no access point id and identifies the requestor by
			// name.
			ActiveParticipantType hrAP = this.createActiveParticipant(
					hrRoleIdList, isIp, null,
					humanRequestor.getAlternativeId(), true, 
					humanRequestor.getName());
			apl.add(hrAP);
		}// if humanRequestor

		// Set Destination Node Role Id Codes
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		@SuppressWarnings("rawtypes")
		LinkedList destlistRoleIdCodes = new LinkedList();
		destlistRoleIdCodes.add(destcvt);

		// Reset before the destination check, so the destination's flag depends only on its own
		// access point type.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;

		@SuppressWarnings("rawtypes")
		ActiveParticipantType destAP = this.createActiveParticipant(
				destlistRoleIdCodes, isIp,
				destination.getNetworkAccessPointId(),
				destination.getAlternativeId(), false,
				destination.getId());

		apl.add(destAP);

		audit.setActiveParticipants(apl);

		AuditSourceIdentificationType auditSourceIdentification = this
				.createAuditSourceIdentification(auditSourceID, sourceIdCode,
						auditSourceType);

		audit.setAuditSourceIdentification(auditSourceIdentification);

		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

		// Each patient string yields one participant object with a new coded value and the numbers
		// 1, 1, 1. An empty list yields none, and duplicates are repeated.
		if (!patients.isEmpty()) {
			Iterator<String> it = patients.iterator();
			while (it.hasNext()) {

				String patient = it.next();

				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881");
				poiCvt.setOriginalText("Patient Number");

				ParticipantObjectIdentificationType poi = this
						.createParticipantObjectIdentification(patient,
								1, 1,
								1
								, null, poiCvt, null, null);

				poil.add(poi);
			}// eo while
		}// eo patients

		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-38");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Cross Gateway Query");

		// The two detail types become the keys, and the Base64 text of the matching detail values
		// becomes the values. If both types are equal, the second put overwrites the first and the
		// map holds one entry.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(query.getDetailType(), Base64.encode(query.getDetailValue()));
		m.put(query.getDetailType2(), Base64.encode(query.getDetailValue2()));

		// The query entry is added after all patient entries, so it is always last. It uses the
		// query's id, the numbers 2, 24, 4, the coded value above, the Base64 of the query
		// string's bytes, and the detail map. Both query and its query string must be non-null.
		ParticipantObjectIdentificationType poi = this
				.createParticipantObjectIdentification(query.getId(),
						2, 24,
						4, null,
						poiCvt, Base64.encode(query.getQuery().getBytes()), m);

		poil.add(poi);

		audit.setParticipantObjectIdentifications(poil);

		this.setAuditMessageBuilt(audit);

	}// eo Constructor
	
	/**
	 * Collects constructor arguments. Each setter is synchronized and returns this, while build()
	 * is not synchronized. Unset fields reach the constructor as null, so setPatients and setQuery
	 * must be called before build().
	 */
	public static class Builder{
		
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
		
		/**
		 * Stores the role as a CodedValueType whose third field is null. A later call replaces it.
		 */
		public synchronized Builder setXuaRole(String csd_code,
				String codeSystemName, String originalText) {
			this.xuaRoles = new CodedValueType(csd_code,
					codeSystemName, null, originalText);
			return this;
			}// eo setXuaRole
		
		/**
		 * Once this is set, the constructor switches to the long createEvent form, which carries
		 * these values.
		 */
		public synchronized Builder setXuaPurposeOfUse(String csd_code,
				String codeSystemName, String originalText) {
				this.xuaPurposeOfUse = new CodedValueType(csd_code,
					codeSystemName, null, originalText);
				return this;
		}// eo setXuaPurposeOfUse

		public synchronized Builder setAuditSourceID(String auditSourceID){
			this.auditSourceID=auditSourceID;
			return this;
			}//setAuditSourceId
		
		public synchronized Builder setSourceIdCode(String sourceIdCode){
			this.sourceIdCode=sourceIdCode;
			return this;
			}//eo setSourceIdCode
		
		public synchronized Builder setAuditSourceType(String auditSourceType){
			this.auditSourceType=auditSourceType;
			return this;
			}// eo setAuditSourceType
		
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor){
			this.humanRequestor=humanRequestor;
			return this;
			}// eo setHumanRequestor
		
		public synchronized Builder setMessageIdObject(byte[] messageIdObject){
			this.messageIdObject=messageIdObject;
			return this;
			}// eo setMessageIdObject
		
		public synchronized Builder setPatients(LinkedList<String> patients){
			this.patients=patients;
			return this;
		}	//	eo setPatients			
		/**
		 * The query supplies the id, the query text and both detail type/value pairs used for the
		 * last participant object.
		 */
		public synchronized Builder setQuery(ParticipantObject query){
			this.query=query;
			return this;
		}	// eo setQuery
		
		/**
		 * Each call builds a fresh audit from the current field values.
		 */
		public InitiatingGateway_CrossGatewayQueryAudit build() throws AuditException {
			return new InitiatingGateway_CrossGatewayQueryAudit(eventOutcome,
					auditSourceID, sourceIdCode, auditSourceType, source, destination,
					humanRequestor, messageIdObject, patients, query,
					xuaRoles, xuaPurposeOfUse);
		}// eo build
		
		/**
		 * The arguments are taken as outcome, destination, source, the opposite of the
		 * source/destination order in the audit constructor.
		 */
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source){
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}// eo builder Constructor
	}// eo builder
}// eo InitiatingGateway_CrossGatewayQueryAudit
