/*
 * Records a Cross Gateway Patient Discovery query (IHE ITI-55, DCM event 110112) as an audit
 * message that is assembled entirely inside the constructor. The nested Builder takes outcome,
 * destination and source through its own constructor and the remaining fields through chained
 * setters. build() then passes every field to the public constructor. That constructor uses
 * helpers inherited from Audit to create the event, up to three participants, the audit source and
 * one query object, and stores the result through setAuditMessageBuilt.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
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
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

public class XCPDInitiatingGatewayAudit extends Audit {

	/**
	 * Outcome, source and destination can be set only through this class's constructor. Fields
	 * without a setter call stay null, so the caller must set both query and homeCommunityID
	 * before build(), because the outer constructor dereferences them.
	 */
	public static class Builder{
	
		private Integer outcome;
		private String auditSourceID;
		private String sourceIDCode;
		private String auditSourceTypeCode;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		private ActiveParticipant humanRequestor;
		private ParticipantObject query;
		private String homeCommunityID;
		
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
	    }
		
		public synchronized Builder setSourceIDCode(String sourceIDCode) {
			this.sourceIDCode = sourceIDCode;
			return this;
	    }
		
		public synchronized Builder setAuditSourceTypeCode(String auditSourceTypeCode) {
			this.auditSourceTypeCode = auditSourceTypeCode ;
			return this;
	    }
		
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor ;
			return this;
	    }
		
		public synchronized Builder setQuery(ParticipantObject query) {
			this.query= query ;
			return this;
	    }
		
		public synchronized Builder setHomeCommunityID(String homeCommunityID) {
			this.homeCommunityID= homeCommunityID;
			return this;
	    }
		
		/**
		 * Creates a new audit from whatever the fields hold at that moment. Unlike the setters,
		 * this method is not synchronized.
		 */
		public XCPDInitiatingGatewayAudit build() throws AuditException{
			return new XCPDInitiatingGatewayAudit(this.outcome, this.auditSourceID, this.sourceIDCode, 
					this.auditSourceTypeCode, this.source, this.destination, this.humanRequestor, this.query, this.homeCommunityID);
	    }
		
		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source){
			this.outcome = outcome;
			this.destination = destination;
			this.source = source;
		}
	}
	
	/**
	 * Fields are processed in this order: event, participants, audit source, participant object.
	 * Source and destination must be non-null, and humanRequestor may be null.
	 */
	public XCPDInitiatingGatewayAudit(Integer outcome, String auditSourceID, String sourceIdCode, String auditSourceTypeCode, 
			ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, ParticipantObject query,
			String homeCommunityID){
		
		AuditMessageType audit = createAudit();
		
		// The event uses DCM code 110112 ("Query") and transaction ITI-55, both passed to
		// createEvent along with the outcome.
		EventIdentificationType event = createEvent(outcome, "110112", "Query", "ITI-55", "Cross Gateway Patient Discovery");
		
		audit.setEventIdentification(event);
		
		ActiveParticipantList apl = new ActiveParticipantList();
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		boolean isIp = false;
		// network access point type 2 means an IP address
		if(Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;
		// The source is flagged as requestor and, unlike the destination, also carries its name.
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), 
				true, source.getId(), source.getName());
		
		apl.add(sourceAP);
		
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType>  destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		isIp = false;
		// The destination uses the same IP check as the source and is passed to
		// createActiveParticipant as a non-requestor without a name.
		if(Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS) isIp = true;
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), 
			destination.getAlternativeId(), false, destination.getId());
		
		apl.add(destAP);
		
		if(humanRequestor != null){
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<CodedValueType>();
			hrRoleIdList.add(USER);
			// For the human requestor, the IP flag comes from comparing the type with the string
			// "2" instead of parsing it. It is marked as requestor and given only the USER role.
			ActiveParticipantType  hrAP = createActiveParticipant(hrRoleIdList, "2".equals(humanRequestor.getNetworkAccessPointType()), humanRequestor.getNetworkAccessPointId(), 
					humanRequestor.getAlternativeId(), true, humanRequestor.getName());
			
			apl.add(hrAP);
		}
		
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, 
				sourceIdCode, auditSourceTypeCode);
		
		 audit.setAuditSourceIdentification(auditSourceIdentification);
		 
		 
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-55");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Cross Gateway Patient Discovery");
		
		HashMap<String, String> m = new HashMap<String, String>();
		// The home community ID is Base64-encoded from its bytes in the platform default charset
		// and sent as the single detail entry, keyed "homeCommunityID".
		m.put("homeCommunityID", Base64.encode(homeCommunityID.getBytes()));
		
		// The 2 and 24 match the type code and role that StoredQueryAudit gives its query object.
		// The query body here is the second detail value, not the first.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(query.getId(), 2, 
				24, 4, null, poiCvt, Base64.encode(query.getDetailValue2()), m);
	
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		poil.add(poi);
		 
		audit.setParticipantObjectIdentifications(poil);
		
		// The constructor returns nothing itself. The finished message reaches the base class only
		// through this call.
		setAuditMessageBuilt(audit);
	}
	
}
