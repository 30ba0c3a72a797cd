/*
 * Builds one audit message for a cross gateway patient discovery query on the initiating side and
 * stores it through the base class's setAuditMessageBuilt. The nested Builder fixes the outcome,
 * destination and source in its constructor, takes the other values through chained setters and
 * passes everything to the public constructor in build(). The constructor fills the event
 * identification, then active participants in the order source, destination, optional human
 * requestor, then the audit source identification. It ends with one participant object for the
 * query that carries the Base64-encoded home community id and query detail.
 */
package com.lanbelor.audit.dicomsupp95.pix;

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
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

public class XCPDInitiatingGatewayAudit extends Audit {
	public static class Builder {
		/**
		 * Boxed from the int the Builder constructor receives, matching the Integer parameter of
		 * the audit constructor.
		 */
		private Integer outcome;
		
		private String auditSourceID;
		private String sourceIDCode;
		private String auditSourceTypeCode;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		private ActiveParticipant humanRequestor;

		private ParticipantObject query;
		private String homeCommunityID;

		/**
		 * Passes source before destination, the reverse of the Builder constructor's order. Query
		 * and homeCommunityID are dereferenced in the constructor, so both setters must be called
		 * before build().
		 */
		public XCPDInitiatingGatewayAudit build() throws AuditException {
			return new XCPDInitiatingGatewayAudit(outcome, auditSourceID,
					sourceIDCode, auditSourceTypeCode, source, destination,
					humanRequestor, query, homeCommunityID);
		}

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.outcome = outcome;
			this.destination = destination;
			this.source = source;
		}

		/**
		 * @param auditSourceID
		 *            the auditSourceID to set
		 */
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		/**
		 * @param sourceIDCode
		 *            the sourceIDCode to set
		 */
		public synchronized Builder setSourceIDCode(String sourceIDCode) {
			this.sourceIDCode = sourceIDCode;
			return this;
		}
		/** 
		 * @param auditSourceTypeCode
		 * 				the auditSourceTypeCode to set
		 */
		public synchronized Builder setAuditSourceTypeCode(String auditSourceTypeCode){
			this.auditSourceTypeCode = auditSourceTypeCode;
			return this;
		}
		/**
		 * @param humanRequestor
		 *            the humanRequestor to set
		 */
		public synchronized Builder setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor;
			return this;
		}

		/**
		 * @param query
		 *            the query to set
		 */
		public synchronized Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}

		/**
		 * @param homeCommunityID
		 *            the homeCommunityID to set
		 */
		public synchronized Builder setHomeCommunityID(String homeCommunityID) {
			this.homeCommunityID = homeCommunityID;
			return this;
		}
	}

	public XCPDInitiatingGatewayAudit(Integer outcome, String auditSourceID,
			String sourceIdCode, String auditSourceTypeCode,
			ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant humanRequestor, ParticipantObject query,
			String homeCommunityID) {

		AuditMessageType audit = createAudit();
		// No action code is set after createEvent, so the event keeps whatever createEvent
		// assigned.
		EventIdentificationType event = createEvent(outcome, "110112",
				"Query", "ITI-55", "Cross Gateway Patient Discovery");
		audit.setEventIdentification(event);

		// ActiveParticipant(s): the source application wishing to perform
		// the update(s)
		ActiveParticipantList apl = new ActiveParticipantList();

		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<>();
		listRoleIdCodes.add(cvt);

		boolean isIp = false;
		// if true use an ip address instead of a clear text name
		if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;

		ActiveParticipantType sourceAP = createActiveParticipant(
				listRoleIdCodes, isIp, source.getNetworkAccessPointId(),
				source.getAlternativeId(), true, source.getId(),
				source.getName());
		apl.add(sourceAP);

		// destination
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<>();
		destlistRoleIdCodes.add(destcvt);

		// Reset before the destination test so the source's result does not carry over.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;

		// The destination passes false and only its id, while the source above passed true with
		// both its id and its name.
		ActiveParticipantType destAP = createActiveParticipant(
				destlistRoleIdCodes, isIp,
				destination.getNetworkAccessPointId(),
				destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);

		//  The human initiator if possible
		if (humanRequestor != null) {
			// Here the requestor is appended after the destination, so with a requestor the order
			// is source, destination, requestor.
			LinkedList<CodedValueType> hrRoleIdList = new LinkedList<>();
			hrRoleIdList.add(Audit.USER);
			// The requestor's type is compared as text with "2" instead of going through
			// Integer.valueOf, and only its name is supplied.
			ActiveParticipantType hrAP = createActiveParticipant(hrRoleIdList, "2".equals(humanRequestor.getNetworkAccessPointType()),
					humanRequestor.getNetworkAccessPointId(),
					humanRequestor.getAlternativeId(), true,
					humanRequestor.getName());
			apl.add(hrAP);
		}
		audit.setActiveParticipants(apl);

		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(
				auditSourceID, sourceIdCode, auditSourceTypeCode);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		CodedValueType poiCvt = new CodedValueType();
		// This type code names the transaction itself, so the participant object describes the
		// query rather than a patient.
		poiCvt.setCsd_code("ITI-55");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Cross Gateway Patient Discovery");

		HashMap<String, String> m = new HashMap<>();
		// getBytes uses the platform default charset, so non-ASCII ids encode differently across
		// platforms; a null homeCommunityID throws NullPointerException here.
		m.put("homeCommunityID",
				org.apache.xml.security.utils.Base64.encode(homeCommunityID.getBytes()));
		// The query id is the object identifier, and getDetailValue2() is Base64-encoded into the
		// argument just before the detail map.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
				query.getId(), 2,
				24, 4, null, poiCvt,
				org.apache.xml.security.utils.Base64.encode(query
						.getDetailValue2()), m);

		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		poil.add(poi);
		audit.setParticipantObjectIdentifications(poil);
		// Called last, after every section has been attached to audit.
		setAuditMessageBuilt(audit);
	}

}
